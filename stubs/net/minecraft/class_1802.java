// Stand-in for Minecraft's Items (class_1802): registers a short list of vanilla items in the item registry
// (tools and armour stack to 1).
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8162 = register("air", 64);
    public static final class_1792 field_8687 = register("emerald", 64);

    static {
        for (String id : new String[] {"stone", "cobblestone", "dirt", "oak_log", "oak_planks", "diamond",
                "emerald_block", "iron_ingot", "iron_nugget", "iron_block", "gold_ingot", "gold_nugget",
                "gold_block", "diamond_block", "netherite_ingot", "coal", "redstone", "lapis_lazuli",
                "apple", "bread", "stick"}) {
            // These block items, such as stone or dirt, are plain items here, whereas in Minecraft
            // they are BlockItems tied to their blocks.
            register(id, 64);
        }
        for (String id : new String[] {"diamond_sword", "diamond_pickaxe", "iron_sword", "iron_pickaxe",
                "diamond_helmet", "diamond_chestplate"}) {
            register(id, 1);
        }
    }

    private static class_1792 register(String path, int maxStackSize) {
        return class_7923.field_41178.register(new class_2960("minecraft", path), new class_1792(new class_1792.class_1793().stacksTo(maxStackSize)));
    }
}
