/*
 * Delegates every balance operation to its own VaultProvider. It adds only a check that a plugin
 * named BankSystem or banksystem is loaded, and a " bank coins" suffix on Vault's formatted text.
 */
package me.ncn.Rlottery.economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class BankSystemProvider implements CurrencyProvider {
    private final VaultProvider vaultProvider = new VaultProvider();

    /**
     * Needs one of the two plugin names and also a usable Vault provider.
     */
    @Override public boolean isAvailable() { return (Bukkit.getPluginManager().getPlugin("BankSystem") != null || Bukkit.getPluginManager().getPlugin("banksystem") != null) && vaultProvider.isAvailable(); }
    /**
     * has, give, take and balance skip this class's isAvailable(), so without the plugin they
     * behave exactly as VaultProvider does.
     */
    @Override public boolean has(OfflinePlayer p, double amt) { return vaultProvider.has(p, amt); }
    @Override public void give(OfflinePlayer p, double amt) { vaultProvider.give(p, amt); }
    @Override public void take(OfflinePlayer p, double amt) { vaultProvider.take(p, amt); }
    @Override public double balance(OfflinePlayer p) { return vaultProvider.balance(p); }
    @Override public String format(double amt) { return vaultProvider.format(amt) + " bank coins"; }
}
