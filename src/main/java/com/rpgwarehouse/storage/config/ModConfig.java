/*
 * Holds the mod's tunable values as a Gson-mapped object with one lazily loaded shared instance.
 * get reads the JSON file once; set and fromJson install or parse configs received from the
 * server. Every path that reads JSON runs normalized, so grid sizes are positive and the currency
 * groups and their denomination lists hold no null entries.
 */
package com.rpgwarehouse.storage.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Warehouse size, auction house limits and currency groups. The defaults live in the fields;
 * config/rpgwarehouse.json, when it exists, overrides them. On the client the server's values
 * replace the local ones (ModPackets config sync).
 */
public class ModConfig {
    /**
     * A relative path, resolved against the process working directory.
     */
    private static final Path CONFIG_FILE = Paths.get("config", "rpgwarehouse.json");
    /**
     * Pretty printing only shapes toJson output; parsing accepts any layout.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Read and written only inside the synchronized get and set.
     */
    private static ModConfig instance;

    /**
     * Slots per tab are columns times rows, 9 × 6 = 54 by default; values of 0 or less are reset
     * by normalized.
     */
    public int columns = 9;
    public int rows = 6;
    /**
     * These limits are not checked by normalized; a file may set any value.
     */
    public int maxAuctionHouseListings = 10;
    public int minBidIncrement = 5;
    public double listingFeePerHour = 0.3;
    /** Ordered: the client lists currencies in this order. */
    public Map<String, CurrencyGroup> currencyGroups = defaultCurrencyGroups();

    public static class CurrencyGroup {
        /** Coin items of the group; an item counts under the first denomination that names it. */
        public List<CurrencyDenomination> denominations = new ArrayList<>();
    }

    public static class CurrencyDenomination {
        public String item;
        /**
         * Worth in units of the group; with the defaults an emerald counts 1 and an emerald block
         * 9.
         */
        public long value;

        /**
         * Lets Gson create denominations while keeping field defaults.
         */
        public CurrencyDenomination() {
        }

        public CurrencyDenomination(String item, long value) {
            this.item = item;
            this.value = value;
        }
    }

    /**
     * Builds new objects on every call, so configs never share the default group instances.
     */
    private static Map<String, CurrencyGroup> defaultCurrencyGroups() {
        Map<String, CurrencyGroup> groups = new LinkedHashMap<>();
        CurrencyGroup coins = new CurrencyGroup();
        coins.denominations.add(new CurrencyDenomination("minecraft:emerald", 1));
        coins.denominations.add(new CurrencyDenomination("minecraft:emerald_block", 9));
        // "c" is also the screen's fallback currency.
        groups.put("c", coins);
        return groups;
    }

    /** Never null: loaded on first use. */
    public static synchronized ModConfig get() {
        // The load runs inside the class lock, so two first calls at once read the file only once.
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    /** Replaces the values in use (the client takes the server's config this way). */
    public static synchronized void set(ModConfig config) {
        // A null config resets to defaults rather than keeping the old values; any other config is
        // normalized in place and then kept.
        instance = config == null ? new ModConfig() : config.normalized();
    }

    public String toJson() {
        // Serialises the public instance fields; Gson skips static fields such as the shared
        // instance.
        return GSON.toJson(this);
    }

    /** Parses a config sent as JSON; missing fields keep their defaults. */
    public static ModConfig fromJson(String json) {
        // Gson returns null for empty input, hence the fallback; malformed JSON throws here,
        // unlike load, which catches it.
        ModConfig config = GSON.fromJson(json, ModConfig.class);
        return config == null ? new ModConfig() : config.normalized();
    }

    private static ModConfig load() {
        // A missing file is not an error and is not created; defaults are used.
        if (!Files.exists(CONFIG_FILE)) {
            return new ModConfig();
        }
        try (Reader reader = Files.newBufferedReader(CONFIG_FILE, StandardCharsets.UTF_8)) {
            ModConfig config = GSON.fromJson(reader, ModConfig.class);
            System.out.println("[RPG Warehouse] Loaded config from " + CONFIG_FILE);
            return config == null ? new ModConfig() : config.normalized();
        } catch (Exception e) {
            System.err.println("[RPG Warehouse] Could not read " + CONFIG_FILE + ", using defaults: " + e.getMessage());
            return new ModConfig();
        }
    }

    /** Fills what a hand-written file may leave out or null, so callers never see null. */
    private ModConfig normalized() {
        if (columns <= 0) columns = 9;
        if (rows <= 0) rows = 6;
        // A null currencyGroups restores the default coin group; an empty object stays empty.
        if (currencyGroups == null) {
            currencyGroups = defaultCurrencyGroups();
        }
        // Rebuilt into a LinkedHashMap that keeps the order and drops null keys; a null group
        // becomes an empty group.
        Map<String, CurrencyGroup> groups = new LinkedHashMap<>();
        for (Map.Entry<String, CurrencyGroup> entry : currencyGroups.entrySet()) {
            if (entry.getKey() == null) continue;
            CurrencyGroup group = entry.getValue() == null ? new CurrencyGroup() : entry.getValue();
            List<CurrencyDenomination> denominations = new ArrayList<>();
            if (group.denominations != null) {
                for (CurrencyDenomination denom : group.denominations) {
                    // Denominations without an item id are dropped; a value of 0 or less is kept.
                    if (denom != null && denom.item != null) denominations.add(denom);
                }
            }
            group.denominations = denominations;
            groups.put(entry.getKey(), group);
        }
        currencyGroups = groups;
        return this;
    }
}
