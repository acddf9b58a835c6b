/*
 * Reaches RoyaleEconomy's public static api field through reflection and calls its balance methods
 * with the player's UUID as a string. The constructor reads the field once and looks up add,
 * remove and get on the object's runtime class; any failure leaves the remaining handles null.
 * Amounts pass as doubles, so fractions are kept. give and take rethrow reflection failures, while
 * balance returns zero.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class RoyaleEconomyProvider implements CurrencyProvider {

    private Object apiObj;
    private Method addBalance;
    private Method removeBalance;
    private Method getBalance;

    public RoyaleEconomyProvider() {
        try {
            if (Bukkit.getPluginManager().getPlugin("RoyaleEconomy") != null) {
                Class<?> mainClass = Class.forName("me.qKing12.RoyaleEconomy.RoyaleEconomy");
                // getField finds only public fields, and the value is read statically with null as
                // the instance.
                Field apiField = mainClass.getField("api");
                apiObj = apiField.get(null);
                if (apiObj != null) {
                    Class<?> apiClass = apiObj.getClass();
                    addBalance = apiClass.getMethod("addBalance", String.class, double.class);
                    removeBalance = apiClass.getMethod("removeBalance", String.class, double.class);
                    getBalance = apiClass.getMethod("getBalance", String.class);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isAvailable() {
        // getBalance is looked up last, so its presence means addBalance and removeBalance exist
        // too.
        return apiObj != null && getBalance != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            // Players are identified by the string form of their UUID, not by name; take and
            // balance do the same.
            addBalance.invoke(apiObj, p.getUniqueId().toString(), amt);
        } catch (Exception e) {
            throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e);
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            removeBalance.invoke(apiObj, p.getUniqueId().toString(), amt);
        } catch (Exception e) {
            throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e);
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (!isAvailable()) return 0;
        try {
            Object res = getBalance.invoke(apiObj, p.getUniqueId().toString());
            return res instanceof Number ? ((Number) res).doubleValue() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String format(double amt) {
        // Always two decimals plus a fixed unit, e.g. 10 becomes "10.00 coins".
        return String.format("%,.2f", amt) + " coins";
    }
}
