/*
 * Lists what every currency backend supplies: an availability check, balance queries, crediting,
 * debiting and amount formatting.
 */
package me.ncn.Rlottery.economy;

import org.bukkit.OfflinePlayer;

public interface CurrencyProvider {
    boolean isAvailable();
    boolean has(OfflinePlayer player, double amount);
    void give(OfflinePlayer player, double amount);
    void take(OfflinePlayer player, double amount);
    double balance(OfflinePlayer player);
    String format(double amount);
}
