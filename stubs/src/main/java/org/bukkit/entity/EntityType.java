// Stand-in for the Bukkit API (stubs/): the kinds of entity the stand-in world holds.
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND,
    ITEM,
    PLAYER
}
