// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(), key.toLowerCase()); }
}
