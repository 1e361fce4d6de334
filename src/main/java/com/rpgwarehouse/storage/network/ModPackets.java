/*
 * Carries the warehouse's client-server traffic over five channel ids: one client-to-server
 * request that switches the tab of the sender's auction house menu, and four server-to-client
 * pushes carrying the config as JSON, a theme name, per-item average prices and per-group currency
 * balances. Each send method writes its fields in exactly the order the matching receiver in
 * initClient reads them, so a change to one side's layout must also be made on the other. The
 * decoded value goes to context.queue, which updates the client cache or the menu. register()
 * serves the server side and initClient() the client; a side that skipped its call would drop
 * those packets.
 */
package com.rpgwarehouse.storage.network;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.client.ClientAveragePriceCache;
import com.rpgwarehouse.storage.client.ClientCurrencyCache;
import com.rpgwarehouse.storage.client.WarehouseTheme;
import com.rpgwarehouse.storage.config.ModConfig;
import com.welrolin.inventory.AuctionHouseMenu;

import dev.architectury.networking.NetworkManager;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * The warehouse's packets. C2S: change_tab. S2C: config, theme, average prices and currency
 * balances, each replacing the client's copy. Receivers read the whole buffer before queueing.
 */
public class ModPackets {
    /**
     * Both sides look channels up by these ids, so a path here must be the same on client and
     * server.
     */
    public static final class_2960 CHANGE_TAB = new class_2960(RPGWarehouseMod.MOD_ID, "change_tab");
    public static final class_2960 SYNC_CONFIG = new class_2960(RPGWarehouseMod.MOD_ID, "sync_config");
    public static final class_2960 SYNC_THEME = new class_2960(RPGWarehouseMod.MOD_ID, "sync_theme");
    public static final class_2960 SYNC_AVERAGE_PRICES = new class_2960(RPGWarehouseMod.MOD_ID, "sync_average_prices");
    public static final class_2960 SYNC_CURRENCY_BALANCES = new class_2960(RPGWarehouseMod.MOD_ID, "sync_currency_balances");

    /** Server side receivers; called from RPGWarehouseMod.init(). */
    public static void register() {
        // {int tab}: switch the tab of the sender's open auction house menu.
        NetworkManager.registerReceiver(NetworkManager.c2s(), CHANGE_TAB, (buf, context) -> {
            int tab = buf.readInt();
            context.queue(() -> {
                // Any other open menu, or none, makes the packet a no-op, so a tab request that
                // arrives after the window closes changes nothing.
                if (context.getPlayer().field_7512 instanceof AuctionHouseMenu menu) {
                    // changeTabOnServer ignores tabs outside 0..unlockedTabs-1.
                    menu.changeTabOnServer(tab);
                }
            });
        });
    }

    /** Client side receivers; called from the Fabric client entry point. */
    public static void initClient() {
        // {String json}
        NetworkManager.registerReceiver(NetworkManager.s2c(), SYNC_CONFIG, (buf, context) -> {
            String json = buf.method_19772();
            // Parsing runs inside the queued task, and the resulting config replaces the client's
            // whole copy at once.
            context.queue(() -> ModConfig.set(ModConfig.fromJson(json)));
        });

        // {String themeName}
        NetworkManager.registerReceiver(NetworkManager.s2c(), SYNC_THEME, (buf, context) -> {
            String name = buf.method_19772();
            context.queue(() -> WarehouseTheme.activeTheme = WarehouseTheme.byName(name));
        });

        // {int items, items x (String itemId, int n, n x (String currency, long doubleBits))}
        NetworkManager.registerReceiver(NetworkManager.s2c(), SYNC_AVERAGE_PRICES, (buf, context) -> {
            // LinkedHashMap keeps the order the server wrote; a repeated item id would overwrite
            // its earlier entry.
            Map<String, Map<String, Double>> prices = new LinkedHashMap<>();
            int items = buf.readInt();
            for (int i = 0; i < items; i++) {
                String itemId = buf.method_19772();
                int currencies = buf.readInt();
                Map<String, Double> byCurrency = new LinkedHashMap<>();
                for (int j = 0; j < currencies; j++) {
                    String currency = buf.method_19772();
                    // Doubles travel as their raw 64-bit pattern, so a value such as 420.0 / 44
                    // arrives exactly as sent, with no rounding.
                    byCurrency.put(currency, Double.longBitsToDouble(buf.readLong()));
                }
                prices.put(itemId, byCurrency);
            }
            context.queue(() -> ClientAveragePriceCache.setPrices(prices));
        });

        // {int groups, groups x (String group, long warehouse, long inventory, String iconItem)}
        NetworkManager.registerReceiver(NetworkManager.s2c(), SYNC_CURRENCY_BALANCES, (buf, context) -> {
            // Groups keep the server's config order; a duplicate group name would keep only its
            // last entry.
            Map<String, ClientCurrencyCache.Entry> balances = new LinkedHashMap<>();
            int groups = buf.readInt();
            for (int i = 0; i < groups; i++) {
                String group = buf.method_19772();
                long warehouse = buf.readLong();
                long inventory = buf.readLong();
                String iconItem = buf.method_19772();
                balances.put(group, new ClientCurrencyCache.Entry(warehouse, inventory, iconItem));
            }
            context.queue(() -> ClientCurrencyCache.setBalances(balances));
        });
    }

