/*
 * Covers player-facing and admin auction house commands end to end through a HostSession, and
 * provides the constants and helpers that AdminCommandsTest imports statically. Tests issue
 * commands with run, read replies with shown(), and inspect the client screen and the overworld.
 * Listings, inbox messages, transactions and audit rows are checked with auctionRows. The
 * permission and console cases confirm that refused commands write nothing.
 */
package com.welrolin;

import static org.junit.jupiter.api.Assertions.*;

import com.welrolin.block.AuctionHouseBlock;
import com.welrolin.network.AHPackets;
import gamehost.GameHost;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import net.minecraft.class_1531;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

class CommandsTest extends HostSession {
    /**
     * Command prefixes; ADMIN ends with a space so subcommands can be appended directly.
     */
    static final String AH = "/rpg_auctionhouse ", ADMIN = AH + "admin ";

    /**
     * Returns the title of the screen currently open on the client, which tells which menu a
     * command opened.
     */
    static String title() {
        return class_310.method_1551().field_1755.getTitle().getString();
    }

    /**
     * Returns the id of the listing created from the given warehouse slot; it fails if no listing
     * uses that slot.
     */
    String listingId(int slot) {
        return (String) auctionRows("SELECT id FROM listings WHERE slot_index = ?", slot).get(0).get("id");
    }

    /**
     * True if an entity of type class_1531 named "Auction House" sits at exactly these
     * coordinates.
     */
    private static boolean hologramAt(double x, double y, double z) {
        return GameHost.server.overworld().getEntities().stream().anyMatch(e -> e instanceof class_1531
                && e.getX() == x && e.getY() == y && e.getZ() == z && e.getName().getString().equals("Auction House"));
    }

    @Test
    void openCommandShowsOwnWarehouse() {
        warehouse().setItemInSlot(uuid("Alice"), 0, 0, stack("minecraft:diamond", 5));
        run(AH + "open");
        assertEquals("RPG Auction House", title());
        // Alice's diamond appears in the opened warehouse view.
        assertTrue(screen().contains("12,26 [5 minecraft:diamond]"), screen());
    }

    @Test
    void listingAnnouncementsOffAndOn() {
        UUID a = uuid("Alice");
        warehouse().giveCurrency(a, "c", 100);
        warehouse().setItemInSlot(a, 0, 0, stack("minecraft:diamond", 5));
        warehouse().setItemInSlot(a, 0, 1, stack("minecraft:iron_ingot", 3));
        // Bob opts out, then control returns to Alice before she sells.
        run("join Bob", "as Bob", AH + "disable-listing-messages", "as Alice");
        sell(0, 10);
        assertTrue(shown().contains("[Bob] Listing announcements disabled."));
        assertTrue(shown().contains("[Alice] [AH] Alice is selling Diamond for 10 c!"));
        assertFalse(shown().contains("[Bob] [AH]"), shown());
        // The opt-out is stored as 1 in player_preferences.
        assertEquals(1, auctionRows("SELECT listing_announcements_disabled d FROM player_preferences WHERE player_uuid = ?",
                uuid("Bob").toString()).get(0).get("d"));
        run("as Bob", AH + "enable-listing-messages", "as Alice");
        sell(1, 4);
        assertTrue(shown().contains("[Bob] Listing announcements enabled."));
        // After opting back in, Bob sees the next listing announcement.
        assertTrue(shown().contains("[Bob] [AH] Alice is selling Iron Ingot for 4 c!"), shown());
    }

