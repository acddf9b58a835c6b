// Stand-in for TokenManager's API (stubs/): the members the plug-in calls.
package me.realized.tokenmanager.api;

import java.util.OptionalLong;

import org.bukkit.entity.Player;

public interface TokenManager {
    OptionalLong getTokens(Player player);

    boolean addTokens(Player player, long amount);

    boolean addTokens(String key, long amount);

    boolean removeTokens(Player player, long amount);

    boolean removeTokens(String key, long amount);
}
