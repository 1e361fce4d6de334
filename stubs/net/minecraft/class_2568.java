// Stand-in for Minecraft's HoverEvent (class_2568): what a text shows on hover (not drawn, not kept).
package net.minecraft;

public class class_2568 {
    public <T> class_2568(class_2568.class_5247<T> action, T contents) {
    }

    // Stand-in for HoverEvent.Action (class_2568.class_5247): the kind of hover content.
    public static class class_5247<T> {
        public static final class_2568.class_5247<class_2568.class_5249> field_24343 = new class_5247<>();

        private class_5247() {
        }
    }

    // Stand-in for HoverEvent.ItemStackInfo (class_2568.class_5249): the item stack shown on hover.
    public static class class_5249 {
        public class_5249(class_1799 stack) {
        }
    }
}
