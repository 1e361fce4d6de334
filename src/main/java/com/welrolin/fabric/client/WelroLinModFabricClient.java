/*
 * Client start-up in three steps: ModPackets client setup, a factory that turns each
 * AUCTION_HOUSE_MENU instance with its inventory and title into an AuctionHouseScreen, then
 * AHPacketsClient registration.
 */
package com.welrolin.fabric.client;

import com.rpgwarehouse.storage.network.ModPackets;
import com.welrolin.client.AHPacketsClient;
import com.welrolin.client.AuctionHouseScreen;
import com.welrolin.registry.AHModRegistry;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.class_3929;

public class WelroLinModFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ModPackets.initClient();
        // Binds the registered menu type to AuctionHouseScreen.
        class_3929.method_17542(AHModRegistry.AUCTION_HOUSE_MENU.get(),
                (menu, inventory, title) ->
                        new AuctionHouseScreen(menu, inventory, title));
        AHPacketsClient.registerClient();
    }

}
