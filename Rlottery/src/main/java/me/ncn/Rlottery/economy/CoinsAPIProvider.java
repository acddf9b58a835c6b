/*
 * Finds the coins API class under one of two package names when the class loads. Each call then
 * looks up the static method by name, trying the UUID as a string first and then the UUID object.
 * Availability needs both the class and a loaded CoinsAPI plugin. Writes truncate to int and
 * rethrow as IllegalStateException only when both overloads fail, and reads return 0 on any
 * failure.
 */
package me.ncn.Rlottery.economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class CoinsAPIProvider implements CurrencyProvider {
    /**
     * Static and shared by all instances; null when neither class name resolves.
     */
    private static Class<?> coinsApiClass = null;

    static {
        // Only a missing class leads on to the second name; other errors thrown by the lookup are
        // not caught here.
        try { coinsApiClass = Class.forName("de.dytanic.coinsapi.CoinsAPI"); } catch (ClassNotFoundException e1) {
            try { coinsApiClass = Class.forName("de.necrax.coinsapi.CoinsAPI"); } catch (ClassNotFoundException e2) { coinsApiClass = null; }
        }
    }

    @Override public boolean isAvailable() { return coinsApiClass != null && Bukkit.getPluginManager().getPlugin("CoinsAPI") != null; }
    @Override public boolean has(OfflinePlayer p, double amt) { return balance(p) >= amt; }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            // Any exception from the first attempt, including one thrown by the target method
            // itself, moves on to the UUID overload.
            try { coinsApiClass.getMethod("addCoins", String.class, int.class).invoke(null, p.getUniqueId().toString(), (int) amt); }
            catch (Exception e) { coinsApiClass.getMethod("addCoins", java.util.UUID.class, int.class).invoke(null, p.getUniqueId(), (int) amt); }
        } catch (Exception e) { throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e); }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            // Uses the same overload order as give(); if both overloads fail, the failure is
            // thrown on to the caller.
            try { coinsApiClass.getMethod("removeCoins", String.class, int.class).invoke(null, p.getUniqueId().toString(), (int) amt); }
            catch (Exception e) { coinsApiClass.getMethod("removeCoins", java.util.UUID.class, int.class).invoke(null, p.getUniqueId(), (int) amt); }
        } catch (Exception e) { throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e); }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (!isAvailable()) return 0.0;
        try { 
            // A null or non-numeric result throws at the cast or unboxing, which also moves on to
            // the UUID overload and then to 0.
            try { Object res = coinsApiClass.getMethod("getCoins", String.class).invoke(null, p.getUniqueId().toString()); return ((Number) res).doubleValue(); }
            catch (Exception e) { Object res = coinsApiClass.getMethod("getCoins", java.util.UUID.class).invoke(null, p.getUniqueId()); return ((Number) res).doubleValue(); }
        } catch (Exception e) { return 0.0; }
    }

    /**
     * Drops the fraction, so 1500.6 formats as "1,500 coins".
     */
    @Override public String format(double amt) { return String.format("%,d", (long) amt) + " coins"; }
}