    @Test
    void createAndRemoveAuctionHouseBlock() {
        class_2338 pos = new class_2338(0, 64, 0);
        // Alice stands at the block centre with yaw 0, so the block is placed at her feet position
        // 0, 64, 0 facing SOUTH, with its hologram 0.9 higher.
        run("tp 0.5 64 0.5 0 0", ADMIN + "create-auction-house");
        assertInstanceOf(AuctionHouseBlock.class, GameHost.server.overworld().method_8320(pos).method_26204());
        assertTrue(hologramAt(0.5, 64.9, 0.5));
        assertTrue(shown().contains("[Alice] Auction House created at 0, 64, 0 facing SOUTH."), shown());
        // Three blocks away and looking level, Alice is not looking at the block, so nothing is
        // removed.
        run("tp 0.5 64 3.5 0 0", ADMIN + "remove-auction-house");
        assertTrue(shown().contains("[Alice] Look at an Auction House block to remove it."));
        assertFalse(GameHost.server.overworld().method_8320(pos).isAir());
        // From two blocks above with pitch 90 she looks straight down at the block, so removal
        // succeeds and the hologram goes too.
        run("tp 0.5 66 0.5 0 90", ADMIN + "remove-auction-house");
        assertTrue(GameHost.server.overworld().method_8320(pos).isAir());
        assertFalse(hologramAt(0.5, 64.9, 0.5));
        assertTrue(shown().contains("[Alice] Auction House removed at 0, 64, 0."));
        assertEquals(2, auctionRows("SELECT * FROM ah_audit_logs WHERE admin_name = 'Alice' AND action IN "
                + "('Created Auction House Block at 0, 64, 0', 'Removed Auction House Block at 0, 64, 0')").size());
    }

    @Test
    void auditLogShowsAdminRowsNewestFirst() {
        run("join Bob", ADMIN + "category create Tools", ADMIN + "category create BobGear");
        // Backdating the Tools row makes the BobGear entry the newest, so it must be listed first.
        auctionRows("UPDATE ah_audit_logs SET timestamp = '2020-01-02 03:04:05' WHERE action LIKE '%Tools%'");
        shownClear();
        run(ADMIN + "audit-log");
        String bob = "] Admin Alice: Created Category 'BobGear'";
        // (?s) lets . match across lines; the first entry's timestamp is checked only for its
        // shape because it is the current time.
        assertTrue(shown().matches("(?s)\\[Alice] Audit log, page 1:\n\\[Alice] \\[[-0-9]{10} [:0-9]{8}" + Pattern.quote(bob)
                + "\n\\[Alice] \\[2020-01-02 03:04:05] Admin Alice: Created Category 'Tools'"), shown());
        shownClear();
        // Filtering by Bob returns only the BobGear entry, and page 2 is empty because there are
        // just two rows.
        run(ADMIN + "audit-log Bob", ADMIN + "audit-log 2");
        assertTrue(shown().startsWith("[Alice] Audit log for Bob, page 1:\n[Alice] ["), shown());
        assertTrue(shown().contains(bob) && !shown().contains("'Tools'"), shown());
        assertTrue(shown().endsWith("[Alice] No audit log entries on page 2."));
    }

