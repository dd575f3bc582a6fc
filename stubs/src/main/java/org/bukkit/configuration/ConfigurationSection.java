// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values under dot-separated paths. A path with no value here falls back to the defaults, unless
 * the caller gives a default of its own.
 */
public class ConfigurationSection {
    protected final Map<String, Object> map;
    protected ConfigurationSection defaults;

    protected ConfigurationSection(Map<String, Object> map) { this.map = map; }

    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

    @SuppressWarnings("unchecked")
    private Object find(String path) {
        Object node = map;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    public Object get(String path) {
        Object v = find(path);
        return v == null && defaults != null ? defaults.get(path) : v;
    }

    private Object get(String path, Object def) {
        Object v = find(path);
        return v == null ? def : v;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = map;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) { next = new LinkedHashMap<String, Object>(); node.put(keys[i], next); }
            node = (Map<String, Object>) next;
        }
        if (value == null) node.remove(keys[keys.length - 1]); else node.put(keys[keys.length - 1], value);
    }

    public boolean contains(String path) { return get(path) != null; }

    public String getString(String path) { Object v = get(path); return v == null ? null : v.toString(); }
    public String getString(String path, String def) { Object v = get(path, def); return v == null ? def : v.toString(); }

    public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }
    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0; }

    public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) if (o != null) list.add(o.toString());
        return list;
    }

    /**
     * The deep flag is ignored: this stub gives only the top-level keys of this section's own map
     * and never the default keys. In Bukkit, true also lists nested paths.
     */
    public Set<String> getKeys(boolean deep) { return map.keySet(); }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        // Looks only in this section's own map and gives a section with no defaults, so a path
        // found only in the defaults gives null here. Bukkit makes a section for it in that case.
        return find(path) instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m) : null;
    }
}
