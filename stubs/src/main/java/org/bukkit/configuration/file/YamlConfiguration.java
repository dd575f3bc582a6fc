// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and written to YAML through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<String, Object> map) { super(map); }

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(r);
        } catch (IOException | RuntimeException e) {
            if (file.exists()) System.err.println("Cannot load " + file + ": " + e.getMessage());
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        Object root = new Yaml().load(reader);
        return new YamlConfiguration(root instanceof Map<?, ?> m ? stringKeys(m) : new LinkedHashMap<>());
    }

    /** YAML keys such as 1 or true become the strings that paths use. */
    private static Map<String, Object> stringKeys(Map<?, ?> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        m.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> sub ? stringKeys(sub) : v));
        return out;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(map), StandardCharsets.UTF_8);
    }
}
