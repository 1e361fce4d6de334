// Stand-in for Architectury's MenuRegistry: extended menu types and opening them on the server and the client of this process.
package dev.architectury.registry.menu;

import java.util.IdentityHashMap;
import java.util.Map;

import gamehost.GameHost;
import io.netty.buffer.Unpooled;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_3929;
import net.minecraft.class_746;

public final class MenuRegistry {
    private static final Map<class_3917<?>, ExtendedMenuTypeFactory<?>> factories = new IdentityHashMap<>();

    private MenuRegistry() {}

    @FunctionalInterface
    public interface ExtendedMenuTypeFactory<T extends class_1703> {
        T create(int id, class_1661 inventory, class_2540 buf);
    }

    public static <T extends class_1703> class_3917<T> ofExtended(ExtendedMenuTypeFactory<T> factory) {
        class_3917<T> type = new class_3917<>();
        factories.put(type, factory);
        return type;
    }

    /**
     * Server side: closes the player's open menu and opens the provider's menu. When the player is the
     * client's player, a client task builds the client's copy from the extra data and opens its screen.
     */
    public static void openExtendedMenu(class_3222 player, ExtendedMenuProvider provider) {
        if (player.field_7512 != player.inventoryMenu) {
            player.closeContainer();
        }
        class_1703 menu = provider.createMenu(player.nextContainerId(), player.method_31548(), player);
        if (menu == null) {
            return;
        }
        ExtendedMenuTypeFactory<?> factory = factories.get(menu.getType());
        if (factory == null) {
            throw new IllegalArgumentException("menu type " + menu.getType() + " was not made by MenuRegistry.ofExtended");
        }
        player.field_7512 = menu;
        class_2540 buf = new class_2540(Unpooled.buffer());
        provider.saveExtraData(buf);
        class_2561 title = provider.method_5476();

        class_746 clientPlayer = class_310.method_1551().field_1724;
        // Only the client's own player gets the client menu and screen; another joined player gets
        // just the server menu, whereas Architectury sends the extra data to that player's own
        // client over the network.
        if (clientPlayer == null || !clientPlayer.method_5667().equals(player.method_5667())) {
            return;
        }
        GameHost.clientTasks.add(() -> {
            class_310 client = class_310.method_1551();
            class_746 current = client.field_1724;
            if (current == null) {
                return;
            }
            class_1703 clientMenu = factory.create(menu.containerId, current.method_31548(), buf);
            current.field_7512 = clientMenu;
            menu.remote = clientMenu;
            client.method_1507(class_3929.createScreen(menu.getType(), clientMenu, current.method_31548(), title));
        });
    }
}
