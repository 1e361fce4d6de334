// Stand-in for Minecraft's ChatFormatting (class_124): text colours (only the one the mod uses).
package net.minecraft;

public enum class_124 {
    field_1075 // aqua
}
