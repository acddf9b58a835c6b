// Stand-in for TokenManager (stubs/): whole-number tokens per player in memory; the "tokens" command.
package standin.plugins;

import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.realized.tokenmanager.api.TokenManager;

import org.bukkit.entity.Player;

/** Players are keyed by their UUID as text, as TokenManager does in online mode. */
public class TokenManagerStandIn extends StandInPlugin implements TokenManager {
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    public TokenManagerStandIn() {
        super("tokens", "/tokens give|take|balance <player> [amount]");
    }

    @Override
    protected String handle(String action, String name, UUID player, String[] rest) {
        switch (action) {
            case "give" -> addTokens(player.toString(), (long) amount(rest, 0));
            case "take" -> {
                if (!removeTokens(player.toString(), (long) amount(rest, 0))) return name + " does not have that many tokens";
            }
            case "balance" -> { }
            default -> { return null; }
        }
        return name + " has " + tokens.getOrDefault(player.toString(), 0L) + " tokens";
    }

    @Override
    public OptionalLong getTokens(Player player) {
        // Unknown players give a present 0 here, unlike TokenManager, whose getTokens returns an
        // empty OptionalLong when a player's data is not loaded.
        return OptionalLong.of(tokens.getOrDefault(player.getUniqueId().toString(), 0L));
    }

    @Override
    public boolean addTokens(Player player, long amount) {
        return addTokens(player.getUniqueId().toString(), amount);
    }

    @Override
    public boolean addTokens(String key, long amount) {
        if (amount <= 0) return false;
        tokens.merge(key, amount, Long::sum);
        return true;
    }

    @Override
    public boolean removeTokens(Player player, long amount) {
        return removeTokens(player.getUniqueId().toString(), amount);
    }

    @Override
    public boolean removeTokens(String key, long amount) {
        if (amount <= 0 || tokens.getOrDefault(key, 0L) < amount) return false;
        tokens.merge(key, -amount, Long::sum);
        return true;
    }
}
