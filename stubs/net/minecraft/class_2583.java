// Stand-in for Minecraft's Style (class_2583): colour and hover event of a text (carried, not drawn).
package net.minecraft;

public class class_2583 {
    public static final class_2583 EMPTY = new class_2583(null, null);

    private final class_124 color;
    private final class_2568 hoverEvent;

    private class_2583(class_124 color, class_2568 hoverEvent) {
        this.color = color;
        this.hoverEvent = hoverEvent;
    }

    public class_2583 method_10977(class_124 formatting) {
        return new class_2583(formatting, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, hoverEvent);
    }
}
