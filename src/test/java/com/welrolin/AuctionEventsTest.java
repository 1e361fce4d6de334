/*
 * Tests how the server reacts to auction events: a player quitting, the minute tick that ends
 * listings and auctions, trades feeding the average price provider, and live refresh of open
 * windows. Each test prepares state through the warehouse, packets or direct SQL via auctionRows.
 * It then triggers the event and checks rows, chat lines, toasts and client caches.
 */
package com.welrolin;

import static org.junit.jupiter.api.Assertions.*;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.client.ClientAveragePriceCache;
import com.welrolin.db.AHDatabaseManager;
import com.welrolin.network.AHPackets;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AuctionEventsTest extends HostSession {
    /**
     * Gives the named player 5 diamonds in tab 0 slot 0 and 100 c.
     */
    private void stock(String name) {
        warehouse().setItemInSlot(uuid(name), 0, 0, stack("minecraft:diamond", 5));
        warehouse().giveCurrency(uuid(name), "c", 100);
    }

    @Test
    void playerQuitForgetsAnnouncementOptOut() {
        run("/rpg_auctionhouse disable-listing-messages", "join Bob", "as Bob");
        // The stored opt-out is reset directly, so after the rejoin only a flag kept in memory
        // could still hide the announcement, and the test expects it to be gone.
        auctionRows("UPDATE player_preferences SET listing_announcements_disabled = 0 WHERE player_uuid = ?", uuid("Alice").toString());
        run("quit Alice", "join Alice");
        stock("Bob");
        run("/rpg_auctionhouse open");
        shownClear();
        sellFromWindow(0, "10");
        // Alice, who opted out before quitting, now sees Bob's announcement.
        assertTrue(shown().contains("[Alice] [AH] Bob is selling Diamond for 10 c!"), shown());
    }

    @Test
    void minuteTickExpiresListing() {
        stock("Alice");
        run("/rpg_auctionhouse open");
        sellFromWindow(0, "10");
        Object id = auctionRows("SELECT id FROM listings").get(0).get("id");
        // Backdating end_time makes the next minute tick treat the listing as ended.
        auctionRows("UPDATE listings SET end_time = ?", System.currentTimeMillis() - 1000);
        shownClear();
        // 1200 ticks is one minute at the standard 20 ticks per second, enough to reach the minute
        // task.
        run("tick 1200");
        assertEquals("EXPIRED", auctionRows("SELECT status FROM listings").get(0).get("status"));
        Map<String, Object> inbox = auctionRows("SELECT * FROM inbox_messages WHERE player_uuid = ?", uuid("Alice").toString()).get(0);
        assertEquals("Your listing " + id + " (Diamond x5) expired. Claim it here.", inbox.get("message_text"));
        assertTrue(inbox.get("item_snbt").toString().contains("minecraft:diamond"));
        // The expired stack goes to the inbox, so the slot is left unlocked and empty.
        assertFalse(warehouse().isSlotLocked(uuid("Alice"), 0, 0));
        assertTrue(warehouse().getItemInSlot(uuid("Alice"), 0, 0).method_7960());
        assertTrue(shown().contains("[Alice] toast: §eListing Expired | Diamond expired [5 minecraft:diamond]"), shown());
    }

    @Test
    void averagePriceAfterTradeReachesClientCache() {
        run("join Bob");
        // Bob's active buy order row for diamonds lets Alice's sale at 10 trade at once.
        auctionRows("INSERT INTO buy_orders VALUES ('PB000001', ?, 'minecraft:diamond', 5, 0, 20, 'c', ?, 'ACTIVE')",
                uuid("Bob").toString(), System.currentTimeMillis());
        stock("Alice");
        run("/rpg_auctionhouse open");
        sellFromWindow(0, "10");
        // The recorded price of 15 sits halfway between Alice's ask of 10 and the 20 in Bob's
        // order row.
        assertEquals(15L, ((Number) auctionRows("SELECT price FROM transactions").get(0).get("price")).longValue());
        assertEquals(Map.of("minecraft:diamond", Map.of("c", 15.0)), RPGWarehouseMod.averagePriceProvider.get());
        run("close");
        // Clearing the cache here means the value checked below can only come from the sync sent
        // when the window opens.
        ClientAveragePriceCache.setPrices(null); // forget what the refresh after the sale sent
        run("/rpg_auctionhouse open");
        assertEquals(15.0, ClientAveragePriceCache.getAveragePrice("minecraft:diamond", "c"));
    }

    @Test
    void expiryOfSoldOutListingLeavesOnlyANote() {
        warehouse().setItemInSlot(uuid("Alice"), 0, 0, stack("minecraft:diamond", 3));
        warehouse().lockSlot(uuid("Alice"), 0, 0, "PS000001");
        // The listing has sold_quantity equal to quantity and is already past its end_time; the
        // slot holds 3 leftover diamonds and is locked under the listing id.
        auctionRows("INSERT INTO listings (id, seller_uuid, item_snbt, quantity, sold_quantity, price_each, currency_group, end_time, status, tab_index, slot_index)"
                + " VALUES ('PS000001', ?, ?, 5, 5, 10, 'c', ?, 'ACTIVE', 0, 0)", uuid("Alice").toString(),
                AHDatabaseManager.itemToSnbt(stack("minecraft:diamond", 5)), System.currentTimeMillis() - 1000);
        run("tick 1200");
        Map<String, Object> inbox = auctionRows("SELECT * FROM inbox_messages").get(0);
        assertEquals("Your listing PS000001 expired and was fully sold.", inbox.get("message_text"));
        assertEquals(0L, ((Number) inbox.get("currency_amount")).longValue());
        // Nothing was left to return: the note carries no item and no currency.
        assertTrue(inbox.get("item_snbt") == null || inbox.get("item_snbt").toString().isEmpty());
        // The slot keeps its 3 diamonds and is only unlocked, and no toast is sent.
        assertEquals(3, warehouse().getItemInSlot(uuid("Alice"), 0, 0).method_7947());
        assertFalse(warehouse().isSlotLocked(uuid("Alice"), 0, 0));
        assertFalse(shown().contains("toast:"), shown());
    }

    @Test
    void averagePriceWeighsQuantitiesAndAddsBidLots() {
        String d = AHDatabaseManager.itemToSnbt(stack("minecraft:diamond", 1));
        auctionRows("INSERT INTO transactions (item_snbt, price, currency_group, quantity_sold) VALUES"
                + " (?, 5, 'c', 10), (?, 9, 'c', 30), (?, 1000, 'c', -5), ('{broken', 1000, 'c', 1), (?, 7, 'g', 2)", d, d, d, d);
        auctionRows("INSERT INTO auctions (id, item_snbt, quantity, currency_group, current_bid, current_bidder_uuid, status) VALUES"
                + " ('AS000001', ?, 4, 'c', 100, ?, 'ACTIVE'), ('AS000002', ?, 1, 'c', 900, NULL, 'ACTIVE')", d, uuid("Alice").toString(), d);
        // For c: (5×10 + 9×30 + 100) / (10 + 30 + 4) = 420/44. The row with quantity -5 and the
        // unparsable SNBT are skipped, the lot with a bidder adds its bid of 100 over 4 items, and
        // the lot with no bidder is ignored. For g: 7×2 / 2 = 7.0.
        assertEquals(Map.of("minecraft:diamond", Map.of("c", 420.0 / 44, "g", 7.0)), RPGWarehouseMod.averagePriceProvider.get());
    }

    @Test
    void toastWhenAnAuctionIsWon() {
        stock("Alice");
        run("/rpg_auctionhouse open");
        send(AHPackets.CREATE_AUCTION, 0, 0, 50L, "c", 1, false, false);
        run("join Bob", "as Bob", "/rpg_auctionhouse open");
        warehouse().giveCurrency(uuid("Bob"), "c", 100);
        send(AHPackets.PLACE_BID, (String) auctionRows("SELECT id FROM auctions").get(0).get("id"), 60L);
        // Ending the auction while Bob's bid of 60 is on top makes him the winner at the next
        // minute tick.
        auctionRows("UPDATE auctions SET end_time = ?", System.currentTimeMillis() - 1000);
        shownClear();
        run("tick 1200");
        assertTrue(shown().contains("[Bob] toast: §aAuction Won | Won Diamond x5 [5 minecraft:diamond]"), shown());
    }

    @Test
    void refreshShowsAnotherPlayersListingInOpenWindow() {
        run("join Bob");
        stock("Bob");
        run("/rpg_auctionhouse open");
        assertTrue(screen().contains("No listings found"));
        // Bob lists while Alice's window is open, and the assertions expect her screen to update
        // without reopening.
        sendAs("Bob", AHPackets.CREATE_LISTING, 0, 0, 10L, "c", 24, false, false, false);
        assertEquals(1, auctionRows("SELECT * FROM listings WHERE seller_uuid = ?", uuid("Bob").toString()).size());
        assertFalse(screen().contains("No listings found"));
        assertTrue(screen().contains(" Avail: 5"), screen());
    }
}
