package me.ncn.Rlottery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ncn.Rlottery.database.PlayerStats;

/**
 * In-memory stats kept per currency, then per player. ConcurrentHashMap is used because database
 * loads complete through future callbacks, possibly off the main thread.
 */
public class StatsManager {

    private final Main plugin;
    private final Map<String, Map<UUID, PlayerStats>> statsCache = new ConcurrentHashMap<>();

    public StatsManager(Main plugin) {
        this.plugin = plugin;
    }

    public void loadStats(UUID uuid) {
        for (String currency : plugin.getLotteryManager().getCurrencyNames()) {
            loadStats(currency, uuid);
        }
    }

    public void loadStats(String currency, UUID uuid) {
        // The entry appears only when the load completes. put replaces any zeroed entry that
        // getStats created in the meantime.
        plugin.getDatabaseManager().getDatabase().loadPlayerStats(currency, uuid)
                .thenAccept(stats -> statsCache.computeIfAbsent(currency, k -> new ConcurrentHashMap<>()).put(uuid, stats));
    }

    /**
     * Does nothing when no stats are cached for this currency and player.
     */
    public void saveStats(String currency, UUID uuid) {
        Map<UUID, PlayerStats> currencyStats = statsCache.get(currency);
        if (currencyStats != null) {
            PlayerStats stats = currencyStats.get(uuid);
            if (stats != null) {
                plugin.getDatabaseManager().getDatabase().savePlayerStats(currency, uuid, stats);
            }
        }
    }

    /**
     * Buying counts spend and tickets but not a round. Rounds are counted only on a win or a loss.
     */
    public void recordPurchase(String currency, UUID uuid, double amount, int tickets) {
        PlayerStats stats = getStats(currency, uuid);
        stats.totalSpent += amount;
        stats.ticketsBought += tickets;
        saveStats(currency, uuid);
    }

    public void recordWin(String currency, UUID uuid, double prize) {
        PlayerStats stats = getStats(currency, uuid);
        stats.wins++;
        stats.totalWon += prize;
        stats.roundsEntered++;
        saveStats(currency, uuid);
    }

    public void recordLoss(String currency, UUID uuid) {
        PlayerStats stats = getStats(currency, uuid);
        stats.losses++;
        stats.roundsEntered++;
        saveStats(currency, uuid);
    }

    /**
     * Never returns null. An unknown currency or player gets a zeroed PlayerStats, which is
     * cached, so the read-only getters also add entries.
     */
    private PlayerStats getStats(String currency, UUID uuid) {
        return statsCache.computeIfAbsent(currency, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(uuid, k -> new PlayerStats());
    }

    public int getWins(String currency, UUID uuid) {
        return getStats(currency, uuid).wins;
    }

    public int getLosses(String currency, UUID uuid) {
        return getStats(currency, uuid).losses;
    }

    public double getTotalWon(String currency, UUID uuid) {
        return getStats(currency, uuid).totalWon;
    }

    public double getTotalSpent(String currency, UUID uuid) {
        return getStats(currency, uuid).totalSpent;
    }

    public double getNetProfit(String currency, UUID uuid) {
        PlayerStats stats = getStats(currency, uuid);
        return stats.totalWon - stats.totalSpent;
    }

    public int getTicketsBought(String currency, UUID uuid) {
        return getStats(currency, uuid).ticketsBought;
    }

    /**
     * Win rate is wins over rounds entered. For example, 3 wins in 8 rounds gives "37.5%". No
     * rounds gives "0%" and avoids dividing by zero.
     */
    public String getWinRate(String currency, UUID uuid) {
        PlayerStats stats = getStats(currency, uuid);
        int total = stats.roundsEntered;
        if (total == 0) return "0%";
        double rate = (double) stats.wins / total * 100;
        return String.format("%.1f%%", rate);
    }

    public List<Map.Entry<UUID, Integer>> getTopWinners(String currency, int limit) {
        try {
            // Blocks the calling thread until the database answers. Any failure is logged and
            // gives an empty list. Order follows the map the database returns.
            Map<UUID, Integer> top = plugin.getDatabaseManager().getDatabase().getTopWinners(currency, limit).get();
            return new ArrayList<>(top.entrySet());
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to fetch top winners for " + currency + ": " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public void unloadStats(UUID uuid) {
        // Only currencies already in the cache are saved and evicted for this player.
        for (String currency : statsCache.keySet()) {
            saveStats(currency, uuid);
            Map<UUID, PlayerStats> currencyStats = statsCache.get(currency);
            if (currencyStats != null) {
                currencyStats.remove(uuid);
            }
        }
    }
}
