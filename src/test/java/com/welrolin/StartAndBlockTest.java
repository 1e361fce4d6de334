/*
 * Checks the mod's life cycle on the host: what start-up registers, that the client binds its
 * screen, that server start creates the auction database and server stop closes it. It also checks
 * how the auction-house block behaves when placed, broken, used and recreated, along with its
 * floating name stand. The last test restarts the host with the database folder replaced by a
 * file, so that using the block can only send a message.
 */
package com.welrolin;

import static org.junit.jupiter.api.Assertions.*;

import com.rpgwarehouse.storage.db.DatabaseManager;
import com.welrolin.block.AuctionHouseBlock;
import com.welrolin.client.AuctionHouseScreen;
import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;

import gamehost.GameHost;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.junit.jupiter.api.Test;

class StartAndBlockTest extends HostSession {
    private static final class_2960 AH = new class_2960("welrolin:auction_house");

    private static List<class_1297> stands() {
        return GameHost.server.overworld().getEntities().stream().filter(e -> e instanceof class_1531).toList();
    }

    @Test
    void modStartUpRegistersContentAndCommands() {
        assertInstanceOf(AuctionHouseBlock.class, class_7923.registry(class_7924.field_41254).method_10223(AH));
        assertTrue(class_7923.registry(class_7924.field_41255).containsKey(AH));
        assertTrue(class_7923.registry(class_7924.field_41207).containsKey(new class_2960("welrolin:auction_house_menu")));
        run("give welrolin:auction_house");
        // The give command puts the block item in inventory slot 0, and that item's registry id
        // must map back to welrolin:auction_house.
        assertEquals(AH, class_7923.field_41178.method_10221(GameHost.self().method_31548().method_5438(0).method_7909()));
        run("/rpg_auctionhouse disable-listing-messages");
        assertTrue(shown().contains("[Alice] Listing announcements disabled."), shown());
    }

    @Test
    void clientStartUpBindsScreenAndReceivers() {
        // The tab name row goes straight into the warehouse database, so " Ores" on screen shows
        // the name travelled from there into the opened window.
        warehouseRows("INSERT INTO tab_names VALUES (?, 0, 'Ores')", uuid("Alice").toString());
        run("/rpg_auctionhouse admin server-auction sell infinite minecraft:diamond 20 c", "/rpg_auctionhouse open");
        assertInstanceOf(AuctionHouseScreen.class, class_310.method_1551().field_1755);
        assertTrue(screen().contains(" Ores"), screen());
        assertTrue(screen().contains(" Diamond"), screen());
    }

    @Test
    void serverStartCreatesAuctionDatabase() {
        assertTrue(Files.exists(world.resolve("rpg_auction_house/auction_db.db")));
        List<Object> tables = auctionRows("SELECT name FROM sqlite_master WHERE type='table'").stream().map(r -> r.get("name")).toList();
        for (String t : List.of("listings", "buy_orders", "server_orders", "transactions", "auctions", "auction_bids",
                "inbox_messages", "categories", "category_assignments", "ah_audit_logs", "player_preferences"))
            assertTrue(tables.contains(t), t);
        assertEquals(1, auctionRows("SELECT * FROM pragma_table_info('listings') WHERE name='auto_refill'").size());
    }

    @Test
    void serverStopClosesDatabase() {
        assertTrue(AHDatabaseManager.isReady());
        assertTrue(DatabaseManager.isOpen());
        // The host is stopped by hand so the asserts can see the state after shutdown; stopHost
        // then runs once more after the test.
        GameHost.stop();
        assertFalse(AHDatabaseManager.isReady());
        assertNull(WelroLinMod.currentServer);
        assertFalse(DatabaseManager.isOpen());
    }

    @Test
    void placeAndBreakSpawnsAndRemovesHologram() {
        // The player stands two blocks from the block at yaw 90, and the test expects the placed
        // block's FACING to be EAST.
        run("give welrolin:auction_house", "tp 0 64 0 90 0", "place 0 64 2");
        class_2338 pos = new class_2338(0, 64, 2);
        assertEquals(class_2350.EAST, GameHost.server.overworld().method_8320(pos).getValue(AuctionHouseBlock.FACING));
        List<class_1297> stands = stands();
        assertEquals(1, stands.size());
        class_1531 stand = (class_1531) stands.get(0);
        assertEquals("Auction House", stand.getName().getString());
        assertTrue(stand.isCustomNameVisible() && stand.isInvisible() && stand.isNoGravity());
        // The stand sits over the block centre, with x and z shifted by 0.5 and y by 0.9, which
        // gives (0.5, 64.9, 2.5) for the block at (0, 64, 2).
        assertEquals(List.of(0.5, 64.9, 2.5), List.of(stand.getX(), stand.getY(), stand.getZ()));
        run("break 0 64 2");
        assertTrue(stands().isEmpty());
    }

    @Test
    void hologramIsKeptWhileAliveAndRespawnedWhenGone() {
        run("give welrolin:auction_house", "place 0 64 2", "tp 0 64 2 0 0", "/rpg_auctionhouse admin create-auction-house");
        assertEquals(1, stands().size());
        // After method_31472 on the only stand, the command runs again facing the other way, and
        // exactly one stand must exist, neither zero nor two.
        stands().get(0).method_31472();
        run("tp 0 64 2 180 0", "/rpg_auctionhouse admin create-auction-house");
        assertEquals(1, stands().size());
    }

    @Test
    void useBlockOpensWindow() {
        run("give welrolin:auction_house", "place 0 64 2", "use 0 64 2");
        assertInstanceOf(AuctionHouseMenu.class, GameHost.self().field_7512);
        for (String s : List.of(" Auction House", " Browse", " Auctions", " My Listings", " Inbox"))
            assertTrue(screen().contains(s), s);
    }

    @Test
    void useBlockWithDatabaseNotReadyOnlyTellsThePlayer() throws Exception {
        GameHost.stop();
        // With the host stopped, the database file and its folder are removed and a plain file
        // takes the folder's name, so the next start cannot create the database.
        Files.delete(world.resolve("rpg_auction_house/auction_db.db"));
        Files.delete(world.resolve("rpg_auction_house"));
        Files.writeString(world.resolve("rpg_auction_house"), "not a folder");
        GameHost.start(world);
        run("join Alice op", "give welrolin:auction_house", "place 0 64 2", "use 0 64 2");
        assertFalse(AHDatabaseManager.isReady());
        assertTrue(shown().contains("[Alice] [Auction House] Database is not ready yet. Please try again."), shown());
        // Neither a client screen nor the server menu opens; the player only gets the chat line.
        assertNull(class_310.method_1551().field_1755);
        assertFalse(GameHost.self().field_7512 instanceof AuctionHouseMenu);
    }
}
