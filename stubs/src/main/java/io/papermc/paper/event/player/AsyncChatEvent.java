// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** A chat message about to be shown to everyone; a cancelled one is not shown. */
public class AsyncChatEvent extends Event implements Cancellable {
    private final Player player;
    private boolean cancelled;

    public AsyncChatEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
