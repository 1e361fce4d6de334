/*
 * Exercises trading rules through the packets the screen sends. It covers listings and buy orders
 * matching each other and server orders, fees and caps, and auctions with bids, outbid refunds and
 * settlement on the minute tick. It also checks who may cancel. Helpers wrap each packet in the
 * screen's field order, seed slots and currency through the warehouse API, and read results from
 * the auction database, including each inbox as text|item|amount lines. Proceeds and refunds land
 * in the inbox, not the balance.
 */
package com.welrolin;

import static org.junit.jupiter.api.Assertions.*;

import com.rpgwarehouse.storage.config.ModConfig;
import com.welrolin.network.AHPackets;
import gamehost.GameHost;
import java.util.List;
import org.junit.jupiter.api.Test;

class TradeRulesTest extends HostSession {
    /**
     * Item SNBT with %d for the count, so D.formatted(3) gives {Count:3b,id:"minecraft:diamond"}.
     */
    private static final String D = "{Count:%db,id:\"minecraft:diamond\"}";

    // confirmListing: tab, slot, price, currency, hours, anonymous, fromInventory, autoRefill
    private static void list(int slot, long price, int hours, boolean fromInventory, boolean autoRefill) {
        send(AHPackets.CREATE_LISTING, 0, slot, price, "c", hours, false, fromInventory, autoRefill);
    }

    private static void list(int slot, long price) {
        list(slot, price, 1, false, false);
    }

    // confirmAuction: tab, slot, start price, currency, hours, anonymous, fromInventory
    private static void auction(int slot, long price) {
        send(AHPackets.CREATE_AUCTION, 0, slot, price, "c", 1, false, false);
    }

    // confirmBuyOrder / confirmPurchase: item id, quantity, price each, currency
    private static void buyOrder(String item, int qty, long price) {
        send(AHPackets.CREATE_BUY_ORDER, item, qty, price, "c");
    }

    private static void bid(String auctionId, long amount) {
        send(AHPackets.PLACE_BID, auctionId, amount);
    }

    private static void put(String name, int slot, String item, int count) {
        warehouse().setItemInSlot(uuid(name), 0, slot, stack(item, count));
    }

    private static String slot(String name, int slot) {
        return warehouse().getItemInSlot(uuid(name), 0, slot).toString();
    }

    private static long money(String name) {
        return warehouse().countCurrency(uuid(name), "c");
    }

    private void open(String name, long money) {
        // Alice joined in startHost, so only other names join here. The money is added to what the
        // player already holds.
        if (!name.equals("Alice")) run("join " + name);
        warehouse().giveCurrency(uuid(name), "c", money);
        run("as " + name, "/rpg_auctionhouse open");
    }

    private Object one(String sql, Object... params) {
        // Returns the first column of the first row, so the query must return at least one row.
        return auctionRows(sql, params).get(0).values().iterator().next();
    }

    private List<String> inbox(String name) {
        // Each message becomes text|item|amount in insertion order, with an empty middle part when
        // it carries no item.
        return auctionRows("SELECT message_text || '|' || IFNULL(item_snbt, '') || '|' || currency_amount AS m"
                + " FROM inbox_messages WHERE player_uuid = ? ORDER BY id", uuid(name).toString())
                .stream().map(r -> (String) r.get("m")).toList();
    }

    private void expireAll(String table) {
        // Every end_time is moved a second into the past, then 1200 ticks, a minute at 20 ticks
        // per second, let the minute tick run at least once.
        auctionRows("UPDATE " + table + " SET end_time = ?", System.currentTimeMillis() - 1000);
        run("tick 1200");
    }

