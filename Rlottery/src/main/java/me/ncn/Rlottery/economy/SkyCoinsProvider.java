/*
 * Delegates payments and charges to a VaultProvider created with each instance. balance prefers
 * the %skycoins_balance% placeholder and falls back to the Vault balance. The provider counts as
 * available only with Vault plus either the SkyCoins plugin or PlaceholderAPI.
 */
package me.ncn.Rlottery.economy;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class SkyCoinsProvider implements CurrencyProvider {

    private final VaultProvider vaultProvider = new VaultProvider();

    @Override
    public boolean isAvailable() {
        // SkyCoins API ou Papi tiver presente, hookamos o Vault p/ saldo também para fallback.
        return (Bukkit.getPluginManager().getPlugin("SkyCoins") != null || 
                Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) 
               && vaultProvider.isAvailable();
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        // Availability is not checked here; whatever VaultProvider does when it is unavailable
        // applies, and take works the same way.
        vaultProvider.give(p, amt);
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        vaultProvider.take(p, amt);
    }

    @Override
    public double balance(OfflinePlayer p) {
        // Tenta PlaceholderAPI %skycoins_balance% se disponível
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                String val = PlaceholderAPI.setPlaceholders(p, "%skycoins_balance%");
                // A result equal to the raw placeholder text is treated as unexpanded and falls
                // through to Vault.
                if (val != null && !val.isEmpty() && !val.equals("%skycoins_balance%")) {
                    val = val.replaceAll("[^0-9.-]", "");
                    // A value that cannot be parsed after stripping, e.g. one left empty, is
                    // swallowed and also falls back to Vault.
                    return Double.parseDouble(val);
                }
            } catch (Exception ignored) {}
        }
        // Fallback user principal (Vault proxy)
        return vaultProvider.balance(p);
    }

    @Override
    public String format(double amt) {
        // No decimals: 1499.6 rounds to "1,500 sky coins" in an English locale.
        return String.format("%,.0f", amt) + " sky coins";
    }
}
