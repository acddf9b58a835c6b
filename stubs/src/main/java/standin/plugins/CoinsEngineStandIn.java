// Stand-in for CoinsEngine (stubs/): one currency "coins", balances in memory; the "coins" command.
package standin.plugins;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import su.nightexpress.coinsengine.api.currency.Currency;

public class CoinsEngineStandIn extends StandInPlugin {
    private final Map<String, Currency> currencies = Map.of("coins", new Currency("coins", "Coins"));
    private final Map<String, Double> balances = new ConcurrentHashMap<>();

    public CoinsEngineStandIn() {
        super("coins", "/coins give|take|balance <player> <currency> [amount]");
    }

    public Currency getCurrency(String id) {
        return id == null ? null : currencies.get(id.toLowerCase());
    }

    public double getBalance(UUID player, Currency currency) {
        return balances.getOrDefault(player + ":" + currency.getId(), 0.0);
    }

    public void add(UUID player, Currency currency, double amount) {
        balances.merge(player + ":" + currency.getId(), amount, Double::sum);
    }

    @Override
    protected String handle(String action, String name, UUID player, String[] rest) {
        Currency currency = rest.length > 0 ? getCurrency(rest[0]) : null;
        if (currency == null) return null;
        switch (action) {
            case "give" -> add(player, currency, amount(rest, 1));
            case "take" -> add(player, currency, -Math.min(amount(rest, 1), getBalance(player, currency)));
            case "balance" -> { }
            default -> { return null; }
        }
        return name + " has " + currency.format(getBalance(player, currency));
    }
}
