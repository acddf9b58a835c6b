/*
 * PlaceholderAPI expansion under the identifier riftlottery that answers placeholders from the
 * lottery manager's default session and the stats manager. onRequest lowercases the requested
 * name, so matching ignores case. Every player statistic is looked up under the default session's
 * currency name.
 */
package me.ncn.Rlottery;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.ncn.Rlottery.economy.LotteryCurrency;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class RiftLotteryExpansion extends PlaceholderExpansion {

    private final Main plugin;

    public RiftLotteryExpansion(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "riftlottery";
    }

    @Override
    public @NotNull String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }

    /**
     * Returns N/A for every placeholder when there is no default session. Per-player placeholders
     * need a player and fall back to 0 or 0% without one. An unrecognized name returns null, which
     * PlaceholderAPI treats as an unknown placeholder.
     */
    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        LotterySession session = plugin.getLotteryManager().getDefaultSession();
        if (session == null) return "N/A";

        switch (params.toLowerCase()) {
            case "jackpot":
                return session.getFormattedJackpot();
            case "tickets":
                return String.valueOf(session.getTotalTickets());
            case "my_tickets":
                if (player == null) return "0";
                return String.valueOf(session.getPlayerTickets(player.getUniqueId()));
            case "time_left":
                return session.getTimeRemaining();
            case "last_winner":
                return session.getLastWinner();
            // The symbol is prepended to the last prize exactly as the session returns it, with no
            // extra formatting; without a currency object the symbol is empty.
            case "last_prize": {
                LotteryCurrency currency = session.getCurrency();
                String symbol = currency != null ? currency.getSymbol() : "";
                return symbol + session.getLastPrize();
            }
            // Falls back to the session's stored currency name when its currency object is
            // missing.
            case "currency": {
                LotteryCurrency currency = session.getCurrency();
                return currency != null ? currency.getDisplayName() : session.getCurrencyName();
            }
            case "symbol": {
                LotteryCurrency currency = session.getCurrency();
                return currency != null ? currency.getSymbol() : "";
            }
            case "wins":
                if (player == null) return "0";
                return String.valueOf(plugin.getStatsManager().getWins(session.getCurrencyName(), player.getUniqueId()));
            case "losses":
                if (player == null) return "0";
                return String.valueOf(plugin.getStatsManager().getLosses(session.getCurrencyName(), player.getUniqueId()));
            case "total_won": {
                if (player == null) return "0";
                LotteryCurrency currency = session.getCurrency();
                String symbol = currency != null ? currency.getSymbol() : "";
                double won = plugin.getStatsManager().getTotalWon(session.getCurrencyName(), player.getUniqueId());
                // Formatted with grouping and two decimals in the default locale. For example,
                // 1234.5 with symbol $ becomes $1,234.50 in an English locale.
                return symbol + String.format("%,.2f", won);
            }
            case "total_spent": {
                if (player == null) return "0";
                LotteryCurrency currency = session.getCurrency();
                String symbol = currency != null ? currency.getSymbol() : "";
                double spent = plugin.getStatsManager().getTotalSpent(session.getCurrencyName(), player.getUniqueId());
                return symbol + String.format("%,.2f", spent);
            }
            case "win_rate":
                if (player == null) return "0%";
                // The win rate text comes from the stats manager as is; only the no-player case is
                // formatted here.
                return plugin.getStatsManager().getWinRate(session.getCurrencyName(), player.getUniqueId());
            default:
                return null;
        }
    }
}
