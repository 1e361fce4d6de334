// Stand-in for Minecraft's HoverEvent (class_2568): what a text shows on hover (carried, not drawn).
package net.minecraft;

public class class_2568 {
    private final class_2568.class_5247<?> action;
    private final Object value;

    public <T> class_2568(class_2568.class_5247<T> action, T contents) {
        this.action = action;
        this.value = contents;
    }

    public Object getValue() {
        return value;
    }

    // Stand-in for HoverEvent.Action (class_2568.class_5247): the kind of hover content.
    public static class class_5247<T> {
        public static final class_2568.class_5247<class_2568.class_5249> field_24343 = new class_5247<>("show_item");

        private final String name;

        private class_5247(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    // Stand-in for HoverEvent.ItemStackInfo (class_2568.class_5249): the item stack shown on hover.
    public static class class_5249 {
        private final class_1799 stack;

        public class_5249(class_1799 stack) {
            this.stack = stack.method_7972();
        }

        public class_1799 getItemStack() {
            return stack;
        }
    }
}
