/*
 * Works through a profile manager from the SuperMobCoins API, obtained reflectively in the
 * constructor. Each call first fetches the player's profile object by UUID. give, take and balance
 * then resolve addCoins, removeCoins or getCoins on that profile's runtime class the first time
 * they run, and cache the result in a field. A missing profile makes give and take do nothing and
 * balance return zero.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class SuperMobCoinsProvider implements CurrencyProvider {

    /**
     * Null when the plugin or API is missing; together with getProfile it decides isAvailable.
     */
    private Object profileManager;
    private Method getProfile;
    /**
     * Resolved lazily from the first profile seen and reused for every later profile, so later
     * profiles must belong to a class the cached method can be invoked on.
     */
    private Method addCoins;
    private Method removeCoins;
    private Method getCoins;

    public SuperMobCoinsProvider() {
        try {
            if (Bukkit.getPluginManager().getPlugin("SuperMobCoins") != null) {
                Class<?> apiClass = Class.forName("me.swanrose.mobcoins.api.MobCoinsAPI");
                Method getProfileManagerMethod = apiClass.getMethod("getProfileManager");
                profileManager = getProfileManagerMethod.invoke(null);
                if (profileManager != null) {
                    getProfile = profileManager.getClass().getMethod("getProfile", UUID.class);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isAvailable() {
        return profileManager != null && getProfile != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    /**
     * Returns null when the provider is unavailable, when the lookup throws, or when the manager
     * itself returns null, so callers treat all three cases alike.
     */
    private Object getProfile(UUID uuid) {
        if (!isAvailable()) return null;
        try {
            return getProfile.invoke(profileManager, uuid);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        Object profile = getProfile(p.getUniqueId());
        if (profile != null) {
            try {
                if (addCoins == null) addCoins = profile.getClass().getMethod("addCoins", long.class);
                // Whole coins only: 12.9 adds twelve.
                addCoins.invoke(profile, (long) amt);
            } catch (Exception e) {
                throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e);
            }
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        Object profile = getProfile(p.getUniqueId());
        if (profile != null) {
            try {
                if (removeCoins == null) removeCoins = profile.getClass().getMethod("removeCoins", long.class);
                removeCoins.invoke(profile, (long) amt);
            } catch (Exception e) {
                throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e);
            }
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        Object profile = getProfile(p.getUniqueId());
        if (profile != null) {
            try {
                // getCoins takes no arguments, unlike the two change methods, which take a long.
                if (getCoins == null) getCoins = profile.getClass().getMethod("getCoins");
                Object res = getCoins.invoke(profile);
                return res instanceof Number ? ((Number) res).doubleValue() : 0;
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public String format(double amt) {
        // The amount is truncated and grouped, e.g. 3200.9 shows as "3,200 mobcoins" in an English
        // locale.
        return String.format("%,d", (long) amt) + " mobcoins";
    }
}
