// Stand-in for the Bukkit API (stubs/, not the real thing): an item's name, lore, enchantments and plug-in data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null; }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) { displayName = name; }

    public boolean hasLore() { return lore != null; }

    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public boolean hasEnchants() { return !enchants.isEmpty(); }

    public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }

    /**
     * The flag is ignored and any level is stored, whereas Bukkit refuses a level outside the
     * enchantment's range unless the flag is true.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Integer.valueOf(level).equals(enchants.put(enchantment, level));
    }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public ItemMeta copy() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.enchants.putAll(enchants);
        data.copyTo(copy.data);
        return copy;
    }

    private List<Object> state() { return Arrays.asList(displayName, lore, enchants, data); }

    @Override
    public boolean equals(Object o) { return o instanceof ItemMeta m && state().equals(m.state()); }

    @Override
    public int hashCode() { return state().hashCode(); }

    @Override
    public String toString() {
        return (displayName == null ? "" : " \"" + displayName + "\"") + (lore == null ? "" : " " + lore)
                + (enchants.isEmpty() ? "" : " " + enchants);
    }
}
