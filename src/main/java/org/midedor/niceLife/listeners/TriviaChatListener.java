/*
 * While SantaBotManager reports a quiz open, every chat message is cancelled before other players
 * see it, and only the sender gets a notice pointing at the dialog.
 */
package org.midedor.niceLife.listeners;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.midedor.niceLife.NiceLife;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Holds chat back while the Santa Bot quiz is open, so nobody shares the answer. */
public class TriviaChatListener implements Listener {
    private static final MiniMessage MM = MiniMessage.miniMessage();
    private final NiceLife plugin;

    public TriviaChatListener(NiceLife plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        if (!plugin.getSantaBotManager().isTriviaActive()) return;
        // Cancelling stops the broadcast; answers come in through the dialog buttons instead.
        event.setCancelled(true);
        event.getPlayer().sendMessage(MM.deserialize("<red>Chat is closed during the quiz. Answer in the Santa Bot dialog."));
    }
}
