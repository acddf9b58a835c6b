/*
 * Wraps one EcoBits currency, found by its id, behind CurrencyProvider through reflection, so
 * EcoBits is never referenced at compile time. The constructor resolves the currency object and
 * its give, take, getBalance and format methods once. Every later call goes through those methods
 * and converts double amounts to BigDecimal. If the lookup stops before getBalance is resolved,
 * isAvailable reports false, give and take do nothing, balance reads 0 and format falls back to
 * plain text.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class EcoBitsProvider implements CurrencyProvider {
    private final String currencyId;
    private Object currency;
    private Method give, take, getBalance, format;

    public EcoBitsProvider(String currencyId) {
        this.currencyId = currencyId;
        try {
            // When EcoBits isn't loaded, the lookup is skipped and every field stays null.
            if (Bukkit.getPluginManager().getPlugin("EcoBits") != null) {
                Class<?> currenciesClass = Class.forName("com.willfp.ecobits.currencies.Currencies");
                Method getByID = currenciesClass.getMethod("getByID", String.class);
                // Called as a static method with a null receiver; a null result means no currency
                // has this id, so no methods get resolved.
                this.currency = getByID.invoke(null, currencyId);
                if (this.currency != null) {
                    Class<?> currencyClass = this.currency.getClass();
                    // Methods are resolved in this order. A failure on give or take leaves
                    // getBalance null, which makes isAvailable false. A failure on format alone
                    // leaves the provider available, and format then uses its fallback.
                    this.give = currencyClass.getMethod("give", OfflinePlayer.class, BigDecimal.class);
                    this.take = currencyClass.getMethod("take", OfflinePlayer.class, BigDecimal.class);
                    this.getBalance = currencyClass.getMethod("getBalance", OfflinePlayer.class);
                    this.format = currencyClass.getMethod("format", BigDecimal.class);
                }
            }
        } catch (Exception ignored) {}
    }

    @Override
    public boolean isAvailable() {
        // getBalance is resolved after give and take, so a non-null value means both of those were
        // found as well.
        return currency != null && getBalance != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        // Unavailable or failing lookups read 0 in balance, so has is then true only for an amt of
        // 0 or less.
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (isAvailable()) {
            // Does nothing when unavailable. BigDecimal.valueOf uses the double's canonical string
            // form, so 0.1 is passed as 0.1 rather than its binary expansion.
            try { give.invoke(currency, p, BigDecimal.valueOf(amt)); } catch (Exception e) { throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e); }
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (isAvailable()) {
            try { take.invoke(currency, p, BigDecimal.valueOf(amt)); } catch (Exception e) { throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e); }
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (isAvailable()) {
            try {
                Object res = getBalance.invoke(currency, p);
                // A null or non-BigDecimal result reads as 0.
                if (!(res instanceof BigDecimal)) return 0;
                return ((BigDecimal) res).doubleValue();
            } catch (Exception e) { return 0; }
        }
        return 0;
    }

    @Override
    public String format(double amt) {
        if (isAvailable()) {
            try {
                Object res = format.invoke(currency, BigDecimal.valueOf(amt));
                if (res instanceof String) return (String) res;
            } catch (Exception ignored) {}
        }
        // Fallback text, e.g. 1234.5 with id "gems" gives "1,234.50 gems"; the separators follow
        // the default locale.
        return String.format("%,.2f", amt) + " " + currencyId;
    }
}
