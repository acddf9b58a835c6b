// Stand-in for the Bukkit API (stubs/): the materials that the plug-in, its files and the runner use.
package org.bukkit;

public enum Material {
    AIR,
    STONE,
    GRASS_BLOCK,
    CHEST,
    ENDER_CHEST,
    GOLD_BLOCK,
    BEACON,
    BLACK_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE,
    GOLD_INGOT,
    GOLD_NUGGET,
    EMERALD,
    DIAMOND,
    SUNFLOWER,
    CLOCK,
    BOOK,
    PAPER,
    NETHER_STAR,
    EXPERIENCE_BOTTLE,
    PLAYER_HEAD;

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return this == AIR ? 0 : 64;
    }
}
