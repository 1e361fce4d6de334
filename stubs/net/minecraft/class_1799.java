// Stand-in for Minecraft's ItemStack (class_1799): item, count and NBT tag.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;
    private class_2487 tag;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = itemOf(item);
        this.count = count;
    }

    /** The item an ItemLike stands for: itself for items, the block item of a block, air otherwise. */
    private static class_1792 itemOf(class_1935 like) {
        if (like instanceof class_1792 item) return item;
        if (like != null) {
            for (class_2960 id : class_7923.field_41178.keySet()) {
                if (class_7923.field_41178.method_10223(id) instanceof class_1747 blockItem && blockItem.getBlock() == like) {
                    return blockItem;
                }
            }
        }
        return class_1802.field_8162;
    }

    public boolean method_7960() {
        return this == field_8037 || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7933(int amount) {
        count += amount;
    }

    public void method_7934(int amount) {
        count -= amount;
    }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    public int getMaxStackSize() {
        return method_7909().getMaxStackSize();
    }

    /** getMaxStackSize under its intermediary name, which the mod calls. */
    public int method_7914() {
        return getMaxStackSize();
    }

    /** The name derives from the id (minecraft:diamond_sword -> "Diamond Sword") unless a lang file names it. */
    public class_2561 method_7964() {
        // Any custom name in the stack's tag is ignored; the game's getHoverName shows a custom
        // display name first.
        class_2960 id = class_7923.field_41178.method_10221(method_7909());
        String kind = method_7909() instanceof class_1747 ? "block." : "item.";
        StringBuilder name = new StringBuilder();
        String path = id.getPath().substring(id.getPath().lastIndexOf('/') + 1);
        for (String word : path.split("_")) {
            if (word.isEmpty()) continue;
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return class_5250.translatable(kind + id.getNamespace() + "." + id.getPath(), name.toString());
    }

    /** Writes {Count:<n>b,id:"<item id>"} and the stack's tag under "tag". */
    public class_2487 method_7953(class_2487 out) {
        out.method_10582("id", class_7923.field_41178.method_10221(method_7909()).toString());
        out.method_10567("Count", (byte) method_7947());
        if (tag != null) out.put("tag", tag.copy());
        return out;
    }

    public static class_1799 method_7915(class_2487 in) {
        class_1792 item;
        try {
            item = class_7923.field_41178.method_10223(new class_2960(in.getString("id")));
        } catch (IllegalArgumentException badId) {
            return field_8037;
        }
        class_1799 stack = new class_1799(item, in.getByte("Count"));
        if (in.get("tag") instanceof class_2487 t) stack.tag = t.copy();
        return stack.method_7960() ? field_8037 : stack;
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7909() != b.method_7909()) return false;
        if (a.method_7960() && b.method_7960()) return true;
        return a.tag == null ? b.tag == null : a.tag.equals(b.tag);
    }

    @Override
    public String toString() {
        // Prints the full item id, e.g. "1 minecraft:diamond"; the game prints the item's path,
        // e.g. "1 diamond".
        return method_7947() + " " + class_7923.field_41178.method_10221(method_7909());
    }
}
