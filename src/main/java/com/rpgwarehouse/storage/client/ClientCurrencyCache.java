/*
 * Client-side store of the currency balances per group, each split into warehouse and inventory
 * amounts. The server's update replaces the whole map, and screens read it from here.
 */
package com.rpgwarehouse.storage.client;

import java.util.LinkedHashMap;
import java.util.Map;

/** The balances the server last sent, per currency group in config order. */
public class ClientCurrencyCache {
    /**
     * A LinkedHashMap keeps the groups in the order they were inserted.
     */
    private static Map<String, Entry> balances = new LinkedHashMap<>();

    public static class Entry {
        public final long warehouse;
        public final long inventory;
        /** Item id shown as the group's icon; may be empty. */
        public final String iconItem;

        public Entry(long warehouse, long inventory, String iconItem) {
            this.warehouse = warehouse;
            this.inventory = inventory;
            this.iconItem = iconItem;
        }

        /**
         * Sum of both sources, e.g. 30 stored plus 12 carried gives 42.
         */
        public long total() {
            return warehouse + inventory;
        }
    }

    /** Never null; empty until the server sends balances. */
    public static Map<String, Entry> getBalances() {
        return balances;
    }

    public static void setBalances(Map<String, Entry> newBalances) {
        // Null resets to an empty map, so getBalances never returns null.
        balances = newBalances == null ? new LinkedHashMap<>() : newBalances;
    }
}
