/*
 * Wraps TheNewEconomy through reflection. The static block tries two class names for the main
 * class and keeps the api object from the first attempt that succeeds; if both fail, both fields
 * are null. isAvailable also requires the plugin to be loaded. give and take turn failures into
 * IllegalStateException, whereas balance reports them as 0.0, so has returns false instead of
 * throwing.
 */
package me.ncn.Rlottery.economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class TheNewEconomyProvider implements CurrencyProvider {
    private static Object tneInstance;
    private static Object apiInstance;

    static {
        try {
            Class<?> tneClass = Class.forName("net.tneden.tne.TNE");
            // instance() is static, and api() is then called on the object it returns.
            tneInstance = tneClass.getMethod("instance").invoke(null);
            apiInstance = tneClass.getMethod("api").invoke(tneInstance);
        } catch (Exception e) {
             // If this second attempt also fails, both fields are cleared, including a tneInstance
             // that the first attempt may have set.
             try {
                Class<?> tneClass = Class.forName("net.tneden.TNE");
                tneInstance = tneClass.getMethod("instance").invoke(null);
                apiInstance = tneClass.getMethod("api").invoke(tneInstance);
            } catch (Exception ex) {
                tneInstance = null;
                apiInstance = null;
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return apiInstance != null && Bukkit.getPluginManager().getPlugin("TheNewEconomy") != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            // Any failure, including a missing method, is thrown on to the caller.
            apiInstance.getClass().getMethod("deposit", OfflinePlayer.class, double.class).invoke(apiInstance, p, amt);
        } catch (Exception e) { throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e); }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            // Only an exception signals failure here; any value the call returns is not examined.
            apiInstance.getClass().getMethod("withdraw", OfflinePlayer.class, double.class).invoke(apiInstance, p, amt);
        } catch (Exception e) { throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e); }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (!isAvailable()) return 0.0;
        try {
            Object res = apiInstance.getClass().getMethod("getBalance", OfflinePlayer.class).invoke(apiInstance, p);
            // A result that is not a Number raises ClassCastException, which the catch below turns
            // into 0.0.
            return ((Number) res).doubleValue();
        } catch (Exception e) {
            return 0.0;
        }
    }

    @Override
    public String format(double amt) {
        // For example, 1234.5 becomes "$1,234.50".
        return String.format("$%,.2f", amt);
    }
}
