// Stand-in for the Bukkit API (stubs/, not the real thing): a player's 36 storage slots, then 4 armour slots (boots, leggings, chestplate, helmet).
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(null, 40, "Inventory"); }

    @Override
    protected int storageSize() { return 36; }

    public ItemStack[] getStorageContents() { return Arrays.copyOf(slots, 36); }

    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(slots, 36, 40); }

    public void setArmorContents(ItemStack[] armor) { System.arraycopy(armor, 0, slots, 36, 4); }

    public ItemStack getItemInMainHand() { return slots[0] != null ? slots[0] : new ItemStack(Material.AIR); }
}
