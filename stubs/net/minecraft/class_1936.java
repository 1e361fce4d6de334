// Stand-in for Minecraft's LevelAccessor (class_1936): reading and writing a level.
package net.minecraft;

public interface class_1936 extends class_1922, class_1945 {
}
