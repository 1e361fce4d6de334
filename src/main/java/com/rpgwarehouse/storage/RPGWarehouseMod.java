/*
 * Connects the warehouse storage to the server lifecycle and hands every caller the same
 * IWarehouseAPI instance. init registers the packets and two lifecycle hooks. On start, the static
 * server field is set and DatabaseManager opens the SQLite file for that world. On stop, both are
 * cleared again. Every API call goes to DatabaseManager's static methods, so the API only stores
 * anything between those two events; outside them, reads answer empty or zero and writes are
 * dropped. Slot writes also patch any AuctionHouseMenu open on a player, which is why the server
 * reference is kept.
 */
package com.rpgwarehouse.storage;

import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.db.DatabaseManager;
import com.rpgwarehouse.storage.network.ModPackets;
import com.welrolin.inventory.AuctionHouseMenu;

import dev.architectury.event.events.common.LifecycleEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * The warehouse storage: opens its database while a server runs, registers its packets and hands
 * out the IWarehouseAPI other mods use.
 */
public class RPGWarehouseMod {
    public static final String MOD_ID = "rpgwarehouse";

    /**
     * Average prices per item id and currency, sent to clients by ModPackets.sendAveragePrices.
     * The auction house installs its own provider on server start.
     */
    public static Supplier<Map<String, Map<String, Double>>> averagePriceProvider = () -> new HashMap<>();

    /** The running server, null when none. */
    private static MinecraftServer server;

    /**
     * One instance for all callers; it has no fields of its own, since all state lives in
     * DatabaseManager and the static server.
     */
    private static final IWarehouseAPI API = new WarehouseAPI();

    /**
     * Must run before any server starts, or SERVER_STARTING fires without this hook and the
     * database never opens; a second call would register both hooks twice.
     */
    public static void init() {
        ModPackets.register();

        // Registered before the auction house's hooks, so the warehouse database is open first.
        LifecycleEvent.SERVER_STARTING.register(startingServer -> {
            // The server is set even if the open below fails; then DatabaseManager drops slot
            // writes, but showInOpenMenus can still reach players.
            server = startingServer;
            // The rpg_warehouse directory is created under the path the server returns for
            // class_5218.field_24188.
            DatabaseManager.open(startingServer.method_27050(class_5218.field_24188));
        });

        LifecycleEvent.SERVER_STOPPING.register(stoppingServer -> {
            // Cleared before the connection closes, so after this point API slot writes neither
            // reach the database nor any menu.
            server = null;
            DatabaseManager.close();
        });

        System.out.println("[RPG Warehouse] Storage initialized.");
    }

    public static IWarehouseAPI getAPI() {
        return API;
    }

    /** IWarehouseAPI over DatabaseManager. */
    private static class WarehouseAPI implements IWarehouseAPI {

        /**
         * The owner, tab and slot go straight into the query; a slot outside the tab's grid simply
         * finds no row and gives the empty stack.
         */
        @Override
        public class_1799 getItemInSlot(UUID owner, int tab, int slot) {
            // Each call parses a new stack, so the caller owns it.
            return DatabaseManager.getItem(owner, tab, slot);
        }

        /**
         * Locks are not checked here or in DatabaseManager.setItem, so a caller that honours locks
         * must ask isSlotLocked first, as depositItemToWarehouse does.
         */
        @Override
        public void setItemInSlot(UUID owner, int tab, int slot, class_1799 stack) {
            DatabaseManager.setItem(owner, tab, slot, stack);
            showInOpenMenus(owner, tab, slot, stack);
        }

        @Override
        public boolean isSlotLocked(UUID owner, int tab, int slot) {
            return DatabaseManager.isSlotLocked(owner, tab, slot);
        }

        /**
         * A lock only binds code that checks isSlotLocked; setItemInSlot still writes a locked
         * slot.
         */
        @Override
        public void lockSlot(UUID owner, int tab, int slot, String reason) {
            DatabaseManager.lockSlot(owner, tab, slot, reason);
        }

        @Override
        public void unlockSlot(UUID owner, int tab, int slot) {
            DatabaseManager.unlockSlot(owner, tab, slot);
        }

        /**
         * Only the stored balance row is read; a group with no row counts as 0.
         */
        @Override
        public long countCurrency(UUID owner, String group) {
            return DatabaseManager.getBalance(owner, group);
        }

        /**
         * An amount of 0 or less returns true even with no database, and a missing balance row
         * fails because the UPDATE matches nothing.
         */
        @Override
        public boolean spendCurrency(UUID owner, String group, long amount) {
            return DatabaseManager.spendCurrency(owner, group, amount);
        }

        /**
         * Amounts of 0 or less are ignored, so this never lowers a balance.
         */
        @Override
        public void giveCurrency(UUID owner, String group, long amount) {
            DatabaseManager.addCurrency(owner, group, amount);
        }