    @Test
    void newListingFillsBuyOrderAtMidpoint() {
        open("Bob", 100);
        // Bob pays 3 × 15 = 45 up front, leaving 55.
        buyOrder("minecraft:diamond", 3, 15);
        String order = (String) one("SELECT id FROM buy_orders");
        put("Alice", 0, "minecraft:diamond", 5);
        open("Alice", 10);
        // The listing at 10 meets the order at 15 at the midpoint (10 + 15) / 2 = 12.5, rounded
        // down to 12. Alice gets 3 × 12 = 36 and Bob gets 3 × 3 = 9 back through his inbox, so his
        // balance stays 55.
        list(0, 10);
        assertEquals(List.of("Sold Diamond x3 to player for 36 c.||36"), inbox("Alice"));
        assertEquals(List.of("Buy order " + order + " filled: Received Diamond x3.|" + D.formatted(3) + "|0",
                "Buy order " + order + " matched at a lower price. Refunded 9 c.||9"), inbox("Bob"));
        assertEquals("[{status=FILLED, filled_quantity=3}]", auctionRows("SELECT status, filled_quantity FROM buy_orders").toString());
        assertEquals("[{status=ACTIVE, sold_quantity=3}]", auctionRows("SELECT status, sold_quantity FROM listings").toString());
        assertEquals("[{price=12, quantity_sold=3}]", auctionRows("SELECT price, quantity_sold FROM transactions").toString());
        assertEquals("2 minecraft:diamond", slot("Alice", 0));
        assertEquals(55, money("Bob"));
        assertTrue(shown().contains("[Alice] toast: §aListing Sold | Diamond x3 for 36 c"));
    }

    @Test
    void newBuyOrderBuysCheaperListingAndAutoRefills() {
        put("Alice", 0, "minecraft:diamond", 5);
        put("Alice", 1, "minecraft:diamond", 4);
        put("Alice", 2, "minecraft:diamond", 3);
        open("Alice", 10);
        list(0, 8, 1, false, true);
        list(2, 20);
        open("Bob", 100);
        // The order for 5 at 12 takes the listing at 8, not the one at 20: the midpoint is 10, so
        // Alice gets 50 and Bob gets 60 − 50 = 10 back.
        buyOrder("minecraft:diamond", 5, 12);
        String order = (String) one("SELECT id FROM buy_orders");
        assertEquals(List.of("Sold Diamond x5 to player for 50 c.||50"), inbox("Alice"));
        assertEquals(List.of("Buy order " + order + " filled: Received Diamond x5.|" + D.formatted(5) + "|0",
                "Buy order " + order + " matched at a lower price. Refunded 10 c.||10"), inbox("Bob"));
        assertEquals("FILLED", one("SELECT status FROM buy_orders"));
        // refilled 4 of the 5 sold from slot 1; the locked slot 2 is left alone
        assertEquals("[{status=ACTIVE, sold_quantity=1}, {status=ACTIVE, sold_quantity=0}]",
                auctionRows("SELECT status, sold_quantity FROM listings ORDER BY slot_index").toString());
        assertEquals("4 minecraft:diamond", slot("Alice", 0));
        assertTrue(warehouse().getItemInSlot(uuid("Alice"), 0, 1).method_7960());
        assertEquals("3 minecraft:diamond", slot("Alice", 2));
        assertTrue(warehouse().isSlotLocked(uuid("Alice"), 0, 0));
    }

