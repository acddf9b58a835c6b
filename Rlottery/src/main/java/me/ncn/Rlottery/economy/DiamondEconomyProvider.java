/*
 * Wraps a VaultProvider created at construction and forwards every balance check, credit, debit
 * and balance query to it, adding only its own availability rule and a fixed suffix on formatted
 * amounts.
 */
package me.ncn.Rlottery.economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class DiamondEconomyProvider implements CurrencyProvider {

    private final VaultProvider vaultProvider;

    public DiamondEconomyProvider() {
        this.vaultProvider = new VaultProvider();
    }

    @Override
    public boolean isAvailable() {
        // Only the plugin's presence is checked here, not whether it is enabled, unlike
        // CurrencyManager's hook check.
        return Bukkit.getPluginManager().getPlugin("DiamondEconomy") != null
                && vaultProvider.isAvailable();
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return vaultProvider.has(p, amt);
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        vaultProvider.give(p, amt);
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        vaultProvider.take(p, amt);
    }

    @Override
    public double balance(OfflinePlayer p) {
        return vaultProvider.balance(p);
    }

    @Override
    public String format(double amt) {
        return vaultProvider.format(amt) + " diamonds";
    }
}
