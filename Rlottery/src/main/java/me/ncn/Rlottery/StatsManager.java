package me.ncn.Rlottery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ncn.Rlottery.database.PlayerStats;

/**
 * Caches statistics per currency, then per player UUID. Both map levels are concurrent, and
 * database completions fill cached entries from threads other than the caller's.
 */
public class StatsManager {

    private final Main plugin;
    // currency -> player uuid -> stats
    private final Map<String, Map<UUID, PlayerStats>> statsCache = new ConcurrentHashMap<>();

    public StatsManager(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Async load of player statistics for all currencies.
     */
    public void loadStats(UUID uuid) {
        for (String currency : plugin.getLotteryManager().getCurrencyNames()) {
            loadStats(currency, uuid);
        }
    }

    /**
     * Does nothing for a player already cached. Otherwise the cache entry appears at once, and the
     * stored values are added to it when the database future completes, so what was recorded
     * meanwhile is kept; the sum is then saved over the rows those records wrote.
     */
    public void loadStats(String currency, UUID uuid) {
        PlayerStats cached = new PlayerStats();
        if (statsCache.computeIfAbsent(currency, k -> new ConcurrentHashMap<>()).putIfAbsent(uuid, cached) != null) return;
        plugin.getDatabaseManager().getDatabase().loadPlayerStats(currency, uuid).thenAccept(stats -> {
            cached.wins += stats.wins;
            cached.losses += stats.losses;
            cached.ticketsBought += stats.ticketsBought;
            cached.roundsEntered += stats.roundsEntered;
            cached.totalWon += stats.totalWon;
            cached.totalSpent += stats.totalSpent;
            plugin.getDatabaseManager().getDatabase().savePlayerStats(currency, uuid, cached);
        });
    }

    /**
     * Saves the cached player statistics to the database.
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
     * Records a ticket purchase and saves it.
     */
    public void recordPurchase(String currency, UUID uuid, double amount, int tickets) {
        // Mutates the cached object in place, then writes the whole object for this currency and
        // player, not just the delta.
        PlayerStats stats = getStats(currency, uuid);
        stats.totalSpent += amount;
        stats.ticketsBought += tickets;
        saveStats(currency, uuid);
    }

    /**
     * Records a win and saves it.
     */
    public void recordWin(String currency, UUID uuid, double prize) {
        PlayerStats stats = getStats(currency, uuid);
        // Wins and losses both bump roundsEntered, so rounds recorded here equal wins plus losses.
        stats.wins++;
        stats.totalWon += prize;
        stats.roundsEntered++;
        saveStats(currency, uuid);
    }

    /**
     * Records a loss and saves it.
     */
    public void recordLoss(String currency, UUID uuid) {
        PlayerStats stats = getStats(currency, uuid);
        stats.losses++;
        stats.roundsEntered++;
        saveStats(currency, uuid);
    }

    /**
     * Never returns null. An absent player, such as one who is offline, is loaded as on join, so
     * even the getters create entries.
     */
    private PlayerStats getStats(String currency, UUID uuid) {
        loadStats(currency, uuid);
        Map<UUID, PlayerStats> currencyStats = statsCache.computeIfAbsent(currency, k -> new ConcurrentHashMap<>());
        return currencyStats.computeIfAbsent(uuid, k -> new PlayerStats());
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

    /** Total won minus total spent. */
    public double getNetProfit(String currency, UUID uuid) {
        // Negative when spending exceeds winnings, e.g. won 100, spent 150 gives -50.
        PlayerStats stats = getStats(currency, uuid);
        return stats.totalWon - stats.totalSpent;
    }

    public int getTicketsBought(String currency, UUID uuid) {
        return getStats(currency, uuid).ticketsBought;
    }

    /**
     * Wins divided by rounds entered, with one decimal, e.g. 3 of 8 gives "37.5%". Zero rounds
     * returns early instead of dividing by zero.
     */
    public String getWinRate(String currency, UUID uuid) {
        PlayerStats stats = getStats(currency, uuid);
        int total = stats.roundsEntered;
        if (total == 0)
            return "0%";
        double rate = ((double) stats.wins / total) * 100.0;
        return String.format("%.1f%%", rate);
    }

    /**
     * Blocks the calling thread until the database answers. Any failure is logged and yields an
     * empty list.
     */
    public List<Map.Entry<UUID, Integer>> getTopWinners(String currency, int limit) {
        try {
            Map<UUID, Integer> top = plugin.getDatabaseManager().getDatabase().getTopWinners(currency, limit).get();
            return new ArrayList<>(top.entrySet());
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to fetch top winners for " + currency + ": " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Saves and removes the player's cached stats for every currency.
     */
    public void unloadStats(UUID uuid) {
        // Walks currencies present in the cache, not the configured list. Saving comes before
        // removal so the cached object is still there to write.
        for (String currency : statsCache.keySet()) {
            saveStats(currency, uuid);
            Map<UUID, PlayerStats> currencyStats = statsCache.get(currency);
            if (currencyStats != null) {
                currencyStats.remove(uuid);
            }
        }
    }
}
