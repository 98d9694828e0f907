// Stand-in for the Bukkit API (stubs/, not the real thing): a namespaced key.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(), key); }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    public String getKey() { return key; }
}
