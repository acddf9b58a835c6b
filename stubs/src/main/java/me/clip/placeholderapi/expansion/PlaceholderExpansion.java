// Stand-in for PlaceholderAPI (stubs/): an expansion answering %identifier_params%.
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

import standin.plugins.PlaceholderAPIStandIn;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** Null means the params are unknown and the placeholder stays as written. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** False when PlaceholderAPI is not enabled. */
    public boolean register() {
        if (!(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIStandIn papi) || !papi.isEnabled()) {
            return false;
        }
        papi.register(this);
        return true;
    }
}
