// Stand-in for the Bukkit API (stubs/, not the real thing): a stack of one material, with optional meta.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "material");
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return meta != null && !meta.equals(new ItemMeta()); }

    /** A copy, to be handed back with setItemMeta; null for air. */
    public ItemMeta getItemMeta() { return type.isAir() ? null : meta == null ? new ItemMeta() : meta.copy(); }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.copy();
        return true;
    }

    /** Same material and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public String toString() { return type + " x" + amount + (meta == null ? "" : meta); }
}
