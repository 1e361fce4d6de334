// Stand-in for Minecraft's ClickType (class_1713): the kinds of slot click.
package net.minecraft;

public enum class_1713 {
    /**
     * The game's ClickType also has CLONE, THROW, QUICK_CRAFT and PICKUP_ALL.
     */
    PICKUP, QUICK_MOVE, SWAP
}
