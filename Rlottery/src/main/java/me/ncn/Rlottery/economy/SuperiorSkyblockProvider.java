/*
 * Treats the worth of a player's SuperiorSkyblock island as a currency, reaching the plugin's API
 * only through reflection. A static block looks up the API class once, and isAvailable also
 * requires a plugin loaded under either of two names. Each operation walks the same chain: the
 * player by UUID, then that player's island, then a worth method on the island. A player with no
 * island reads as 0.0 and gains or loses nothing. give and take wrap reflective failures in
 * IllegalStateException, while balance swallows them.
 */
package me.ncn.Rlottery.economy;

import java.math.BigDecimal;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class SuperiorSkyblockProvider implements CurrencyProvider {
    /**
     * Stays null when the class lookup fails; isAvailable checks it before any reflective call is
     * made.
     */
    private static Class<?> ssbApiClass;

    static {
        try {
            ssbApiClass = Class.forName("com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI");
        } catch (Exception e) {
            ssbApiClass = null;
        }
    }

    @Override
    public boolean isAvailable() {
        // Both the API class and a loaded plugin under either name must be present.
        return ssbApiClass != null && (Bukkit.getPluginManager().getPlugin("SuperiorSkyblock") != null || Bukkit.getPluginManager().getPlugin("SuperiorSkyblock2") != null);
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        // Since balance returns 0.0 when the plugin is unavailable or there is no island, has(p,
        // 0) is true there and any positive amount is false.
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            // getPlayer is called as a static method, hence the null receiver.
            Object player = ssbApiClass.getMethod("getPlayer", UUID.class).invoke(null, p.getUniqueId());
            if (player == null) return;
            Object island = player.getClass().getMethod("getIsland").invoke(player);
            if (island != null) {
                try {
                    // The BigDecimal overload is tried first; if its lookup or call throws, the
                    // double overload is tried, and a failure there reaches the outer catch.
                    island.getClass().getMethod("addWorth", BigDecimal.class).invoke(island, BigDecimal.valueOf(amt));
                } catch (Exception ex) {
                    island.getClass().getMethod("addWorth", double.class).invoke(island, amt);
                }
            }
        } catch (Exception e) { throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e); }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            Object player = ssbApiClass.getMethod("getPlayer", UUID.class).invoke(null, p.getUniqueId());
            if (player == null) return;
            Object island = player.getClass().getMethod("getIsland").invoke(player);
            if (island != null) {
                 try {
                    island.getClass().getMethod("takeWorth", BigDecimal.class).invoke(island, BigDecimal.valueOf(amt));
                 } catch (Exception ex) {
                     island.getClass().getMethod("takeWorth", double.class).invoke(island, amt);
                 }
            }
        } catch (Exception e) { throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e); }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (!isAvailable()) return 0.0;
        try {
            Object player = ssbApiClass.getMethod("getPlayer", UUID.class).invoke(null, p.getUniqueId());
            if (player == null) return 0.0;
            Object island = player.getClass().getMethod("getIsland").invoke(player);
            if (island == null) return 0.0;
            
            // A result that is not a Number, or any reflective failure, falls through to 0.0
            // instead of throwing.
            Object worth = island.getClass().getMethod("getWorth").invoke(island); 
            if (worth instanceof Number) {
                return ((Number) worth).doubleValue();
            }
        } catch (Exception ignored) {}
        return 0.0;
    }

    @Override
    public String format(double amt) {
        // For example, 1234.5 becomes "1,234.50 worth"; the separators follow the default locale.
        return String.format("%,.2f", amt) + " worth";
    }
}
