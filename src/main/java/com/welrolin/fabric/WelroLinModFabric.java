package com.welrolin.fabric;

import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.welrolin.WelroLinMod;

import net.fabricmc.api.ModInitializer;

public class WelroLinModFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Shared setup lives in WelroLinMod.init; this entry point only delegates.
        RPGWarehouseMod.init();
        WelroLinMod.init();
    }
}
