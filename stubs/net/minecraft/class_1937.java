// Stand-in for Minecraft's Level (class_1937): block states, block entities and entities kept in memory.
package net.minecraft;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1936 {
    /** isClientSide */
    public final boolean field_9236;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    protected final Map<UUID, class_1297> entities = new LinkedHashMap<>();

    protected class_1937(boolean clientSide) {
        this.field_9236 = clientSide;
    }

    /** The server of a server level, null on the client. */
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2248.AIR.method_9564());
    }

    /** As in the game, asking for the block entity of a block that has one creates it when missing. */
    @Override
    public class_2586 method_8321(class_2338 pos) {
        class_2586 blockEntity = blockEntities.get(pos);
        if (blockEntity == null) {
            class_2680 state = method_8320(pos);
            if (state.method_26204() instanceof class_2343 entityBlock) {
                blockEntity = entityBlock.method_10123(pos, state);
                if (blockEntity != null) {
                    blockEntity.field_11863 = this;
                    blockEntities.put(pos, blockEntity);
                }
            }
        }
        return blockEntity;
    }

    /** Drops the block entity at pos (the default onRemove does this when the block changes). */
    public void removeBlockEntity(class_2338 pos) {
        class_2586 removed = blockEntities.remove(pos);
        if (removed != null) removed.field_11863 = null;
    }

    /** setBlock: old block's onRemove, new block's onPlace, then the new block entity (server side).
     *  Returns false when the state is unchanged. */
    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags argument is ignored, so no neighbour updates or client syncing happen; in the
        // game flag 1 updates neighbours and flag 2 sends the change to clients.
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!field_9236) {
            old.method_26204().method_9536(old, this, pos, state, false);
        } else if (old.method_26204() != state.method_26204()) {
            removeBlockEntity(pos);
        }
        if (!field_9236) {
            state.method_26204().method_9615(state, this, pos, old, false);
        }
        if (state.method_26204() instanceof class_2343) method_8321(pos);
        return true;
    }

    public Collection<class_1297> getEntities() {
        return entities.values();
    }

    public void addEntity(class_1297 entity) {
        entities.put(entity.method_5667(), entity);
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5667(), entity);
    }
}
