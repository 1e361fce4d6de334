// Stand-in for Minecraft's NarratableEntry (class_6379): a marker for widgets a screen can hold.
package net.minecraft;

public interface class_6379 {
}
