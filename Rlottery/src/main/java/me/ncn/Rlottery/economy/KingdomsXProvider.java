/*
 * Reads and changes a Kingdoms player's resource points through reflection on KingdomPlayer. The
 * constructor resolves the static player lookup and the two point methods once. Each operation
 * gets the player object by UUID through getPlayerObj, with no online check, and amounts are
 * truncated to whole points.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class KingdomsXProvider implements CurrencyProvider {
    private Method getKingdomPlayer;
    private Method addResourcePoints;
    private Method getResourcePoints;

    public KingdomsXProvider() {
        try {
            // Methods are resolved only when the Kingdoms plugin is loaded; otherwise isAvailable
            // is false.
            if (Bukkit.getPluginManager().getPlugin("Kingdoms") != null) {
                Class<?> kpClass = Class.forName("org.kingdoms.constants.player.KingdomPlayer");
                this.getKingdomPlayer = kpClass.getMethod("getKingdomPlayer", UUID.class);
                this.addResourcePoints = kpClass.getMethod("addResourcePoints", long.class);
                this.getResourcePoints = kpClass.getMethod("getResourcePoints");
            }
        } catch (Exception ignored) {}
    }

    @Override
    public boolean isAvailable() {
        return getKingdomPlayer != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    /**
     * Returns null when unavailable or when the lookup throws, so give and take then do nothing
     * and balance reads 0.
     */
    private Object getPlayerObj(UUID uuid) {
        if (!isAvailable()) return null;
        try {
            // Invoked with a null receiver, so getKingdomPlayer is called as a static method.
            return getKingdomPlayer.invoke(null, uuid);
        } catch (Exception e) { return null; }
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        Object kp = getPlayerObj(p.getUniqueId());
        if (kp != null) {
            // The cast truncates toward zero, e.g. 12.7 adds 12 points.
            try { addResourcePoints.invoke(kp, (long) amt); } catch (Exception e) { throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e); }
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        Object kp = getPlayerObj(p.getUniqueId());
        if (kp != null) {
            // A withdrawal is an add of the negated amount, e.g. 12.7 adds -12.
            try { addResourcePoints.invoke(kp, (long) -amt); } catch (Exception e) { throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e); }
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        Object kp = getPlayerObj(p.getUniqueId());
        if (kp != null) {
            try { 
                Object res = getResourcePoints.invoke(kp);
                // A null or non-Number result reads 0.
                if (!(res instanceof Number)) return 0;
                return ((Number) res).doubleValue();
            } catch (Exception e) { return 0; }
        }
        return 0;
    }

    @Override
    public String format(double amt) {
        // e.g. 2500 gives "2,500 resourcepoints".
        return String.format("%,d", (long) amt) + " resourcepoints";
    }
}
