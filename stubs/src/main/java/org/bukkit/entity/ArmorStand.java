// Stand-in for the Bukkit API (stubs/): an armor stand, as holograms use it.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {
    private boolean visible = true;
    private boolean gravity = true;
    private boolean canPickupItems;
    private boolean small;
    private boolean marker;

    public ArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location);
    }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean flag) { visible = flag; }
    public boolean hasGravity() { return gravity; }
    public void setGravity(boolean flag) { gravity = flag; }
    public boolean getCanPickupItems() { return canPickupItems; }
    public void setCanPickupItems(boolean flag) { canPickupItems = flag; }
    public boolean isSmall() { return small; }
    public void setSmall(boolean flag) { small = flag; }
    public boolean isMarker() { return marker; }
    public void setMarker(boolean flag) { marker = flag; }
}