    @Test
    void serverOrdersAbsorbListingAndFillBuyOrder() {
        run("/rpg_auctionhouse admin server-auction buy infinite minecraft:diamond 20 c",
                "/rpg_auctionhouse admin server-auction sell infinite minecraft:gold_ingot 3 c",
                // better prices in another currency take no part in trades in c
                "/rpg_auctionhouse admin server-auction buy infinite minecraft:diamond 30 g",
                "/rpg_auctionhouse admin server-auction sell infinite minecraft:gold_ingot 1 g");
        String buy = (String) one("SELECT id FROM server_orders WHERE type = 'BUY' AND currency_group = 'c'");
        String sell = (String) one("SELECT id FROM server_orders WHERE type = 'SELL' AND currency_group = 'c'");
        put("Alice", 0, "minecraft:diamond", 5);
        open("Alice", 10);
        // The server's buy price of 20 is used instead of Alice's asking 10, so 5 diamonds bring 5
        // × 20 = 100, and the transaction has no buyer_uuid.
        list(0, 10);
        assertEquals(List.of("Sold Diamond x5 to Server Buy Order " + buy + " for 100 c.||100"), inbox("Alice"));
        assertEquals("[{status=SOLD, sold_quantity=5}]", auctionRows("SELECT status, sold_quantity FROM listings").toString());
        assertEquals("[{buyer_uuid=null, price=20, quantity_sold=5}]", auctionRows("SELECT buyer_uuid, price, quantity_sold FROM transactions").toString());
        assertTrue(warehouse().getItemInSlot(uuid("Alice"), 0, 0).method_7960());
        assertFalse(warehouse().isSlotLocked(uuid("Alice"), 0, 0));
        // an auto-refill listing restocks from slot 2 and keeps its slot locked
        put("Alice", 1, "minecraft:diamond", 5);
        put("Alice", 2, "minecraft:diamond", 5);
        list(1, 10, 1, false, true);
        assertEquals("5 minecraft:diamond", slot("Alice", 1));
        assertTrue(warehouse().isSlotLocked(uuid("Alice"), 0, 1));
        open("Bob", 700);
        // Bob escrows 130 × 5 = 650, and the server sells at 3 for 390, so 260 comes back. The
        // gold arrives as stacks of 64, 64 and 2, one inbox message each.
        buyOrder("minecraft:gold_ingot", 130, 5);
        String order = (String) one("SELECT id FROM buy_orders");
        String bought = "Buy order " + order + " filled: Bought Gold Ingot x%d from Server Sell Order " + sell + ".|{Count:%db,id:\"minecraft:gold_ingot\"}|0";
        assertEquals(List.of(bought.formatted(64, 64), bought.formatted(64, 64), bought.formatted(2, 2),
                "Buy order " + order + " matched at server ceiling. Refunded 260 c.||260"), inbox("Bob"));
        assertEquals("FILLED", one("SELECT status FROM buy_orders"));
    }

    @Test
    void listingRejectionsTakeNothing() {
        put("Alice", 0, "minecraft:diamond", 5);
        open("Alice", 7);
        // At price 10 the fee is 8 c for 24 hours, more than Alice's 7, and later 4 c for 12
        // hours, leaving 3. A price of −5 is refused and takes nothing either.
        list(0, 10, 24, false, false);
        assertTrue(shown().contains("[Alice] §cNot enough funds for the listing fee of 8 c."));
        list(0, -5);
        assertEquals(0, auctionRows("SELECT id FROM listings").size());
        assertEquals(7, money("Alice"));
        list(0, 10, 12, false, false);
        assertEquals(3, money("Alice"));
        shownClear();
        // Slot 0 is locked by the 12-hour listing and slot 5 is empty, and both get the same
        // message.
        list(0, 10);
        list(5, 10);
        assertEquals(2, shown().split("That slot is empty or already listed.").length - 1);
        for (int s = 1; s < 54; s++) put("Alice", s, "minecraft:stone", 64);
        run("give minecraft:gold_ingot 3");
        // Listing from the inventory needs a free warehouse slot. With all 54 full, the gold stays
        // in the hotbar and no fee is taken.
        list(0, 10, 1, true, false);
        assertTrue(shown().contains("[Alice] §cYour warehouse is full."));
        assertEquals("3 minecraft:gold_ingot", GameHost.player("Alice").method_31548().method_5438(0).toString());
        assertEquals(1, auctionRows("SELECT id FROM listings").size());
        assertEquals(3, money("Alice"));
    }

    @Test
    void listingCapCountsAuctions() {
        for (int s = 0; s < 11; s++) put("Alice", s, "minecraft:diamond", 1);
        open("Alice", 100);
        // Nine listings and one auction use up the cap, so the listing for slot 10 is refused. The
        // ten accepted entries cost 10 c in fees altogether, and the refused slot stays unlocked.
        for (int s = 0; s < 9; s++) list(s, 10);
        auction(9, 10);
        list(10, 10);
        assertTrue(shown().contains("[Alice] §cYou have reached the maximum number of listings."));
        assertEquals(9, auctionRows("SELECT id FROM listings").size());
        assertEquals(90, money("Alice"));
        assertFalse(warehouse().isSlotLocked(uuid("Alice"), 0, 10));
    }