    @Test
    void modifyListingViewPriceCancelComplete() {
        UUID a = uuid("Alice");
        warehouse().giveCurrency(a, "c", 100);
        warehouse().setItemInSlot(a, 0, 0, stack("minecraft:diamond", 5));
        warehouse().setItemInSlot(a, 0, 1, stack("minecraft:iron_ingot", 3));
        sell(0, 10);
        sell(1, 7);
        String d = listingId(0), i = listingId(1), m = ADMIN + "modify-listing ";
        // The second cancel must fail, and an unknown id reports Listing not found; view prints
        // the seller's UUID.
        run(m + d + " view", m + d + " price 20", m + d + " cancel", m + d + " cancel", m + i + " complete", m + "NOPE view");
        for (String s : new String[] {"Seller of listing " + d + ": " + a, "Listing " + d + " price set to 20.", "Listing " + d + " cancelled.",
                "Could not cancel listing " + d + ".", "Listing " + i + " force-completed.", "Listing not found."})
            assertTrue(shown().contains("[Alice] " + s), s);
        assertEquals(Map.of("status", "CANCELLED", "price_each", 20),
                auctionRows("SELECT status, price_each FROM listings WHERE id = ?", d).get(0));
        assertEquals(Map.of("status", "SOLD", "sold_quantity", 3),
                auctionRows("SELECT status, sold_quantity FROM listings WHERE id = ?", i).get(0));
        for (int s = 0; s < 2; s++) {
            assertTrue(warehouse().getItemInSlot(a, 0, s).method_7960());
            assertFalse(warehouse().isSlotLocked(a, 0, s));
        }
        var inbox = auctionRows("SELECT message_text, item_snbt, currency_amount FROM inbox_messages WHERE player_uuid = ? ORDER BY id", a.toString());
        assertEquals("Admin cancelled listing " + d + ". Returned Diamond x5 to inbox.", inbox.get(0).get("message_text"));
        assertTrue(String.valueOf(inbox.get(0).get("item_snbt")).contains("minecraft:diamond"));
        // Completing sells the 3 iron ingots to the server at 7 each, 3 × 7 = 21 c, recorded as a
        // transaction with no buyer.
        assertTrue(((String) inbox.get(1).get("message_text")).endsWith("to Server for 21 c."));
        assertEquals(21, inbox.get(1).get("currency_amount"));
        assertEquals(1, auctionRows("SELECT * FROM transactions WHERE listing_id = ? AND buyer_uuid IS NULL AND quantity_sold = 3 AND price = 7", i).size());
        // view and the failed cancel are not logged, which leaves 3 audit rows.
        assertEquals(3, auctionRows("SELECT * FROM ah_audit_logs WHERE action IN (?, ?, ?)", "Change Listing " + d + " price to 20",
                "Force Cancel Listing " + d, "Force Complete Listing " + i).size());
        // an auto-refill listing restocks from slot 3 and keeps its slot locked
        warehouse().setItemInSlot(a, 0, 2, stack("minecraft:gold_ingot", 2));
        warehouse().setItemInSlot(a, 0, 3, stack("minecraft:gold_ingot", 2));
        send(AHPackets.CREATE_LISTING, 0, 2, 5L, "c", 24, false, false, true);
        run(m + listingId(2) + " complete");
        // Both slots held 2 ingots, so slot 2 still reads 2 gold after the listed ones are sold.
        assertEquals("2 minecraft:gold_ingot", warehouse().getItemInSlot(a, 0, 2).toString());
        assertTrue(warehouse().isSlotLocked(a, 0, 2));
    }

    @Test
    void adminCommandsNeedPermission() {
        // Bob has no admin permission, so nothing is broadcast, created or logged.
        run("join Bob", "as Bob", ADMIN + "category create Hack", ADMIN + "broadcast-maintenance 5");
        assertFalse(shown().contains("Maintenance"), shown());
        assertTrue(auctionRows("SELECT * FROM categories").isEmpty());
        assertTrue(auctionRows("SELECT * FROM ah_audit_logs").isEmpty());
    }

    @Test
    void consoleIsRefusedForPlayerOnlyCommands() {
        // Each command runs from the console's command source, which is not a player.
        for (String c : new String[] {"open", "disable-listing-messages", "admin create-auction-house", "admin remove-auction-house",
                "admin server-auction edit", "admin server-auction sell hand c 5", "admin category create Tools"})
            GameHost.server.getCommands().performPrefixedCommand(GameHost.server.createCommandSourceStack(), "rpg_auctionhouse " + c);
        // The first five commands refuse the console, and sell hand fails inside server-order
        // handling. category create works, is logged under the name Server and is echoed to Alice.
        assertEquals("[Server] Only players can use this command.\n".repeat(5)
                + "[Server] Server order error: A player is required to run this command here\n[Server] Category Tools created.\n"
                + "[Alice] [Server: Category Tools created.]", shown());
        assertEquals(1, auctionRows("SELECT * FROM ah_audit_logs WHERE admin_name = 'Server'").size());
        assertTrue(auctionRows("SELECT * FROM server_orders").isEmpty());
    }

    @Test
    void badArgumentsWriteNothing() {
        // A zero price is rejected before any lookup, so the unknown listing X is never reported;
        // an unknown player makes the audit log query fail.
        run(ADMIN + "modify-listing X price 0", ADMIN + "audit-log Carol");
        assertFalse(shown().contains("Listing not found."), shown());
        assertTrue(shown().contains("[Alice] Error fetching the audit log: "), shown());
        assertTrue(auctionRows("SELECT * FROM ah_audit_logs").isEmpty());
    }
}
