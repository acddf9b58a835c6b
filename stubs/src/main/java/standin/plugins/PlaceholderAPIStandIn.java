// Stand-in for PlaceholderAPI's plug-in (stubs/): holds the registered expansions; "papi parse NAME TEXT".
package standin.plugins;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;

public class PlaceholderAPIStandIn extends StandInPlugin {
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public PlaceholderAPIStandIn() {
        super("papi", "/papi parse <player> <text>");
    }

    public void register(PlaceholderExpansion expansion) {
        expansions.put(expansion.getIdentifier().toLowerCase(), expansion);
    }

    public PlaceholderExpansion getExpansion(String identifier) {
        return expansions.get(identifier.toLowerCase());
    }

    @Override
    protected String handle(String action, String name, UUID player, String[] rest) {
        if (!action.equals("parse")) return null;
        // The name is always taken as a player name, whereas PlaceholderAPI's parse command also
        // accepts "me" for the sender.
        return PlaceholderAPI.setPlaceholders(Bukkit.getOfflinePlayer(name), String.join(" ", rest));
    }
}
