// Stand-in for the Bukkit API (stubs/, not the real thing): a menu or a player's inventory: numbered slots, null where empty.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    protected final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }

    public String getTitle() { return title; }

    public int getSize() { return slots.length; }

    public ItemStack getItem(int slot) { return slots[slot]; }

    public void setItem(int slot, ItemStack item) { slots[slot] = item == null ? null : item.clone(); }

    /** The slots that addItem fills. */
    protected int storageSize() { return slots.length; }

    /**
     * Tops up similar stacks to 64, then fills empty slots; gives back what did not fit, keyed by
     * argument index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i].clone();
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < storageSize() && item.getAmount() > 0; s++) {
                    ItemStack at = slots[s];
                    boolean empty = at == null || at.getType().isAir();
                    if (pass == 0 ? empty || !at.isSimilar(item) : !empty) continue;
                    if (empty) {
                        at = slots[s] = item.clone();
                        at.setAmount(0);
                    }
                    int moved = Math.min(item.getAmount(), 64 - at.getAmount());
                    at.setAmount(at.getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            if (item.getAmount() > 0) left.put(i, item);
        }
        return left;
    }
}
