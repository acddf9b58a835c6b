package me.ncn.Rlottery;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.ncn.Rlottery.economy.EconomyProvider;

import org.bukkit.entity.Player;

/**
 * Holds one LotterySession per economy provider, keyed by the provider's name.
 */
public class LotteryManager {
    private final Main plugin;
    private final Map<String, LotterySession> sessions = new ConcurrentHashMap<>();
    private final DecimalFormat df = new DecimalFormat("#,##0");

    public LotteryManager(Main plugin) {
        this.plugin = plugin;
    }

    public void init() {
        Map<String, EconomyProvider> providers = plugin.getEconomyManager().getProviders();
        for (Map.Entry<String, EconomyProvider> entry : providers.entrySet()) {
            LotterySession session = new LotterySession(plugin, entry.getKey(), entry.getValue());
            sessions.put(entry.getKey(), session);
            // loadData completes asynchronously, and until it does the session refuses purchases
            // and skips draws.
            session.loadData();
            session.startDrawTimer();
        }
    }

    public LotterySession getSession(String name) {
        return sessions.get(name);
    }

    public Collection<LotterySession> getSessions() {
        return sessions.values();
    }

    public List<String> getCurrencyNames() {
        // Returns a copy, so callers cannot change the session map. The order follows the map's
        // iteration, not config order.
        return new ArrayList<>(sessions.keySet());
    }

    public void saveData() {
        for (LotterySession session : sessions.values()) session.saveData();
    }

    public void stopDrawTimer() {
        for (LotterySession session : sessions.values()) session.stopDrawTimer();
    }

    public void startDrawTimer() {
        for (LotterySession session : sessions.values()) session.startDrawTimer();
    }

    public void loadData() {
        for (LotterySession session : sessions.values()) session.loadData();
    }

    public DecimalFormat getFormatter() {
        return df;
    }

    public LotterySession getDefaultSession() {
        if (sessions.isEmpty()) return null;
        // The "default" is whichever session the map iterates first.
        return sessions.values().iterator().next();
    }

    public String replacePlaceholders(String text, Player player, String currency) {
        if (text == null) return "";
        LotterySession session = getSession(currency);
        // An unknown currency falls back to the default session.
        if (session == null) session = getDefaultSession();
        if (session == null) return text;
        // The ticket price is set per currency with a default of 10000, while the ticket limit is
        // global.
        double price = plugin.getConfig().getDouble("settings.currencies." + session.getCurrencyName() + ".ticket-price", 10000);
        int max = plugin.getConfig().getInt("settings.max-tickets", 5);
        return text.replace("%currency%", session.getCurrencyName())
            .replace("%price%", df.format(price))
            .replace("%max%", String.valueOf(max))
            .replace("%jackpot%", "$" + session.getFormattedJackpot())
            .replace("%player_tickets%", String.valueOf(session.getPlayerTickets(player.getUniqueId())))
            .replace("%total_players%", String.valueOf(session.getTotalPlayers()))
            .replace("%total_tickets%", String.valueOf(session.getTotalTickets()))
            .replace("%next_draw%", session.getTimeRemaining())
            .replace("%last_winner%", session.getLastWinner())
            .replace("%last_prize%", session.getLastPrize())
            .replace("%player%", player.getName())
            .replace("%odds%", session.getOdds(player.getUniqueId()));
    }
}
