/*
 * Tests how listings and inbox claims act on Alice's warehouse tab 0. A listed slot ignores window
 * clicks until its listing is cancelled, and claimed items are merged into the warehouse, with a
 * claim changing nothing when its items do not fit. Inbox messages are inserted straight into the
 * auction database with chosen created_at values, so their order is fixed.
 */
package com.welrolin;

import static org.junit.jupiter.api.Assertions.*;

import com.welrolin.network.AHPackets;
import gamehost.GameHost;
import org.junit.jupiter.api.Test;

class StorageRulesTest extends HostSession {
    private static String slot(int slot) {
        return warehouse().getItemInSlot(uuid("Alice"), 0, slot).toString();
    }

    private static String held() {
        return GameHost.player("Alice").method_31548().method_5438(0).toString();
    }

    private int mail(String text, String item, long amount, String time) {
        auctionRows("INSERT INTO inbox_messages (player_uuid, message_text, item_snbt, currency_amount, currency_group, created_at)"
                + " VALUES (?, ?, ?, ?, 'c', ?)", uuid("Alice").toString(), text, item, amount, time);
        // The new message's id is taken as MAX(id), which assumes each insert gets a larger id.
        return ((Number) auctionRows("SELECT MAX(id) AS id FROM inbox_messages").get(0).get("id")).intValue();
    }

    private boolean claimed(int id) {
        return ((Number) auctionRows("SELECT is_claimed AS c FROM inbox_messages WHERE id = ?", id).get(0).get("c")).intValue() == 1;
    }

    @Test
    void listedSlotStaysLockedUntilCancelled() {
        warehouse().setItemInSlot(uuid("Alice"), 0, 0, stack("minecraft:diamond", 5));
        warehouse().giveCurrency(uuid("Alice"), "c", 10);
        run("give minecraft:diamond", "/rpg_auctionhouse open");
        send(AHPackets.CREATE_LISTING, 0, 0, 10L, "c", 1, false, false, false);
        String id = (String) auctionRows("SELECT id FROM listings").get(0).get("id");
        run("join Bob", "as Bob", "/rpg_auctionhouse open");
        warehouse().giveCurrency(uuid("Bob"), "c", 100);
        // Bob's order for 2 diamonds at 10 fills against the listing, leaving 3 of Alice's 5 in
        // slot 0.
        send(AHPackets.CREATE_BUY_ORDER, "minecraft:diamond", 2, 10L, "c");
        run("as Alice", "/rpg_auctionhouse open");
        // Pick-up, shift-click and dropping the hotbar diamond from slot 81 onto the locked slot
        // all leave it unchanged, and the diamond goes back to slot 81.
        clickSlot(0);
        clickSlot(0, "shift");
        clickSlot(81);
        clickSlot(0);
        clickSlot(81);
        assertEquals("3 minecraft:diamond", slot(0));
        assertEquals("1 minecraft:diamond", held());
        assertTrue(screen().contains("🔒"));
        send(AHPackets.CANCEL_LISTING, id);
        // Cancelling sends the 3 left in the slot to the inbox as an item message and empties the
        // slot, so the held diamond can be put there afterwards.
        assertEquals("[{message_text=Cancelled listing " + id + ". Returned Diamond x3 to inbox., item_snbt={Count:3b,id:\"minecraft:diamond\"}}]",
                auctionRows("SELECT message_text, item_snbt FROM inbox_messages WHERE player_uuid = ? AND item_snbt IS NOT NULL", uuid("Alice").toString()).toString());
        assertFalse(warehouse().isSlotLocked(uuid("Alice"), 0, 0));
        assertFalse(screen().contains("🔒"));
        clickSlot(81);
        clickSlot(0);
        assertEquals("1 minecraft:diamond", slot(0));
        assertEquals("0 minecraft:air", held());
    }

    @Test
    void claimTopsUpAnEqualStackBeforeUsingEmptySlots() {
        warehouse().setItemInSlot(uuid("Alice"), 0, 0, stack("minecraft:diamond", 60));
        int id = mail("diamonds", "{Count:3b,id:\"minecraft:diamond\"}", 0, "2020-01-01 00:00:01");
        run("/rpg_auctionhouse open");
        send(AHPackets.CLAIM_INBOX, id);
        // The 3 claimed diamonds join the 60 in slot 0, giving 63, instead of starting a stack in
        // slot 1.
        assertEquals("63 minecraft:diamond", slot(0));
        for (int s = 1; s < 54; s++) assertEquals("0 minecraft:air", slot(s));
    }

    @Test
    void claimsIntoFullWarehouseGiveNothing() {
        warehouse().setItemInSlot(uuid("Alice"), 0, 0, stack("minecraft:diamond", 60));
        // Slots 1 to 53 hold full stone stacks and slot 0 has room for only 4 more diamonds, so
        // the 10-diamond message cannot fit.
        for (int s = 1; s < 54; s++) warehouse().setItemInSlot(uuid("Alice"), 0, s, stack("minecraft:stone", 64));
        int oldest = mail("old coins", null, 7, "2020-01-01 00:00:01");
        int items = mail("diamonds", "{Count:10b,id:\"minecraft:diamond\"}", 3, "2020-01-01 00:00:02");
        int newest = mail("new coins", null, 5, "2020-01-01 00:00:03");
        run("/rpg_auctionhouse open");
        send(AHPackets.CLAIM_INBOX, items);
        assertTrue(shown().contains("[Alice] §cYour warehouse is full. Free a slot to claim."));
        assertEquals("60 minecraft:diamond", slot(0));
        // The 3 c attached to the item message are withheld as well.
        assertEquals(0, warehouse().countCurrency(uuid("Alice"), "c"));
        assertFalse(claimed(items));
        send(AHPackets.CLAIM_ALL_INBOX);
        assertTrue(shown().contains("[Alice] §cYour warehouse is full. Only some items were claimed."));
        // Claim all takes only the newest coin message, adding its 5 c; the item message and the
        // older coin message stay unclaimed.
        assertTrue(claimed(newest));
        assertFalse(claimed(items));
        assertFalse(claimed(oldest));
        assertEquals(5, warehouse().countCurrency(uuid("Alice"), "c"));
        assertEquals("60 minecraft:diamond", slot(0));
    }
}
