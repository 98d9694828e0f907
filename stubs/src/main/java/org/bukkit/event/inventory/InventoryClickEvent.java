// Stand-in for the Bukkit API (stubs/, not the real thing): a click at one slot of an open menu.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final HumanEntity whoClicked;
    private final Inventory inventory;
    private final int slot;
    private final String click;
    private boolean cancelled;

    /** click is left, right, shift-left or shift-right. */
    public InventoryClickEvent(HumanEntity whoClicked, Inventory inventory, int slot, String click) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.slot = slot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() { return whoClicked; }

    public Inventory getInventory() { return inventory; }

    public ItemStack getCurrentItem() { return slot >= 0 && slot < inventory.getSize() ? inventory.getItem(slot) : null; }

    public boolean isLeftClick() { return click.endsWith("left"); }

    public boolean isRightClick() { return click.endsWith("right"); }

    public boolean isShiftClick() { return click.startsWith("shift"); }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
