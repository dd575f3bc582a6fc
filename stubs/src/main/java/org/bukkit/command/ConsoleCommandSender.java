// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;

/** The server console: it holds every permission and prints what it is sent. */
public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public void sendMessage(Component message) { server.print(Server.plain(message)); }
}
