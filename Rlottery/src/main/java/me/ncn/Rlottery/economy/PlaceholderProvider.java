/*
 * Reads a balance by expanding a PlaceholderAPI placeholder and parsing the digits out of the
 * result. Payments and charges run configured console commands with %player% and %amount% filled
 * in. give and take do not call balance, so nothing here checks that a command actually changed
 * the value the placeholder reports.
 */
package me.ncn.Rlottery.economy;

import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPI;
import me.ncn.Rlottery.SchedulerUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class PlaceholderProvider implements CurrencyProvider {

    private final String rawPlaceholder;
    private final String giveCommand;
    private final String takeCommand;

    public PlaceholderProvider(String rawPlaceholder, String giveCommand, String takeCommand) {
        this.rawPlaceholder = rawPlaceholder;
        this.giveCommand = giveCommand;
        this.takeCommand = takeCommand;
    }

    @Override
    public boolean isAvailable() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        // A null or empty command makes give a silent no-op; take follows the same rule.
        if (giveCommand == null || giveCommand.isEmpty()) return;
        // An unknown name becomes an empty string. The amount always has four decimals and a dot,
        // whatever the server's locale, so 5 becomes "5.0000".
        String cmd = giveCommand.replace("%player%", p.getName() != null ? p.getName() : "")
                .replace("%amount%", String.format(Locale.ROOT, "%.4f", amt));
        // The command is handed to SchedulerUtil.runTask under the plugin registered as
        // RiftLottery and is dispatched as the console sender.
        SchedulerUtil.runTask(Bukkit.getPluginManager().getPlugin("RiftLottery"), () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd));
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (takeCommand == null || takeCommand.isEmpty()) return;
        String cmd = takeCommand.replace("%player%", p.getName() != null ? p.getName() : "")
                .replace("%amount%", String.format(Locale.ROOT, "%.4f", amt));
        SchedulerUtil.runTask(Bukkit.getPluginManager().getPlugin("RiftLottery"), () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd));
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (!isAvailable()) return 0.0;
        try {
            String parsed;
            // Online players go through the Player overload, and everyone else through the
            // OfflinePlayer overload.
            if (p.isOnline() && p.getPlayer() != null) {
                parsed = PlaceholderAPI.setPlaceholders(p.getPlayer(), rawPlaceholder);
            } else {
                parsed = PlaceholderAPI.setPlaceholders(p, rawPlaceholder);
            }
            if (parsed == null || parsed.isEmpty()) return 0.0;
            // Strip everything that isn't a digit, dot or minus sign
            parsed = parsed.replaceAll("[^0-9.-]", "");
            // Grouping commas vanish, so "1,234.50" parses as 1234.5, but a comma decimal such as
            // "1.234,50" becomes 1.2345. Text that stays empty or unparsable after stripping falls
            // to the catch and reads as zero.
            return Double.parseDouble(parsed);
        } catch (Exception e) {
            return 0.0;
        }
    }

    @Override
    public String format(double amt) {
        // Two decimals with grouping per the default locale, and no unit name.
        return String.format("%,.2f", amt);
    }
}
