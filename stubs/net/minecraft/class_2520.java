// Stand-in for Minecraft's NBT Tag (class_2520): a marker for NBT values (here only compounds are objects
// of their own; other values are held as plain Java values inside class_2487).
package net.minecraft;

public interface class_2520 {
}
