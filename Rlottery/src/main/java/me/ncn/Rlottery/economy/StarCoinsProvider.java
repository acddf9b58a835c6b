/*
 * Wraps a per-instance VaultProvider: give and take go straight to it, and balance first tries the
 * %starcoins_balance% placeholder, then Vault. The provider is available only when Vault is, and
 * when either the StarCoins plugin or PlaceholderAPI is loaded.
 */
package me.ncn.Rlottery.economy;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class StarCoinsProvider implements CurrencyProvider {

    private final VaultProvider vaultProvider = new VaultProvider();

    @Override
    public boolean isAvailable() {
        return (Bukkit.getPluginManager().getPlugin("StarCoins") != null || 
                Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) 
               && vaultProvider.isAvailable();
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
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
        // Tenta PlaceholderAPI %starcoins_balance% se disponível
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                String val = PlaceholderAPI.setPlaceholders(p, "%starcoins_balance%");
                // If the placeholder text comes back unchanged, it counts as unexpanded and the
                // Vault balance is used.
                if (val != null && !val.isEmpty() && !val.equals("%starcoins_balance%")) {
                    val = val.replaceAll("[^0-9.-]", "");
                    return Double.parseDouble(val);
                }
            } catch (Exception ignored) {}
        }
        return vaultProvider.balance(p);
    }

    @Override
    public String format(double amt) {
        // Rounded to whole numbers, e.g. 2.5 shows as "3 stars".
        return String.format("%,.0f", amt) + " stars";
    }
}
