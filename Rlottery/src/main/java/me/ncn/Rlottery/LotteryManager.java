/*
 * Keeps one LotterySession per active currency, keyed by currency name, and forwards saving,
 * loading and draw-timer calls to every session. init rebuilds the map from the currency manager
 * and loads each new session's data. It does not start draw timers, so callers must call
 * startDrawTimer afterwards. Placeholder replacement picks a session by name and falls back to
 * whichever session the map yields first.
 */
package me.ncn.Rlottery;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.ncn.Rlottery.economy.LotteryCurrency;

import org.bukkit.entity.Player;

public class LotteryManager {
    private final Main plugin;
    /**
     * ConcurrentHashMap does not keep insertion order, so the order of getCurrencyNames and the
     * choice of default session follow the map's own iteration order.
     */
    private final Map<String, LotterySession> sessions = new ConcurrentHashMap<>();
    /**
     * Formats whole numbers with grouping, e.g. 1234567.8 formats as "1,234,568".
     */
    private final DecimalFormat df = new DecimalFormat("#,##0");

    public LotteryManager(Main plugin) {
        this.plugin = plugin;
    }

    public void init() {
        // The old sessions' timers are stopped before the map is cleared, because once it is
        // cleared those sessions can no longer be reached to stop them.
        stopDrawTimer();
        sessions.clear();

        Map<String, LotteryCurrency> currencies = plugin.getCurrencyManager().getActiveCurrencies();
        for (Map.Entry<String, LotteryCurrency> entry : currencies.entrySet()) {
            LotterySession session = new LotterySession(plugin, entry.getKey(), entry.getValue());
            sessions.put(entry.getKey(), session);
            session.loadData();
        }
    }

    public LotterySession getSession(String name) {
        return sessions.get(name);
    }

    public Collection<LotterySession> getSessions() {
        return sessions.values();
    }

    public List<String> getCurrencyNames() {
        // Returns a copy, so callers can index it without touching the map; getSessions instead
        // returns the live view.
        return new ArrayList<>(sessions.keySet());
    }

    public void saveData() {
        for (LotterySession session : sessions.values()) {
            session.saveData();
        }
    }

    public void stopDrawTimer() {
        for (LotterySession session : sessions.values()) {
            session.stopDrawTimer();
        }
    }

    public void startDrawTimer() {
        for (LotterySession session : sessions.values()) {
            session.startDrawTimer();
        }
    }

    public void loadData() {
        for (LotterySession session : sessions.values()) {
            session.loadData();
        }
    }

    public DecimalFormat getFormatter() {
        return df;
    }

    public LotterySession getDefaultSession() {
        if (sessions.isEmpty()) return null;
        return sessions.values().iterator().next();
    }

    public String replacePlaceholders(String text, Player player, String currency) {
        if (text == null) return "";

        LotterySession session = getSession(currency);
        // An unknown currency name falls back to the default session; with no sessions the text
        // comes back unchanged.
        if (session == null) {
            session = getDefaultSession();
        }
        if (session == null) return text;

        String curKey = session.getCurrencyName();
        LotteryCurrency currencyObj = session.getCurrency();
        // Without a currency object the price shown is 10000 and the symbol is empty.
        double price = currencyObj != null ? currencyObj.getTicketPrice() : 10000;
        int max = plugin.getConfig().getInt("settings.max-tickets", 5);
        String displayName = currencyObj != null ? currencyObj.getDisplayName() : curKey;
        String symbol = currencyObj != null ? currencyObj.getSymbol() : "";

        return text.replace("%currency%", displayName)
                .replace("%symbol%", symbol)
                .replace("%price%", df.format(price))
                .replace("%max%", String.valueOf(max))
                .replace("%jackpot%", session.getFormattedJackpot())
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
