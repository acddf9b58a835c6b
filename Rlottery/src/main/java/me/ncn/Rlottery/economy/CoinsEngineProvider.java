/*
 * Wraps one currency of the coins engine, chosen by id, using the imported API directly rather
 * than reflection. The currency is resolved once, in the constructor, and only when the plugin is
 * loaded. A null currency, from a missing plugin or an unknown id, turns give and take into no-ops
 * and makes balance return 0.
 */
package me.ncn.Rlottery.economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

import su.nightexpress.coinsengine.api.CoinsEngineAPI;
import su.nightexpress.coinsengine.api.currency.Currency;

public class CoinsEngineProvider implements CurrencyProvider {
    /**
     * Kept so that format() can still name the currency when it could not be resolved.
     */
    private final String currencyId;
    private Currency currency;

    public CoinsEngineProvider(String currencyId) {
        this.currencyId = currencyId;
        // No later retry happens, so a currency that cannot be found at construction leaves this
        // provider unavailable for its whole life.
        if (Bukkit.getPluginManager().getPlugin("CoinsEngine") != null) currency = CoinsEngineAPI.getCurrency(currencyId);
    }

    @Override public boolean isAvailable() { return currency != null; }
    @Override public boolean has(OfflinePlayer p, double amt) { return balance(p) >= amt; }
    @Override public void give(OfflinePlayer p, double amt) { if (isAvailable()) CoinsEngineAPI.addBalance(p.getUniqueId(), currency, amt); }
    @Override public void take(OfflinePlayer p, double amt) { if (isAvailable()) CoinsEngineAPI.removeBalance(p.getUniqueId(), currency, amt); }
    @Override public double balance(OfflinePlayer p) { return isAvailable() ? CoinsEngineAPI.getBalance(p.getUniqueId(), currency) : 0.0; }
    /**
     * Without a currency, 1234.5 with id "gems" formats as "1,234.50 gems".
     */
    @Override public String format(double amt) { return isAvailable() ? currency.format(amt) : String.format("%,.2f", amt) + " " + currencyId; }
}
