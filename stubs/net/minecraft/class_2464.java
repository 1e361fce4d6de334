// Stand-in for Minecraft's RenderShape (class_2464): how a block is drawn.
package net.minecraft;

/**
 * The game also has INVISIBLE and ENTITYBLOCK_ANIMATED.
 */
public enum class_2464 {
    /** MODEL */
    field_11458
}
