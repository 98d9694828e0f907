// Stand-in for the Bukkit API (stubs/, not the real thing): a player; standin.StandInPlayer is the server's.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends HumanEntity {
    UUID getUniqueId();

    PlayerInventory getInventory();

    World getWorld();

    Location getLocation();

    void openInventory(Inventory inventory);

    void closeInventory();
}
