// Stand-in for the PlayerPoints plug-in (stubs/): its API instance, the "points" command, %playerpoints_points%.
package org.black_ixx.playerpoints;

import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

import standin.plugins.StandInPlugin;

public class PlayerPoints extends StandInPlugin {
    private static PlayerPoints instance;
    private final PlayerPointsAPI api = new PlayerPointsAPI();

    public PlayerPoints() {
        super("points", "/points give|take|look <player> [amount]");
    }

    public static PlayerPoints getInstance() {
        return instance;
    }

    public PlayerPointsAPI getAPI() {
        return api;
    }

    @Override
    public void onEnable() {
        super.onEnable();
        instance = this;
        new PlaceholderExpansion() {
            @Override public String getIdentifier() { return "playerpoints"; }
            @Override public String getAuthor() { return "stand-in"; }
            @Override public String getVersion() { return "stand-in"; }

            @Override
            public String onRequest(OfflinePlayer player, String params) {
                // This stub answers only the points placeholder and returns null for anything
                // else, so that text stays as written. PlayerPoints itself also serves others,
                // such as points_formatted.
                return params.equals("points") && player != null ? String.valueOf(api.look(player.getUniqueId())) : null;
            }
        }.register();
    }

    @Override
    public void onDisable() {
        instance = null;
    }

    @Override
    protected String handle(String action, String name, UUID player, String[] rest) {
        switch (action) {
            case "give" -> api.give(player, (int) amount(rest, 0));
            case "take" -> {
                if (!api.take(player, (int) amount(rest, 0))) return name + " does not have that many points";
            }
            case "look" -> { }
            default -> { return null; }
        }
        return name + " has " + api.look(player) + " points";
    }
}
