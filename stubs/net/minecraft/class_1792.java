// Stand-in for Minecraft's Item (class_1792): an item kind; its id comes from the item registry.
package net.minecraft;

public class class_1792 implements class_7695, class_1935 {
    private final int maxStackSize;

    public class_1792(class_1792.class_1793 props) {
        this.maxStackSize = props.maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }

    @Override
    public String toString() {
        // Gives the full id with its namespace; the game's Item.toString gives only the path.
        return class_7923.field_41178.method_10221(this).toString();
    }

    // Stand-in for Item.Properties (class_1792.class_1793): the stack size, 64 unless set.
    public static class class_1793 {
        private int maxStackSize = 64;

        public class_1793() {
        }

        public class_1793 stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
