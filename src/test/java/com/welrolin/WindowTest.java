/*
 * Checks what the auction window shows rather than the trades behind it. The tests cover tab
 * labels and empty-panel texts, how escape closes overlays and then the window, and search,
 * category and sort in Browse. They also check the currency side tab and tooltips. Offers come
 * straight from packets through sendAs, so each test starts at the display. panel() narrows
 * screen() to the auction panel, so that warehouse text cannot satisfy a check meant for the
 * panel.
 */
package com.welrolin;

import static org.junit.jupiter.api.Assertions.*;

import com.welrolin.network.AHPackets;
import org.junit.jupiter.api.Test;

class WindowTest extends HostSession {
    /** What the auction panel draws (lines at x >= A). */
    private static String panel() {
        StringBuilder b = new StringBuilder();
        for (String l : screen().split("\n")) {
            // Drawn lines begin with "x,y "; the text before the first comma is taken as x, and a
            // line with no comma gets an empty x.
            String x = l.contains(",") ? l.substring(0, l.indexOf(',')) : "";
            // Only an all-digit x at or past A is kept. Tooltip lines fail the match, as do lines
            // whose text has a comma but no leading coordinates; a negative x would fail too.
            if (x.matches("\\d+") && Integer.parseInt(x) >= A) b.append(l).append('\n');
        }
        return b.toString();
    }

    @Test
    void openAndPanelTabs() {
        warehouse().setItemInSlot(uuid("Alice"), 0, 0, stack("minecraft:diamond", 2));
        run("/rpg_auctionhouse open");
        String s = screen();
        assertTrue(s.contains("Auction House") && s.contains("Warehouse") && s.contains("Inventory"), s);
        assertTrue(s.contains("Browse") && s.contains("My Listings") && s.contains("No listings found"), s);
        assertTrue(s.contains((L + 8) + "," + (T + 18) + " [2 minecraft:diamond]"), s);
        click(A + 70, T - 7);
        assertTrue(panel().contains("No active auctions"));
        click(A + 130, T - 7);
        assertTrue(panel().contains("You have no active listings"));
        click(A + 190, T - 7);
        assertTrue(panel().contains("Your inbox is empty"));
        click(A + 20, T - 7);
        assertTrue(panel().contains("No listings found"));
        clickSlot(0, "right");
        // With the order menu open, key 69 leaves "New Order" on screen; the escape below closes
        // only that overlay.
        run("key 69");
        assertTrue(screen().contains("New Order"));
        run("key escape");
        s = screen();
        assertFalse(s.contains("New Order"), s);
        assertTrue(s.contains("No listings found"), s);
        // A+50, T+24 is the search box; with it focused, key 69 and one escape leave the window
        // open.
        click(A + 50, T + 24);
        run("key 69", "key escape");
        assertTrue(screen().contains("No listings found"));
        // Only this escape closes the window, after which screen() is empty.
        run("key escape");
        assertEquals("", screen());
    }

    @Test
    void searchCategoryAndSortFilterBrowse() {
        run("/rpg_auctionhouse admin category assign minecraft:diamond_pickaxe Tools");
        warehouse().giveCurrency(uuid("Alice"), "c", 30);
        warehouse().setItemInSlot(uuid("Alice"), 0, 0, stack("minecraft:diamond", 2));
        warehouse().setItemInSlot(uuid("Alice"), 0, 1, stack("minecraft:diamond_pickaxe", 1));
        run("/rpg_auctionhouse open");
        // The third argument is the price each, as the tooltip test confirms: 30 c for the
        // diamonds, 10 c for the pickaxe.
        sendAs("Alice", AHPackets.CREATE_LISTING, 0, 0, 30L, "c", 1, false, false, false);
        sendAs("Alice", AHPackets.CREATE_LISTING, 0, 1, 10L, "c", 4, false, false, false);
        sendAs("Alice", AHPackets.CREATE_BUY_ORDER, "minecraft:dirt", 1, 20L, "c");
        String p = panel();
        assertTrue(p.contains("minecraft:diamond]") && p.contains("minecraft:diamond_pickaxe]") && p.contains("minecraft:dirt]"), p);
        click(A + 50, T + 24);
        run("type pick");
        p = panel();
        assertTrue(p.contains("minecraft:diamond_pickaxe]") && !p.contains("minecraft:diamond]"), p);
        // Four backspaces remove the four letters of "pick", clearing the filter.
        run("key backspace", "key backspace", "key backspace", "key backspace");
        assertTrue(panel().contains("minecraft:diamond]"));
        click(A + 140, T + 24);
        assertTrue(panel().contains("Tools"));
        // Choosing Tools keeps only the pickaxe assigned by the admin command; the dirt buy order
        // is hidden too.
        click(A + 150, T + 74);
        p = panel();
        assertTrue(p.contains("Cat: Tools") && p.contains("minecraft:diamond_pickaxe]") && !p.contains("minecraft:diamond]"), p);
        assertFalse(p.contains("minecraft:dirt]"), p);
        click(A + 140, T + 24);
        click(A + 150, T + 38);
        assertTrue(panel().contains("Cat: All"));
        click(A + 200, T + 24);
        p = panel();
        // Price sort puts the 10 c pickaxe in the top row at A+10, T+46, ahead of the 30 c
        // diamonds.
        assertTrue(p.contains("Price") && p.contains((A + 10) + "," + (T + 46) + " [1 minecraft:diamond_pickaxe]"), p);
        click(A + 200, T + 24);
        p = panel();
        // Each click moves the sort on: Price, then Expiry (diamonds first), then back to Recent.
        assertTrue(p.contains("Expiry") && p.contains((A + 10) + "," + (T + 46) + " [2 minecraft:diamond]"), p);
        click(A + 200, T + 24);
        assertTrue(panel().contains("Recent"));
    }

