// Stand-in for the Bukkit API (stubs/): an armor stand, as holograms use it.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {
    /**
     * These flags are only stored here, while in Bukkit they change the stand in the world.
     */
    private boolean visible = true;
    private boolean gravity = true;
    private boolean canPickupItems;
    private boolean small;
    private boolean marker;

    public ArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location);
    }

    public void setVisible(boolean flag) { visible = flag; }
    public void setGravity(boolean flag) { gravity = flag; }
    public void setCanPickupItems(boolean flag) { canPickupItems = flag; }
    public void setSmall(boolean flag) { small = flag; }
    public void setMarker(boolean flag) { marker = flag; }
}
