/*
 * Bukkit calls the two handlers below on join and quit. Each hands only the player's UUID to the
 * plugin's StatsManager, which does the loading, caching and saving.
 */
package me.ncn.Rlottery.listeners;

import me.ncn.Rlottery.Main;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Loads a player's lottery statistics on join and saves and drops them on quit.
 */
public class PlayerListener implements Listener {

    private final Main plugin;

    public PlayerListener(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * No priority is given, so both handlers run at Bukkit's NORMAL priority.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getStatsManager().loadStats(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getStatsManager().unloadStats(event.getPlayer().getUniqueId());
    }
}
