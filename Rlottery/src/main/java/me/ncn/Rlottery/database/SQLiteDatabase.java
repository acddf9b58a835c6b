package me.ncn.Rlottery.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import me.ncn.Rlottery.Main;

/**
 * Lottery state and player statistics kept in one SQLite file. Every query runs on a single
 * background thread, so work is done in the order it was handed in: a load queued after a save
 * sees that save. Saves return at once; loads return futures that complete on that thread.
 */
public class SQLiteDatabase {

    /** How long close() waits for queued work before closing the connection anyway. */
    private static final long CLOSE_TIMEOUT_SECONDS = 30;

    private final Main plugin;
    private final ExecutorService executor;
    // Written on the database thread, read by close() on the caller's thread.
    private volatile Connection connection;

    public SQLiteDatabase(Main plugin, File file) {
        this.plugin = plugin;
        this.executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "RiftLottery-Database");
            // A daemon thread never holds the JVM open if the plugin is not disabled cleanly.
            thread.setDaemon(true);
            return thread;
        });
        // Connecting is the first queued task, so every later task finds the tables in place.
        executor.execute(() -> connect(file));
    }

    private void connect(File file) {
        try {
            File folder = file.getParentFile();
            if (folder != null && !folder.exists()) folder.mkdirs();
            try {
                Class.forName("org.sqlite.JDBC");
            } catch (ClassNotFoundException e) {
                plugin.getLogger().severe("SQLite driver (org.sqlite.JDBC) not found! Lottery data will not be saved.");
                return;
            }
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("CREATE TABLE IF NOT EXISTS lottery_data ("
                        + "currency TEXT PRIMARY KEY, "
                        + "jackpot REAL NOT NULL DEFAULT 0, "
                        + "next_draw_time INTEGER NOT NULL DEFAULT 0, "
                        + "last_winner TEXT NOT NULL DEFAULT 'None', "
                        + "last_prize TEXT NOT NULL DEFAULT '0')");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS lottery_tickets ("
                        + "currency TEXT NOT NULL, "
                        + "uuid TEXT NOT NULL, "
                        + "tickets INTEGER NOT NULL, "
                        + "PRIMARY KEY (currency, uuid))");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS player_stats ("
                        + "currency TEXT NOT NULL, "
                        + "uuid TEXT NOT NULL, "
                        + "wins INTEGER NOT NULL DEFAULT 0, "
                        + "losses INTEGER NOT NULL DEFAULT 0, "
                        + "tickets_bought INTEGER NOT NULL DEFAULT 0, "
                        + "rounds_entered INTEGER NOT NULL DEFAULT 0, "
                        + "total_won REAL NOT NULL DEFAULT 0, "
                        + "total_spent REAL NOT NULL DEFAULT 0, "
                        + "PRIMARY KEY (currency, uuid))");
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not open the database " + file.getName() + "! Lottery data will not be saved.", e);
            closeConnection();
        }
    }

    // ==================== Lottery State ====================

    /**
     * Replaces the stored state and the whole ticket list of a currency in one transaction. The
     * ticket map is copied before this returns, so later changes by the caller are not saved.
     */
    public void saveLotteryData(String currency, double jackpot, long nextDrawTime, String lastWinner,
                                String lastPrize, Map<UUID, Integer> tickets) {
        Map<UUID, Integer> ticketCopy = new HashMap<>(tickets);
        run("save lottery data for " + currency, conn -> {
            boolean autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            try {
                try (PreparedStatement ps = conn.prepareStatement(
                        "INSERT OR REPLACE INTO lottery_data (currency, jackpot, next_draw_time, last_winner, last_prize) VALUES (?, ?, ?, ?, ?)")) {
                    ps.setString(1, currency);
                    ps.setDouble(2, jackpot);
                    ps.setLong(3, nextDrawTime);
                    ps.setString(4, lastWinner != null ? lastWinner : "None");
                    ps.setString(5, lastPrize != null ? lastPrize : "0");
                    ps.executeUpdate();
                }
                try (PreparedStatement ps = conn.prepareStatement("DELETE FROM lottery_tickets WHERE currency = ?")) {
                    ps.setString(1, currency);
                    ps.executeUpdate();
                }
                if (!ticketCopy.isEmpty()) {
                    try (PreparedStatement ps = conn.prepareStatement(
                            "INSERT INTO lottery_tickets (currency, uuid, tickets) VALUES (?, ?, ?)")) {
                        for (Map.Entry<UUID, Integer> entry : ticketCopy.entrySet()) {
                            ps.setString(1, currency);
                            ps.setString(2, entry.getKey().toString());
                            ps.setInt(3, entry.getValue());
                            ps.addBatch();
                        }
                        ps.executeBatch();
                    }
                }
                conn.commit();
            } catch (SQLException e) {
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(autoCommit);
            }
        });
    }

    /**
     * A currency that was never saved, or a failed read, gives the defaults of LotteryData. Rows
     * whose uuid does not parse are skipped.
     */
    public CompletableFuture<LotteryData> loadLotteryData(String currency) {
        return supply("load lottery data for " + currency, new LotteryData(), conn -> {
            LotteryData data = new LotteryData();
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT jackpot, next_draw_time, last_winner, last_prize FROM lottery_data WHERE currency = ?")) {
                ps.setString(1, currency);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        data.jackpot = rs.getDouble("jackpot");
                        data.nextDrawTime = rs.getLong("next_draw_time");
                        String winner = rs.getString("last_winner");
                        String prize = rs.getString("last_prize");
                        data.lastWinner = winner != null ? winner : "None";
                        data.lastPrize = prize != null ? prize : "0";
                    }
                }
            }
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT uuid, tickets FROM lottery_tickets WHERE currency = ?")) {
                ps.setString(1, currency);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        UUID uuid = parseUuid(rs.getString("uuid"));
                        int count = rs.getInt("tickets");
                        if (uuid != null && count > 0) data.tickets.put(uuid, count);
                    }
                }
            }
            return data;
        });
    }

    // ==================== Player Statistics ====================

    /**
     * An unknown player, or a failed read, gives a PlayerStats with every field zero.
     */
    public CompletableFuture<PlayerStats> loadPlayerStats(String currency, UUID uuid) {
        return supply("load stats of " + uuid + " for " + currency, new PlayerStats(), conn -> {
            PlayerStats stats = new PlayerStats();
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT wins, losses, tickets_bought, rounds_entered, total_won, total_spent FROM player_stats WHERE currency = ? AND uuid = ?")) {
                ps.setString(1, currency);
                ps.setString(2, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        stats.wins = rs.getInt("wins");
                        stats.losses = rs.getInt("losses");
                        stats.ticketsBought = rs.getInt("tickets_bought");
                        stats.roundsEntered = rs.getInt("rounds_entered");
                        stats.totalWon = rs.getDouble("total_won");
                        stats.totalSpent = rs.getDouble("total_spent");
                    }
                }
            }
            return stats;
        });
    }

    /**
     * The values are read when this is called, so changes made to the object afterwards belong to
     * the next save.
     */
    public void savePlayerStats(String currency, UUID uuid, PlayerStats stats) {
        int wins = stats.wins;
        int losses = stats.losses;
        int ticketsBought = stats.ticketsBought;
        int roundsEntered = stats.roundsEntered;
        double totalWon = stats.totalWon;
        double totalSpent = stats.totalSpent;
        run("save stats of " + uuid + " for " + currency, conn -> {
            try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT OR REPLACE INTO player_stats (currency, uuid, wins, losses, tickets_bought, rounds_entered, total_won, total_spent) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
                ps.setString(1, currency);
                ps.setString(2, uuid.toString());
                ps.setInt(3, wins);
                ps.setInt(4, losses);
                ps.setInt(5, ticketsBought);
                ps.setInt(6, roundsEntered);
                ps.setDouble(7, totalWon);
                ps.setDouble(8, totalSpent);
                ps.executeUpdate();
            }
        });
    }

    /**
     * Players with at least one win, most wins first (more total won breaks a tie), at most limit
     * entries. The map keeps that order. A failed read gives an empty map.
     */
    public CompletableFuture<Map<UUID, Integer>> getTopWinners(String currency, int limit) {
        return supply("load top winners for " + currency, new LinkedHashMap<>(), conn -> {
            Map<UUID, Integer> top = new LinkedHashMap<>();
            if (limit <= 0) return top;
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT uuid, wins FROM player_stats WHERE currency = ? AND wins >= 1 ORDER BY wins DESC, total_won DESC, uuid ASC LIMIT ?")) {
                ps.setString(1, currency);
                ps.setInt(2, limit);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        UUID uuid = parseUuid(rs.getString("uuid"));
                        if (uuid != null) top.put(uuid, rs.getInt("wins"));
                    }
                }
            }
            return top;
        });
    }

    // ==================== Shutdown ====================

    /**
     * Stops taking new work, waits up to 30 seconds for the queued work, then closes the
     * connection. Calling it again does nothing.
     */
    public void close() {
        if (executor.isShutdown()) return;
        executor.shutdown();
        try {
            if (!executor.awaitTermination(CLOSE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                plugin.getLogger().warning("Database work did not finish within " + CLOSE_TIMEOUT_SECONDS + " seconds; closing the connection anyway.");
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
        closeConnection();
    }

    // ==================== Helpers ====================

    @FunctionalInterface
    private interface SqlWork<T> {
        T apply(Connection conn) throws SQLException;
    }

    @FunctionalInterface
    private interface SqlTask {
        void accept(Connection conn) throws SQLException;
    }

    /**
     * Queues work whose result is not waited for. Errors are logged; nothing is retried.
     */
    private void run(String what, SqlTask task) {
        try {
            executor.execute(() -> {
                Connection conn = connection;
                if (conn == null) return;
                try {
                    task.accept(conn);
                } catch (Exception e) {
                    plugin.getLogger().log(Level.SEVERE, "Database error (" + what + "): " + e.getMessage(), e);
                }
            });
        } catch (RejectedExecutionException e) {
            plugin.getLogger().warning("Database is closed; could not " + what + ".");
        }
    }

    /**
     * Queues work and returns its result as a future. The future never completes exceptionally:
     * without a connection, on an error or after close it completes with the fallback.
     */
    private <T> CompletableFuture<T> supply(String what, T fallback, SqlWork<T> work) {
        CompletableFuture<T> future = new CompletableFuture<>();
        try {
            executor.execute(() -> {
                Connection conn = connection;
                if (conn == null) {
                    future.complete(fallback);
                    return;
                }
                T result;
                try {
                    result = work.apply(conn);
                } catch (Exception e) {
                    plugin.getLogger().log(Level.SEVERE, "Database error (" + what + "): " + e.getMessage(), e);
                    result = fallback;
                }
                future.complete(result);
            });
        } catch (RejectedExecutionException e) {
            plugin.getLogger().warning("Database is closed; could not " + what + ".");
            future.complete(fallback);
        }
        return future;
    }

    private void closeConnection() {
        Connection conn = connection;
        connection = null;
        if (conn == null) return;
        try {
            conn.close();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.WARNING, "Could not close the database connection: " + e.getMessage(), e);
        }
    }

    private UUID parseUuid(String text) {
        if (text == null) return null;
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
