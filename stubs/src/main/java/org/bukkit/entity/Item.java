// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A dropped item stack. */
public class Item extends Entity {
    private final ItemStack stack;

    public Item(Location location, ItemStack stack) {
        super(EntityType.ITEM, UUID.randomUUID(), location);
        this.stack = stack;
    }

    public ItemStack getItemStack() { return stack; }
    public void setOwner(UUID owner) {}
    public void setPickupDelay(int ticks) {}
}
