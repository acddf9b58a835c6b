// Stand-in for the Bukkit API (stubs/): a human in the world (here, always a player).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public abstract class HumanEntity extends Entity {
    protected HumanEntity(Location location, UUID uuid) {
        super(EntityType.PLAYER, location, uuid);
    }
}