    @Test
    void buyOrderRejections() {
        open("Alice", 20);
        shownClear();
        buyOrder("minecraft:diamond", 0, 5);
        // Quantity 0, and a total of 2 × Long.MAX_VALUE that overflows a long, are both refused
        // with only the creeper sound and no chat line.
        buyOrder("minecraft:diamond", 2, Long.MAX_VALUE);
        assertEquals("[Alice] sound minecraft:entity.creeper.primed\n[Alice] sound minecraft:entity.creeper.primed", shown());
        buyOrder("minecraft:diamond", 5, 5);
        assertTrue(shown().contains("[Alice] §cNot enough funds: you need 25 c."));
        assertEquals(20, money("Alice"));
        // Each stick order escrows 1 c, and the sixth is refused at five open orders, leaving 20 −
        // 5 = 15.
        for (int i = 0; i < 6; i++) buyOrder("minecraft:stick", 1, 1);
        assertTrue(shown().contains("[Alice] §cYou can have at most 5 open buy orders."));
        assertEquals(5, auctionRows("SELECT id FROM buy_orders").size());
        assertEquals(15, money("Alice"));
    }

    @Test
    void auctionBidRulesAndOutbidRefund() {
        put("Alice", 0, "minecraft:diamond", 3);
        open("Alice", 10);
        auction(0, 50);
        String id = (String) one("SELECT id FROM auctions");
        bid(id, 60);
        assertTrue(shown().contains("[Alice] §cBid failed: CANNOT_BID_ON_OWN"));
        open("Bob", 200);
        // The first bid may equal the 50 start price but not go below it.
        bid(id, 49);
        assertTrue(shown().contains("[Bob] §cBid failed: BID_TOO_LOW"));
        bid(id, 50);
        assertEquals(150, money("Bob"));
        open("Carol", 200);
        shownClear();
        // With 50 standing, 54 is refused and 55 accepted, so under the default config a bid must
        // exceed the current one by at least 5.
        bid(id, 54);
        assertTrue(shown().contains("[Carol] §cBid failed: BID_TOO_LOW"));
        bid(id, 55);
        assertEquals(145, money("Carol"));
        assertTrue(shown().contains("[Bob] §cYou were outbid on auction " + id + ". Your bid of 50 c was refunded to your inbox."));
        assertEquals(List.of("You were outbid on auction " + id + ". Refunded 50 c.||50"), inbox("Bob"));
        // Bob's 50 goes to his inbox, so his balance stays 150.
        assertEquals(150, money("Bob"));
        assertEquals("[{current_bid=55, current_bidder_uuid=" + uuid("Carol") + "}]",
                auctionRows("SELECT current_bid, current_bidder_uuid FROM auctions").toString());
    }

    @Test
    void auctionsSettleOnMinuteTick() {
        put("Alice", 0, "minecraft:diamond", 3);
        put("Alice", 1, "minecraft:gold_ingot", 2);
        open("Alice", 10);
        auction(0, 50);
        auction(1, 5);
        String sold = (String) one("SELECT id FROM auctions WHERE slot_index = 0");
        String unsold = (String) one("SELECT id FROM auctions WHERE slot_index = 1");
        open("Bob", 100);
        bid(sold, 60);
        expireAll("auctions");
        assertEquals(List.of("Won auction " + sold + "! Received Diamond x3.|" + D.formatted(3) + "|0"), inbox("Bob"));
        assertEquals(List.of("Your auction " + sold + " sold! Received 60 c.||60",
                "Your auction " + unsold + " expired with no bids. Returned Gold Ingot x2.|{Count:2b,id:\"minecraft:gold_ingot\"}|0"), inbox("Alice"));
        assertEquals("[{status=SOLD}, {status=EXPIRED}]", auctionRows("SELECT status FROM auctions ORDER BY slot_index").toString());
        // The winning 60 c for 3 diamonds is recorded as a per-item price of 60 / 3 = 20.
        assertEquals("[{price=20, quantity_sold=3}]", auctionRows("SELECT price, quantity_sold FROM transactions").toString());
        for (int s = 0; s < 2; s++) {
            // Both slots end empty and unlocked whether the auction sold or expired, since the
            // items went out through inbox messages.
            assertTrue(warehouse().getItemInSlot(uuid("Alice"), 0, s).method_7960());
            assertFalse(warehouse().isSlotLocked(uuid("Alice"), 0, s));
        }
    }

