/*
 * Starts a fresh game host on a temporary world before each test, joins Alice as the client's
 * player and an operator, and stops the host afterwards. Tests drive the game with text commands
 * and window clicks, then read back what the window draws and what players were shown. Packet
 * helpers write fields in the order the screen does and tick once. State is checked through the
 * warehouse API and plain JDBC queries on the two SQLite files under the world folder.
 */
package com.welrolin;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.welrolin.network.AHPackets;

import dev.architectury.networking.NetworkManager;

import gamehost.GameHost;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the mod through the game host: entry points from fabric.mod.json, a fresh world for each
 * test, and Alice (op) joined as the client's player. Window coordinates are for the default 9x6
 * warehouse in the 427x240 GUI: leftPos L=4, topPos T=8, auction panel A=L+178, overlay O=(113,70).
 */
public abstract class HostSession {
    /**
     * Worked from the class comment: A = 4 + 178 = 182, OX = 4 + 109 = 113 and OY = 8 + 62 = 70.
     * The overlay clicks below are offsets from OX and OY.
     */
    protected static final int L = 4, T = 8, A = L + 178, OX = L + 109, OY = T + 62;
    protected Path world;

    @BeforeEach
    void startHost(@TempDir Path dir) throws Exception {
        world = dir.resolve("world");
        // Cleared before the host starts, so shown() never carries messages from the previous
        // test, while messages from start-up stay in it.
        GameHost.output.clear();
        GameHost.start(world);
        run("join Alice op");
    }

    @AfterEach
    void stopHost() {
        GameHost.stop();
    }

    protected static void run(String... lines) {
        for (String line : lines) GameHost.run(line);
    }

    /** What the open window draws, one line per string, item or tooltip line. */
    protected static String screen() {
        return String.join("\n", GameHost.screenText());
    }

    /** Everything the players were shown so far; cleared with shownClear(). */
    protected static String shown() {
        return String.join("\n", GameHost.output);
    }

    protected static void shownClear() {
        GameHost.output.clear();
    }

    protected static UUID uuid(String name) {
        return GameHost.player(name).method_5667();
    }

    protected static IWarehouseAPI warehouse() {
        return RPGWarehouseMod.getAPI();
    }

    protected static class_1799 stack(String id, int count) {
        return new class_1799(class_7923.field_41178.method_10223(new class_2960(id)), count);
    }

    protected static void click(int x, int y) {
        run("click " + x + " " + y);
    }

    /** Lists the stack in warehouse slot `slot` through the window: right-click, Sell, price, Next, Confirm (24 h, "c"). */
    protected static void sellFromWindow(int slot, String price) {
        openSellConfirm(slot, price);
        // Confirm sits at (113 + 50, 70 + 85) = (163, 155), below the Sell entry clicked at (163,
        // 145).
        click(OX + 50, OY + 85);
    }

    /** The same steps up to the open Confirm Listing overlay. */
    protected static void openSellConfirm(int slot, String price) {
        clickSlot(slot, "right");
        click(OX + 50, OY + 75);
        click(OX + 100, OY + 52);
        run("type " + price);
        click(OX + 50, OY + 120);
    }

    /** Clicks the middle of menu slot `slot` (0..53 warehouse, 54..80 inventory rows, 81..89 hotbar). */
    protected static void clickSlot(int slot, String... mods) {
        int x, y;
        if (slot < 54) { x = 8 + 18 * (slot % 9); y = 18 + 18 * (slot / 9); }
        else if (slot < 81) { x = 8 + 18 * ((slot - 54) % 9); y = 140 + 18 * ((slot - 54) / 9); }
        else { x = 8 + 18 * (slot - 81); y = 198; }
        // Adds L and T to turn window coordinates into screen coordinates, plus 8 to reach the
        // middle of the cell. Slot 0 clicks (20, 34) and slot 81 clicks (20, 214), and modifiers
        // such as right or shift follow the coordinates.
        run("click " + (L + x + 8) + " " + (T + y + 8) + (mods.length > 0 ? " " + String.join(" ", mods) : ""));
    }

    /** Sends a packet as the screen writes it (ints, longs, booleans and strings in order), then ticks. */
    protected static void send(class_2960 id, Object... fields) {
        sendAs(null, id, fields);
    }

    /** The same, sent by `who`'s client (null: the client's player) while the client stays as it is. */
    protected static void sendAs(String who, class_2960 id, Object... fields) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        for (Object f : fields) {
            // The boxed type picks the width, so 10L writes a long and 10 writes an int. A
            // mismatch with what the server reads shifts every later field, and a value of any
            // other class fails the String cast.
            if (f instanceof Integer i) buf.writeInt(i);
            else if (f instanceof Long l) buf.writeLong(l);
            else if (f instanceof Boolean b) buf.writeBoolean(b);
            else buf.method_10814((String) f);
        }
        class_310 mc = class_310.method_1551();
        class_746 me = mc.field_1724;
        // The client's player is swapped for a new one built for `who` only around the send and
        // restored right after, so the open screen and the client's own player are left as they
        // were.
        if (who != null) mc.field_1724 = new class_746(new class_638(), GameHost.player(who).method_7334());
        NetworkManager.sendToServer(id, buf);
        mc.field_1724 = me;
        run("tick");
    }

    /** Lists warehouse tab 0 slot `slot` for 24 h in "c", as AuctionHouseScreen.confirmListing sends it. */
    protected static void sell(int slot, long price) {
        send(AHPackets.CREATE_LISTING, 0, slot, price, "c", 24, false, false, false);
    }

    protected List<Map<String, Object>> auctionRows(String sql, Object... params) {
        return rows(world.resolve("rpg_auction_house/auction_db.db"), sql, params);
    }

    protected List<Map<String, Object>> warehouseRows(String sql, Object... params) {
        return rows(world.resolve("rpg_warehouse/warehouse.db"), sql, params);
    }

    private static List<Map<String, Object>> rows(Path db, String sql, Object... params) {
        List<Map<String, Object>> out = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.toAbsolutePath());
             PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            // execute returns false for INSERT and UPDATE, which then give an empty list, so the
            // same helper also writes rows.
            if (!ps.execute()) return out;
            try (ResultSet rs = ps.getResultSet()) {
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    // Keys are column labels, so an alias such as AS c becomes the key.
                    // LinkedHashMap keeps select order, which toString comparisons like
                    // [{status=FILLED, filled_quantity=3}] depend on.
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                    out.add(row);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
