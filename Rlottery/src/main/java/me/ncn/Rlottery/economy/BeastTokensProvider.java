/*
 * Gets a token manager object from a static API getter once, at construction, and resolves its
 * add, remove and get methods on the manager's runtime class. Each method is then invoked on that
 * manager with the player's UUID. Every step is skipped if the plugin is not loaded, and any
 * failure leaves the provider unavailable. Writes truncate to int and rethrow as
 * IllegalStateException, while reads fall back to 0.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class BeastTokensProvider implements CurrencyProvider {
    /**
     * Receiver for the three resolved instance methods; null if the getter returned nothing or
     * threw.
     */
    private Object manager;
    private Method addTokens, removeTokens, getTokens;

    public BeastTokensProvider() {
        try {
            if (Bukkit.getPluginManager().getPlugin("BeastTokens") != null) {
                Class<?> apiClass = Class.forName("me.mraxetv.beasttokens.api.BeastTokensAPI");
                Method getTokensManager = apiClass.getMethod("getTokensManager");
                manager = getTokensManager.invoke(null);
                if (manager != null) {
                    // The methods come from the manager's concrete class, not from a declared API
                    // type.
                    Class<?> managerClass = manager.getClass();
                    addTokens = managerClass.getMethod("addTokens", UUID.class, int.class);
                    removeTokens = managerClass.getMethod("removeTokens", UUID.class, int.class);
                    getTokens = managerClass.getMethod("getTokens", UUID.class);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * getTokens is resolved last, so when it and the manager are non-null, all three methods are
     * ready.
     */
    @Override public boolean isAvailable() { return manager != null && getTokens != null; }
    @Override public boolean has(OfflinePlayer p, double amt) { return balance(p) >= amt; }

    @Override
    public void give(OfflinePlayer p, double amt) {
        // Fractions are dropped, so 10.99 gives 10 tokens. Failures are thrown on to the caller.
        if (isAvailable()) try { addTokens.invoke(manager, p.getUniqueId(), (int) amt); } catch (Exception e) { throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e); }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        // Same int truncation and rethrow behaviour as give().
        if (isAvailable()) try { removeTokens.invoke(manager, p.getUniqueId(), (int) amt); } catch (Exception e) { throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e); }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (isAvailable()) {
            try {
                Object res = getTokens.invoke(manager, p.getUniqueId());
                // A null or non-numeric result counts as 0 tokens.
                if (!(res instanceof Number)) return 0.0;
                return ((Number) res).doubleValue();
            } catch (Exception e) { return 0.0; }
        }
        return 0.0;
    }

    /**
     * Drops the fraction, so 99.9 formats as "99 beasttokens".
     */
    @Override public String format(double amt) { return String.format("%,d", (long) amt) + " beasttokens"; }
}
