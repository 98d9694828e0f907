// Stand-in for the Bukkit API (stubs/, not the real thing): a section of YAML keys in file order, addressed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    /** Values, with nested sections as ConfigurationSection. */
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection section
                ? section.get(path.substring(dot + 1)) : null;
    }

    /** A null value removes the key. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path);
            else values.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        ConfigurationSection section = getConfigurationSection(head);
        if (section == null) {
            if (value == null) return;
            section = new ConfigurationSection();
            values.put(head, section);
        }
        section.set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) { return get(path) != null; }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path) { return getInt(path, 0); }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Every list element becomes text, with null as "null". Bukkit keeps only strings and
        // primitive wrappers.
        if (get(path) instanceof List<?> values) for (Object value : values) list.add(String.valueOf(value));
        return list;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /**
     * deep is ignored and only this section's own keys come back. In Bukkit, true also lists
     * nested paths.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }
}
