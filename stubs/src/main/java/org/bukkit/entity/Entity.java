// Stand-in for the Bukkit API (stubs/): something in the world with a position and a custom name.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final EntityType type;
    private final UUID uuid;
    private final Location location;
    private String customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean valid = true;

    public Entity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    protected Entity(EntityType type, Location location, UUID uuid) {
        this.type = type;
        this.location = location;
        this.uuid = uuid;
    }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    /**
     * Visibility and invulnerability are only stored here; unlike Bukkit's Entity, this stub
     * offers no getters to read them back.
     */
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public void setInvulnerable(boolean flag) { invulnerable = flag; }
    public boolean isValid() { return valid; }
    public void remove() { valid = false; }
}
