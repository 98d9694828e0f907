// Stand-in for the Bukkit API (stubs/, not the real thing): what a menu belongs to.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
