/*
 * Delegates to whichever Economy service is registered with Bukkit's services manager through
 * Vault, captured once at construction. If Vault is absent or no economy is registered, give and
 * take do nothing, balance is 0.0, has is false, and format falls back to dollar text.
 */
package me.ncn.Rlottery.economy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultProvider implements CurrencyProvider {
    private Economy economy;

    public VaultProvider() {
        if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
            // The registration is read only once, so an economy registered after this provider is
            // built is not seen.
            RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
            if (rsp != null) {
                this.economy = rsp.getProvider();
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return economy != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        // Here has asks the economy directly instead of comparing against balance.
        return isAvailable() && economy.has(p, amt);
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (isAvailable()) {
            // The EconomyResponse returned here is not checked, so a refused deposit or withdrawal
            // does not throw.
            economy.depositPlayer(p, amt);
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (isAvailable()) {
            economy.withdrawPlayer(p, amt);
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        return isAvailable() ? economy.getBalance(p) : 0.0;
    }

    @Override
    public String format(double amt) {
        if (isAvailable()) {
            return economy.format(amt);
        }
        // For example, 1234.5 becomes "$1,234.50".
        return String.format("$%,.2f", amt);
    }
}
