/*
 * Drives the auction house admin commands through a HostSession and checks chat output, database
 * rows and backup files. Category, server-order, backup, import and broadcast commands run as
 * Alice with the ADMIN prefix. Their results are compared against the exact replies in shown() and
 * against rows read back with auctionRows, including the audit entry each successful action
 * writes. Backup tests share one directory, so noteBackups records what exists before each test
 * and deleteOurBackups removes only files added since. listAliceDiamond is the common setup and
 * leaves exactly one active listing.
 */
package com.welrolin;

import static com.welrolin.CommandsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrolin.network.AHPackets;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdminCommandsTest extends HostSession {
    /**
     * The relative path resolves against the test's working directory, where the assertions below
     * expect the backup commands to write.
     */
    private static final File DIR = new File("RPG Auction House Backups");
    private boolean dirExisted;
    private List<String> before;

    @BeforeEach
    void noteBackups() {
        dirExisted = DIR.isDirectory();
        // Names present before the test; any name not in this list counts as created by the test.
        before = dirExisted ? Arrays.asList(DIR.list()) : List.of();
    }

    @AfterEach
    void deleteOurBackups() {
        // Deletes only entries absent from before, so backups that existed beforehand survive; a
        // missing directory gives an empty loop.
        for (File f : DIR.isDirectory() ? DIR.listFiles() : new File[0]) if (!before.contains(f.getName())) f.delete();
        // Removes the directory only if this test created it; File.delete on a non-empty directory
        // just returns false.
        if (!dirExisted) DIR.delete();
    }

    /**
     * Returns files created during this test whose names start with prefix, e.g.
     * "Player-AH-Backup-complete-" for database copies.
     */
    private List<Path> newBackups(String prefix) {
        return Arrays.stream(DIR.listFiles()).filter(f -> !before.contains(f.getName()) && f.getName().startsWith(prefix)).map(File::toPath).toList();
    }

    /**
     * Gives Alice 100 c, puts 5 diamonds in tab 0 slot 0 and sells them at 10 each. It returns the
     * id of the first listings row, which is this listing when the table started empty.
     */
    private String listAliceDiamond() {
        warehouse().giveCurrency(uuid("Alice"), "c", 100);
        warehouse().setItemInSlot(uuid("Alice"), 0, 0, stack("minecraft:diamond", 5));
        sell(0, 10);
        return (String) auctionRows("SELECT id FROM listings").get(0).get("id");
    }

    @Test
    void categoriesCreateAssignListDelete() {
        String c = ADMIN + "category ";
        // The second create and the second delete of Tools must fail. Assigning to Gems creates
        // that category, so Gems outlives Tools.
        run(c + "list", c + "create Tools", c + "create Tools", c + "assign minecraft:diamond Gems", c + "list", c + "delete Tools", c + "delete Tools");
        assertEquals(String.join("\n", "[Alice] No categories defined.", "[Alice] Category Tools created.", "[Alice] Could not create category Tools.",
                "[Alice] Assigned minecraft:diamond to category Gems.", "[Alice] Categories:", "[Alice] - Gems", "[Alice] - Tools",
                "[Alice] Category Tools deleted.", "[Alice] Could not delete category Tools."), shown());
        // The LEFT JOIN keeps categories that have no assignments; after Tools is deleted, only
        // Gems with its diamond is left.
        assertEquals(List.of(Map.of("name", "Gems", "item_id", "minecraft:diamond")),
                auctionRows("SELECT c.name, a.item_id FROM categories c LEFT JOIN category_assignments a ON a.category_id = c.id"));
        // Doubled quotes escape quotes in SQL. Three rows means only the successful create, assign
        // and delete were logged, not the failing repeats.
        assertEquals(3, auctionRows("SELECT * FROM ah_audit_logs WHERE action IN ('Created Category ''Tools''', "
                + "'Assigned Item ''minecraft:diamond'' to Category ''Gems''', 'Deleted Category ''Tools''')").size());
    }

    @Test
    void serverOrdersInfiniteHandRemoveList() {
        String s = ADMIN + "server-auction ";
        // buy hand runs before the give, so Alice's hand is empty and it must fail. The diamond
        // buy order is then removed, and the stone removal finds nothing.
        run(s + "buy infinite minecraft:diamond 50 c", s + "sell infinite minecraft:iron_ingot 5 c", s + "buy hand c 3",
                "give minecraft:gold_ingot 2", s + "sell hand c 7", s + "remove minecraft:diamond buy", s + "remove minecraft:stone sell");
        assertEquals(String.join("\n", "[Alice] Server buy order created: minecraft:diamond at 50 c.",
                "[Alice] Server sell order created: minecraft:iron_ingot at 5 c.", "[Alice] You must hold an item in your main hand.",
                "[Alice] Server sell order created: minecraft:gold_ingot at 7 c.", "[Alice] Removed the server BUY order for minecraft:diamond.",
                "[Alice] No active server SELL order found for minecraft:stone."), shown());
        var rows = auctionRows("SELECT id, item_id, type, price, currency_group, created_by_admin, status FROM server_orders ORDER BY item_id");
        assertEquals(3, rows.size());
        // Removing an order keeps its row but marks it INACTIVE. Rows are sorted by item_id, so
        // index 1 is gold and index 2 is iron.
        assertEquals(List.of("minecraft:diamond BUY 50 c Alice INACTIVE", "minecraft:gold_ingot SELL 7 c Alice ACTIVE",
                "minecraft:iron_ingot SELL 5 c Alice ACTIVE"), rows.stream().map(r -> r.get("item_id") + " " + r.get("type") + " " + r.get("price")
                + " " + r.get("currency_group") + " " + r.get("created_by_admin") + " " + r.get("status")).toList());
        shownClear();
        run(s + "list");
        assertTrue(shown().startsWith("[Alice] Active server orders:\n"));
        // Compared as a set because line order is not asserted; the inactive diamond order must be
        // absent.
        assertEquals(Set.of("[Alice] Active server orders:", "[Alice] ID: " + rows.get(1).get("id") + " | Item: minecraft:gold_ingot | Type: SELL | Price: 7 c | Admin: Alice",
                "[Alice] ID: " + rows.get(2).get("id") + " | Item: minecraft:iron_ingot | Type: SELL | Price: 5 c | Admin: Alice"),
                Set.copyOf(shown().lines().toList()));
        assertTrue(rows.stream().allMatch(r -> ((String) r.get("id")).matches("AS[A-Z0-9]{6}")));
        // Three created orders plus one removal give 4 audit rows; the failed commands add none.
        assertEquals(4, auctionRows("SELECT * FROM ah_audit_logs WHERE action LIKE 'Created Server % Order: %' OR action = 'Removed Server BUY Order for minecraft:diamond'").size());
    }

    @Test
    void serverOrderSuggestionsOfferActiveItemsAndCurrencies() {
        String s = ADMIN + "server-auction ";
        // Coal is created and then removed, so only diamond stays active.
        run(s + "buy infinite minecraft:diamond 50 c", s + "buy infinite minecraft:coal 6 c", s + "remove minecraft:coal buy", "join Bob");
        shownClear();
        run("suggest " + s + "remove ", "suggest " + s + "buy hand ", "as Bob", "suggest " + s + "remove ");
        // remove suggests only the items of active orders and buy hand suggests currency groups.
        // Bob, who is not an admin, gets an empty list.
        assertEquals("[Alice] suggestions: minecraft:diamond\n[Alice] suggestions: c\n[Bob] suggestions: ", shown());
    }

    @Test
    void serverEconomyEditShowsServerWarehouse() {
        // The edit screen shows the warehouse of this fixed name-based UUID, while Alice's own
        // diamond in slot 1 must not appear there.
        warehouse().setItemInSlot(UUID.nameUUIDFromBytes("rpgah01".getBytes(StandardCharsets.UTF_8)), 0, 0, stack("minecraft:gold_ingot", 7));
        warehouse().setItemInSlot(uuid("Alice"), 0, 1, stack("minecraft:diamond", 5));
        run(ADMIN + "server-auction edit");
        assertEquals("Server Economy", title());
        assertTrue(screen().contains("12,26 [7 minecraft:gold_ingot]"), screen());
        assertFalse(screen().contains("minecraft:diamond"), screen());
    }

    @Test
    void backupsWriteDatabaseCopyAndPlayerJson() throws Exception {
        String id = listAliceDiamond();
        run(ADMIN + "backup complete", ADMIN + "backup player Alice");
        // The substring skips the replies from the listing setup and starts at the first backup
        // reply.
        assertEquals("[Alice] Database backup created.\n[Alice] Backed up auction data for Alice.", shown().substring(shown().indexOf("[Alice] Database")));
        List<Path> db = newBackups("Player-AH-Backup-complete-");
        assertEquals(1, db.size());
        // The expected file name is the prefix, then eight digits, a dash, six digits and .db.
        assertTrue(db.get(0).getFileName().toString().matches("Player-AH-Backup-complete-\\d{8}-\\d{6}\\.db"));
        // Opening the copy through the SQLite driver proves it is a real database holding the
        // listing at price 10.
        try (var c = DriverManager.getConnection("jdbc:sqlite:" + db.get(0).toAbsolutePath());
             var rs = c.createStatement().executeQuery("SELECT id, price_each FROM listings")) {
            assertTrue(rs.next());
            assertEquals(id, rs.getString(1));
            assertEquals(10, rs.getLong(2));
        }
        List<Path> json = newBackups("Alice-" + uuid("Alice") + "-Player-AH-Backup-");
        assertEquals(1, json.size());
        JsonObject o = JsonParser.parseString(Files.readString(json.get(0))).getAsJsonObject();
        assertEquals(uuid("Alice").toString(), o.get("uuid").getAsString());
        assertEquals("Alice", o.get("name").getAsString());
        assertEquals(id, o.getAsJsonArray("listings").get(0).getAsJsonObject().get("id").getAsString());
        // 5 is the whole diamond stack listed in listAliceDiamond.
        assertEquals(5, o.getAsJsonArray("listings").get(0).getAsJsonObject().get("quantity").getAsInt());
        assertEquals(2, auctionRows("SELECT * FROM ah_audit_logs WHERE action IN ('Backup Complete Database', 'Backup Player AH data: Alice')").size());
    }

    @Test
    void importReplacesRowsAndForceOverridesUuid() throws Exception {
        // p is the diamond listing, a is Alice's UUID string and m is the modify-listing prefix.
        String p = listAliceDiamond(), a = uuid("Alice").toString(), m = ADMIN + "modify-listing ";
        warehouse().setItemInSlot(uuid("Alice"), 0, 1, stack("minecraft:iron_ingot", 3));
        warehouse().setItemInSlot(uuid("Alice"), 0, 2, stack("minecraft:gold_ingot", 2));
        sell(1, 4);
        sell(2, 3);
        var ids = auctionRows("SELECT id FROM listings WHERE slot_index > 0 ORDER BY slot_index");
        // Cancelling the iron listing and completing the gold one leave two inbox messages for
        // Alice, the state the backup will capture.
        run(m + ids.get(0).get("id") + " cancel", m + ids.get(1).get("id") + " complete");
        String inbox = "SELECT message_text, item_snbt, currency_amount, currency_group, is_claimed FROM inbox_messages WHERE player_uuid = ? ORDER BY id";
        var messages = auctionRows(inbox, a);
        assertEquals(2, messages.size());
        // Bob joins first so that a later import naming Bob has a target player.
        run("join Bob", ADMIN + "backup player Alice");
        Path file = newBackups("Alice-").get(0);
        // From here to the claim, Alice's state changes after the backup: a new iron listing,
        // price 99 on the diamond and both inbox messages claimed.
        warehouse().setItemInSlot(uuid("Alice"), 0, 1, stack("minecraft:iron_ingot", 3));
        sell(1, 4);
        run(m + p + " price 99");
        send(AHPackets.CLAIM_ALL_INBOX);
        shownClear();
        run(ADMIN + "import Alice " + file.getFileName());
        // The import restores the backed-up rows: only the diamond listing is active again, at
        // price 10, and the inbox matches the snapshot taken before the claim.
        assertEquals(List.of(Map.of("id", p, "price_each", 10)), auctionRows("SELECT id, price_each FROM listings WHERE seller_uuid = ? AND status = 'ACTIVE'", a));
        assertEquals(messages, auctionRows(inbox, a));
        run(ADMIN + "import Bob " + file.getFileName());
        // Importing Alice's file as Bob without force is refused and writes no listings.
        assertTrue(auctionRows("SELECT * FROM listings WHERE seller_uuid = ?", uuid("Bob").toString()).isEmpty());
        // Prefixing every id with C avoids reusing Alice's ids; the replace relies on the backup
        // writing "id": " with that spacing.
        Files.writeString(DIR.toPath().resolve("copy.json"), Files.readString(file).replace("\"id\": \"", "\"id\": \"C"));
        run(ADMIN + "force-import Bob copy.json");
        assertEquals("[Alice] Imported auction data for Alice.\n[Alice] This backup belongs to a different player. Use force-import to override.\n"
                + "[Alice] Imported auction data for Bob.", shown());
        // Force import puts the copied listing under Bob's UUID with its quantity of 5.
        assertEquals(List.of(Map.of("id", "C" + p, "quantity", 5)), auctionRows("SELECT id, quantity FROM listings WHERE seller_uuid = ? AND status = 'ACTIVE'", uuid("Bob").toString()));
        assertEquals(messages, auctionRows(inbox, uuid("Bob").toString()));
        // Each import logs its target player and its force flag.
        assertEquals(2, auctionRows("SELECT * FROM ah_audit_logs WHERE action IN ('Imported Player AH data: Alice (Force: false)', "
                + "'Imported Player AH data: Bob (Force: true)')").size());
    }

    @Test
    void importAndBackupRefuseMissingOrBadFiles() throws Exception {
        String p = listAliceDiamond();
        DIR.mkdirs();
        // bad.json cannot be parsed; nouuid.json parses but is an empty object.
        Files.writeString(DIR.toPath().resolve("bad.json"), "{");
        Files.writeString(DIR.toPath().resolve("nouuid.json"), "{}");
        String i = ADMIN + "import Alice ";
        run(i + "missing.json", i + "bad.json", i + "nouuid.json", ADMIN + "backup player Carol");
        // Drops the lines produced by the listing setup, leaving only the four command replies in
        // order.
        List<String> lines = shown().lines().filter(l -> !l.contains("[AH]") && !l.contains("sound") && !l.contains("Listed")).toList();
        assertEquals("[Alice] Import failed: File does not exist.", lines.get(0));
        assertTrue(lines.get(1).startsWith("[Alice] Import failed: Error reading/applying backup: "), lines.get(1));
        assertEquals(List.of("[Alice] Import failed: Invalid backup JSON structure.", "[Alice] Error: That player does not exist"), lines.subList(2, 4));
        // The failed imports leave Alice's single listing untouched.
        assertEquals(List.of(Map.of("id", p)), auctionRows("SELECT id FROM listings WHERE seller_uuid = ?", uuid("Alice").toString()));
        // Neither the failed commands nor the listing setup write audit rows.
        assertTrue(auctionRows("SELECT * FROM ah_audit_logs").isEmpty());
        assertTrue(newBackups("Carol").isEmpty());
    }

    @Test
    void maintenanceBroadcastReachesEveryPlayer() {
        // Bob has turned off listing messages, yet the maintenance broadcast must still reach him.
        run("join Bob", "as Bob", AH + "disable-listing-messages", "as Alice", ADMIN + "broadcast-maintenance 5");
        for (String who : new String[] {"Alice", "Bob"})
            assertTrue(shown().contains("[" + who + "] [Auction House] Maintenance in 5 minute(s). Listings will be paused."), who);
        assertEquals(1, auctionRows("SELECT * FROM ah_audit_logs WHERE admin_name = 'Alice' AND action = 'Broadcasted maintenance warning: 5 minutes.'").size());
    }
}
