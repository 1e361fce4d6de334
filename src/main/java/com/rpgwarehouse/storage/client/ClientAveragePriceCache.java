/*
 * Client-side holder of the average-price table the server sends, read when building item
 * tooltips. Each update replaces the whole map rather than merging it. Lookups fall back to 0, or
 * to adding no tooltip line.
 */
package com.rpgwarehouse.storage.client;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_7923;

/** Average prices per item id and currency, as the server last sent them. */
public class ClientAveragePriceCache {
    /**
     * Keyed first by item registry id string, then by currency key.
     */
    private static Map<String, Map<String, Double>> prices = new HashMap<>();

    public static void setPrices(Map<String, Map<String, Double>> newPrices) {
        // The map passed in is kept as is; null resets to an empty map so that lookups never meet
        // null.
        prices = newPrices == null ? new HashMap<>() : newPrices;
    }

    /** 0 when the server sent no average for this item and currency. */
    public static double getAveragePrice(String itemId, String currency) {
        Map<String, Double> byCurrency = prices.get(itemId);
        if (byCurrency == null) return 0.0;
        Double average = byCurrency.get(currency);
        return average == null ? 0.0 : average;
    }

    /** One line per currency with an average for the stack's item, e.g. "Avg. price: 12.50 c". */
    public static void appendAveragePriceTooltip(class_1799 stack, List<class_2561> tooltip) {
        if (stack == null || stack.method_7960()) return;
        // Looks up by the item's registry id in string form.
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        Map<String, Double> byCurrency = prices.get(itemId);
        if (byCurrency == null) return;
        for (Map.Entry<String, Double> entry : byCurrency.entrySet()) {
            if (entry.getValue() == null) continue;
            // Locale.ROOT keeps a dot as the decimal mark; 12.5 is shown as 12.50.
            String average = String.format(Locale.ROOT, "%.2f", entry.getValue());
            tooltip.add(class_2561.method_43470("§7Avg. price: " + average + " " + entry.getKey()));
        }
    }
}
