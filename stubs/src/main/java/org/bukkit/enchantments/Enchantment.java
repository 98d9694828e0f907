// Stand-in for the Bukkit API (stubs/, not the real thing): a few real enchantments, found by key.
package org.bukkit.enchantments;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    /**
     * Only these nine keys resolve, while Bukkit's getByKey knows every vanilla enchantment.
     */
    private static final Map<NamespacedKey, Enchantment> BY_KEY = Stream.of("sharpness", "protection", "unbreaking",
                    "efficiency", "fire_aspect", "knockback", "mending", "power", "feather_falling")
            .map(name -> new Enchantment(NamespacedKey.minecraft(name)))
            .collect(Collectors.toMap(Enchantment::getKey, Function.identity()));

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) { this.key = key; }

    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.get(key); }

    public NamespacedKey getKey() { return key; }

    @Override
    public String toString() { return key.getKey(); }
}
