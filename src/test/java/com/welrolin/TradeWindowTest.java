/*
 * Drives the auction-house window the way a player would, through clicks, typed text and key
 * presses, then checks the database rows, warehouse slots, coin balances and chat lines that
 * result. Each test seeds a warehouse through give and opens the window with the command in open.
 * It then acts through sellFromWindow or the helpers that walk the right-click menu to a buy order
 * or an auction. Tests switch the acting player with "as", so that one player creates an offer and
 * another takes it. Money checks compare exact balances, so the coins a test hands out are often
 * exactly what the next action costs.
 */
package com.welrolin;

import static org.junit.jupiter.api.Assertions.*;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.network.AHPackets;
import gamehost.GameHost;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

class TradeWindowTest extends HostSession {
    /**
     * BX and BY anchor the buy-order form that order() fills in. BOTTOM is the y of the buttons
     * along the panel's foot, which the tests use for buy, fulfil, bid and claim.
     */
    private static final int BX = L + 94, BY = T + 62, BOTTOM = T + 209;

    private static void open() {
        run("/rpg_auctionhouse open");
    }

    /**
     * Puts n of the item into the player's tab-0 warehouse slot and adds coins in group "c". A
     * zero amount still goes through giveCurrency.
     */
    private static void give(String who, int slot, String id, int n, long coins) {
        warehouse().setItemInSlot(uuid(who), 0, slot, stack(id, n));
        warehouse().giveCurrency(uuid(who), "c", coins);
    }

    private static long coins(String who) {
        return warehouse().countCurrency(uuid(who), "c");
    }

    /** Right-click menu slot, Buy Order, quantity, price, Next, Place Order. */
    private static void order(int slot, String qty, String price) {
        clickSlot(slot, "right");
        click(OX + 140, OY + 75);
        click(BX + 50, BY + 48);
        run("key backspace", "type " + qty);
        click(BX + 150, BY + 48);
        run("type " + price);
        click(BX + 60, BY + 80);
        click(OX + 50, OY + 85);
    }

    /** Right-click menu slot, Auction, start price, Next, Confirm. */
    private static void auction(int slot, String price) {
        clickSlot(slot, "right");
        click(OX + 50, OY + 93);
        click(OX + 100, OY + 52);
        run("type " + price);
        click(OX + 50, OY + 110);
        click(OX + 50, OY + 85);
    }

    /**
     * Lowest id comes first, so index 0 is the earliest message; tests read currency_amount,
     * item_snbt and message_text from these rows.
     */
    private List<Map<String, Object>> inbox(String who) {
        return auctionRows("SELECT * FROM inbox_messages WHERE player_uuid = ? ORDER BY id", uuid(who).toString());
    }

    @Test
    void sellListingFromWindow() {
        give("Alice", 0, "minecraft:diamond", 5, 100);
        open();
        // Stops at the confirm overlay with price 10, so the resize below hits while the overlay
        // is open.
        openSellConfirm(0, "10");
        // the game runs init again on a window resize: the confirm overlay closes, no empty price is parsed
        class_310 mc = class_310.method_1551();
        mc.field_1755.init(mc, 427, 240);
        // The overlay is gone and nothing was listed (the table ends up with one row), so
        // sellFromWindow can start again from the plain window.
        assertFalse(screen().contains("Confirm"), screen());
        sellFromWindow(0, "10");
        List<Map<String, Object>> r = auctionRows("SELECT * FROM listings");
        assertEquals(1, r.size());
        assertEquals(List.of(uuid("Alice").toString(), 5, 0, 10, "c", "ACTIVE", 0, 0),
                List.of(r.get(0).get("seller_uuid"), r.get(0).get("quantity"), r.get(0).get("sold_quantity"), r.get(0).get("price_each"),
                        r.get(0).get("currency_group"), r.get(0).get("status"), r.get(0).get("tab_index"), r.get(0).get("slot_index")));
        // 100 given, 92 left: creating the listing takes 8 c, independent of its price of 10; the
        // auction tests below see the same 8.
        assertEquals(92, coins("Alice"));
        // The diamonds stay in the warehouse slot, locked, instead of leaving it while the listing
        // is active.
        assertTrue(warehouse().isSlotLocked(uuid("Alice"), 0, 0));
        assertEquals(5, warehouse().getItemInSlot(uuid("Alice"), 0, 0).method_7947());
        assertTrue(shown().contains("[Alice] §aListed Diamond for 10 c."), shown());
        // The lock icon sits 4 px right of and below the point where slot 0's stack is drawn (L+8,
        // T+18).
        assertTrue(screen().contains((L + 12) + "," + (T + 22) + " 🔒"));
        click(A + 130, T - 7);
        assertTrue(screen().contains("Diamond (Sell)"));
    }

