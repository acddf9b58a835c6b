// Stand-in for the Bukkit API (stubs/): the sounds that the plug-in and its files name.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_VILLAGER_NO,
    ENTITY_PLAYER_LEVELUP,
    BLOCK_NOTE_BLOCK_PLING,
    UI_BUTTON_CLICK
}
