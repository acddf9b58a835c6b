/*
 * Moves tokens through TokenManager's compiled API, using the loaded plugin object as the API
 * instance. Amounts are truncated to long. give and take use the Player overloads for online
 * players and UUID strings for offline ones, but balance reads only online players.
 */
package me.ncn.Rlottery.economy;

import java.util.OptionalLong;

import me.realized.tokenmanager.api.TokenManager;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class TokenManagerProvider implements CurrencyProvider {
    private TokenManager tokenManager;

    public TokenManagerProvider() {
        if (Bukkit.getPluginManager().getPlugin("TokenManager") != null) {
            // The plugin instance itself is cast to the TokenManager API type.
            this.tokenManager = (TokenManager) Bukkit.getPluginManager().getPlugin("TokenManager");
        }
    }

    @Override
    public boolean isAvailable() {
        return tokenManager != null;
    }

    @Override
    public boolean has(OfflinePlayer p, double amt) {
        // Because balance is 0.0 for offline players, has is false for any positive amount when
        // the player is offline, even if they hold tokens.
        return balance(p) >= amt;
    }

    @Override
    public void give(OfflinePlayer p, double amt) {
        if (isAvailable()) {
             // Both checks must pass before the Player overload is used; otherwise the UUID-string
             // path is taken.
             if (p.isOnline() && p.getPlayer() != null) {
                 tokenManager.addTokens(p.getPlayer(), (long) amt);
             } else {
                 // Offline players are addressed by their UUID string
                 tokenManager.addTokens(p.getUniqueId().toString(), (long) amt);
             }
        }
    }

    @Override
    public void take(OfflinePlayer p, double amt) {
        if (isAvailable()) {
            if (p.isOnline() && p.getPlayer() != null) {
                tokenManager.removeTokens(p.getPlayer(), (long) amt);
            } else {
                tokenManager.removeTokens(p.getUniqueId().toString(), (long) amt);
            }
        }
    }

    @Override
    public double balance(OfflinePlayer p) {
        if (isAvailable() && p.isOnline() && p.getPlayer() != null) {
            OptionalLong tokens = tokenManager.getTokens(p.getPlayer());
            // An empty OptionalLong counts as 0.
            return tokens.isPresent() ? tokens.getAsLong() : 0;
        }
        // Offline balances are reported as zero
        return 0.0;
    }

    @Override
    public String format(double amt) {
        // For example, 42.9 becomes "42 tokens".
        return String.format("%,d", (long) amt) + " tokens";
    }
}
