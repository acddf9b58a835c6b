// Stand-in for PlayerPoints' API (stubs/): whole-number points per player, kept in memory.
package org.black_ixx.playerpoints;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerPointsAPI {
    private final Map<UUID, Integer> points = new ConcurrentHashMap<>();

    public boolean give(UUID player, int amount) {
        if (amount <= 0) return false;
        points.merge(player, amount, Integer::sum);
        return true;
    }

    /** Refused, and nothing taken, when the player holds fewer points. */
    public boolean take(UUID player, int amount) {
        if (amount <= 0 || look(player) < amount) return false;
        points.merge(player, -amount, Integer::sum);
        return true;
    }

    public int look(UUID player) {
        return points.getOrDefault(player, 0);
    }
}
