// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/** What plugin.yml says: name, version, main class and commands. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) { yaml = new Yaml().load(in); }

    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }

    @SuppressWarnings("unchecked")
    public Set<String> getCommands() {
        Object commands = yaml.get("commands");
        return commands instanceof Map ? ((Map<String, Object>) commands).keySet() : Set.of();
    }
}
