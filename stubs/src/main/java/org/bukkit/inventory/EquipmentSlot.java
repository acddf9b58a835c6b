// Stand-in for the Bukkit API (stubs/): which hand an interaction came from.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND
}
