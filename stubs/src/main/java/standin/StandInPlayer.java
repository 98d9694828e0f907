// Stand-in for a player on the stand-in server (stubs/, not the real thing): prints what the
// player is sent and the menus that they see.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    final Map<String, Boolean> permissions = new HashMap<>();
    boolean op;
    private Inventory openMenu;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        // The offline-mode UUID, so that stored data matches the name after a restart.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void sendMessage(String message) { server.out.println("[" + name + "] " + message); }

    @Override
    public boolean hasPermission(String permission) { return server.isPermitted(permission, op, permissions); }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public World getWorld() { return server.world; }

    @Override
    public Location getLocation() { return new Location(server.world, name + "'s feet"); }

    @Override
    public void openInventory(Inventory menu) {
        // No InventoryOpenEvent is called, and a menu already open is swapped out without being
        // closed, whereas Bukkit fires the open event and closes the previous view first.
        openMenu = menu;
        print(name + " opened menu \"" + menu.getTitle() + "\" (" + menu.getSize() + " slots):", menu);
    }

    @Override
    public void closeInventory() {
        // No InventoryCloseEvent reaches listeners here, unlike Bukkit.
        if (openMenu != null) server.out.println(name + " closed menu \"" + openMenu.getTitle() + "\"");
        openMenu = null;
    }

    void click(int slot, String click) {
        if (openMenu == null) server.out.println(name + " has no menu open");
        else server.callEvent(new InventoryClickEvent(this, openMenu, slot, click));
    }

    void printInventory() {
        print(name + "'s inventory (0-35 storage, 36 boots, 37 leggings, 38 chestplate, 39 helmet):", inventory);
    }

    /** Each slot that holds an item; identical neighbours share a line. */
    private void print(String heading, Inventory items) {
        server.out.println(heading);
        for (int first = 0, last; first < items.getSize(); first = last + 1) {
            String item = String.valueOf(items.getItem(first));
            last = first;
            while (last + 1 < items.getSize() && item.equals(String.valueOf(items.getItem(last + 1)))) last++;
            if (items.getItem(first) != null) server.out.println("  " + first + (first == last ? "" : "-" + last) + ": " + item);
        }
    }
}
