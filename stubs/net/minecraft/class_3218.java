// Stand-in for Minecraft's ServerLevel (class_3218): the server's level.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** getEntity(UUID), null when none */
    public class_1297 method_14190(UUID uuid) {
        return entities.get(uuid);
    }

    /** addFreshEntity: false when an entity with that UUID already exists. */
    @Override
    public boolean method_8649(class_1297 entity) {
        if (entities.containsKey(entity.method_5667())) return false;
        addEntity(entity);
        return true;
    }
}
