// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerDeathEvent extends Event {
    private final Player player;

    public PlayerDeathEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
}
