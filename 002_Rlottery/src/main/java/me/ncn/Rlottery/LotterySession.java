package me.ncn.Rlottery;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import me.ncn.Rlottery.economy.EconomyProvider;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * One currency's lottery: tickets per player, the jackpot, the draw timer and persistence.
 */
public class LotterySession {
    private final Main plugin;
    private final String currencyName;
    private final EconomyProvider economy;

    private final Map<UUID, Integer> tickets = new ConcurrentHashMap<>();
    private final AtomicReference<Double> jackpot = new AtomicReference<>(0.0);
    private final AtomicLong nextDrawTime = new AtomicLong(0);
    private final AtomicReference<String> lastWinner = new AtomicReference<>("None");
    private final AtomicReference<String> lastPrize = new AtomicReference<>("0");
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    private BukkitTask drawTask;
    private final DecimalFormat df = new DecimalFormat("#,##0");
    private static final SecureRandom RANDOM = new SecureRandom();

    public LotterySession(Main plugin, String currencyName, EconomyProvider economy) {
        this.plugin = plugin;
        this.currencyName = currencyName;
        this.economy = economy;
    }

    public boolean buyTicket(Player player, int amount) {
        // A purchase made before loading finishes would be wiped when the load callback replaces
        // the tickets.
        if (!loaded.get()) {
            player.sendMessage(plugin.msgRaw("&cLottery data is still loading... please wait. (" + currencyName + ")"));
            return false;
        }

        FileConfiguration cfg = plugin.getConfig();
        double price = cfg.getDouble("settings.currencies." + currencyName + ".ticket-price", 10000);
        int max = cfg.getInt("settings.max-tickets", 5);

        int current = tickets.getOrDefault(player.getUniqueId(), 0);
        // The limit counts tickets already held plus the new ones for this round.
        if (current + amount > max) {
            String msg = plugin.msg("ticket.max-reached", currencyName).replace("%max%", String.valueOf(max));
            player.sendMessage(msg);
            playSound(player, "ticket-fail");
            return false;
        }

        double totalCost = price * amount;
        if (!economy.has(player, totalCost)) {
            player.sendMessage(plugin.msg("ticket.no-funds", currencyName));
            playSound(player, "ticket-fail");
            return false;
        }

        // The withdraw result is checked as well, because it can still fail after has() passed.
        if (!economy.withdraw(player, totalCost)) {
            player.sendMessage(plugin.msg("ticket.no-funds", currencyName));
            playSound(player, "ticket-fail");
            return false;
        }

        // Tickets and jackpot change only after the money has been taken.
        tickets.put(player.getUniqueId(), current + amount);
        // Only this percentage of the cost goes to the jackpot, 100 by default. For example, 3
        // tickets at 10,000 with 50% cost 30,000 and add 15,000.
        double pct = cfg.getDouble("settings.jackpot-contribution-percent", 100) / 100.0;
        double contribution = totalCost * pct;
        jackpot.updateAndGet(v -> v + contribution);

        String msg = plugin.msg("ticket.purchased", currencyName)
            .replace("%tickets%", String.valueOf(current + amount));
        player.sendMessage(msg);
        playSound(player, "ticket-purchase");
        plugin.getStatsManager().recordPurchase(currencyName, player.getUniqueId(), totalCost, amount);
        saveData();
        return true;
    }

    public void startDrawTimer() {
        stopDrawTimer();
        String interval = plugin.getConfig().getString("settings.draw-interval", "1h");
        long ticks = TimeUtil.parseToTicks(interval);
        // A non-positive interval disables scheduled draws and leaves nextDrawTime unchanged.
        if (ticks <= 0) return;
        long seconds = TimeUtil.parseToSeconds(interval);
        // Ticks drive the schedule, while nextDrawTime only feeds the countdown text. Both come
        // from the same interval string.
        nextDrawTime.set(System.currentTimeMillis() + (seconds * 1000));
        drawTask = Bukkit.getScheduler().runTaskTimer(plugin, this::performDraw, ticks, ticks);
    }

    public void stopDrawTimer() {
        if (drawTask != null) { drawTask.cancel(); drawTask = null; }
    }

    public void performDraw() {
        if (!loaded.get()) return;
        String interval = plugin.getConfig().getString("settings.draw-interval", "1h");
        long seconds = TimeUtil.parseToSeconds(interval);
        // The countdown restarts before the empty check, so it resets even when nobody played.
        nextDrawTime.set(System.currentTimeMillis() + (seconds * 1000));
        if (tickets.isEmpty()) { Bukkit.broadcastMessage(plugin.msg("draw.no-players", currencyName)); return; }
        drawWinner();
    }

