// Stand-in for the Bukkit API (stubs/, not the real thing): the materials that CyveNor, its kits.yml and README name.
package org.bukkit;

public enum Material {
    AIR, BARRIER, BREAD, CHEST, CLOCK, DIAMOND_SWORD, GOLDEN_APPLE, GRAY_STAINED_GLASS_PANE,
    IRON_BOOTS, IRON_CHESTPLATE, IRON_HELMET, IRON_LEGGINGS, IRON_SWORD, REDSTONE_BLOCK, STONE;

    public boolean isAir() { return this == AIR; }

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