    @Test
    void searchStaysAppliedWhenAnotherPlayerLists() {
        run("join Bob");
        warehouse().giveCurrency(uuid("Bob"), "c", 10);
        warehouse().setItemInSlot(uuid("Bob"), 0, 0, stack("minecraft:diamond", 1));
        warehouse().setItemInSlot(uuid("Bob"), 0, 1, stack("minecraft:dirt", 1));
        run("/rpg_auctionhouse open");
        click(A + 50, T + 24);
        run("type diam");
        // Both listings arrive after "diam" was typed; the refreshed panel still shows only the
        // diamond.
        sendAs("Bob", AHPackets.CREATE_LISTING, 0, 1, 5L, "c", 1, false, false, false);
        sendAs("Bob", AHPackets.CREATE_LISTING, 0, 0, 5L, "c", 1, false, false, false);
        assertEquals(2, auctionRows("SELECT id FROM listings WHERE status = 'ACTIVE'").size());
        String p = panel();
        assertTrue(p.contains("minecraft:diamond]"), p);
        assertFalse(p.contains("minecraft:dirt]"), p);
    }

    @Test
    void currencySideTabShowsWarehouseAndInventoryCoins() {
        warehouse().giveCurrency(uuid("Alice"), "c", 250);
        run("give minecraft:emerald 3", "give minecraft:emerald_block 1", "/rpg_auctionhouse open", "mouse " + (L - 40) + " " + (T + 30));
        String s = screen();
        // 250 in the warehouse plus 12 carried makes 262; 3 emeralds and one emerald block give
        // 12, so the block counts as 9.
        assertTrue(s.contains((L - 51) + "," + (T + 23) + " C") && s.contains((L - 51) + "," + (T + 33) + " 262"), s);
        assertTrue(s.contains((L - 71) + "," + (T + 24) + " [1 minecraft:emerald]"), s);
        assertTrue(s.contains("tooltip Currency Group: C\ntooltip Warehouse: 250\ntooltip Inventory: 12\ntooltip Total: 262"), s);
    }

    @Test
    void tooltipsOnListedSlotAndBrowseCard() {
        run("join Bob");
        warehouse().giveCurrency(uuid("Alice"), "c", 10);
        warehouse().giveCurrency(uuid("Bob"), "c", 10);
        warehouse().setItemInSlot(uuid("Alice"), 0, 0, stack("minecraft:diamond", 2));
        warehouse().setItemInSlot(uuid("Bob"), 0, 0, stack("minecraft:gold_ingot", 4));
        run("/rpg_auctionhouse open");
        sendAs("Alice", AHPackets.CREATE_LISTING, 0, 0, 30L, "c", 1, false, false, false);
        sendAs("Bob", AHPackets.CREATE_LISTING, 0, 0, 12L, "c", 1, false, false, false);
        run("mouse " + (L + 16) + " " + (T + 26));
        String s = screen();
        // Alice's own listed warehouse slot carries a listing line in its tooltip.
        assertTrue(s.contains("tooltip Diamond\ntooltip Listed on AH: Listed"), s);
        run("mouse " + (A + 40) + " " + (T + 50));
        s = screen();
        // The top browse card at A+40, T+50 is Bob's, the later listing.
        assertTrue(s.contains("tooltip Gold Ingot\ntooltip Listing ID: "), s);
        assertTrue(s.contains("tooltip Price each: 12 c\ntooltip Seller: Bob"), s);
    }
}