    @Test
    void buyNowPaysSellerAndDeliversToInbox() {
        run("join Bob", "as Bob");
        // Bob's 8 coins pay exactly for his listing.
        give("Bob", 0, "minecraft:diamond", 5, 8);
        open();
        sellFromWindow(0, "10");
        run("as Alice");
        warehouse().giveCurrency(uuid("Alice"), "c", 100);
        open();
        click(A + 40, T + 50);
        // The top browse card is Bob's listing; the foot button opens the buy overlay with all 5
        // as the quantity, so the total is 5 x 10 = 50.
        click(A + 100, BOTTOM);
        assertTrue(screen().contains("Total: 50 c"));
        click(OX + 110, OY + 50);
        // The quantity box holds the single digit 5, so one backspace empties it before 3 is
        // typed, and the total becomes 3 x 10 = 30.
        run("key backspace", "type 3");
        assertTrue(screen().contains("Total: 30 c"));
        click(OX + 50, OY + 85);
        // Only the 30 c price leaves Alice's 100; the buyer pays no 8 c charge.
        assertEquals(70, coins("Alice"));
        // The seller's 30 c arrive as an inbox message, and the bought diamonds likewise go to
        // Alice's inbox, not her warehouse.
        assertEquals(30L, ((Number) inbox("Bob").get(0).get("currency_amount")).longValue());
        assertTrue(inbox("Alice").get(0).get("item_snbt").toString().contains("minecraft:diamond"));
        assertTrue(inbox("Alice").get(0).get("message_text").toString().endsWith("Received Diamond x3."));
        assertEquals(3, auctionRows("SELECT sold_quantity FROM listings").get(0).get("sold_quantity"));
        // The 3 sold come out of Bob's still-listed warehouse stack, leaving 2.
        assertEquals(2, warehouse().getItemInSlot(uuid("Bob"), 0, 0).method_7947());
    }

    @Test
    void placeBuyOrderEscrowsMoney() {
        give("Alice", 0, "minecraft:diamond", 1, 100);
        open();
        // The slot only names the item: 3 diamonds are wanted although slot 0 holds 1.
        order(0, "3", "7");
        // 100 - 3 x 7 = 79: the full order value is held back, with no 8 c creation charge as
        // there is for listings.
        assertEquals(79, coins("Alice"));
        List<Map<String, Object>> r = auctionRows("SELECT * FROM buy_orders");
        assertEquals(1, r.size());
        assertEquals(List.of("minecraft:diamond", 3, 0, 7, "c", "ACTIVE"), List.of(r.get(0).get("item_id"), r.get(0).get("quantity"),
                r.get(0).get("filled_quantity"), r.get(0).get("price_each"), r.get(0).get("currency_group"), r.get(0).get("status")));
        assertTrue(shown().contains("[Alice] §aBuy order placed: 3 at 7 c each."), shown());
        assertTrue(screen().contains("Wanted: 3"));
    }

    @Test
    void fulfilBuyOrderFromWindow() {
        run("join Bob", "as Bob");
        // 21 c is exactly the 3 x 7 that Bob's order will hold.
        give("Bob", 0, "minecraft:diamond", 1, 21);
        open();
        order(0, "3", "7");
        run("as Alice");
        give("Alice", 0, "minecraft:diamond", 5, 0);
        open();
        click(A + 40, T + 50);
        click(A + 100, BOTTOM);
        // Alice has 5 diamonds but the order wants 3, so she earns 3 x 7 = 21 and keeps 2.
        assertTrue(screen().contains("You earn: 21 c"));
        // Earlier chat lines are dropped, so the checks below see only what the fulfilment sends.
        shownClear();
        click(OX + 50, OY + 85);
        // The 3 delivered come from Alice's warehouse slot; her pay and Bob's diamonds both wait
        // in the inboxes.
        assertEquals(2, warehouse().getItemInSlot(uuid("Alice"), 0, 0).method_7947());
        assertEquals(21L, ((Number) inbox("Alice").get(0).get("currency_amount")).longValue());
        assertTrue(inbox("Bob").get(0).get("item_snbt").toString().contains("minecraft:diamond"));
        assertEquals("FILLED", auctionRows("SELECT status FROM buy_orders").get(0).get("status"));
        assertTrue(shown().contains("[Alice] §aSold 3 x Diamond. Payment sent to your inbox."), shown());
        assertTrue(shown().contains("[Alice] toast: §aListing Sold | Diamond x3 sold"), shown());
    }

