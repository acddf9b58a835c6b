/*
 * Calls static credit methods of the RivalCredits API, found through reflection and keyed by
 * player UUID. The constructor resolves add, remove and get once, in that order; if the plugin is
 * absent or a lookup fails, the handles not yet set stay null. give and take truncate to whole
 * credits and rethrow failures as IllegalStateException, while balance answers zero on any
 * failure.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class RivalCreditsProvider implements CurrencyProvider {

    private Method addCredits;
    private Method removeCredits;
    private Method getCredits;

    public RivalCreditsProvider() {
        try {
            if (Bukkit.getPluginManager().getPlugin("RivalCredits") != null) {
                Class<?> apiClass = Class.forName("me.rivaldev.credits.api.RivalCreditsAPI");
                // These are static methods, so each invoke below passes null as the target.
                addCredits = apiClass.getMethod("addCredits", UUID.class, long.class);
                removeCredits = apiClass.getMethod("removeCredits", UUID.class, long.class);
                getCredits = apiClass.getMethod("getCredits", UUID.class);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isAvailable() {
        // getCredits is resolved last, so a non-null value means addCredits and removeCredits are
        // set as well.
        return getCredits != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            // The cast drops fractions: 4.8 adds four credits.
            addCredits.invoke(null, p.getUniqueId(), (long) amt);
        } catch (Exception e) {
            throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e);
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            removeCredits.invoke(null, p.getUniqueId(), (long) amt);
        } catch (Exception e) {
            throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e);
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (!isAvailable()) return 0;
        try {
            Object res = getCredits.invoke(null, p.getUniqueId());
            // Any Number type the API returns is widened to double; any other result counts as
            // zero.
            return res instanceof Number ? ((Number) res).doubleValue() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String format(double amt) {
        return String.format("%,d", (long) amt) + " credits";
    }
}
