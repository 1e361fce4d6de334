/*
 * Connects the auction house to the server lifecycle through Architectury events. init registers
 * content and packets and then the hooks. Server start stores the server, opens the database and
 * points the warehouse mod's average-price lookup at it. Server stop clears the server and closes
 * the database. A player quitting drops that player's cached data. Each 1200th post-tick runs both
 * expiry sweeps, and command registration adds the auction commands.
 */
package com.welrolin;

import com.welrolin.command.AHCommands;
import com.welrolin.db.AHDatabaseManager;
import com.welrolin.network.AHPackets;
import com.welrolin.registry.AHModRegistry;
import com.rpgwarehouse.storage.RPGWarehouseMod;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class WelroLinMod {
    public static final String MOD_ID = "welrolin";
    /**
     * Non-null only between the starting and stopping hooks, so code outside a running server sees
     * null.
     */
    public static MinecraftServer currentServer;
    private static int tickCounter = 0;

    public static void init() {
        AHModRegistry.init();
        AHPackets.register();

        LifecycleEvent.SERVER_STARTING.register(server -> {
            currentServer = server;
            AHDatabaseManager.init(server.method_27050(class_5218.field_24188));
            // Set after AHDatabaseManager.init, so the warehouse mod's price lookups reach a
            // database that has already been opened.
            RPGWarehouseMod.averagePriceProvider = AHDatabaseManager::getAveragePrices;
        });

        LifecycleEvent.SERVER_STOPPING.register(server -> {
            currentServer = null;
            AHDatabaseManager.close();
        });

        PlayerEvent.PLAYER_QUIT.register(player -> {
            // Cached data is keyed by the player's UUID, the same getter used for entity ids
            // elsewhere.
            AHDatabaseManager.clearCache(player.method_5667());
        });

        // Periodically check for expired listings and auctions
        TickEvent.SERVER_POST.register(server -> {
            tickCounter++;
            // Example: on the 1200th post-tick the counter reaches 1200 and is reset to 0. Expired
            // listings are then swept before expired auctions.
            if (tickCounter >= 20 * 60) { // every 60 seconds
                tickCounter = 0;
                AHDatabaseManager.checkExpiredListings();
                AHDatabaseManager.checkExpiredAuctions();
            }
        });

        CommandRegistrationEvent.EVENT.register((dispatcher, registryAccess, selection) -> {
            AHCommands.register(dispatcher);
        });

        System.out.println("[RPG Auction House] Common Mod initialized.");
    }
}
