package com.welrolin.fabric;

import com.welrolin.WelroLinMod;

import net.fabricmc.api.ModInitializer;

public class WelroLinModFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Shared setup lives in WelroLinMod.init; this entry point only delegates.
        WelroLinMod.init();
    }
}
