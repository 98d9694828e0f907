/*
 * Builds two chest menus and handles clicks in both: a kit list for players and a per-kit editor
 * for staff. Each opened inventory gets a holder record, so the single click listener can tell
 * which menu it is in. Kit names and editor actions are written onto the menu items' persistent
 * data under two plugin-scoped keys. The click handler reads them back and calls into KitManager.
 * Cooldown edits reopen the editor so its lore shows the value that KitManager just saved and
 * reloaded.
 */
package it.cyvenor;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class KitGUI implements Listener {

    private final CyveNor plugin;
    private final KitManager kitManager;
    /**
     * Tag holding the kit name on each kit icon in the main menu; openMainGUI writes it and
     * onInventoryClick reads it.
     */
    private final NamespacedKey kitKey;
    /**
     * Tag holding an editor action id ("save_inv", "cooldown", "delete", "close");
     * createActionItem writes it and the switch in onInventoryClick must use the same strings.
     */
    private final NamespacedKey editorActionKey;

    public KitGUI(CyveNor plugin, KitManager kitManager) {
        this.plugin = plugin;
        this.kitManager = kitManager;
        this.kitKey = new NamespacedKey(plugin, "gui_kit_id");
        this.editorActionKey = new NamespacedKey(plugin, "editor_action_id");
    }

    /**
     * Marker holder for the main menu. It carries no data and only exists so onInventoryClick can
     * recognise the menu with an instanceof check.
     */
    public record KitHolder() implements InventoryHolder {
        @Override public Inventory getInventory() { return null; }
    }

    /**
     * Editor holder that carries the name of the kit being edited, so click handling never has to
     * parse the inventory title.
     */
    public record EditorHolder(String kitName) implements InventoryHolder {
        @Override public Inventory getInventory() { return null; }
    }

    // --- Main User GUI ---

    public void openMainGUI(Player player) {
        String title = plugin.colorize(plugin.getConfig().getString("gui.title", "&8Kits Menu"));
        // Slot count comes from config; the default of 54 gives six rows.
        int size = plugin.getConfig().getInt("gui.size", 54);
        Inventory inv = Bukkit.createInventory(new KitHolder(), size, title);

        ItemStack filler = createFillerItem();
        // Every slot is filled first, so the close button and kit icons below overwrite filler and
        // no slot is left empty.
        for (int i = 0; i < size; i++) inv.setItem(i, filler);

        int closeSlot = plugin.getConfig().getInt("gui.close-button-slot", 49);
        // A configured close slot outside the inventory is ignored rather than passed to setItem.
        if (closeSlot >= 0 && closeSlot < size) {
            inv.setItem(closeSlot, createItem(Material.BARRIER, "&cClose Menu"));
        }

        // Placement starts at slot 10, which is row two, column two. The loop skips column 0 (slot
        // % 9 == 0) and column 8 ((slot + 1) % 9 == 0), so the sequence runs 10–16, then 19–25,
        // and so on.
        int slot = 10;
        for (KitManager.KitData kit : kitManager.getKits()) {
            // Skip the left and right border columns
            while (slot % 9 == 0 || (slot + 1) % 9 == 0) slot++;
            // The bottom row is kept free. With 54 slots, placement stops at 45, which leaves room
            // for 28 kits (10–16, 19–25, 28–34, 37–43); any further kits are not shown.
            if (slot >= size - 9) break;

            // The icon is cloned so the lore added below does not change the icon held in KitData.
            ItemStack icon = kit.icon().clone();
            ItemMeta meta = icon.getItemMeta();
            if (meta != null) {
                List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
                lore.add("");

                // Status priority: a running cooldown wins unless the player has cyvenor.bypass.
                // Next comes a missing kit permission, where an empty permission string means no
                // check and cyvenor.admin overrides it. This matches the kit-specific checks in
                // giveKit.
                long cooldownSecs = kitManager.getRemainingCooldown(player, kit.name());
                if (cooldownSecs > 0 && !player.hasPermission("cyvenor.bypass")) {
                    lore.add(plugin.colorize("&cOn Cooldown: " + kitManager.formatTime(cooldownSecs)));
                } else if (!kit.permission().isEmpty() && !player.hasPermission(kit.permission()) && !player.hasPermission("cyvenor.admin")) {
                    lore.add(plugin.colorize("&cNo Permission"));
                } else {
                    lore.add(plugin.colorize("&aClick to claim!"));
                }

                meta.setLore(lore);
                // The original-case kit name is stored; giveKit lowercases it for the lookup.
                meta.getPersistentDataContainer().set(kitKey, PersistentDataType.STRING, kit.name());
                icon.setItemMeta(meta);
            }
            inv.setItem(slot++, icon);
        }

        player.openInventory(inv);
    }

    // --- Advanced Editor GUI ---

    public void openEditorGUI(Player player, String kitName) {
        KitManager.KitData kit = kitManager.getKit(kitName);
        if (kit == null) {
            player.sendMessage(plugin.getMsg("kit-not-found"));
            return;
        }

        String rawTitle = plugin.getConfig().getString("gui.editor-title", "&8Editing Kit: &b%kit%");
        // %kit% is substituted before colorize, so colour codes in the configured title still
        // apply around the name.
        String title = plugin.colorize(rawTitle.replace("%kit%", kit.name()));
        
        // Three rows. The holder keeps kit.name() as loaded, and the actions use that name later.
        Inventory inv = Bukkit.createInventory(new EditorHolder(kit.name()), 27, title);
        ItemStack filler = createFillerItem();
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        // The four action buttons sit in the middle row at slots 10, 12, 14 and 16.
        inv.setItem(10, createActionItem(Material.CHEST, "&a&lSave Inventory To Kit", 
            List.of("&7Overwrites this kit's items/armor", "&7with your current inventory contents.", "", "&eClick to Save"), "save_inv"));

        inv.setItem(12, createActionItem(Material.CLOCK, "&e&lCooldown Settings", 
            List.of("&7Current Cooldown: &f" + kitManager.formatTime(kit.cooldown()), "", "&aLeft-Click: &f+1 Hour", "&cRight-Click: &f-1 Hour", "&aShift+Left: &f+24 Hours"), "cooldown"));

        inv.setItem(14, createActionItem(Material.REDSTONE_BLOCK, "&c&lDelete Kit", 
            List.of("&7Completely deletes this kit.", "", "&4Click to Delete"), "delete"));

        inv.setItem(16, createActionItem(Material.BARRIER, "&c&lExit Editor", 
            List.of("&7Close the editor menu"), "close"));

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getInventory().getHolder() instanceof KitHolder) {
            // Every click is cancelled, so neither filler nor icons can be taken out of the menu.
            event.setCancelled(true);
            if (!(event.getWhoClicked() instanceof Player player)) return;

            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType().isAir()) return;

            // The close button has no kit tag, so it is recognised by its material before the tag
            // lookup.
            if (clicked.getType() == Material.BARRIER) {
                player.closeInventory();
                return;
            }

            if (clicked.hasItemMeta()) {
                ItemMeta meta = clicked.getItemMeta();
                // Filler and other untagged items return null here and are ignored.
                String kitName = meta.getPersistentDataContainer().get(kitKey, PersistentDataType.STRING);
                if (kitName != null) {
                    // The menu is closed before the kit is handed out.
                    player.closeInventory();
                    kitManager.giveKit(player, kitName);
                }
            }
        } else if (event.getInventory().getHolder() instanceof EditorHolder editor) {
            event.setCancelled(true);
            if (!(event.getWhoClicked() instanceof Player player)) return;

            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || !clicked.hasItemMeta()) return;

            ItemMeta meta = clicked.getItemMeta();
            String action = meta.getPersistentDataContainer().get(editorActionKey, PersistentDataType.STRING);
            // Filler has item meta but no action tag, so it stops here.
            if (action == null) return;

            String kitName = editor.kitName();

            switch (action) {
                case "save_inv" -> {
                    player.closeInventory();
                    kitManager.updateKitInventory(player, kitName);
                }
                case "cooldown" -> {
                    long delta = 0;
                    // Shift-left is tested first because isLeftClick is also true for a shift-left
                    // click. Shift-right falls through to -3600, and other click types leave delta
                    // at 0 and do nothing.
                    if (event.isShiftClick() && event.isLeftClick()) delta = 86400;
                    else if (event.isLeftClick()) delta = 3600;
                    else if (event.isRightClick()) delta = -3600;

                    if (delta != 0) {
                        kitManager.updateKitCooldown(kitName, delta);
                        // Reopening rebuilds the lore from the kit data that updateKitCooldown
                        // just saved and reloaded.
                        openEditorGUI(player, kitName);
                    }
                }
                case "delete" -> {
                    player.closeInventory();
                    kitManager.deleteKit(kitName);
                    player.sendMessage(plugin.getMsg("kit-deleted").replace("%kit%", kitName));
                }
                case "close" -> player.closeInventory();
            }
        }
    }

    private ItemStack createFillerItem() {
        // An unknown material name makes matchMaterial return null, which falls back to gray glass
        // panes.
        String fillerMatStr = plugin.getConfig().getString("gui.filler-material", "GRAY_STAINED_GLASS_PANE");
        Material fillerMat = Material.matchMaterial(fillerMatStr);
        if (fillerMat == null) fillerMat = Material.GRAY_STAINED_GLASS_PANE;
        ItemStack filler = new ItemStack(fillerMat);
        ItemMeta meta = filler.getItemMeta();
        if (meta != null) {
            // A single-space name makes the hover tooltip blank.
            meta.setDisplayName(" ");
            filler.setItemMeta(meta);
        }
        return filler;
    }

    private ItemStack createItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(plugin.colorize(name));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createActionItem(Material material, String name, List<String> lore, String action) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(plugin.colorize(name));
            // Every lore line is colorized separately before being set.
            List<String> coloredLore = lore.stream().map(plugin::colorize).toList();
            meta.setLore(coloredLore);
            meta.getPersistentDataContainer().set(editorActionKey, PersistentDataType.STRING, action);
            item.setItemMeta(meta);
        }
        return item;
    }
}
