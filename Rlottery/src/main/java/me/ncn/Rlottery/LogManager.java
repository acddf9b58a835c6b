/*
 * Writes plugin activity to plain-text log files in a "logs" folder inside the plugin's data
 * folder. Each public method formats one bracket-tagged line and passes it to writeLog with a
 * category. writeLog appends the line to a per-day file named from that category and the current
 * date. Draw and no-draw lines share one file, and both webhook methods share another.
 */
package me.ncn.Rlottery;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogManager {
    private final Main plugin;
    private final File logDir;
    /**
     * dateFormat names the daily file, so a new file starts when the local date changes;
     * timeFormat stamps each line.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public LogManager(Main plugin) {
        this.plugin = plugin;
        this.logDir = new File(plugin.getDataFolder(), "logs");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
    }

    public void logPurchase(String player, int amount, double totalCost, String symbol, String currency) {
        // The cost is printed after the symbol with two decimals, so symbol "$" and cost 1500 give
        // "Cost=$1500.00".
        String line = String.format("[PURCHASE] Player=%s | Amount=%d | Cost=%s%s | Currency=%s",
                player, amount, symbol, String.format("%.2f", totalCost), currency);
        writeLog("purchases", line);
    }

    public void logDraw(String winner, double prize, String symbol, String currency, int totalTickets) {
        String line = String.format("[DRAW] Winner=%s | Prize=%s%s | Currency=%s | TotalTickets=%d",
                winner, symbol, String.format("%.2f", prize), currency, totalTickets);
        writeLog("draws", line);
    }

    public void logNoDraw(String currency) {
        String line = String.format("[NO-DRAW] Currency=%s | Reason=No tickets sold", currency);
        writeLog("draws", line);
    }

    public void logWebhook(String type, boolean success, int responseCode, String url) {
        String status = success ? "OK" : "FAILED";
        String line = String.format("[WEBHOOK] Type=%s | Status=%s | ResponseCode=%d | URL=%s",
                type, status, responseCode, url);
        writeLog("webhook", line);
    }

    public void logWebhookError(String type, String error) {
        String line = String.format("[WEBHOOK-ERROR] Type=%s | Error=%s", type, error);
        writeLog("webhook", line);
    }

    public void logPlugin(String message) {
        writeLog("plugin", "[INFO] " + message);
    }

    private void writeLog(String category, String message) {
        String today = dateFormat.format(new Date());
        File logFile = new File(logDir, category + "-" + today + ".log");
        // The FileWriter opens in append mode, so earlier lines of the day are kept, and
        // try-with-resources closes the file after each line.
        try (PrintWriter writer = new PrintWriter(new FileWriter(logFile, true))) {
            writer.println("[" + timeFormat.format(new Date()) + "] " + message);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not write to log file (" + category + "): " + e.getMessage());
        }
    }
}
