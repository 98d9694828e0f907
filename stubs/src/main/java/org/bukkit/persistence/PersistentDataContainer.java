// Stand-in for the Bukkit API (stubs/, not the real thing): plug-in data kept on an item, by key.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }

    @SuppressWarnings("unchecked")
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) { return (C) values.get(key); }

    public void copyTo(PersistentDataContainer other) { other.values.putAll(values); }

    @Override
    public boolean equals(Object o) { return o instanceof PersistentDataContainer c && values.equals(c.values); }

    @Override
    public int hashCode() { return values.hashCode(); }
}
