/*
 * Runs the CyveNor plug-in end to end inside a StandInServer: each test sends console lines (chat,
 * perm, op, give, click, tab, inv) to the server, then checks the text it printed or the YAML
 * files under plugins/CyveNor. Before every test, start builds a new server in that test's own
 * temporary directory and loads the plug-in, so files and cooldowns from one test never reach
 * another. All output goes into bytes. Each call to run clears bytes first. edit rewrites a data
 * file and then runs kits reload, so the change applies to the next command.
 */
package it.cyvenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each test runs CyveNor in the stand-in server, from plugin.yml on the test class path. */
class CyveNorTest {
    /**
     * The warrior kit's sword as the inventory dump prints it: material and amount, the display
     * name in quotes with § colour codes, lore in brackets and enchantments in braces. Tests
     * compare this text exactly, so any change to how items print breaks them.
     */
    private static final String WARRIOR_SWORD = "DIAMOND_SWORD x1 \"§bWarrior's Blade\" [§7Sharp.] {sharpness=2, unbreaking=3}";

    /**
     * JUnit gives each test a new empty directory here. The server's plugins folder, and with it
     * config.yml, kits.yml and cooldowns.yml, sits under it.
     */
    @TempDir
    Path dir;
    /**
     * Collects the server's output for the whole test. The enable message printed during start
     * stays here until the first run resets it, and the first test depends on that.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private StandInServer server;
    private CyveNor plugin;

    @BeforeEach
    void start() throws Exception {
        // The PrintStream flushes on every println, so bytes holds a command's output as soon as
        // server.run returns.
        server = new StandInServer(dir.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        // The cast throws ClassCastException unless load returns a CyveNor instance. The tests
        // need that instance to call colorize directly.
        plugin = (CyveNor) server.load(getClass().getClassLoader());
    }

    /** Runs console lines and gives what they printed. */
    private String run(String... lines) {
        // Clearing first means the result holds only these lines' output, not earlier runs or the
        // enable message.
        bytes.reset();
        for (String line : lines) server.run(line);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private Path file(String name) { return dir.resolve("plugins/CyveNor/" + name); }

    /** Edits a file in plugins/CyveNor, then reloads; gives what the reload printed. */
    private String edit(String name, String from, String to) throws IOException {
        String text = Files.readString(file(name));
        // Fails with the searched text as the message when the file does not contain it, so a
        // changed default file is caught here instead of producing a replace that silently does
        // nothing.
        assertTrue(text.contains(from), from);
        Files.writeString(file(name), text.replace(from, to));
        // The reload reply goes to the console, and reloadRereadsTheFiles checks it.
        return run("kits reload");
    }

    @Test
    void enablesFromPluginYmlAndSavesCooldownsOnDisable() throws IOException {
        // Read before any run, because run would reset bytes and lose the enable line printed
        // during start.
        assertTrue(bytes.toString(StandardCharsets.UTF_8).contains("[INFO] [CyveNor] CyveNor v1.0.0 successfully enabled!"));
        assertTrue(Files.exists(file("config.yml")) && Files.exists(file("kits.yml")) && Files.exists(file("cooldowns.yml")));
        run("chat Steve /kit starter");
        // Deleting the file proves that stop writes cooldowns out again from memory instead of
        // leaving an older file in place.
        Files.delete(file("cooldowns.yml"));
        server.stop();
        assertTrue(bytes.toString(StandardCharsets.UTF_8).contains("CyveNor successfully disabled."));
        assertTrue(Files.readString(file("cooldowns.yml")).contains("starter:"));
    }

    @Test
    void kitGivesItemsAndArmourOrRefuses() {
        // The permission is granted first because Alex, who lacks it, is refused warrior in
        // claimNeedsUseAndKitPermissionUnlessAdmin. The reply names warrior in lower case although
        // Warrior was typed.
        String out = run("perm Steve cyvenor.kit.warrior", "chat Steve /kit Warrior", "inv Steve");
        assertTrue(out.contains("You received the kit §ewarrior"));
        assertTrue(out.contains("0: " + WARRIOR_SWORD + "\n  1: GOLDEN_APPLE x3\n"));
        // Slots 36 to 39 are the armour slots from boots to helmet, so the kit puts its iron
        // armour on rather than into storage.
        assertTrue(out.contains("36: IRON_BOOTS x1\n  37: IRON_LEGGINGS x1\n  38: IRON_CHESTPLATE x1\n  39: IRON_HELMET x1\n"));
        assertTrue(run("chat Steve /kit").contains("§cUsage: /kit <name> or /kits for menu."));
        assertTrue(run("chat Steve /kit nope").contains("§cThat kit does not exist."));
        // A line without chat runs as the console, and the kit command refuses the console.
        assertTrue(run("kit starter").contains("[Console] §8[§bCyveNor§8] §cOnly players can use this command."));
    }

    @Test
    void cooldownIsStoredByUuidAndHoldsAfterRestart() throws Exception {
        run("chat Steve /kit starter");
        // The name-based UUID of OfflinePlayer:Steve. The test expects cooldowns.yml to key Steve
        // by this id, not by his name.
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        assertTrue(Files.readString(file("cooldowns.yml")).contains(steve + ":\n  starter: "));
        server.stop();
        // A new server and plug-in start on the same directory, so the cooldown checked next can
        // only have come from cooldowns.yml.
        start();
        // The starter kit's cooldown of 300 seconds is shown as 5m 0s.
        assertTrue(run("chat Steve /kit starter").contains("§cYou must wait §e5m 0s §cbefore"));
        // cyvenor.bypass lets the claim through despite the stored cooldown.
        assertTrue(run("perm Steve cyvenor.bypass", "chat Steve /kit starter").contains("You received the kit"));
    }

    @Test
    void fullInventoryDropsTheRest() {
        // 2304 is 36 stacks of 64, which fills every storage slot. The kit's bread cannot fit, so
        // it is dropped where Steve stands.
        String out = run("give Steve STONE 2304", "chat Steve /kit starter");
        assertTrue(out.contains("BREAD x16 dropped at Steve's feet"));
        assertTrue(out.contains("§eYour inventory is full"));
        assertTrue(out.contains("You received the kit §estarter"));
    }

    @Test
    void kitsMenuShowsEveryKit() throws IOException {
        String out = run("chat Steve /kits");
        // Slots 0 to 9 hold filler panes, kits start at slot 10 in file order, and slot 49 holds
        // the close button.
        assertTrue(out.contains("Steve opened menu \"§8Kits Menu\" (54 slots):\n  0-9: GRAY_STAINED_GLASS_PANE x1 \" \"\n"));
        assertTrue(out.contains("10: BREAD x1 \"§aStarter\" [§7Food to begin with., , §aClick to claim!]"));
        // Steve lacks cyvenor.kit.warrior, so the lore ends with No Permission instead of Click to
        // claim. The hex colour prints as §x followed by six digits, each with its own §.
        assertTrue(out.contains("11: IRON_SWORD x1 \"§x§F§F§5§5§5§5Warrior\" [§7A sword and iron armour., , §cNo Permission]"));
        assertTrue(out.contains("12-48: GRAY_STAINED_GLASS_PANE x1 \" \"\n  49: BARRIER x1 \"§cClose Menu\"\n  50-53: GRAY"));
        // Adds six empty kits, indented under the last top-level section, to make eight in all.
        // The check below shows kits filling slots 10 to 16, skipping border slots 17 and 18, and
        // placing the eighth kit at 19.
        Files.writeString(file("kits.yml"), "\n  a: {}\n  b: {}\n  c: {}\n  d: {}\n  e: {}\n  f: {}\n", StandardOpenOption.APPEND);
        out = run("kits reload", "chat Steve /kits");
        assertTrue(out.contains("17-18: GRAY_STAINED_GLASS_PANE x1 \" \"\n  19: "));
    }

    @Test
    void menuClicksClaimOrClose() {
        run("chat Steve /kits");
        // Clicking a filler pane prints nothing: no kit is given and the menu stays open.
        assertEquals("", run("click Steve 0"));
        // A right click claims just as a left click does. The menu closes before the message is
        // sent.
        assertEquals("Steve closed menu \"§8Kits Menu\"\n[Steve] §8[§bCyveNor§8] §aYou received the kit §estarter§a!\n",
                run("click Steve 10 right"));
        assertTrue(run("chat Steve /kits", "click Steve 49").endsWith("Steve closed menu \"§8Kits Menu\"\n"));
    }

    @Test
    void kitsNameClaimsLikeKit() {
        // STARTER claims the kit, and the reply names it starter.
        assertTrue(run("chat Steve /kits STARTER").contains("You received the kit §estarter"));
        // From the console, /kits with a kit name gets the unknown-command reply instead of a
        // claim.
        assertTrue(run("kits starter").contains("[Console] §8[§bCyveNor§8] §cUnknown command. Use /kits help"));
    }

    @Test
    void helpShowsOnlyPermittedLines() {
        String player = run("chat Steve /kits help");
        assertTrue(player.contains("§f/kits §7- Open the kits menu"));
        // Steve has no admin permission, so no editor line appears.
        assertFalse(player.contains("editor"));
        String editor = run("perm Steve cyvenor.admin.editor", "chat Steve /kits help");
        // cyvenor.admin.editor adds the editor line but not the reload line, so each admin line is
        // checked against its own permission.
        assertTrue(editor.contains("/kits editor <name>") && !editor.contains("/kits reload"));
        // Alex's help is taken before and after op in one run, so admin holds both outputs. The
        // checks only prove that the part after op lists reload and create.
        String admin = run("chat Alex /kits help", "op Alex", "chat Alex /kits help");
        assertTrue(admin.contains("/kits reload") && admin.contains("/kits create <name>"));
    }

    @Test
    void createMakesAKitFromTheInventoryThatGivesItBack() {
        assertTrue(run("chat Steve /kits create x").contains("§cYou do not have permission"));
        // Alex claims warrior first, so his inventory holds the sword and armour that create
        // copies. Bob is made op so that no kit permission can block his claim.
        String alex = run("op Alex", "op Bob", "chat Alex /kits create", "chat Alex /kit warrior", "chat Alex /kits create Copy", "inv Alex");
        assertTrue(alex.contains("§cUsage: /kits create <name>"));
        // The name Copy is stored as copy.
        assertTrue(alex.contains("§aKit §ecopy §acreated from your inventory."));
        String bob = run("chat Bob /kit copy", "inv Bob", "chat Bob /kits");
        // Bob's inventory after claiming must match Alex's line for line, armour slots included,
        // so create keeps worn armour as armour.
        assertEquals(alex.substring(alex.indexOf("Alex's inventory")).replace("Alex", "Bob"),
                bob.substring(bob.indexOf("Bob's inventory"), bob.indexOf("Bob opened")));
        // The created kit's menu icon is the sword, named copy Kit. Its lore has an empty line
        // before the claim hint.
        assertTrue(bob.contains(": DIAMOND_SWORD x1 \"§bcopy Kit\" [, §aClick to claim!]"));
    }

    @Test
    void editorOpensForAKitOrRefuses() {
        assertTrue(run("chat Steve /kits editor starter").contains("§cYou do not have permission"));
        String out = run("op Alex", "chat Alex /kits editor", "chat Alex /kits editor nope", "chat Alex /kits editor starter");
        assertTrue(out.contains("§cUsage: /kits editor <name>") && out.contains("§cThat kit does not exist."));
        // The editor is a 27-slot menu with the kit name in its title.
        assertTrue(out.contains("Alex opened menu \"§8Editing Kit: §bstarter\" (27 slots):"));
        assertTrue(out.contains("10: CHEST x1 \"§a§lSave Inventory To Kit\""));
        assertTrue(out.contains("12: CLOCK x1 \"§e§lCooldown Settings\" [§7Current Cooldown: §f5m 0s,"));
        assertTrue(out.contains("14: REDSTONE_BLOCK x1 \"§c§lDelete Kit\""));
        assertTrue(out.contains("16: BARRIER x1 \"§c§lExit Editor\""));
    }

    @Test
    void editorSavesTheInventoryToTheKit() throws IOException {
        // The key becomes Warrior, yet the editor finds it from warrior, and the save message uses
        // the key's own spelling.
        edit("kits.yml", "  warrior:", "  Warrior:");
        String out = run("op Alex", "give Alex STONE 5", "chat Alex /kits editor warrior", "click Alex 10");
        assertTrue(out.contains("§aKit §eWarrior §asaved from your inventory."));
        // Saving replaces the kit's items, so the sword is gone from kits.yml.
        assertFalse(Files.readString(file("kits.yml")).contains("DIAMOND_SWORD"));
        // STONE x5 is the only listed item, so the old armour was dropped too.
        assertTrue(run("op Bob", "chat Bob /kit warrior", "inv Bob").endsWith("inventory (0-35 storage, 36 boots, 37 leggings, 38 chestplate, 39 helmet):\n  0: STONE x5\n"));
    }

    @Test
    void editorChangesTheCooldown() throws IOException {
        edit("kits.yml", "  starter:", "  Starter:");
        String out = run("op Alex", "chat Alex /kits editor starter", "click Alex 12");
        // A plain left click adds one hour: 300 s becomes 3900 s, shown as 1h 5m 0s.
        assertTrue(out.contains("Current Cooldown: §f1h 5m 0s"));
        // The new cooldown is written to kits.yml at once, under the key spelled Starter.
        assertTrue(Files.readString(file("kits.yml")).contains("  Starter:\n    permission: ''\n    cooldown: 3900"));
        // A right click followed by a shift-right click brings the cooldown down to 0s.
        assertTrue(run("click Alex 12 right", "click Alex 12 shift-right").contains("Current Cooldown: §f0s"));
        // A shift-left click from 0s gives 24h 0m 0s, which is 86400 seconds.
        assertTrue(run("click Alex 12 shift-left").contains("Current Cooldown: §f24h 0m 0s"));
    }

    @Test
    void editorDeletesOrExits() throws IOException {
        edit("kits.yml", "  starter:", "  Starter:");
        // /kits is opened after the delete to show that the kit's BREAD icon is gone.
        String out = run("op Alex", "chat Alex /kits editor starter", "click Alex 14", "chat Alex /kits");
        assertTrue(out.contains("§cKit §eStarter §cdeleted."));
        // tarter: matches both Starter: and starter:.
        assertFalse(Files.readString(file("kits.yml")).contains("tarter:") || out.contains("BREAD"));
        assertTrue(run("chat Alex /kits editor warrior", "click Alex 16").endsWith("Alex closed menu \"§8Editing Kit: §bwarrior\"\n"));
    }

    @Test
    void reloadRereadsTheFiles() throws IOException {
        assertTrue(run("chat Steve /kits reload").contains("§cYou do not have permission"));
        edit("config.yml", "&8Kits Menu", "&1Other");
        // Each edit reloads. The reply to the second reload is checked, and /kits then shows both
        // the title from config.yml and the name from kits.yml.
        assertTrue(edit("kits.yml", "&aStarter", "&aFirst").contains("[Console] §8[§bCyveNor§8] §aConfiguration and kits reloaded."));
        String out = run("chat Steve /kits");
        assertTrue(out.contains("\"§1Other\"") && out.contains("BREAD x1 \"§aFirst\""));
    }

    @Test
    void tabCompletesByPermissionAndPrefix() {
        // warrior is offered although Steve lacks its permission.
        assertTrue(run("tab Steve /kit ").endsWith("[Steve] Tab: [starter, warrior]\n"));
        // The prefix match ignores case: W matches warrior.
        assertEquals("[Steve] Tab: [warrior]\n", run("tab Steve /kits editor W"));
        // Without admin permissions, help is the only subcommand offered, followed by the kit
        // names.
        assertEquals("[Steve] Tab: [help, starter, warrior]\n", run("tab Steve /kits "));
        // Being op adds editor, reload and create, in that order, before the kit names.
        assertTrue(run("op Alex", "tab Alex /kits ").contains("Tab: [help, editor, reload, create, starter, warrior]"));
        assertTrue(run("tab Alex /kits RE").contains("Tab: [reload]"));
    }

    @Test
    void colourCodesReachThePlayer() throws IOException {
        // &# followed by six hex digits is written here, so the reply must show the §x form.
        edit("config.yml", "&aYou received the kit &e%kit%&a!", "&#12ab34Got &l%kit%");
        assertTrue(run("chat Steve /kit starter").contains("[Steve] §8[§bCyveNor§8] §x§1§2§a§b§3§4Got §lstarter"));
        // Each &# code expands to §x plus six digits, each with its own §: &#00FF00 becomes
        // §x§0§0§F§F§0§0. &l becomes §l, and the letters between are left as they are.
        assertEquals("§x§0§0§F§F§0§0a§lb§x§0§0§F§F§0§0c", plugin.colorize("&#00FF00a&lb&#00FF00c"));
        assertEquals("", plugin.colorize(null));
    }

    @Test
    void missingMessageShowsItsPath() throws IOException {
        // Renaming the key leaves the received message missing, so the reply names the path
        // received.
        edit("config.yml", "  received:", "  other:");
        assertTrue(run("chat Steve /kit starter").contains("[Steve] §8[§bCyveNor§8] §cMessage not found: received"));
    }

    @Test
    void claimNeedsUseAndKitPermissionUnlessAdmin() {
        // With cyvenor.use turned off, even the starter kit is refused.
        assertTrue(run("perm Steve cyvenor.use false", "chat Steve /kit starter").contains("§cYou do not have permission"));
        // Alex has default permissions: warrior needs its own permission, while starter does not.
        assertTrue(run("chat Alex /kit warrior").contains("§cYou do not have permission"));
        assertTrue(run("chat Alex /kit starter").contains("You received the kit"));
        // cyvenor.admin lets Alex claim warrior even with cyvenor.use turned off.
        String admin = run("perm Alex cyvenor.use false", "perm Alex cyvenor.admin", "chat Alex /kit warrior");
        assertTrue(admin.contains("You received the kit §ewarrior"));
    }

    @Test
    void cooldownTimeIsFormattedAndBypassStillRecords() throws IOException {
        // Steve claims with bypass and then loses it, and op Alex claims warrior. The next two
        // checks show that both claims still stored a cooldown.
        run("perm Steve cyvenor.bypass", "chat Steve /kit starter", "perm Steve cyvenor.bypass false", "op Alex", "chat Alex /kit warrior");
        assertTrue(run("chat Steve /kit starter").contains("§e5m 0s §c"));
        // Alex is op, so bypass is turned off explicitly to show warrior's 3600 s cooldown as 1h
        // 0m 0s.
        assertTrue(run("perm Alex cyvenor.bypass false", "chat Alex /kit warrior").contains("§e1h 0m 0s §c"));
        // Cooldowns under a minute show seconds only, so 45 gives 45s. The wait follows the
        // reloaded cooldown, not the 300 s in force when Steve claimed.
        edit("kits.yml", "cooldown: 300", "cooldown: 45");
        assertTrue(run("chat Steve /kit starter").contains("§e45s §c"));
    }

    @Test
    void wornArmourStaysAndTheKitPieceGoesToTheInventory() {
        // The second claim stacks the sword onto slot 0 and the apples in slot 1. Armour is
        // already worn, so the second set goes into storage slots 2 to 5.
        String out = run("op Alex", "chat Alex /kit warrior", "chat Alex /kit warrior", "inv Alex");
        assertTrue(out.contains("0: DIAMOND_SWORD x2"));
        assertTrue(out.contains("2: IRON_BOOTS x1\n  3: IRON_LEGGINGS x1\n  4: IRON_CHESTPLATE x1\n  5: IRON_HELMET x1\n  36: IRON_BOOTS"));
    }

    @Test
    void unknownMaterialsAndEnchantmentsFallBack() throws IOException {
        // Unknown names in kits.yml fall back instead of failing: an unknown icon material becomes
        // CHEST, an unknown item material becomes STONE, and an unknown enchantment is dropped.
        edit("kits.yml", "material: IRON_SWORD", "material: NOPE");
        edit("kits.yml", "material: GOLDEN_APPLE", "material: NOPE");
        edit("kits.yml", "UNBREAKING: 3", "NOPE: 3");
        String out = run("op Alex", "chat Alex /kits", "chat Alex /kit warrior", "inv Alex");
        assertTrue(out.contains("11: CHEST x1 \"§x§F§F§5§5§5§5Warrior\""));
        // The apples' amount of 3 carries over to the STONE that replaces them.
        assertTrue(out.contains("[§7Sharp.] {sharpness=2}\n  1: STONE x3\n"));
    }

    @Test
    void menuRules() throws IOException {
        // Steve claims warrior and then loses its permission. The menu then shows the cooldown,
        // not No Permission.
        run("perm Steve cyvenor.kit.warrior", "chat Steve /kit warrior", "perm Steve cyvenor.kit.warrior false");
        // Slot 54 is past the end of a 54-slot menu, so no close button is placed.
        edit("config.yml", "close-button-slot: 49", "close-button-slot: 54");
        // An unknown filler material falls back to GRAY_STAINED_GLASS_PANE.
        edit("config.yml", "filler-material: GRAY_STAINED_GLASS_PANE", "filler-material: NOPE");
        String out = run("chat Steve /kits");
        assertTrue(out.contains("11: IRON_SWORD x1 \"§x§F§F§5§5§5§5Warrior\" [§7A sword and iron armour., , §cOn Cooldown: 1h 0m 0s]"));
        assertTrue(out.contains("12-53: GRAY_STAINED_GLASS_PANE x1 \" \"\n") && !out.contains("BARRIER"));
    }
}
