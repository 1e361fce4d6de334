// Stand-in for Minecraft's Registries (class_7924): the keys of the built-in registries.
package net.minecraft;

/**
 * Holds only four keys, unlike Minecraft's Registries, which has one for every built-in registry.
 */
public class class_7924 {
    private static final class_2960 ROOT = new class_2960("minecraft", "root");

    public static final class_5321<class_2378<class_2248>> field_41254 = new class_5321<>(ROOT, new class_2960("minecraft", "block"));
    public static final class_5321<class_2378<class_1792>> field_41197 = new class_5321<>(ROOT, new class_2960("minecraft", "item"));
    public static final class_5321<class_2378<class_2591<?>>> field_41255 = new class_5321<>(ROOT, new class_2960("minecraft", "block_entity_type"));
    public static final class_5321<class_2378<class_3917<?>>> field_41207 = new class_5321<>(ROOT, new class_2960("minecraft", "menu"));
}
