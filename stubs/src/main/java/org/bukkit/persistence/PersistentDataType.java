// Stand-in for the Bukkit API (stubs/, not the real thing): the type of a value kept in a PersistentDataContainer.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PersistentDataType<>() {};
}
