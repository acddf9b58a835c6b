/*
 * Tracks crystals through the RivalHarvesterHoes API, calling its static methods by reflection
 * with the player's UUID. The three handles are looked up once in the constructor, in add, remove,
 * get order, and a missing plugin or failed lookup leaves the remaining ones null. Changes are
 * truncated to whole crystals and failures rethrown wrapped, while balance never throws and
 * reports zero instead.
 */
package me.ncn.Rlottery.economy;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class RivalHarvesterHoesProvider implements CurrencyProvider {

    private Method addCrystals;
    private Method removeCrystals;
    private Method getCrystals;

    public RivalHarvesterHoesProvider() {
        try {
            if (Bukkit.getPluginManager().getPlugin("RivalHarvesterHoes") != null) {
                Class<?> apiClass = Class.forName("me.rivaldev.harvesterhoes.api.HarvesterHoesAPI");
                // Each handle targets a static method, hence the null receiver in every invoke
                // below.
                addCrystals = apiClass.getMethod("addCrystals", UUID.class, long.class);
                removeCrystals = apiClass.getMethod("removeCrystals", UUID.class, long.class);
                getCrystals = apiClass.getMethod("getCrystals", UUID.class);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isAvailable() {
        // Because it is resolved last, a set getCrystals implies both change methods are set.
        return getCrystals != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            addCrystals.invoke(null, p.getUniqueId(), (long) amt);
        } catch (Exception e) {
            throw new IllegalStateException("Could not give " + amt + " to " + p.getName(), e);
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (!isAvailable()) return;
        try {
            // Truncated toward zero, so taking 2.5 removes two crystals.
            removeCrystals.invoke(null, p.getUniqueId(), (long) amt);
        } catch (Exception e) {
            throw new IllegalStateException("Could not take " + amt + " from " + p.getName(), e);
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (!isAvailable()) return 0;
        try {
            Object res = getCrystals.invoke(null, p.getUniqueId());
            return res instanceof Number ? ((Number) res).doubleValue() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String format(double amt) {
        // The amount is truncated, then grouped by the default locale, e.g. 1500.7 shows as "1,500
        // crystals" in an English locale.
        return String.format("%,d", (long) amt) + " crystals";
    }
}
