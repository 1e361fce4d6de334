/*
 * Container that shows a player's database-backed warehouse through the auction house: a
 * columns×rows grid of storage slots followed by the 36 player inventory slots. On the server the
 * constructor sends config and theme, then loads the unlocked tab count, all 64 tab names and the
 * active tab's items. Every change to the warehouse container, each tab switch and the close all
 * write the active tab back to the database. Each sync pass pushes warehouse state when tab data
 * differs from what was last sent, and currency balances when their hash changes. Locked slots,
 * looked up by target, tab and index, block clicks, insertion and removal.
 */
package com.welrolin.inventory;

import com.welrolin.network.AHPackets;
import com.welrolin.registry.AHModRegistry;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.db.DatabaseManager;
import com.rpgwarehouse.storage.network.ModPackets;

import dev.architectury.registry.menu.ExtendedMenuProvider;
import dev.architectury.registry.menu.MenuRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;

public class AuctionHouseMenu extends class_1703 {

    public final class_1661 playerInventory;
    public final UUID targetUuid;
    public final String targetName;
    public final int columns;
    public final int rows;
    public final int totalWarehouseSlots;

    public final class_1277 warehouseContainer;
    public int activeTab = 0;
    public int unlockedTabs = 1;
    /**
     * Fixed at 64 entries to match the 64 tab indices loaded in the constructor and compared
     * during sync.
     */
    public final String[] tabNames = new String[64];
    public final Map<String, String> clientLockedSlots = new HashMap<>();

    // ── Auction House search and sort state ──────────────────────────────────
    public String searchText   = "";
    public String category     = "All";
    /**
     * Defaults to newest-first by start time, since sortAscending starts false.
     */
    public String sortBy       = "start_time";
    public boolean sortAscending = false;

    public final class_2371<class_1799> clientWarehouseItems;

    /** Fabric client network constructor. */
    public AuctionHouseMenu(int syncId, class_1661 playerInventory, class_2540 buf) {
        // Reads the UUID, name and two ints in exactly the order saveExtraData in open writes
        // them; changing either side alone breaks the client menu.
        this(syncId, playerInventory, buf.method_10790(), buf.method_19772(), buf.readInt(), buf.readInt());
    }

    /** Server logic constructor using config size. */
    public AuctionHouseMenu(int syncId, class_1661 playerInventory, UUID targetUuid, String targetName) {
        this(syncId, playerInventory, targetUuid, targetName, ModConfig.get().columns, ModConfig.get().rows);
    }

    public AuctionHouseMenu(int syncId, class_1661 playerInventory, UUID targetUuid, String targetName, int columns, int rows) {
        super(AHModRegistry.AUCTION_HOUSE_MENU.get(), syncId);
        this.playerInventory     = playerInventory;
        this.targetUuid          = targetUuid;
        this.targetName          = targetName;
        this.columns             = columns;
        this.rows                = rows;
        // For example 9 columns by 6 rows gives 54 warehouse slots, which are also menu slot
        // indices 0 to 53.
        this.totalWarehouseSlots = columns * rows;

        // On the server each method_5431 call also persists the whole active tab, so every
        // container edit reaches the database; on the client nothing is saved.
        this.warehouseContainer = new class_1277(totalWarehouseSlots) {
            @Override
            public void method_5431() {
                super.method_5431();
                if (!playerInventory.field_7546.method_37908().field_9236) {
                    saveActiveTabToDatabase();
                }
            }
        };

        // Starts as totalWarehouseSlots copies of the field_8037 stack; the constructor never
        // fills it.
        this.clientWarehouseItems = class_2371.method_10213(totalWarehouseSlots, class_1799.field_8037);

        if (!playerInventory.field_7546.method_37908().field_9236) {
            ModPackets.sendConfigSync((class_3222) playerInventory.field_7546);
            
            // Server: send this player's theme preference from the database
            String pTheme = DatabaseManager.getPlayerTheme(playerInventory.field_7546.method_5667());
            ModPackets.sendSyncTheme((class_3222) playerInventory.field_7546, pTheme);

            // Only the server loads from the database; a client menu keeps the defaults until sync
            // packets arrive.
            unlockedTabs = DatabaseManager.getUnlockedTabs(targetUuid);
            for (int i = 0; i < 64; i++) {
                String name = DatabaseManager.getTabName(targetUuid, i);
                // A missing name falls back to a 1-based label, so index 0 becomes "Tab 1".
                tabNames[i] = (name != null) ? name : "Tab " + (i + 1);
            }
            
            // The loop reads totalWarehouseSlots entries, so getItems must return a list at least
            // that long.
            class_2371<class_1799> items = DatabaseManager.getItems(targetUuid, activeTab, totalWarehouseSlots);
            for (int i = 0; i < totalWarehouseSlots; i++) {
                warehouseContainer.method_5447(i, items.get(i));
            }
        }

        setupSlots();
    }

