// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    public ArmorStand(Location location) { super(EntityType.ARMOR_STAND, UUID.randomUUID(), location); }

    public void setVisible(boolean visible) {}
    public void setBasePlate(boolean basePlate) {}
    public void setArms(boolean arms) {}
}
