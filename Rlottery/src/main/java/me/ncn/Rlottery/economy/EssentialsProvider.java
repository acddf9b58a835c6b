/*
 * Passes every call unchanged to its own VaultProvider, so availability, balances, payments and
 * formatting behave exactly as Vault's and nothing Essentials-specific is added.
 */
package me.ncn.Rlottery.economy;

import org.bukkit.OfflinePlayer;

public class EssentialsProvider implements CurrencyProvider {
    /**
     * Built together with this provider, so each instance holds a separate VaultProvider.
     */
    private final VaultProvider vaultProvider = new VaultProvider();

    @Override
    public boolean isAvailable() {
        return vaultProvider.isAvailable();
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
        return vaultProvider.format(amt);
    }
}
