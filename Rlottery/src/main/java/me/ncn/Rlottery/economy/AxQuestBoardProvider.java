/*
 * Resolves three static point methods of the quest-board API class by reflection once, at
 * construction, and only if the plugin is loaded. They are then invoked with a null receiver and
 * the player's UUID. Writes truncate the amount to int and rethrow failures as
 * IllegalStateException. Reads give 0 on any failure or on a non-numeric result.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class AxQuestBoardProvider implements CurrencyProvider {
    /**
     * getPoints is resolved last, so when it is non-null the add and take methods were found too.
     */
    private Method addPoints, takePoints, getPoints;

    public AxQuestBoardProvider() {
        try {
            if (Bukkit.getPluginManager().getPlugin("AxQuestBoard") != null) {
                Class<?> apiClass = Class.forName("com.artillexstudios.axquestboard.api.AxQuestBoardAPI");
                addPoints = apiClass.getMethod("addPoints", UUID.class, int.class);
                takePoints = apiClass.getMethod("takePoints", UUID.class, int.class);
                getPoints = apiClass.getMethod("getPoints", UUID.class);
            }
        } catch (Exception ignored) {}
    }

    @Override public boolean isAvailable() { return getPoints != null; }
    @Override public boolean has(OfflinePlayer p, double amt) { return balance(p) >= amt; }

    @Override
    public void give(OfflinePlayer p, double amt) {
        // Points are ints, so 7.8 gives 7 points and 0.5 gives none.
        if (isAvailable()) try { addPoints.invoke(null, p.getUniqueId(), (int) amt); } catch (Exception e) { throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e); }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        // Uses the same truncation as give(), so has() can pass at 7.8 while only 7 is taken.
        if (isAvailable()) try { takePoints.invoke(null, p.getUniqueId(), (int) amt); } catch (Exception e) { throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e); }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (isAvailable()) {
            try {
                Object res = getPoints.invoke(null, p.getUniqueId());
                if (!(res instanceof Number)) return 0.0;
                return ((Number) res).doubleValue();
            } catch (Exception e) { return 0.0; }
        }
        return 0.0;
    }

    /**
     * Drops the fraction, so 2500.7 formats as "2,500 questpoints".
     */
    @Override public String format(double amt) { return String.format("%,d", (long) amt) + " questpoints"; }
}