    @Test
    void createAuctionFromWindow() {
        give("Alice", 0, "minecraft:diamond", 5, 100);
        open();
        auction(0, "50");
        List<Map<String, Object>> r = auctionRows("SELECT * FROM auctions");
        assertEquals(1, r.size());
        assertEquals(List.of(5, 50, 0, "c", "ACTIVE"), List.of(r.get(0).get("quantity"), r.get(0).get("start_price"),
                r.get(0).get("current_bid"), r.get(0).get("currency_group"), r.get(0).get("status")));
        // Starting the auction also costs 8 c (100 to 92) and locks its slot, as a listing does.
        assertEquals(92, coins("Alice"));
        assertTrue(warehouse().isSlotLocked(uuid("Alice"), 0, 0));
        assertTrue(shown().contains("[Alice] §aAuction started for Diamond."), shown());
        click(A + 70, T - 7);
        assertTrue(screen().contains("50 c"));
        click(A + 40, T + 50);
        click(A + 100, BOTTOM);
        // On the seller's own auction the overlay shows no minimum-bid line.
        assertFalse(screen().contains("Minimum bid"));
    }

    @Test
    void bidTakesMoneyAndRecordsBid() {
        run("join Bob", "as Bob");
        // Bob's 8 coins cover the 8 c that starting his auction takes.
        give("Bob", 0, "minecraft:diamond", 5, 8);
        open();
        auction(0, "50");
        run("as Alice");
        warehouse().giveCurrency(uuid("Alice"), "c", 100);
        open();
        click(A + 70, T - 7);
        click(A + 40, T + 50);
        click(A + 100, BOTTOM);
        // With no bids yet, the minimum is the 50 start price.
        assertTrue(screen().contains("Minimum bid: 50 c"));
        // The bid overlay's confirm sits at OY+87, 2 px below the confirm used by the other
        // overlays.
        click(OX + 50, OY + 87);
        // The bid is taken from Alice at once (100 to 50) and is recorded both on the auction row
        // and in auction_bids.
        assertEquals(50, coins("Alice"));
        Map<String, Object> a = auctionRows("SELECT * FROM auctions").get(0);
        assertEquals(50, a.get("current_bid"));
        assertEquals(uuid("Alice").toString(), a.get("current_bidder_uuid"));
        List<Map<String, Object>> bids = auctionRows("SELECT * FROM auction_bids");
        assertEquals(List.of(a.get("id"), uuid("Alice").toString(), 50), List.of(bids.get(0).get("auction_id"), bids.get(0).get("bidder_uuid"), bids.get(0).get("bid_amount")));
        assertTrue(shown().contains("[Alice] §aYou bid 50 on auction " + a.get("id") + "."), shown());
        assertTrue(screen().contains("Top"));
    }

