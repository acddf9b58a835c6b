/*
 * Moves battle points only through console commands and reads them only through a PlaceholderAPI
 * placeholder. Writes are fire-and-forget: the amount is truncated to int, and any error from the
 * command is ignored. Balance is 0 whenever the plugin or PlaceholderAPI is missing or the
 * placeholder cannot be parsed, so has() then passes only for amounts of 0 or less.
 */
package me.ncn.Rlottery.economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class BattlePassProvider implements CurrencyProvider {
    @Override public boolean isAvailable() { return Bukkit.getPluginManager().getPlugin("BattlePass") != null; }
    @Override public boolean has(OfflinePlayer p, double amt) { return balance(p) >= amt; }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        // The player is named, not given by UUID, so the command relies on getName() for offline
        // players.
        try { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "battlepass points add " + p.getName() + " " + (int) amt); } catch (Exception ignored) {}
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "battlepass points remove " + p.getName() + " " + (int) amt); } catch (Exception ignored) {}
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (!isAvailable()) return 0.0;
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                String val = me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(p, "%battlepass_points%");
                // An unresolved placeholder returns its own text, which counts as 0.
                if (val == null || val.isEmpty() || val.equals("%battlepass_points%")) return 0.0;
                // Non-numeric characters are stripped first, so "3,400 pts" parses as 3400.
                return Double.parseDouble(val.replaceAll("[^0-9.-]", ""));
            } catch (Exception ignored) {}
        }
        return 0.0;
    }

    @Override public String format(double amt) { return String.format("%,d", (long) amt) + " battle points"; }
}
