// Stand-in for Minecraft's ItemLike (class_1935): something that stands for an item (items, blocks).
package net.minecraft;

/**
 * The game's ItemLike declares asItem(); this stub declares nothing.
 */
public interface class_1935 {
}
