/*
 * Runs one lottery round per currency: players buy tickets with that currency's provider, part of
 * each payment feeds a capped jackpot, and a repeating timer draws a ticket-weighted winner, pays
 * the taxed prize and resets the round. State lives in concurrent maps and atomics and is written
 * to the database after each purchase, skipped draw and reset. loadData must complete before
 * anything else acts, because buyTicket and performDraw do nothing until the loaded flag is set,
 * and the callback that sets it is also what starts the draw timer.
 */
package me.ncn.Rlottery;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import me.ncn.Rlottery.economy.CurrencyProvider;
import me.ncn.Rlottery.economy.LotteryCurrency;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class LotterySession {

    private final Main plugin;
    private final String currencyName;
    private final LotteryCurrency currency;
    private final CurrencyProvider economy;

    /**
     * Ticket count per player for the current draw only; a player's share of the sum is their
     * chance of winning, and reset empties it.
     */
    private final Map<UUID, Integer> tickets = new ConcurrentHashMap<>();
    private final AtomicReference<Double> jackpot = new AtomicReference<>(0.0);
    /**
     * Epoch milliseconds of the next draw; 0 means no time was ever stored, which startDrawTimer
     * treats as a fresh start.
     */
    private final AtomicLong nextDrawTime = new AtomicLong(0);
    private final AtomicReference<String> lastWinner = new AtomicReference<>("None");
    private final AtomicReference<String> lastPrize = new AtomicReference<>("0");
    /**
     * Stays false until loadData's callback has copied stored state in, so purchases and draws
     * cannot run against an empty session.
     */
    private final AtomicBoolean loaded = new AtomicBoolean(false);

    private SchedulerUtil.TaskWrapper drawTask;
    private final DecimalFormat df = new DecimalFormat("#,##0");

    public LotterySession(Main plugin, String currencyName, LotteryCurrency currency) {
        this.plugin = plugin;
        this.currencyName = currencyName;
        this.currency = currency;
        this.economy = currency.getProvider();
    }

    // ==================== Ticket Logic ====================

    public boolean buyTicket(Player player, int amount) {
        if (!loaded.get()) {
            player.sendMessage(plugin.msg("draw.loading", currencyName));
            return false;
        }

        FileConfiguration cfg = plugin.getConfig();
        double price = currency.getTicketPrice();
        int max = cfg.getInt("settings.max-tickets", 5);
        int current = tickets.getOrDefault(player.getUniqueId(), 0);

        // The limit is per player per draw and counts tickets already held. With a max of 5, a
        // player holding 4 cannot buy 2 more. Written as a difference so a huge amount cannot
        // overflow past the limit.
        if (amount > max - current) {
            String msg = plugin.msg("ticket.max-reached", currencyName)
                    .replace("%max%", String.valueOf(max));
            player.sendMessage(msg);
            playSound(player, "ticket-fail");
            return false;
        }

        // Funds are checked before anything is taken, and the ticket count is written only after
        // payment.
        double totalCost = price * amount;
        if (!economy.has(player, totalCost)) {
            player.sendMessage(plugin.msg("ticket.no-funds", currencyName));
            playSound(player, "ticket-fail");
            return false;
        }

        economy.take(player, totalCost);
        tickets.put(player.getUniqueId(), current + amount);

        // Only this share of the spend enters the jackpot. With price 100, 3 tickets and 50
        // percent, 300 is charged and 150 added.
        double pct = cfg.getDouble("settings.jackpot-contribution-percent", 100.0) / 100.0;
        double contribution = totalCost * pct;
        
        // Atomic update so concurrent purchases don't lose contributions; a positive max jackpot
        // caps it, e.g. 900 plus 150 with a cap of 1000 stores 1000.
        jackpot.updateAndGet(v -> {
            double newVal = v + contribution;
            double maxJackpot = currency.getMaxJackpot();
            if (maxJackpot > 0 && newVal > maxJackpot) {
                return maxJackpot;
            }
            return newVal;
        });

        String msg = plugin.msg("ticket.purchased", currencyName)
                .replace("%tickets%", String.valueOf(current + amount));
        player.sendMessage(msg);
        playSound(player, "ticket-purchase");

        plugin.getStatsManager().recordPurchase(currencyName, player.getUniqueId(), totalCost, amount);
        saveData();

        String symbol = (currency != null) ? currency.getSymbol() : "";
        String displayName = (currency != null) ? currency.getDisplayName() : currencyName;
        plugin.getWebhookManager().sendPurchaseWebhook(player.getName(), amount, totalCost, symbol, displayName);
        if (plugin.getLogManager() != null)
            plugin.getLogManager().logPurchase(player.getName(), amount, totalCost, symbol, displayName);

        return true;
    }

    // ==================== Draw Logic ====================

    public void startDrawTimer() {
        stopDrawTimer();

        String interval = plugin.getConfig().getString("settings.draw-interval", "1h");
        long intervalSeconds = TimeUtil.parseToSeconds(interval);

        if (intervalSeconds <= 0)
            return;

        long loadedTime = nextDrawTime.get();
        long now = System.currentTimeMillis();
        long delaySeconds;

        // Three cases: no stored time waits a full interval, an overdue time from before a restart
        // draws after 5 seconds, and a future time waits the remainder. With a 1h interval and
        // 90,500 ms left, the delay is 90 s, or 1800 ticks.
        if (loadedTime == 0) {
            delaySeconds = intervalSeconds;
            nextDrawTime.set(now + (intervalSeconds * 1000));
        } else if (loadedTime <= now) {
            delaySeconds = 5;
            nextDrawTime.set(now + (5 * 1000));
        } else {
            delaySeconds = (loadedTime - now) / 1000;
            if (delaySeconds <= 0)
                delaySeconds = 1;
        }

        // Bukkit ticks run at 20 per second, so the first delay and the repeat period are
        // converted from seconds here.
        long delayTicks = delaySeconds * 20L;
        long periodTicks = intervalSeconds * 20L;

        drawTask = SchedulerUtil.runTaskTimer(plugin, this::performDraw, delayTicks, periodTicks);
    }

    public void stopDrawTimer() {
        if (drawTask != null) {
            drawTask.cancel();
            drawTask = null;
        }
    }

    /**
     * Called by the timer each period; it advances the countdown first so even a skipped round
     * shows and persists the next draw time.
     */
    public void performDraw() {
        if (!loaded.get())
            return;

        String interval = plugin.getConfig().getString("settings.draw-interval", "1h");
        long seconds = TimeUtil.parseToSeconds(interval);
        nextDrawTime.set(System.currentTimeMillis() + (seconds * 1000));

        if (tickets.isEmpty()) {
            if (plugin.getConfig().getBoolean("settings.broadcast-on-skip", true)) {
                String rawMsg = plugin.getMessagesConfig().getString("draw.no-players");
                // The broadcast is sent only when the raw message text exists and is not blank, so
                // an empty entry silences skip announcements.
                if (rawMsg != null && !rawMsg.trim().isEmpty()) {
                    Bukkit.broadcastMessage(plugin.msg("draw.no-players", currencyName));
                }
            }
            if (plugin.getLogManager() != null)
                plugin.getLogManager().logNoDraw(currency.getDisplayName());
            saveData();
            return;
        }

        drawWinner();
    }

    /**
     * Synchronized so two overlapping calls cannot pay out the same jackpot; the emptiness check
     * is repeated inside the lock for the same reason.
     */
    private synchronized void drawWinner() {
        if (tickets.isEmpty())
            return;

        UUID winnerId = selectWeightedWinner();
        if (winnerId == null)
            return;

        OfflinePlayer winner = Bukkit.getOfflinePlayer(winnerId);
        String winnerName = winner.getName() != null ? winner.getName() : "Unknown";
        double rawPrize = jackpot.get();

        // Clamp Prize between Min and Max
        double minPrize = (currency != null) ? currency.getMinPrize() : 0;
        double maxPrize = plugin.getConfig().getDouble("settings.max-prize", -1.0);

        // The minimum prize is paid even when the jackpot is smaller, and a positive max-prize
        // caps it. Tax comes off the clamped amount: 1000 at 10 percent pays 900.
        if (rawPrize < minPrize)
            rawPrize = minPrize;
        if (maxPrize > 0 && rawPrize > maxPrize)
            rawPrize = maxPrize;

        // Apply Tax
        double taxPercent = currency.getTax();
        double taxAmount = rawPrize * (taxPercent / 100.0);
        double finalPayout = rawPrize - taxAmount;

        economy.give(winner, finalPayout);
        lastWinner.set(winnerName);
        lastPrize.set(df.format(finalPayout));

        String msg = plugin.msg("draw.winner", currencyName)
                .replace("%player%", winnerName)
                .replace("%prize%", df.format(finalPayout));
        Bukkit.broadcastMessage(msg);

        if (winner.isOnline() && winner.getPlayer() != null) {
            String title = plugin.msgNoPrefix("draw.winner-title", currencyName)
                    .replace("%prize%", df.format(finalPayout));
            String subtitle = plugin.msgNoPrefix("draw.winner-subtitle", currencyName)
                    .replace("%prize%", df.format(finalPayout));
            // Title timings are fade-in, stay and fade-out in ticks.
            winner.getPlayer().sendTitle(title, subtitle, 10, 70, 20);
            SchedulerUtil.playSpecialWinSound(plugin, winner.getPlayer(), 15, 4L);
        }

        // Run winner commands
        List<String> commands = plugin.getConfig().getStringList("settings.winner-commands");
        if (commands != null && !commands.isEmpty()) {
            String displayName = currency.getDisplayName();
            for (String cmd : commands) {
                String formatted = cmd.replace("%player%", winnerName)
                        .replace("%prize%", df.format(finalPayout))
                        .replace("%currency%", displayName);
                // Each command runs as the console, with placeholders replaced by the winner's
                // name, formatted payout and currency display name.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), formatted);
            }
        }

        // Track stats
        plugin.getStatsManager().recordWin(currencyName, winnerId, finalPayout);

        // Webhooks & Logging
        String symbol = (currency != null) ? currency.getSymbol() : "";
        String displayName = (currency != null) ? currency.getDisplayName() : currencyName;
        // getTotalTickets still counts this round's tickets here because reset has not run yet.
        plugin.getWebhookManager().sendDrawWebhook(winnerName, finalPayout, symbol, displayName, getTotalTickets());
        if (plugin.getLogManager() != null)
            plugin.getLogManager().logDraw(winnerName, finalPayout, symbol, displayName, getTotalTickets());

        // Loser Feedback & Stats
        String loserTitle = plugin.msgNoPrefix("draw.loser-title", currencyName)
                .replace("%prize%", df.format(finalPayout));
        String loserSubtitle = plugin.msgNoPrefix("draw.loser-subtitle", currencyName)
                .replace("%prize%", df.format(finalPayout));

        // Losers are read from the ticket map before reset clears it; players who are offline get
        // their loss recorded but see no title.
        for (UUID participant : tickets.keySet()) {
            if (participant.equals(winnerId))
                continue;
            plugin.getStatsManager().recordLoss(currencyName, participant);
            Player loser = Bukkit.getPlayer(participant);
            if (loser != null && loser.isOnline()) {
                loser.sendTitle(loserTitle, loserSubtitle, 10, 70, 20);
            }
        }

        reset();
    }

    /**
     * Each ticket owns one number in 1..total, walked by cumulative count. With A=3 and B=2, picks
     * 1 to 3 select A and picks 4 to 5 select B, whatever the map order.
     */
    private UUID selectWeightedWinner() {
        int total = getTotalTickets();
        if (total == 0)
            return null;

        int pick = new Random().nextInt(total) + 1;
        int count = 0;

        for (Map.Entry<UUID, Integer> e : tickets.entrySet()) {
            count += e.getValue();
            if (count >= pick)
                return e.getKey();
        }
        // Reached only if the map shrinks between totalling and walking; it then returns whichever
        // participant iterates first.
        return tickets.keySet().iterator().next();
    }

    public void reset() {
        tickets.clear();
        jackpot.set(0.0);
        saveData();
    }

    // ==================== Persistence ====================

    public void saveData() {
        // A copy of the ticket map is passed so the database call sees a snapshot rather than the
        // live map.
        plugin.getDatabaseManager().getDatabase().saveLotteryData(currencyName,
                jackpot.get(),
                nextDrawTime.get(),
                lastWinner.get(),
                lastPrize.get(),
                new HashMap<>(tickets));
    }

    public void loadData() {
        // State is replaced wholesale from the stored row, then the timer start is handed to
        // SchedulerUtil.runTask instead of running inside the future's callback.
        plugin.getDatabaseManager().getDatabase().loadLotteryData(currencyName).thenAccept(data -> {
            jackpot.set(data.jackpot);
            nextDrawTime.set(data.nextDrawTime);
            lastWinner.set(data.lastWinner);
            lastPrize.set(data.lastPrize);
            tickets.clear();
            tickets.putAll(data.tickets);

            loaded.set(true);
            SchedulerUtil.runTask(plugin, () -> {
                startDrawTimer();
            });
        });
    }

    // ==================== Helpers ====================

    private void playSound(Player player, String key) {
        // Unknown sound names make Sound.valueOf throw, which is swallowed so a bad config entry
        // plays nothing rather than failing the purchase.
        try {
            String soundName = plugin.getConfig().getString("settings.sounds." + key);
            if (soundName == null)
                return;

            Sound sound = Sound.valueOf(soundName);
            float volume = (float) plugin.getConfig().getDouble("settings.sounds." + key + "-volume", 1.0);
            float pitch = (float) plugin.getConfig().getDouble("settings.sounds." + key + "-pitch", 1.0);

            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException ignored) {
        }
    }

    // ==================== Getters ====================

    public String getCurrencyName() {
        return currencyName;
    }

    public LotteryCurrency getCurrency() {
        return currency;
    }

    public double getJackpot() {
        return jackpot.get();
    }

    public String getFormattedJackpot() {
        return df.format(jackpot.get());
    }

    public int getTotalTickets() {
        return tickets.values().stream().mapToInt(Integer::intValue).sum();
    }

    public int getTotalPlayers() {
        return tickets.size();
    }

    public int getPlayerTickets(UUID uuid) {
        return tickets.getOrDefault(uuid, 0);
    }

    public String getLastWinner() {
        return lastWinner.get();
    }

    public String getLastPrize() {
        return lastPrize.get();
    }

    public String getTimeRemaining() {
        // A draw time already passed gives a negative duration to TimeUtil.
        return TimeUtil.formatDuration(nextDrawTime.get() - System.currentTimeMillis());
    }

    public String getOdds(UUID uuid) {
        int total = getTotalTickets();
        int playerTickets = getPlayerTickets(uuid);
        if (total == 0 || playerTickets == 0)
            return "N/A";
        // Percentage of all tickets held, to two places: 3 of 8 gives "37.50%".
        return String.format("%.2f%%", (double) playerTickets / total * 100);
    }
}
