// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** Fired before a player lies down; a cancelled event keeps the player awake. */
public class PlayerBedEnterEvent extends Event implements Cancellable {
    private final Player player;
    private boolean cancelled;

    public PlayerBedEnterEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
