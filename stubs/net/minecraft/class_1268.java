// Stand-in for Minecraft's InteractionHand (class_1268).
package net.minecraft;

public enum class_1268 {
    /**
     * Minecraft also has OFF_HAND.
     */
    MAIN_HAND
}