    /**
     * Adds slots in a fixed order the rest of the class relies on: warehouse slots 0..N-1, then
     * the 27 main inventory slots at N..N+26, then the 9 hotbar slots at N+27..N+35.
     */
    private void setupSlots() {
        // Warehouse slots
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < columns; ++col) {
                // Row-major indexing with 18-pixel cells; with 9 columns, row 1 column 2 is
                // container index 11 at x 44, y 36.
                this.method_7621(new AHWarehouseSlot(this, warehouseContainer, col + row * columns, 8 + col * 18, 18 + row * 18));
            }
        }

        // Player inventory
        int playerInvY = 18 + rows * 18 + 14;
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Container indices 9..35 are the main rows; the hotbar loop below uses indices
                // 0..8.
                this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, playerInvY + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            this.method_7621(new class_1735(playerInventory, col, 8 + col * 18, playerInvY + 58));
        }
    }

    /**
     * Opens the menu with the player as their own target, so each player sees their own warehouse.
     */
    public static void open(class_3222 player) {
        MenuRegistry.openExtendedMenu(player, new ExtendedMenuProvider() {
            @Override
            public void saveExtraData(class_2540 buf) {
                buf.method_10797(player.method_5667());
                buf.method_10814(player.method_5820());
                // Columns and rows come from the server config so the client builds the same grid
                // size.
                ModConfig config = ModConfig.get();
                buf.writeInt(config.columns);
                buf.writeInt(config.rows);
            }

            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("RPG Auction House");
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player) {
                return new AuctionHouseMenu(syncId, inventory, player.method_5667(), player.method_5820());
            }
        });
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    /**
     * firstSync forces the initial send; the -1 values cannot match real tab counts or indices, so
     * they also differ on the first pass.
     */
    private boolean firstSync = true;
    private int lastSyncedUnlockedTabs = -1;
    private int lastSyncedActiveTab = -1;
    private final String[] lastSyncedTabNames = new String[64];
    private long lastBalancesHash = -1;

    @Override
    public void method_7623() {
        super.method_7623();

        if (playerInventory.field_7546 instanceof class_3222 serverPlayer) {
            // Check for data changes
            boolean needsSync = firstSync || (lastSyncedUnlockedTabs != unlockedTabs) || (lastSyncedActiveTab != activeTab);
            if (!needsSync) {
                for (int i = 0; i < 64; i++) {
                    if (!Objects.equals(lastSyncedTabNames[i], tabNames[i])) {
                        needsSync = true;
                        break;
                    }
                }
            }

            if (needsSync) {
                AHPackets.sendUpdateAHWarehouse(serverPlayer, this);
                if (firstSync) {
                    ModPackets.sendAveragePrices(serverPlayer);
                }
                firstSync = false;
                lastSyncedUnlockedTabs = unlockedTabs;
                lastSyncedActiveTab = activeTab;
                System.arraycopy(tabNames, 0, lastSyncedTabNames, 0, 64);
            }

            // Hash check for balances
            long currentHash = calculateBalancesHash(serverPlayer);
            if (currentHash != lastBalancesHash) {
                ModPackets.sendCurrencyBalances(serverPlayer);
                lastBalancesHash = currentHash;
            }
        }
    }

    /**
     * Per currency group, adds the warehouse count to the inventory value, where each stack counts
     * as stack size times the value of the first denomination whose item id matches. Groups fold
     * as hash*31 + total, so totals 100 then 5 give (0*31 + 100)*31 + 5 = 3105; the result depends
     * on the keySet iteration order.
     */
    private long calculateBalancesHash(class_3222 player) {
        long hash = 0;
        for (String group : ModConfig.get().currencyGroups.keySet()) {
            long wh = RPGWarehouseMod.getAPI().countCurrency(player.method_5667(), group);
            long inv = 0;
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (!stack.method_7960()) {
                    String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                    for (ModConfig.CurrencyDenomination denom : ModConfig.get().currencyGroups.get(group).denominations) {
                        if (denom.item.equals(itemId)) {
                            inv += stack.method_7947() * denom.value;
                            break;
                        }
                    }
                }
            }
            long total = wh + inv;
            hash = hash * 31 + total;
        }
        return hash;
    }

    // ── Click handling with slot locks ───────────────────────────────────────

    @Override
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        // Clicks on a locked warehouse slot of the active tab are dropped entirely; ids outside
        // 0..N-1, player slots included, pass through unchecked.
        if (slotId >= 0 && slotId < totalWarehouseSlots) {
            if (DatabaseManager.isSlotLocked(targetUuid, activeTab, slotId)) {
                return;
            }
        }
        super.method_7593(slotId, button, clickType, player);
    }

    @Override
    public @NotNull class_1799 method_7601(class_1657 player, int slotIndex) {
        class_1799 itemStack = class_1799.field_8037;
        class_1735 slot = this.field_7761.get(slotIndex);

        if (slot != null && slot.method_7681()) {
            class_1799 slotStack = slot.method_7677();
            itemStack = slotStack.method_7972();

            if (slotIndex < totalWarehouseSlots) {
                if (!this.method_7616(slotStack, totalWarehouseSlots, totalWarehouseSlots + 36, true)) {
                    return class_1799.field_8037;
                }
            } else if (slotIndex >= totalWarehouseSlots && slotIndex < totalWarehouseSlots + 36) {
                if (!this.method_7616(slotStack, 0, totalWarehouseSlots, false)) {
                    return class_1799.field_8037;
                }
            }

            if (slotStack.method_7960()) {
                slot.method_48931(class_1799.field_8037);
            } else {
                slot.method_7668();
            }

            // An unchanged count means no items moved, so the empty stack is returned.
            if (slotStack.method_7947() == itemStack.method_7947()) {
                return class_1799.field_8037;
            }
            slot.method_7667(player, slotStack);
        }

        return itemStack;
    }

    /**
     * Writes every slot, empty ones included, in index order under targetUuid and the current
     * activeTab.
     */
    public void saveActiveTabToDatabase() {
        if (playerInventory.field_7546.method_37908().field_9236) return;
        List<class_1799> items = new ArrayList<>();
        for (int i = 0; i < totalWarehouseSlots; i++) {
            items.add(warehouseContainer.method_5438(i));
        }
        DatabaseManager.saveItems(targetUuid, activeTab, items);
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        if (!player.method_37908().field_9236) {
            saveActiveTabToDatabase();
        }
    }

    /**
     * Only indices below unlockedTabs are accepted; with 3 unlocked tabs, 0 to 2 work and anything
     * else is ignored.
     */
    public void changeTabOnServer(int newTab) {
        if (playerInventory.field_7546.method_37908().field_9236) return;
        if (newTab < 0 || newTab >= unlockedTabs) return;
        // Must run before activeTab changes, or the old tab's items would be written under the new
        // tab index.
        saveActiveTabToDatabase(); // Save current before switch
        this.activeTab = newTab;
        class_2371<class_1799> items = DatabaseManager.getItems(targetUuid, activeTab, totalWarehouseSlots);
        for (int i = 0; i < totalWarehouseSlots; i++) {
            warehouseContainer.method_5447(i, items.get(i));
        }
    }

    /**
     * The lock check reads menu.activeTab at call time, so locks follow tab switches; a null
     * targetUuid skips the check.
     */
    public static class AHWarehouseSlot extends class_1735 {
        private final AuctionHouseMenu menu;
        private final int slotIndex;

        public AHWarehouseSlot(AuctionHouseMenu menu, class_1263 container, int index, int x, int y) {
            super(container, index, x, y);
            this.menu = menu;
            this.slotIndex = index;
        }

        @Override
        public boolean method_7680(@NotNull class_1799 stack) {
            // Refuses placing items into a locked slot.
            if (menu.targetUuid != null && DatabaseManager.isSlotLocked(menu.targetUuid, menu.activeTab, slotIndex)) return false;
            return super.method_7680(stack);
        }

        @Override
        public boolean method_7674(class_1657 player) {
            // Refuses taking items out of a locked slot.
            if (menu.targetUuid != null && DatabaseManager.isSlotLocked(menu.targetUuid, menu.activeTab, slotIndex)) return false;
            return super.method_7674(player);
        }
    }

    /** A read-only slot — shows the item but prevents any interaction. */
    public static class ReadOnlySlot extends class_1735 {
        /**
         * Both overrides return false, so items can be neither placed nor taken, whatever the
         * stack or player.
         */
        public ReadOnlySlot(class_1263 container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean method_7680(@NotNull class_1799 stack) { return false; }

        @Override
        public boolean method_7674(class_1657 player) { return false; }
    }
}
