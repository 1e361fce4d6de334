// Stand-in for Minecraft's MenuAccess (class_3936): a screen that shows a container menu.
package net.minecraft;

/**
 * Declares no getMenu, unlike the game's MenuAccess.
 */
public interface class_3936<T extends class_1703> {
}
