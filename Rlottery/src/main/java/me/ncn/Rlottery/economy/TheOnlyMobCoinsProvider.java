/*
 * Adapts TheOnlyMobCoins through Method handles that the constructor looks up once, and only when
 * the plugin is loaded. Coins are whole numbers, so give and take cast the amount to int, and 2.9
 * moves 2 coins. Availability depends only on getMobCoins, which is resolved last.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class TheOnlyMobCoinsProvider implements CurrencyProvider {
    private Method addMobCoins;
    private Method takeMobCoins;
    private Method getMobCoins;

    /**
     * Any failed lookup leaves the remaining fields null; because getMobCoins is looked up last, a
     * non-null value means all three were resolved.
     */
    public TheOnlyMobCoinsProvider() {
        try {
            if (Bukkit.getPluginManager().getPlugin("TheOnlyMobCoins") != null) {
                Class<?> apiClass = Class.forName("me.yic.mobcoins.api.MobCoinsAPI");
                addMobCoins = apiClass.getMethod("addMobCoins", UUID.class, int.class);
                takeMobCoins = apiClass.getMethod("takeMobCoins", UUID.class, int.class);
                getMobCoins = apiClass.getMethod("getMobCoins", UUID.class);
            }
        } catch (Exception e) {
            // Reflection failed
        }
    }

    @Override
    public boolean isAvailable() {
        return getMobCoins != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (isAvailable()) {
            try {
                // The API is static, so the receiver is null; the int cast truncates toward zero
                // and saturates at the int range.
                addMobCoins.invoke(null, p.getUniqueId(), (int) amt);
            } catch (Exception e) { throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e); }
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (isAvailable()) {
            try {
                takeMobCoins.invoke(null, p.getUniqueId(), (int) amt);
            } catch (Exception e) { throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e); }
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (isAvailable()) {
            try {
                Object res = getMobCoins.invoke(null, p.getUniqueId());
                // A null or non-numeric result falls through to 0.0.
                if (res instanceof Number) {
                    return ((Number) res).doubleValue();
                }
            } catch (Exception e) { /* Ignored */ }
        }
        return 0.0;
    }

    @Override
    public String format(double amt) {
        // The fraction is dropped, so 1500.7 becomes "1,500 mobcoins".
        return String.format("%,d", (long) amt) + " mobcoins";
    }
}
