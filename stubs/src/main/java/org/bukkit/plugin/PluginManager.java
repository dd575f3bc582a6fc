// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Hands each event to the @EventHandler methods of the registered listeners that take it. */
public class PluginManager {
    private record Handler(Listener listener, Method method) {}

    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    /**
     * Ignores the plugin and skips non-public methods, unlike Bukkit, which also registers
     * declared ones.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, m));
            }
        }
    }

    /**
     * Runs handlers in registration order, with no EventPriority sorting as in Bukkit.
     */
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                server.print("[SEVERE] Could not pass event " + event.getClass().getSimpleName() + ": " + cause);
                cause.printStackTrace();
            }
        }
    }
}
