/*
 * Handles LevelledMobs crystals without an API: give and take run console commands, and the
 * balance is read by parsing a PlaceholderAPI placeholder. Command failures are swallowed, so give
 * and take never throw, and without PlaceholderAPI every balance reads 0.
 */
package me.ncn.Rlottery.economy;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class LevelledMobsProvider implements CurrencyProvider {

    public LevelledMobsProvider() {
    }

    @Override
    public boolean isAvailable() {
        return Bukkit.getPluginManager().getPlugin("LevelledMobs") != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            // The player's name and the amount truncated to int are appended, e.g. 7.9 sends 7;
            // the result of dispatchCommand is not checked.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "levelledmobs crystals add " + p.getName() + " " + (int) amt);
        } catch (Exception ignored) {}
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "levelledmobs crystals remove " + p.getName() + " " + (int) amt);
        } catch (Exception ignored) {}
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (!isAvailable()) return 0;

        // Read the crystal balance through PlaceholderAPI
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                String val = PlaceholderAPI.setPlaceholders(p, "%levelledmobs_crystals%");
                // An unresolved placeholder comes back unchanged and is treated as 0.
                if (val == null || val.isEmpty() || val.equals("%levelledmobs_crystals%")) return 0;
                // Everything except digits, dots and minus signs is stripped before parsing, e.g.
                // "1,250 crystals" becomes 1250; text that still can't be parsed throws and reads
                // 0.
                return Double.parseDouble(val.replaceAll("[^0-9.-]", ""));
            } catch (Exception ignored) {}
        }

        return 0;
    }

    @Override
    public String format(double amt) {
        // e.g. 3 gives "3 crystals".
        return String.format("%,d", (long) amt) + " crystals";
    }
}
