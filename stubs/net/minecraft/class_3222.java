// Stand-in for Minecraft's ServerPlayer (class_3222): a player on the server; what it is told is shown by the host.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import gamehost.GameHost;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    /** 2 = op */
    public int permissionLevel;
    private int containerCounter;

    public class_3222(MinecraftServer server, class_3218 level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    @Override
    protected int getPermissionLevel() {
        // Taken from the field, where the game asks the server's op list.
        return permissionLevel;
    }

    @Override
    public void method_43496(class_2561 message) {
        GameHost.show(method_7334().getName(), message.getString());
    }

    @Override
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        GameHost.show(method_7334().getName(), "sound " + sound.getLocation());
    }

    /** The next menu id: 1, 2, 3, ... (after 100 back to 1, as in the game). */
    public int nextContainerId() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /** A command source for commands this player types. */
    public class_2168 createCommandSourceStack() {
        return new class_2168(server, this, permissionLevel);
    }
}
