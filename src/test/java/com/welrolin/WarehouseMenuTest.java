/*
 * Checks the warehouse half of the window. The tests switch tabs by clicking a tab and by the
 * tab-change packet, and confirm that a request for a tab that is not unlocked is ignored. They
 * also move stacks between inventory and warehouse while a locked slot keeps its items. State is
 * seeded straight into the warehouse store or its tables, and results are read from screen() text
 * and stored slots.
 */
package com.welrolin;

import static org.junit.jupiter.api.Assertions.*;

import com.welrolin.network.AHPackets;

import gamehost.GameHost;

import org.junit.jupiter.api.Test;

class WarehouseMenuTest extends HostSession {
    /**
     * The text screen() prints for warehouse slot 0: its x,y and the opening bracket, to which
     * tests append "count id]".
     */
    private static final String SLOT0 = (L + 8) + "," + (T + 18) + " [";

    @Test
    void warehouseTabClickAndRequestSwitchTab() {
        // Unlocks two tabs and names tab 1. Without such a row only tab 0 is usable, which the
        // next test relies on.
        warehouseRows("INSERT INTO player_data (player_uuid, unlocked_tabs) VALUES (?, 2)", uuid("Alice").toString());
        warehouseRows("INSERT INTO tab_names VALUES (?, 1, 'Minerals')", uuid("Alice").toString());
        warehouse().setItemInSlot(uuid("Alice"), 0, 0, stack("minecraft:diamond", 5));
        warehouse().setItemInSlot(uuid("Alice"), 1, 0, stack("minecraft:gold_ingot", 3));
        run("/rpg_auctionhouse open");
        // The long tab name is cut short with "..".
        assertTrue(screen().contains(" Mine.."), screen());
        assertTrue(screen().contains(SLOT0 + "5 minecraft:diamond]"));
        run("click " + (L + 20 + 36 + 17) + " " + (T - 7));
        assertTrue(screen().contains(SLOT0 + "3 minecraft:gold_ingot]"), screen());
        assertFalse(screen().contains("minecraft:diamond"));
        AHPackets.requestChangeTab(0);
        run("tick");
        assertTrue(screen().contains(SLOT0 + "5 minecraft:diamond]"), screen());
        assertFalse(screen().contains("minecraft:gold_ingot"));
    }

    @Test
    void tabRequestOutsideUnlockedTabsIsIgnored() {
        warehouse().setItemInSlot(uuid("Alice"), 0, 0, stack("minecraft:diamond", 5));
        warehouse().setItemInSlot(uuid("Alice"), 1, 0, stack("minecraft:gold_ingot", 3));
        run("/rpg_auctionhouse open");
        // Tab 1 is not unlocked here, so the request changes nothing, and closing afterwards
        // leaves both tabs' items untouched.
        AHPackets.requestChangeTab(1);
        run("tick");
        assertTrue(screen().contains(SLOT0 + "5 minecraft:diamond]"), screen());
        run("close");
        assertEquals(5, warehouse().getItemInSlot(uuid("Alice"), 0, 0).method_7947());
        assertEquals(3, warehouse().getItemInSlot(uuid("Alice"), 1, 0).method_7947());
    }

    @Test
    void warehouseSlotsKeepItemsAndLockedSlotsStay() {
        warehouse().setItemInSlot(uuid("Alice"), 0, 1, stack("minecraft:emerald", 4));
        warehouse().lockSlot(uuid("Alice"), 0, 1, "PS000001");
        run("give minecraft:diamond 5", "/rpg_auctionhouse open");
        // Shift-click moves the 5 diamonds from menu slot 81 to warehouse slot 0, since slot 1
        // holds the locked emeralds.
        clickSlot(81, "shift");
        // Clicking the locked slot picks nothing up: the click on menu slot 54 places nothing, and
        // the emeralds stay at 4.
        clickSlot(1);
        clickSlot(54);
        run("close");
        assertTrue(warehouseRows("SELECT item_snbt FROM warehouse_items WHERE player_uuid = ? AND tab_index = 0 AND slot_index = 0",
                uuid("Alice").toString()).get(0).get("item_snbt").toString().contains("minecraft:diamond"));
        assertTrue(GameHost.self().method_31548().method_5438(0).method_7960());
        assertTrue(GameHost.self().method_31548().method_5438(9).method_7960());
        assertEquals(4, warehouse().getItemInSlot(uuid("Alice"), 0, 1).method_7947());
        run("/rpg_auctionhouse open");
        assertTrue(screen().contains(SLOT0 + "5 minecraft:diamond]"), screen());
        // Shift-click sends the stack back to the player inventory, where it lands at index 8.
        clickSlot(0, "shift");
        assertEquals(5, GameHost.self().method_31548().method_5438(8).method_7947());
        run("close");
        assertTrue(warehouse().getItemInSlot(uuid("Alice"), 0, 0).method_7960());
    }
}
