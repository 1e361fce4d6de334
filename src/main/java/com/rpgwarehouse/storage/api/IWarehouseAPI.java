/*
 * Declares what the auction house relies on from the warehouse; the implementation shown is
 * RPGWarehouseMod's WarehouseAPI, which writes straight to the database. A slot is addressed by
 * owner, tab index and slot index within a tab of columns times rows slots, and a currency by
 * owner plus a group key from ModConfig.currencyGroups.
 */
package com.rpgwarehouse.storage.api;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

/**
 * What other mods (the auction house) use of the warehouse: slots, slot locks and currency
 * balances, all keyed by the owner's UUID. Obtained from RPGWarehouseMod.getAPI().
 */
public interface IWarehouseAPI {

    /** A fresh copy of the stack in the slot, or class_1799.field_8037. */
    class_1799 getItemInSlot(UUID owner, int tab, int slot);

    /**
     * Writes the slot (an empty stack clears it), locked or not, and shows the stack in any open
     * auction house menu of that owner and tab.
     */
    void setItemInSlot(UUID owner, int tab, int slot, class_1799 stack);

    /**
     * True when a lock row exists; locks only bind callers that check this, such as
     * depositItemToWarehouse.
     */
    boolean isSlotLocked(UUID owner, int tab, int slot);

    /**
     * Locking an already locked slot replaces its stored reason.
     */
    void lockSlot(UUID owner, int tab, int slot, String reason);

    void unlockSlot(UUID owner, int tab, int slot);

    /** The warehouse balance of the currency group, 0 when none. */
    long countCurrency(UUID owner, String group);

    /** Takes the amount if the balance covers it; false (and nothing taken) otherwise. */
    boolean spendCurrency(UUID owner, String group, long amount);

    /**
     * Amounts of 0 or less are ignored.
     */
    void giveCurrency(UUID owner, String group, long amount);

    /**
     * Puts the whole stack into the player's unlocked slots (merging first, then empty slots).
     * Returns the number of items stored, or -1 when they do not all fit (then nothing changes).
     */
    int depositItemToWarehouse(class_3222 player, class_1799 stack);
}
