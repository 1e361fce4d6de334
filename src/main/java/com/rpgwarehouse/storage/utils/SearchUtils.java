/*
 * Filters item stacks against free text by testing the query as a case-insensitive substring of
 * the display name first and of the registry id second.
 */
package com.rpgwarehouse.storage.utils;

import java.util.Locale;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

public class SearchUtils {

    /**
     * A null or blank search matches everything. Otherwise the search (trimmed, any case) must be
     * part of the stack's hover name or of its registry id, e.g. "diamond" or "minecraft:dia".
     */
    public static boolean matchesSearch(class_1799 stack, String search) {
        if (search == null || search.isBlank()) return true;
        if (stack == null) return false;
        // Locale.ROOT makes lowercasing give the same result whatever the host's locale is.
        String query = search.trim().toLowerCase(Locale.ROOT);
        String name = stack.method_7964().getString().toLowerCase(Locale.ROOT);
        if (name.contains(query)) return true;
        // The id is checked only if the name misses, so "minecraft:" matches every item in that
        // namespace.
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString().toLowerCase(Locale.ROOT);
        return itemId.contains(query);
    }
}
