/*
 * Exposes one named UltraEconomy currency, reached entirely through reflection. The constructor
 * resolves the API, the currency by name, the accounts accessor and the currency's formatter. The
 * other Method handles are filled lazily on first use and kept for later calls. give, take and
 * balance all start from getAccount, which returns null when the provider is unavailable, the
 * player has no account, or reflection fails; in those cases give and take do nothing and balance
 * returns 0.0. Balances use the figure for the current server.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class UltraEconomyProvider implements CurrencyProvider {
    /**
     * Also used in the fallback text that format builds.
     */
    private final String currencyName;
    private Object currency;
    private Object api;
    
    // Reflection Caches
    private Method getAccounts;
    /**
     * These handles start as null and are resolved against the runtime class of the first object
     * they are used with, then reused for every later call.
     */
    private Method getUuid;
    private Method addBalance;
    private Method removeBalance;
    private Method getBalance;
    private Method getOnCurrentServer;
    private Method format;

    public UltraEconomyProvider(String currencyName) {
        this.currencyName = currencyName;
        try {
            if (Bukkit.getPluginManager().getPlugin("UltraEconomy") != null) {
                Class<?> ueClass = Class.forName("me.tech.ultraeconomy.UltraEconomy");
                Method getAPI = ueClass.getMethod("getAPI");
                // getAPI is static, so the receiver is null.
                this.api = getAPI.invoke(null);
                
                if (api != null) {
                    Object currencyRegistry = api.getClass().getMethod("getCurrencies").invoke(api);
                    // currency stays null if no currency has this name, which leaves the provider
                    // unavailable.
                    this.currency = currencyRegistry.getClass().getMethod("getByName", String.class).invoke(currencyRegistry, currencyName);
                    
                    // Pre-fetch Accounts method
                    getAccounts = api.getClass().getMethod("getAccounts");
                    
                    if (currency != null) {
                        // If the currency is missing, format stays null and format(double) falls
                        // back to plain text.
                        format = currency.getClass().getMethod("format", double.class);
                    }
                }
            }
        } catch (Exception e) {
            // Reflection failed
        }
    }

    @Override
    public boolean isAvailable() {
        return api != null && currency != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    private Object getAccount(UUID uuid) {
        if (!isAvailable()) return null;
        try {
            Object accounts = getAccounts.invoke(api);
            // Resolved once, from the runtime class of the accounts object.
            if (getUuid == null) {
                getUuid = accounts.getClass().getMethod("getUuid", UUID.class);
            }
            Optional<?> opt = (Optional<?>) getUuid.invoke(accounts, uuid);
            // An empty Optional yields null, so a player without an account is skipped by the
            // callers.
            return opt.orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        Object account = getAccount(p.getUniqueId());
        if (account != null) {
            try {
                if (addBalance == null) {
                    // The currency's runtime class is used as the parameter type, so the method's
                    // declared signature must match it exactly.
                    addBalance = account.getClass().getMethod("addBalance", currency.getClass(), double.class);
                }
                // Failures are thrown on to the caller, so it can tell that the balance did not change.
                addBalance.invoke(account, currency, amt);
            } catch (Exception e) { throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e); }
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        Object account = getAccount(p.getUniqueId());
        if (account != null) {
            try {
                if (removeBalance == null) {
                    removeBalance = account.getClass().getMethod("removeBalance", currency.getClass(), double.class);
                }
                removeBalance.invoke(account, currency, amt);
            } catch (Exception e) { throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e); }
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        Object account = getAccount(p.getUniqueId());
        if (account != null) {
            try {
                if (getBalance == null) {
                     getBalance = account.getClass().getMethod("getBalance", currency.getClass());
                }
                // The balance is read in two steps: first the balance object for this currency,
                // then its figure for the current server.
                Object balanceObj = getBalance.invoke(account, currency);
                if (balanceObj == null) return 0.0;
                
                if (getOnCurrentServer == null) {
                    getOnCurrentServer = balanceObj.getClass().getMethod("getOnCurrentServer");
                }
                Object res = getOnCurrentServer.invoke(balanceObj);
                if (res instanceof Number) {
                    return ((Number) res).doubleValue();
                }
            } catch (Exception e) {}
        }
        return 0.0;
    }

    @Override
    public String format(double amt) {
        if (isAvailable() && format != null) {
            try {
                Object res = format.invoke(currency, amt);
                if (res instanceof String) {
                    return (String) res;
                }
            } catch (Exception ignored) {}
        }
        // For example, 1234.5 becomes "1,234.50" followed by a space and the currency name.
        return String.format("%,.2f", amt) + " " + currencyName;
    }
}
