/*
 * Resolves three static methods of the mob-coin API class by reflection once, at construction, and
 * only if the plugin is loaded. Give, take and balance then invoke those methods with a null
 * receiver, passing the player and the amount unchanged as a double. Write failures are rethrown
 * as IllegalStateException, while read failures give 0.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class AxMobCoinsProvider implements CurrencyProvider {
    /**
     * getCoins is resolved last, so it is non-null only if all three lookups succeeded; that is
     * what isAvailable relies on.
     */
    private Method addCoins, takeCoins, getCoins;

    public AxMobCoinsProvider() {
        try {
            if (Bukkit.getPluginManager().getPlugin("AxMobCoins") != null) {
                Class<?> apiClass = Class.forName("com.artillexstudios.axmobcoins.api.AxMobCoinsAPI");
                addCoins = apiClass.getMethod("addCoins", OfflinePlayer.class, double.class);
                takeCoins = apiClass.getMethod("takeCoins", OfflinePlayer.class, double.class);
                getCoins = apiClass.getMethod("getCoins", OfflinePlayer.class);
            }
        } catch (Exception ignored) {}
    }

    @Override public boolean isAvailable() { return getCoins != null; }
    @Override public boolean has(OfflinePlayer p, double amt) { return balance(p) >= amt; }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (isAvailable()) try { addCoins.invoke(null, p, amt); } catch (Exception e) { throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e); }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (isAvailable()) try { takeCoins.invoke(null, p, amt); } catch (Exception e) { throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e); }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (isAvailable()) {
            try {
                Object res = getCoins.invoke(null, p);
                // A null or non-numeric result counts as a balance of 0.
                if (!(res instanceof Number)) return 0.0;
                return ((Number) res).doubleValue();
            } catch (Exception e) { return 0.0; }
        }
        return 0.0;
    }

    /**
     * Keeps two decimals with grouping, so 1234.5 formats as "1,234.50 mobcoins".
     */
    @Override public String format(double amt) { return String.format("%,.2f", amt) + " mobcoins"; }
}
