// Stand-in for CoinsEngine's API (stubs/): balances per player and currency, held by the CoinsEngine stand-in.
package su.nightexpress.coinsengine.api;

import java.util.UUID;

import org.bukkit.Bukkit;

import standin.plugins.CoinsEngineStandIn;
import su.nightexpress.coinsengine.api.currency.Currency;

public final class CoinsEngineAPI {
    private CoinsEngineAPI() {}

    public static Currency getCurrency(String id) {
        return plugin().getCurrency(id);
    }

    public static double getBalance(UUID player, Currency currency) {
        return plugin().getBalance(player, currency);
    }

    public static void addBalance(UUID player, Currency currency, double amount) {
        plugin().add(player, currency, amount);
    }

    public static void removeBalance(UUID player, Currency currency, double amount) {
        plugin().add(player, currency, -Math.min(amount, plugin().getBalance(player, currency)));
    }

    private static CoinsEngineStandIn plugin() {
        return (CoinsEngineStandIn) Bukkit.getPluginManager().getPlugin("CoinsEngine");
    }
}
