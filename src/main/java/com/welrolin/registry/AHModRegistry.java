/*
 * Sets up four deferred registers under the "welrolin" namespace and adds one auction-house entry
 * to each as a lazy supplier. The registers are only submitted when init() runs. The item and
 * block-entity factories both call AUCTION_HOUSE.get(), so they rely on the block entry existing
 * by the time they are invoked.
 */
package com.welrolin.registry;

import com.welrolin.block.AuctionHouseBlock;
import com.welrolin.block.entity.AuctionHouseBlockEntity;
import com.welrolin.inventory.AuctionHouseMenu;

import dev.architectury.registry.menu.MenuRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2591;
import net.minecraft.class_3620;
import net.minecraft.class_3917;
import net.minecraft.class_4970;
import net.minecraft.class_7924;

public class AHModRegistry {

    // 1. Ορισμός των Registries
    public static final DeferredRegister<class_2248> BLOCKS = DeferredRegister.create("welrolin", class_7924.field_41254);
    public static final DeferredRegister<class_1792> ITEMS = DeferredRegister.create("welrolin", class_7924.field_41197);
    /**
     * The id "auction_house" is reused across BLOCKS, ITEMS and this register without clashing,
     * since each DeferredRegister targets its own registry key.
     */
    public static final DeferredRegister<class_2591<?>> BLOCK_ENTITIES = DeferredRegister.create("welrolin", class_7924.field_41255);
    /**
     * The entry below uses MenuRegistry.ofExtended, so its factory gets a third argument, data,
     * which is passed straight to the AuctionHouseMenu constructor along with the window id and
     * inventory.
     */
    public static final DeferredRegister<class_3917<?>> MENUS = DeferredRegister.create("welrolin", class_7924.field_41207);

    // 2. Εγγραφή του Block: Auction House
    public static final RegistrySupplier<class_2248> AUCTION_HOUSE = BLOCKS.register("auction_house", () ->
            new AuctionHouseBlock(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_16009)
                    .method_9632(3.5f)
                    .method_22488()));

    // 3. Εγγραφή του BlockItem (για να εμφανίζεται στο Inventory)
    public static final RegistrySupplier<class_1792> AUCTION_HOUSE_ITEM = ITEMS.register("auction_house", () ->
            new class_1747(AUCTION_HOUSE.get(), new class_1792.class_1793()));

    // 4. Εγγραφή του BlockEntity (Η λογική πίσω από το μπλοκ)
    public static final RegistrySupplier<class_2591<AuctionHouseBlockEntity>> AUCTION_HOUSE_ENTITY = BLOCK_ENTITIES.register("auction_house", () ->
            class_2591.class_2592.method_20528(AuctionHouseBlockEntity::new, AUCTION_HOUSE.get()).method_11034(null));

    // 5. Εγγραφή του Μενού (Για να ανοίγει το UI όταν το right-click)
    public static final RegistrySupplier<class_3917<AuctionHouseMenu>> AUCTION_HOUSE_MENU = MENUS.register("auction_house_menu",
            () -> MenuRegistry.ofExtended((windowId, inv, data) -> new AuctionHouseMenu(windowId, inv, data)));

    /**
     * BLOCKS is submitted ahead of the two registers whose factories call AUCTION_HOUSE.get().
     */
    public static void init() {
        // Εδώ ενεργοποιούμε τα Registries για να συμβαίνει η "φυσική" προσθήκη
        BLOCKS.register();
        ITEMS.register();
        BLOCK_ENTITIES.register();
        // The menu factory does not depend on the block, so MENUS can come last.
        MENUS.register();
    }
}