    private synchronized void drawWinner() {
        if (tickets.isEmpty()) return;

        UUID winnerId = selectWeightedWinner();
        if (winnerId == null) return;

        OfflinePlayer winner = Bukkit.getOfflinePlayer(winnerId);
        String winnerName = winner.getName() != null ? winner.getName() : "Unknown";
        double prize = jackpot.get();

        double minPrize = plugin.getConfig().getDouble("settings.currencies." + currencyName + ".min-prize", 500);
        double maxPrize = plugin.getConfig().getDouble("settings.max-prize", -1);

        // The minimum applies even when the jackpot is smaller: a 200 jackpot with min 500 pays
        // 500. A max-prize of zero or less means there is no cap.
        if (prize < minPrize) prize = minPrize;
        if (maxPrize > 0 && prize > maxPrize) prize = maxPrize;

        economy.deposit(winner, prize);

        lastWinner.set(winnerName);
        lastPrize.set(df.format(prize));

        String msg = plugin.msg("draw.winner", currencyName)
            .replace("%player%", winnerName)
            .replace("%prize%", df.format(prize));
        Bukkit.broadcastMessage(msg);

        if (winner.isOnline() && winner.getPlayer() != null) {
            String title = plugin.msgNoPrefix("draw.winner-title", currencyName).replace("%prize%", df.format(prize));
            String subtitle = plugin.msgNoPrefix("draw.winner-subtitle", currencyName).replace("%prize%", df.format(prize));
            winner.getPlayer().sendTitle(title, subtitle, 10, 70, 20);
        }

        plugin.getStatsManager().recordWin(currencyName, winnerId, prize);
        // Every other participant records exactly one loss, whatever their ticket count.
        for (UUID participant : tickets.keySet()) {
            if (!participant.equals(winnerId)) {
                plugin.getStatsManager().recordLoss(currencyName, participant);
            }
        }
        reset();
    }

    // Each ticket is one equal chance: pick a ticket number and find its owner
    private UUID selectWeightedWinner() {
        int total = getTotalTickets();
        if (total == 0) return null;
        // The pick falls in 1..total and is matched against running sums. With A=2 and B=3, picks
        // 1–2 go to A and 3–5 go to B.
        int pick = RANDOM.nextInt(total) + 1;
        int count = 0;
        for (Map.Entry<UUID, Integer> e : tickets.entrySet()) {
            count += e.getValue();
            if (count >= pick) return e.getKey();
        }
        // This is reached only if the tickets change between summing and iterating.
        return tickets.keySet().iterator().next();
    }

    public void reset() {
        tickets.clear();
        jackpot.set(0.0);
        saveData();
    }

    public void saveData() {
        plugin.getDatabaseManager().getDatabase().saveLotteryData(currencyName, jackpot.get(), nextDrawTime.get(),
            lastWinner.get(), lastPrize.get(), new HashMap<>(tickets));
    }

    public void loadData() {
        // The loaded data replaces the state wholesale. loaded is set last, so purchases and draws
        // wait for the full load.
        plugin.getDatabaseManager().getDatabase().loadLotteryData(currencyName).thenAccept(data -> {
            jackpot.set(data.jackpot);
            nextDrawTime.set(data.nextDrawTime);
            lastWinner.set(data.lastWinner);
            lastPrize.set(data.lastPrize);
            tickets.clear();
            tickets.putAll(data.tickets);
            loaded.set(true);
        });
    }

    private void playSound(Player player, String key) {
        try {
            String soundName = plugin.getConfig().getString("settings.sounds." + key);
            if (soundName == null) return;
            Sound sound = Sound.valueOf(soundName);
            float volume = (float) plugin.getConfig().getDouble("settings.sounds." + key + "-volume", 1.0);
            float pitch = (float) plugin.getConfig().getDouble("settings.sounds." + key + "-pitch", 1.0);
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException e) { }
    }

    public String getCurrencyName() { return currencyName; }
    public double getJackpot() { return jackpot.get(); }
    public String getFormattedJackpot() { return df.format(jackpot.get()); }
    public int getTotalTickets() { return tickets.values().stream().mapToInt(Integer::intValue).sum(); }
    public int getTotalPlayers() { return tickets.size(); }
    public int getPlayerTickets(UUID uuid) { return tickets.getOrDefault(uuid, 0); }
    public String getLastWinner() { return lastWinner.get(); }
    public String getLastPrize() { return lastPrize.get(); }

    public String getTimeRemaining() {
        // The difference is negative once a draw is overdue, and how that shows is left to
        // TimeUtil.
        return TimeUtil.formatDuration(nextDrawTime.get() - System.currentTimeMillis());
    }

    public String getOdds(UUID uuid) {
        int total = getTotalTickets();
        int player = getPlayerTickets(uuid);
        if (total == 0 || player == 0) return "N/A";
        // For example, 1 of 4 tickets gives "25.00%".
        return String.format("%.2f%%", ((double) player / total) * 100);
    }
}
