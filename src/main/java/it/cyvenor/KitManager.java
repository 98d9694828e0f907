/*
 * Holds all kits parsed from kits.yml in a map keyed by lowercase name, and gives kits to players
 * after permission and cooldown checks. Editor operations write directly into kitsConfig, save it
 * to disk, then call loadKits so the map matches the file again. Cooldowns are kept separately in
 * cooldowns.yml as the millisecond time of each player's last claim, stored under the player's
 * UUID and the lowercased kit name. The time left is worked out when read, from that timestamp and
 * the kit's current cooldown.
 */
package it.cyvenor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class KitManager {

    private final CyveNor plugin;
    private File kitsFile;
    private FileConfiguration kitsConfig;

    private File cooldownsFile;
    private FileConfiguration cooldownsConfig;

    // Map to hold all parsed kits in RAM, keyed by lowercase name
    private final Map<String, KitData> loadedKits = new HashMap<>();

    /**
     * Armor is indexed like getArmorContents: 0 boots, 1 leggings, 2 chestplate, 3 helmet. Missing
     * pieces stay null.
     */
    public record KitData(String name, String permission, long cooldown, ItemStack icon, List<ItemStack> items, ItemStack[] armor) {}

    public KitManager(CyveNor plugin) {
        this.plugin = plugin;
        // initFiles must run first because loadKits reads from kitsFile.
        initFiles();
        loadKits();
    }

    private void initFiles() {
        kitsFile = new File(plugin.getDataFolder(), "kits.yml");
        if (!kitsFile.exists()) {
            // Copies the bundled default kits.yml from the plugin jar on first run.
            plugin.saveResource("kits.yml", false);
        }
        kitsConfig = YamlConfiguration.loadConfiguration(kitsFile);

        cooldownsFile = new File(plugin.getDataFolder(), "cooldowns.yml");
        if (!cooldownsFile.exists()) {
            try {
                cooldownsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create cooldowns.yml!");
            }
        }
        cooldownsConfig = YamlConfiguration.loadConfiguration(cooldownsFile);
    }

    public void loadKits() {
        loadedKits.clear();
        // Re-reading from disk means hand edits to kits.yml take effect on reload.
        kitsConfig = YamlConfiguration.loadConfiguration(kitsFile); // Re-read from disk

        ConfigurationSection kitsSec = kitsConfig.getConfigurationSection("kits");
        if (kitsSec == null) return;

        for (String key : kitsSec.getKeys(false)) {
            ConfigurationSection sec = kitsSec.getConfigurationSection(key);
            if (sec == null) continue;

            // A missing permission defaults to cyvenor.kit.<key>. An explicit empty string
            // turns the per-kit check off, both here and in the menu.
            String permission = sec.getString("permission", "cyvenor.kit." + key);
            // Cooldown is in seconds; 0 means no wait.
            long cooldown = sec.getLong("cooldown", 0);

            // Without an icon section the kit shows as a plain chest.
            ItemStack icon = parseItem(sec.getConfigurationSection("icon"), Material.CHEST);

            List<ItemStack> items = new ArrayList<>();
            ConfigurationSection itemsSec = sec.getConfigurationSection("items");
            if (itemsSec != null) {
                for (String itemKey : itemsSec.getKeys(false)) {
                    ItemStack parsed = parseItem(itemsSec.getConfigurationSection(itemKey), Material.STONE);
                    if (parsed != null) items.add(parsed);
                }
            }

            // The armor parts are passed a null fallback, so an absent part parses to null and
            // giveKit leaves that slot alone.
            ItemStack[] armor = new ItemStack[4];
            ConfigurationSection armorSec = sec.getConfigurationSection("armor");
            if (armorSec != null) {
                armor[3] = parseItem(armorSec.getConfigurationSection("helmet"), null);
                armor[2] = parseItem(armorSec.getConfigurationSection("chestplate"), null);
                armor[1] = parseItem(armorSec.getConfigurationSection("leggings"), null);
                armor[0] = parseItem(armorSec.getConfigurationSection("boots"), null);
            }

            // The map key is lowercased for case-insensitive lookup, while KitData keeps the key
            // exactly as written in the file.
            loadedKits.put(key.toLowerCase(), new KitData(key, permission, cooldown, icon, items, armor));
        }
    }

    // --- Core Logic ---

    public void giveKit(Player player, String kitName) {
        KitData kit = loadedKits.get(kitName.toLowerCase());
        if (kit == null) {
            player.sendMessage(plugin.getMsg("kit-not-found"));
            return;
        }

        // Two gates: a general cyvenor.use (or admin) permission, then the kit's own permission,
        // where an empty string means no kit check.
        if (!player.hasPermission("cyvenor.admin") && !player.hasPermission("cyvenor.use")) {
            player.sendMessage(plugin.getMsg("no-permission"));
            return;
        }
        if (!kit.permission().isEmpty() && !player.hasPermission(kit.permission()) && !player.hasPermission("cyvenor.admin")) {
            player.sendMessage(plugin.getMsg("no-permission"));
            return;
        }

        if (!player.hasPermission("cyvenor.bypass")) {
            long remaining = getRemainingCooldown(player, kit.name());
            if (remaining > 0) {
                player.sendMessage(plugin.getMsg("cooldown").replace("%time%", formatTime(remaining)));
                return;
            }
        }

        // Empty armor slots get the kit piece. If a slot is occupied, the kit piece goes into the
        // inventory (or onto the ground) instead, so worn armor is never replaced.
        ItemStack[] currentArmor = player.getInventory().getArmorContents();
        for (int i = 0; i < 4; i++) {
            if (kit.armor()[i] != null) {
                if (currentArmor[i] != null && currentArmor[i].getType() != Material.AIR) {
                    dropOrGive(player, kit.armor()[i].clone());
                } else {
                    currentArmor[i] = kit.armor()[i].clone();
                }
            }
        }
        // The edited array is written back, because changing the returned array alone does not
        // equip anything.
        player.getInventory().setArmorContents(currentArmor);

        // Cloning keeps the stacks stored in KitData unchanged for later claims.
        for (ItemStack item : kit.items()) dropOrGive(player, item.clone());

        // The claim time is recorded even for kits with cooldown 0; in that case
        // getRemainingCooldown simply returns 0.
        setCooldown(player, kit.name(), kit.cooldown());
        player.sendMessage(plugin.getMsg("received").replace("%kit%", kit.name()));
    }

    private void dropOrGive(Player player, ItemStack item) {
        // addItem returns whatever did not fit. That remainder is dropped at the player's feet,
        // and each overflowing call sends its own "inventory-full" message.
        HashMap<Integer, ItemStack> leftOver = player.getInventory().addItem(item);
        if (!leftOver.isEmpty()) {
            for (ItemStack drop : leftOver.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            }
            player.sendMessage(plugin.getMsg("inventory-full"));
        }
    }

    // --- Kit Editor Capabilities ---

    public void createKitFromInventory(Player player, String kitName) {
        // New kits are stored under the lowercased name, with a default permission and a one-hour
        // (3600 s) cooldown.
        String path = "kits." + kitName.toLowerCase() + ".";
        kitsConfig.set(path + "permission", "cyvenor.kit." + kitName.toLowerCase());
        kitsConfig.set(path + "cooldown", 3600);
        
        ItemStack hand = player.getInventory().getItemInMainHand();
        // The held item's material becomes the icon; an empty hand gives a chest.
        Material iconMat = hand.getType().isAir() ? Material.CHEST : hand.getType();
        kitsConfig.set(path + "icon.material", iconMat.name());
        kitsConfig.set(path + "icon.name", "&b" + kitName + " Kit");

        updateInventoryInConfig(path, player);

        try {
            kitsConfig.save(kitsFile);
            loadKits();
            player.sendMessage(plugin.getMsg("kit-created").replace("%kit%", kitName));
        } catch (IOException e) {
            plugin.getLogger().severe("Error occurred while saving the new kit!");
        }
    }

    public void updateKitCooldown(String kitName, long deltaSeconds) {
        KitData kit = loadedKits.get(kitName.toLowerCase());
        if (kit == null) return;

        // Clamped at zero: a cooldown of 1800 with delta -3600 becomes 0, not -1800.
        long newCooldown = Math.max(0, kit.cooldown() + deltaSeconds);
        // The path uses kit.name(), which is the key as read from kits.yml, so the existing
        // section is updated.
        kitsConfig.set("kits." + kit.name() + ".cooldown", newCooldown);

        try {
            kitsConfig.save(kitsFile);
            loadKits();
        } catch (IOException e) {
            plugin.getLogger().severe("Error updating cooldown for " + kitName);
        }
    }

    public void updateKitInventory(Player player, String kitName) {
        String path = "kits." + kitName + ".";
        // Old items and armor are removed first, so entries from a larger previous inventory do
        // not survive the overwrite.
        kitsConfig.set(path + "items", null);
        kitsConfig.set(path + "armor", null);

        updateInventoryInConfig(path, player);

        try {
            kitsConfig.save(kitsFile);
            loadKits();
            player.sendMessage(plugin.getMsg("kit-saved").replace("%kit%", kitName));
        } catch (IOException e) {
            plugin.getLogger().severe("Error updating kit contents for " + kitName);
        }
    }

    public void deleteKit(String kitName) {
        // Setting the section to null removes the whole kit, and the reload below drops it from
        // the map.
        kitsConfig.set("kits." + kitName, null);
        try {
            kitsConfig.save(kitsFile);
            loadKits();
        } catch (IOException e) {
            plugin.getLogger().severe("Error deleting kit " + kitName);
        }
    }

    private void updateInventoryInConfig(String path, Player player) {
        ItemStack[] armor = player.getInventory().getArmorContents();
        // The names are ordered to match the getArmorContents indices, boots first.
        String[] parts = {"boots", "leggings", "chestplate", "helmet"};
        for (int i = 0; i < 4; i++) {
            if (armor[i] != null && !armor[i].getType().isAir()) {
                saveItemToConfig(kitsConfig, path + "armor." + parts[i], armor[i]);
            }
        }
        // Items are numbered item1, item2 and so on with no gaps; empty slots are skipped and do
        // not use a number.
        int count = 1;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item != null && !item.getType().isAir()) {
                saveItemToConfig(kitsConfig, path + "items.item" + count, item);
                count++;
            }
        }
    }

    private void saveItemToConfig(FileConfiguration config, String basePath, ItemStack item) {
        config.set(basePath + ".material", item.getType().name());
        config.set(basePath + ".amount", item.getAmount());

        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();
            if (meta.hasDisplayName()) {
                // Section-sign colour codes are turned back into '&' form, so colorize in
                // parseItem restores them on load.
                config.set(basePath + ".name", meta.getDisplayName().replace("§", "&"));
            }
            if (meta.hasLore()) {
                List<String> lore = meta.getLore().stream().map(l -> l.replace("§", "&")).toList();
                config.set(basePath + ".lore", lore);
            }
            if (meta.hasEnchants()) {
                for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
                    // The enchantment is stored by its key name in upper case; parseItem
                    // lowercases it and looks it up in the minecraft namespace.
                    config.set(basePath + ".enchantments." + entry.getKey().getKey().getKey().toUpperCase(), entry.getValue());
                }
            }
        }
    }

    private ItemStack parseItem(ConfigurationSection sec, Material fallback) {
        // A missing section gives a plain fallback item, or null when there is no fallback, as for
        // armor pieces.
        if (sec == null) return fallback != null ? new ItemStack(fallback) : null;

        String matStr = sec.getString("material", fallback != null ? fallback.name() : "AIR");
        Material mat = Material.matchMaterial(matStr);
        // A material name that does not resolve becomes the fallback, or STONE if there is none.
        if (mat == null) mat = fallback != null ? fallback : Material.STONE;

        int amount = sec.getInt("amount", 1);
        ItemStack item = new ItemStack(mat, amount);

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (sec.contains("name")) meta.setDisplayName(plugin.colorize(sec.getString("name")));
            if (sec.contains("lore")) {
                List<String> lore = sec.getStringList("lore").stream().map(plugin::colorize).collect(Collectors.toList());
                meta.setLore(lore);
            }
            if (sec.contains("enchantments")) {
                ConfigurationSection enchSec = sec.getConfigurationSection("enchantments");
                if (enchSec != null) {
                    for (String enchKey : enchSec.getKeys(false)) {
                        Enchantment ench = Enchantment.getByKey(NamespacedKey.minecraft(enchKey.toLowerCase()));
                        if (ench != null) {
                            // Passing true allows levels above the enchantment's normal maximum.
                            meta.addEnchant(ench, enchSec.getInt(enchKey), true);
                        }
                    }
                }
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    // --- Cooldown Methods ---
    public long getRemainingCooldown(Player player, String kitName) {
        // With no recorded claim the time is 0, so elapsed is huge and the result below is 0.
        long lastUsed = cooldownsConfig.getLong(player.getUniqueId() + "." + kitName.toLowerCase(), 0);
        KitData kit = loadedKits.get(kitName.toLowerCase());
        if (kit == null) return 0;

        // Example: cooldown 3600, last claim 600 000 ms ago, so elapsed is 600 and 3000 seconds
        // remain.
        long elapsed = (System.currentTimeMillis() - lastUsed) / 1000;
        return Math.max(0, kit.cooldown() - elapsed);
    }

    public void setCooldown(Player player, String kitName, long seconds) {
        // Only the current time is stored. Because the wait is computed later against the kit's
        // current cooldown, changing a kit's cooldown also changes waits already running.
        cooldownsConfig.set(player.getUniqueId() + "." + kitName.toLowerCase(), System.currentTimeMillis());
        saveCooldowns();
    }

    public void saveCooldowns() {
        try {
            cooldownsConfig.save(cooldownsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Error occurred while saving cooldowns.yml");
        }
    }

    /**
     * Examples: 3725 gives "1h 2m 5s", 65 gives "1m 5s", and 0 gives "0s".
     */
    public String formatTime(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) return String.format("%dh %dm %ds", h, m, s);
        if (m > 0) return String.format("%dm %ds", m, s);
        return String.format("%ds", s);
    }

    public KitData getKit(String name) { return loadedKits.get(name.toLowerCase()); }
    /**
     * These return live views of the map, so their contents change on the next loadKits.
     */
    public Collection<KitData> getKits() { return loadedKits.values(); }
    public Set<String> getKitNames() { return loadedKits.keySet(); }
}