    @Test
    void cancelOwnOffersFromMyListings() {
        give("Alice", 0, "minecraft:diamond", 5, 100);
        give("Alice", 1, "minecraft:dirt", 1, 0);
        give("Alice", 2, "minecraft:iron_ingot", 4, 0);
        open();
        sellFromWindow(0, "10");
        order(1, "2", "3");
        auction(2, "20");
        // 100 - 8 (listing) - 2 x 3 (held for the dirt order) - 8 (auction) = 78.
        assertEquals(78, coins("Alice"));
        click(A + 130, T - 7);
        String s = screen();
        assertTrue(s.contains("Diamond (Sell)") && s.contains("Dirt (Buy)") && s.contains("Iron Ingot (Auction)"), s);
        // All three clicks land on the same point and each cancels one offer, because the next
        // offer moves up into the row just emptied.
        for (int i = 0; i < 3; i++) click(A + 215, T + 50);
        assertTrue(screen().contains("You have no active listings"));
        assertEquals("CANCELLED", auctionRows("SELECT status FROM listings").get(0).get("status"));
        assertEquals("CANCELLED", auctionRows("SELECT status FROM buy_orders").get(0).get("status"));
        assertEquals("CANCELLED", auctionRows("SELECT status FROM auctions").get(0).get("status"));
        List<Map<String, Object>> in = inbox("Alice");
        // Cancelling hands back goods and held money through the inbox: the 5 diamonds, the 6 c,
        // then the 4 iron. The 8 c creation charges are not among them.
        assertEquals(3, in.size());
        assertTrue(in.get(0).get("message_text").toString().endsWith("Returned Diamond x5 to inbox."));
        assertEquals(6L, ((Number) in.get(1).get("currency_amount")).longValue());
        assertTrue(in.get(2).get("message_text").toString().endsWith("Returned Iron Ingot x4 to inbox."));
        // Both item slots are unlocked again, and slot 0 is empty because the diamonds went to the
        // inbox.
        assertFalse(warehouse().isSlotLocked(uuid("Alice"), 0, 0) || warehouse().isSlotLocked(uuid("Alice"), 0, 2));
        assertTrue(warehouse().getItemInSlot(uuid("Alice"), 0, 0).method_7960());
        assertTrue(shown().contains("Listing " + auctionRows("SELECT id FROM listings").get(0).get("id") + " cancelled."), shown());
    }

    @Test
    void claimOneThenClaimAll() {
        // A 40 c money message and a 2-diamond item message; the update below backdates the money
        // one so that it is the older.
        AHDatabaseManager.addInboxMessage(uuid("Alice"), "money", stack("minecraft:air", 0), 40, "c");
        auctionRows("UPDATE inbox_messages SET created_at = '2020-01-01 00:00:00'");
        AHDatabaseManager.addInboxMessage(uuid("Alice"), "item", stack("minecraft:diamond", 2), 0, null);
        // The 8 coins go into the listing below, leaving 0, so the later 40 is the claimed money
        // alone.
        give("Alice", 0, "minecraft:diamond", 5, 8);
        open();
        sellFromWindow(0, "10");
        click(A + 190, T - 7);
        click(A + 100, T + 50);
        // Claims only the selected message, the diamonds. They land in slot 1 because slot 0 holds
        // the listed stack, and the balance stays 0.
        click(A + 50, BOTTOM);
        assertEquals(5, warehouse().getItemInSlot(uuid("Alice"), 0, 0).method_7947());
        assertEquals(2, warehouse().getItemInSlot(uuid("Alice"), 0, 1).method_7947());
        assertEquals(0, coins("Alice"));
        assertTrue(shown().contains("[Alice] §aClaimed."), shown());
        // Claim all takes what is left, the 40 c, after which both messages are marked claimed.
        click(A + 160, BOTTOM);
        assertEquals(40, coins("Alice"));
        assertEquals(2, auctionRows("SELECT id FROM inbox_messages WHERE is_claimed").size());
        assertTrue(shown().contains("[Alice] §aAll items claimed."), shown());
    }

    @Test
    void adminServerOrderPacketsAreOpOnly() {
        send(AHPackets.ADMIN_CREATE_SERVER_ORDER, "minecraft:diamond", "BUY", 12L, "c");
        List<Map<String, Object>> r = auctionRows("SELECT * FROM server_orders");
        assertEquals(List.of("minecraft:diamond", "BUY", 12, "c", "ACTIVE"), List.of(r.get(0).get("item_id"), r.get(0).get("type"),
                r.get(0).get("price"), r.get(0).get("currency_group"), r.get(0).get("status")));
        assertTrue(shown().contains("[Alice] §aServer order created."));
        run("join Bob", "as Bob");
        send(AHPackets.ADMIN_CREATE_SERVER_ORDER, "minecraft:dirt", "SELL", 1L, "c");
        send(AHPackets.ADMIN_REMOVE_SERVER_ORDER, "minecraft:diamond", "BUY");
        // Bob's create and remove both did nothing: Alice's diamond order is still the only active
        // row, and no chat line went to Bob.
        assertEquals(1, auctionRows("SELECT * FROM server_orders WHERE status = 'ACTIVE'").size());
        assertFalse(shown().contains("[Bob]"));
        run("as Alice");
        send(AHPackets.ADMIN_REMOVE_SERVER_ORDER, "minecraft:diamond", "BUY");
        // Removing keeps the row and sets it to INACTIVE.
        assertEquals("INACTIVE", auctionRows("SELECT status FROM server_orders").get(0).get("status"));
        assertTrue(shown().contains("[Alice] §aServer order removed."));
    }