        @Override
        public int depositItemToWarehouse(class_3222 player, class_1799 stack) {
            // Null or empty input stores nothing and returns 0, which callers can tell apart from
            // -1 (did not fit).
            if (stack == null || stack.method_7960()) return 0;
            UUID owner = player.method_5667();
            // Every tab has the same slot count, columns times rows from the config (54 with the
            // defaults).
            int size = ModConfig.get().columns * ModConfig.get().rows;
            // Only tabs 0 to tabs-1 are searched; DatabaseManager keeps this between 1 and 64.
            int tabs = DatabaseManager.getUnlockedTabs(owner);
            // Clamped to at least 1, so a stack reporting 0 is placed one item per slot instead of
            // never fitting.
            int maxStack = Math.max(1, stack.method_7914());
            int remaining = stack.method_7947();

            // Plan every placement first; nothing is written unless the whole stack fits.
            List<class_2371<class_1799>> contents = new ArrayList<>();
            // Each tab is loaded once into memory, so both passes see the placements already
            // planned.
            for (int tab = 0; tab < tabs; tab++) {
                contents.add(DatabaseManager.getItems(owner, tab, size));
            }
            List<Placement> placements = new ArrayList<>();

            // 1. Top up equal stacks.
            for (int tab = 0; tab < tabs && remaining > 0; tab++) {
                class_2371<class_1799> items = contents.get(tab);
                for (int slot = 0; slot < size && remaining > 0; slot++) {
                    class_1799 current = items.get(slot);
                    // Skips empty slots and slots that method_31577 rejects against the deposit;
                    // empty ones are left for pass 2.
                    if (current.method_7960() || !class_1799.method_31577(current, stack)) continue;
                    int space = maxStack - current.method_7947();
                    // Full slots and locked slots are both skipped; the lock costs one query per
                    // candidate slot.
                    if (space <= 0 || DatabaseManager.isSlotLocked(owner, tab, slot)) continue;
                    int added = Math.min(space, remaining);
                    class_1799 merged = current.method_7972();
                    merged.method_7939(current.method_7947() + added);
                    // The in-memory tab is updated so that pass 2 no longer sees this slot as
                    // empty.
                    items.set(slot, merged);
                    // The placement holds the slot's final stack, not the amount added, so it can
                    // be written as is.
                    placements.add(new Placement(tab, slot, merged));
                    remaining -= added;
                }
            }

            // 2. Fill empty slots, at most one full stack each.
            for (int tab = 0; tab < tabs && remaining > 0; tab++) {
                class_2371<class_1799> items = contents.get(tab);
                for (int slot = 0; slot < size && remaining > 0; slot++) {
                    // Non-empty slots, including those just topped up in pass 1, and locked slots
                    // are passed over.
                    if (!items.get(slot).method_7960() || DatabaseManager.isSlotLocked(owner, tab, slot)) continue;
                    int added = Math.min(maxStack, remaining);
                    class_1799 part = stack.method_7972();
                    part.method_7939(added);
                    items.set(slot, part);
                    placements.add(new Placement(tab, slot, part));
                    remaining -= added;
                }
            }

            // Nothing has been written yet, so giving up here leaves the warehouse exactly as it
            // was.
            if (remaining > 0) return -1;
            // Written through setItemInSlot so open auction house menus show the new stacks; each
            // placement is its own database statement.
            for (Placement p : placements) {
                setItemInSlot(owner, p.tab(), p.slot(), p.stack());
            }
            // Every item was placed, so the result is the deposit's full count, 100 in the
            // example.
            return stack.method_7947();
        }

        /**
         * An open AuctionHouseMenu keeps its own copy of the shown tab and writes it back on every
         * change and on close, so a slot written here must go into that copy too.
         */
        private static void showInOpenMenus(UUID owner, int tab, int slot, class_1799 stack) {
            // With no server running there are no players whose menus need updating.
            if (server == null) return;
            // A null stack is shown as field_8037, matching setItem, which clears the slot for
            // null.
            class_1799 shown = stack == null ? class_1799.field_8037 : stack;
            // Every online player is checked, because the menu's targetUuid, not the viewer, must
            // match the owner, so one player may be viewing another's warehouse.
            for (class_3222 viewer : server.method_3760().method_14571()) {
                // Only a menu showing this owner's current tab is patched, and only for slots
                // within its warehouse grid.
                if (viewer.field_7512 instanceof AuctionHouseMenu menu
                        && owner.equals(menu.targetUuid)
                        && menu.activeTab == tab
                        && slot >= 0 && slot < menu.totalWarehouseSlots) {
                    menu.warehouseContainer.method_5447(slot, shown.method_7972());
                }
            }
        }

        /**
         * One planned write: the tab, the slot, and the full stack that slot will hold.
         */
        private record Placement(int tab, int slot, class_1799 stack) {
        }
    }
}
