// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
    private final Material type;
    private final int amount;

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    @Override public String toString() { return type + " x" + amount; }
}
