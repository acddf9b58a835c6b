/*
 * Keeps balances in the PlayerPoints API, keyed by player UUID. The API instance is fetched once
 * in the constructor, and when it is null every operation is a no-op or zero.
 */
package me.ncn.Rlottery.economy;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class PlayerPointsProvider implements CurrencyProvider {

    private PlayerPoints playerPoints;

    public PlayerPointsProvider() {
        // The plugin is checked only at construction, so a plugin loaded later is not picked up.
        if (Bukkit.getPluginManager().getPlugin("PlayerPoints") != null) {
            this.playerPoints = PlayerPoints.getInstance();
        }
    }

    @Override
    public boolean isAvailable() {
        return playerPoints != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        // Amounts are truncated to whole points, so 9.99 gives nine; take does the same.
        if (isAvailable()) playerPoints.getAPI().give(p.getUniqueId(), (int) amt);
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (isAvailable()) playerPoints.getAPI().take(p.getUniqueId(), (int) amt);
    }

    @Override
    public double balance(OfflinePlayer p) {
        return isAvailable() ? playerPoints.getAPI().look(p.getUniqueId()) : 0;
    }

    @Override
    public String format(double amt) {
        return String.format("%,d", (long) amt) + " points";
    }
}
