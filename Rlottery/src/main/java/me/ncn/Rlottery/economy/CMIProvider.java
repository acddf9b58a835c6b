/*
 * Passes straight through to its own VaultProvider and never checks for any specific plugin. It is
 * therefore available whenever Vault is, and only format() differs, by appending " credits".
 */
package me.ncn.Rlottery.economy;

import org.bukkit.OfflinePlayer;

public class CMIProvider implements CurrencyProvider {
    private final VaultProvider vaultProvider = new VaultProvider();

    /**
     * Vault availability alone decides this, with no plugin-name check.
     */
    @Override public boolean isAvailable() { return vaultProvider.isAvailable(); }
    @Override public boolean has(OfflinePlayer p, double amt) { return vaultProvider.has(p, amt); }
    @Override public void give(OfflinePlayer p, double amt) { vaultProvider.give(p, amt); }
    @Override public void take(OfflinePlayer p, double amt) { vaultProvider.take(p, amt); }
    @Override public double balance(OfflinePlayer p) { return vaultProvider.balance(p); }
    @Override public String format(double amt) { return vaultProvider.format(amt) + " credits"; }
}
