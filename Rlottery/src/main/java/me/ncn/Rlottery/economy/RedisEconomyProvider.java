/*
 * Works with one named currency of the RedisEconomy API, entirely through reflection. The
 * constructor resolves the API, looks the currency up by name and caches the deposit, withdraw,
 * balance and format handles. Any failure leaves the later handles null. give and take wrap
 * reflection errors in IllegalStateException, while balance and format fall back to zero or a
 * local format instead of throwing.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class RedisEconomyProvider implements CurrencyProvider {

    private final String currencyName;
    /**
     * Null when the plugin, the API or a currency with this name is missing; every reflective call
     * below is invoked on this object.
     */
    private Object currency;
    private Method depositPlayer;
    private Method withdrawPlayer;
    private Method getBalance;
    private Method format;

    public RedisEconomyProvider(String currencyName) {
        this.currencyName = currencyName;
        try {
            if (Bukkit.getPluginManager().getPlugin("RedisEconomy") != null) {
                Class<?> apiClass = Class.forName("dev.unnm3d.rediseconomy.api.RedisEconomyAPI");
                Method getAPI = apiClass.getMethod("getAPI");
                Object api = getAPI.invoke(null);
                if (api != null) {
                    Method getCurrency = api.getClass().getMethod("getCurrencyByName", String.class);
                    currency = getCurrency.invoke(api, currencyName);
                    if (currency != null) {
                        Class<?> currencyClass = currency.getClass();
                        // Lookups run on the currency's runtime class in order, and the first
                        // failure stops the rest. That is why getBalance can stay null while
                        // currency is set, and format can be null while the others are not.
                        depositPlayer = currencyClass.getMethod("depositPlayer", UUID.class, String.class, double.class);
                        withdrawPlayer = currencyClass.getMethod("withdrawPlayer", UUID.class, String.class, double.class);
                        getBalance = currencyClass.getMethod("getBalance", UUID.class);
                        format = currencyClass.getMethod("format", double.class);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isAvailable() {
        // getBalance is resolved after depositPlayer and withdrawPlayer, so whenever it is set
        // those two are set too.
        return currency != null && getBalance != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            // The amount passes as a full double, keeping fractions; an unknown name is sent as an
            // empty string.
            depositPlayer.invoke(currency, p.getUniqueId(), p.getName() != null ? p.getName() : "", amt);
        } catch (Exception e) {
            throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e);
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            withdrawPlayer.invoke(currency, p.getUniqueId(), p.getName() != null ? p.getName() : "", amt);
        } catch (Exception e) {
            throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e);
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (!isAvailable()) return 0;
        try {
            Object res = getBalance.invoke(currency, p.getUniqueId());
            // A non-numeric result and a thrown call both read as zero.
            return res instanceof Number ? ((Number) res).doubleValue() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String format(double amt) {
        // The fallback is two grouped decimals plus the currency name, e.g. 1234.5 with "gems"
        // gives "1,234.50 gems" in an English locale.
        if (!isAvailable() || format == null) return String.format("%,.2f", amt) + " " + currencyName;
        try {
            Object res = format.invoke(currency, amt);
            return res instanceof String ? (String) res : String.format("%,.2f", amt) + " " + currencyName;
        } catch (Exception e) {
            return String.format("%,.2f", amt) + " " + currencyName;
        }
    }
}