    @Test
    void auctionTieWithoutIncrementGoesToTheBidderWhoPaid() {
        // An increment of 0 lets Carol match Bob's 50, and the test expects Carol, the later equal
        // bidder, to win.
        ModConfig.get().minBidIncrement = 0;
        try {
            put("Alice", 0, "minecraft:diamond", 3);
            open("Alice", 10);
            auction(0, 50);
            String id = (String) one("SELECT id FROM auctions");
            open("Bob", 100);
            bid(id, 50);
            open("Carol", 100);
            bid(id, 50);
            expireAll("auctions");
            assertEquals(List.of("You were outbid on auction " + id + ". Refunded 50 c.||50"), inbox("Bob"));
            assertEquals(List.of("Won auction " + id + "! Received Diamond x3.|" + D.formatted(3) + "|0"), inbox("Carol"));
        } finally {
            // Placed in finally so the reset runs even when an assertion fails.
            ModConfig.set(null);
        }
    }

    @Test
    void othersCannotCancel() {
        put("Alice", 0, "minecraft:diamond", 2);
        put("Alice", 1, "minecraft:gold_ingot", 2);
        open("Alice", 100);
        list(0, 10);
        auction(1, 10);
        buyOrder("minecraft:stick", 1, 5);
        String listing = (String) one("SELECT id FROM listings"), order = (String) one("SELECT id FROM buy_orders");
        // Bob joins with no money, and all three cancel requests name Alice's entries.
        open("Bob", 0);
        send(AHPackets.CANCEL_LISTING, listing);
        send(AHPackets.CANCEL_BUY_ORDER, order);
        send(AHPackets.CANCEL_AUCTION, (String) one("SELECT id FROM auctions"));
        assertTrue(shown().contains("[Bob] §cCould not cancel listing " + listing + "."));
        assertTrue(shown().contains("[Bob] §cCould not cancel buy order " + order + "."));
        assertTrue(shown().contains("[Bob] §cCould not cancel the auction."));
        assertEquals("[{s=ACTIVE}, {s=ACTIVE}, {s=ACTIVE}]", auctionRows("SELECT status AS s FROM listings"
                + " UNION ALL SELECT status FROM buy_orders UNION ALL SELECT status FROM auctions").toString());
        // No inbox message appears, and Alice's listed diamonds and locked auction slot stay as
        // they were.
        assertEquals(0, auctionRows("SELECT id FROM inbox_messages").size());
        assertEquals("2 minecraft:diamond", slot("Alice", 0));
        assertTrue(warehouse().isSlotLocked(uuid("Alice"), 0, 1));
    }

    @Test
    void browseSearchMatchesTheRegistryId() {
        put("Alice", 0, "minecraft:diamond", 2);
        put("Alice", 1, "minecraft:emerald", 2);
        open("Alice", 10);
        list(0, 10);
        list(1, 10);
        // The query minecraft:diam is part of the registry id minecraft:diamond but not of
        // minecraft:emerald. The line break after each name makes the check match a whole drawn
        // line.
        send(AHPackets.REQUEST_BROWSE, "minecraft:diam", "All", "start_time", false);
        assertTrue(screen().contains(" Diamond\n"));
        assertFalse(screen().contains(" Emerald\n"));
    }
}