    @Test
    void sellFromInventoryMovesTheStackIntoTheWarehouse() {
        // Dirt fills slot 0, so the listed stack needs another warehouse slot; the 10 coins cover
        // the 8 c charge.
        give("Alice", 0, "minecraft:dirt", 1, 10);
        run("give minecraft:diamond 4");
        open();
        // Menu slot 81 holds the given diamonds, inventory index 0, as the last check confirms.
        sellFromWindow(81, "10");
        // Listing from the inventory moves the 4 diamonds into the first free warehouse slot, 1,
        // and locks them there.
        assertEquals(1, auctionRows("SELECT slot_index FROM listings").get(0).get("slot_index"));
        assertEquals("4 minecraft:diamond", warehouse().getItemInSlot(uuid("Alice"), 0, 1).toString());
        assertTrue(warehouse().isSlotLocked(uuid("Alice"), 0, 1));
        assertTrue(GameHost.player("Alice").method_31548().method_5438(0).method_7960());
    }

    @Test
    void sellPriceMustStayWithinHalfOfTheAveragePrice() {
        // One past sale at 10 c for 1 item makes the average 10, so the allowed range is 5 to 15,
        // half below to half above.
        auctionRows("INSERT INTO transactions (item_snbt, price, currency_group, quantity_sold) VALUES (?, 10, 'c', 1)", "{Count:1b,id:\"minecraft:diamond\"}");
        give("Alice", 0, "minecraft:diamond", 5, 100);
        open();
        run("mouse " + (L + 16) + " " + (T + 26));
        assertTrue(screen().contains("tooltip Diamond\ntooltip Avg. price: 10.00 c"));
        clickSlot(0, "right");
        click(OX + 50, OY + 75);
        assertTrue(screen().contains("Avg: 10.0 (allowed 5-15)"));
        click(OX + 100, OY + 52);
        run("type 16");
        click(OX + 50, OY + 120);
        // 16 is above 15, so a red chat line states the range and the sell form stays open.
        assertTrue(shown().contains("[Alice] §cPrice must be between 5 and 15 (c)"), shown());
        assertTrue(screen().contains("List Item for Sale"));
        click(OX + 100, OY + 52);
        run("key backspace", "type 5");
        click(OX + 50, OY + 120);
        assertTrue(screen().contains("Confirm Listing"));
    }

    @Test
    void fulfilServerBuyOrderFromInventory() {
        // An infinite server buy order for diamonds at 4 c each; the 5 diamonds are in the
        // player's inventory, not the warehouse.
        run("/rpg_auctionhouse admin server-auction buy infinite minecraft:diamond 4 c", "give minecraft:diamond 5");
        open();
        click(A + 40, T + 50);
        click(A + 100, BOTTOM);
        // All 5 in the inventory count: 5 x 4 = 20.
        assertTrue(screen().contains("You earn: 20 c"));
        click(OX + 50, OY + 85);
        assertTrue(GameHost.player("Alice").method_31548().method_5438(0).method_7960());
        assertEquals(20L, ((Number) inbox("Alice").get(0).get("currency_amount")).longValue());
        Map<String, Object> t = auctionRows("SELECT * FROM transactions").get(0);
        // The server side is recorded as a null buyer; Arrays.asList is used because List.of
        // rejects null elements.
        assertEquals(Arrays.asList(null, uuid("Alice").toString(), 4, 5), Arrays.asList(t.get("buyer_uuid"), t.get("seller_uuid"), t.get("price"), t.get("quantity_sold")));
        assertTrue(shown().contains("[Alice] §aSold 5 x Diamond to the server. Payment sent to your inbox."), shown());
        assertTrue(shown().contains("toast: §aListing Sold | Diamond x5 sold to server"), shown());
    }

}
