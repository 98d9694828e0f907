// Stand-in for the Bukkit API (stubs/, not the real thing): a place in a world, here only named.
package org.bukkit;

public record Location(World world, String where) {}
