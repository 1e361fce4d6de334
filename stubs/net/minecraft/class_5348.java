// Stand-in for Minecraft's FormattedText (class_5348): a marker for text content.
package net.minecraft;

public interface class_5348 {
}