    // --- Server to client ---

    /** The whole config as JSON; the client takes these values over its own. */
    public static void sendConfigSync(class_3222 player) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10814(ModConfig.get().toJson());
        NetworkManager.sendToPlayer(player, SYNC_CONFIG, buf);
    }

    public static void sendSyncTheme(class_3222 player, String themeName) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        // A null theme goes out as "default", so the receiver always has a string to read.
        buf.method_10814(themeName == null ? "default" : themeName);
        NetworkManager.sendToPlayer(player, SYNC_THEME, buf);
    }

    /** What RPGWarehouseMod.averagePriceProvider gives now. */
    public static void sendAveragePrices(class_3222 player) {
        Map<String, Map<String, Double>> prices = RPGWarehouseMod.averagePriceProvider.get();
        // A null from the provider still writes a count of 0, so the client receives an empty map
        // and the layout stays valid.
        if (prices == null) prices = Map.of();
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.writeInt(prices.size());
        for (Map.Entry<String, Map<String, Double>> item : prices.entrySet()) {
            // Null inner maps are written as zero currencies and null averages as 0.0, so every
            // declared count matches the entries actually written. A mismatch would make the
            // receiver misread every later field.
            Map<String, Double> byCurrency = item.getValue() == null ? Map.of() : item.getValue();
            buf.method_10814(item.getKey());
            buf.writeInt(byCurrency.size());
            for (Map.Entry<String, Double> entry : byCurrency.entrySet()) {
                buf.method_10814(entry.getKey());
                double average = entry.getValue() == null ? 0.0 : entry.getValue();
                buf.writeLong(Double.doubleToLongBits(average));
            }
        }
        NetworkManager.sendToPlayer(player, SYNC_AVERAGE_PRICES, buf);
    }

    /**
     * Per configured group, in config order: warehouse balance, value of the coins in the
     * inventory (counted like AuctionHouseMenu.calculateBalancesHash) and the icon item id (the
     * first denomination's item, "" when the group has none).
     */
    public static void sendCurrencyBalances(class_3222 player) {
        Map<String, ModConfig.CurrencyGroup> groups = ModConfig.get().currencyGroups;
        class_2540 buf = new class_2540(Unpooled.buffer());
        // The count written first must equal the loop's iterations, which holds because both come
        // from the same map.
        buf.writeInt(groups.size());
        for (Map.Entry<String, ModConfig.CurrencyGroup> entry : groups.entrySet()) {
            ModConfig.CurrencyGroup group = entry.getValue();
            buf.method_10814(entry.getKey());
            // The warehouse balance for this group comes from the mod API, looked up by the
            // player's id; the next long is what the coins in the player's own inventory are
            // worth.
            buf.writeLong(RPGWarehouseMod.getAPI().countCurrency(player.method_5667(), entry.getKey()));
            buf.writeLong(inventoryValue(player, group));
            // The client reads an empty icon string as a group with no denominations.
            buf.method_10814(group.denominations.isEmpty() ? "" : group.denominations.get(0).item);
        }
        NetworkManager.sendToPlayer(player, SYNC_CURRENCY_BALANCES, buf);
    }

    /** Stack count x value, each item under the first denomination that names it. */
    private static long inventoryValue(class_3222 player, ModConfig.CurrencyGroup group) {
        long value = 0;
        // Walks every slot index of the player's inventory; empty stacks are skipped.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7960()) continue;
            // This is a registry id such as "minecraft:diamond", compared exactly with each
            // denomination's item string.
            String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            for (ModConfig.CurrencyDenomination denom : group.denominations) {
                // Only the first denomination naming this item counts; the break stops a second
                // denomination for the same item from adding the stack again.
                if (denom.item.equals(itemId)) {
                    // Example: a stack of 12 items whose denomination value is 5 adds 60 to the
                    // total.
                    value += stack.method_7947() * denom.value;
                    break;
                }
            }
        }
        return value;
    }
}
