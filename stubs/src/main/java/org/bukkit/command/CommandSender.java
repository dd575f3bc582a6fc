// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Who runs a command: the console or a player. Messages come through Adventure's Audience. */
public interface CommandSender extends Audience {
    String getName();
    boolean hasPermission(String permission);
}
