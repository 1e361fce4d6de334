// Stand-in for Minecraft's LevelWriter (class_1945): change blocks and add entities.
package net.minecraft;

public interface class_1945 {
    /** setBlock */
    boolean method_8652(class_2338 pos, class_2680 state, int flags);

    /** addFreshEntity */
    default boolean method_8649(class_1297 entity) {
        return false;
    }

    /** destroyBlock: the block becomes air (no item drops: there are no loot tables here). */
    default boolean method_22352(class_2338 pos, boolean drop) {
        // Unlike the game, no break effects are shown.
        return method_8652(pos, class_2248.AIR.method_9564(), 3);
    }
}
