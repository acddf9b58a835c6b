/*
 * Connects one ExcellentEconomy currency to CurrencyProvider through reflection. The constructor
 * gets the plugin's API object and the currency by id, then resolves getBalance, withdraw and
 * deposit. It tries OfflinePlayer signatures first and falls back to Player ones. Each operation
 * checks the first parameter type of its resolved method to decide whether to pass the
 * OfflinePlayer or the online Player. A missing plugin, API object, currency or getBalance method
 * leaves the provider unavailable.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

public class ExcellentEconomyProvider implements CurrencyProvider {
    private final String currencyId;
    private Object currency;
    private Object api;
    private Method getBalancePlayerMethod;
    private Method withdrawPlayerMethod;
    private Method depositPlayerMethod;

    public ExcellentEconomyProvider(String currencyId) {
        this.currencyId = currencyId;
        try {
            // Null when ExcellentEconomy isn't loaded, which leaves every field null.
            Plugin plugin = Bukkit.getPluginManager().getPlugin("ExcellentEconomy");
            if (plugin != null) {
                Method getAPIMethod = plugin.getClass().getMethod("getAPI");
                this.api = getAPIMethod.invoke(plugin);
                if (this.api != null) {
                    Class<?> apiClass = this.api.getClass();
                    Method getCurrencyMethod = apiClass.getMethod("getCurrency", String.class);
                    this.currency = getCurrencyMethod.invoke(this.api, currencyId);
                    
                    if (this.currency != null) {
                        // This class is the parameter type used in the signature lookups; if it
                        // can't be loaded, the outer catch leaves the methods unresolved.
                        Class<?> currencyClass = Class.forName("su.nightexpress.excellenteconomy.api.currency.ExcellentCurrency");
                        try {
                            // Try OfflinePlayer-based signatures first
                            this.getBalancePlayerMethod = apiClass.getMethod("getBalance", OfflinePlayer.class, currencyClass);
                            this.withdrawPlayerMethod = apiClass.getMethod("withdraw", OfflinePlayer.class, currencyClass, double.class);
                            this.depositPlayerMethod = apiClass.getMethod("deposit", OfflinePlayer.class, currencyClass, double.class);
                        } catch (NoSuchMethodException ignored) {
                            // Fall back to Player-based signatures
                            Class<?> playerClass = Class.forName("org.bukkit.entity.Player");
                            // Reached when any one of the three OfflinePlayer lookups fails, and
                            // all three are then resolved again with Player.
                            this.getBalancePlayerMethod = apiClass.getMethod("getBalance", playerClass, currencyClass);
                            this.withdrawPlayerMethod = apiClass.getMethod("withdraw", playerClass, currencyClass, double.class);
                            this.depositPlayerMethod = apiClass.getMethod("deposit", playerClass, currencyClass, double.class);
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public boolean isAvailable() {
        // When this is false, has and balance give false and 0, and give and take return without
        // acting.
        return api != null && currency != null && getBalancePlayerMethod != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        // Any exception in this block, including the offline one thrown for the Player signature,
        // is rethrown as an IllegalStateException with the original as its cause.
        try {
            // Decided by class name: org.bukkit.entity.Player contains "Player" and takes the
            // online-only branch, while org.bukkit.OfflinePlayer takes the else branch.
            Class<?> firstParam = depositPlayerMethod.getParameterTypes()[0];
            if (firstParam.getName().contains("Player") && !firstParam.getName().contains("OfflinePlayer")) {
                // With the Player signature, an offline player cannot be paid, which is an error.
                if (p.isOnline() && p.getPlayer() != null)
                    depositPlayerMethod.invoke(api, p.getPlayer(), currency, amt);
                else throw new IllegalStateException(p.getName() + " is offline");
            } else {
                depositPlayerMethod.invoke(api, p, currency, amt);
            }
        } catch (Exception e) { throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e); }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            Class<?> firstParam = withdrawPlayerMethod.getParameterTypes()[0];
            if (firstParam.getName().contains("Player") && !firstParam.getName().contains("OfflinePlayer")) {
                // Unlike give, an offline player under the Player signature is skipped without
                // error, so nothing is withdrawn.
                if (p.isOnline() && p.getPlayer() != null)
                    withdrawPlayerMethod.invoke(api, p.getPlayer(), currency, amt);
            } else {
                withdrawPlayerMethod.invoke(api, p, currency, amt);
            }
        } catch (Exception e) { throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e); }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (!isAvailable()) return 0;
        try {
            Class<?> firstParam = getBalancePlayerMethod.getParameterTypes()[0];
            Object arg = p;
            // Uses the same name test as give; an offline player under the Player signature reads
            // 0 instead of failing.
            if (firstParam.getName().contains("Player") && !firstParam.getName().contains("OfflinePlayer")) {
                if (p.isOnline() && p.getPlayer() != null)
                    arg = p.getPlayer();
                else return 0;
            }
            Object res = getBalancePlayerMethod.invoke(api, arg, currency);
            // Any Number return type converts, so int, long or double balances all work; null or
            // any other type reads 0.
            if (!(res instanceof Number)) return 0;
            return ((Number) res).doubleValue();
        } catch (Exception e) { return 0; }
    }

    @Override
    public String format(double amt) {
        // format(double) is looked up on the currency's runtime class at each call rather than
        // cached.
        if (isAvailable() && currency != null) {
            try {
                // A missing method, an invoke failure or a non-String result that fails the cast
                // all fall through to the plain text, e.g. 5 with id "coins" gives "5.00 coins".
                Method formatMethod = currency.getClass().getMethod("format", double.class);
                return (String) formatMethod.invoke(currency, amt);
            } catch (Exception ignored) {}
        }
        return String.format("%,.2f", amt) + " " + currencyId;
    }
}
