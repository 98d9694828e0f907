// Stand-in for the Bukkit API (stubs/, not the real thing): a world that only takes dropped items and says where they lie.
package org.bukkit;

import java.io.PrintStream;

import org.bukkit.inventory.ItemStack;

public class World {
    private final PrintStream out;

    public World(PrintStream out) { this.out = out; }

    public void dropItemNaturally(Location location, ItemStack item) {
        out.println(item + " dropped at " + location.where());
    }
}
