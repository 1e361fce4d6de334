// Stand-in for Minecraft's PlayerList (class_3324): the online server players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: listed, remembered in the profile cache, added to its level. */
    public void add(class_3222 player) {
        // No join message is broadcast here, unlike the game's placeNewPlayer.
        players.add(player);
        server.method_3793().add(player.method_7334());
        player.method_37908().addEntity(player);
    }

    /** A player leaves: its open menu is closed (so the menu's removed() runs), then it is unlisted. */
    public void remove(class_3222 player) {
        if (player.field_7512 != player.inventoryMenu) player.closeContainer();
        player.method_37908().removeEntity(player);
        players.remove(player);
    }

    /** getPlayers */
    public List<class_3222> method_14571() {
        return players;
    }

    /** getPlayer(UUID), null when not online */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) return player;
        }
        return null;
    }

    /** getPlayerByName, ignoring case; null when not online */
    public class_3222 getPlayerByName(String name) {
        for (class_3222 player : players) {
            if (player.method_7334().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** broadcastSystemMessage: every online player sees the message. */
    public void method_43514(class_2561 message, boolean overlay) {
        // The overlay flag is ignored; the game shows an overlay message above the hotbar instead
        // of in chat.
        for (class_3222 player : new ArrayList<>(players)) player.method_43496(message);
    }
}
