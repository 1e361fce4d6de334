// Stand-in for Minecraft's GuiGraphics (class_332): records the strings, item stacks and tooltips drawn, with positions.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** A string drawn at x, y (left edge, after the pose translation) in the given colour. */
    public record DrawnString(String text, int x, int y, int color) {}

    /** An item stack drawn with its top-left corner at x, y. */
    public record DrawnItem(class_1799 stack, int x, int y) {}

    /** A tooltip's lines, shown at the mouse position x, y. */
    public record DrawnTooltip(List<String> lines, int x, int y) {}

    public final List<DrawnString> strings = new ArrayList<>();
    public final List<DrawnItem> items = new ArrayList<>();
    public final List<DrawnTooltip> tooltips = new ArrayList<>();
    private final class_4587 pose = new class_4587();

    public class_4587 method_51448() {
        return pose;
    }

    private int px(int x) {
        return x + (int) pose.offsetX();
    }

    private int py(int y) {
        return y + (int) pose.offsetY();
    }

    /** Fills are not recorded. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /** Textures are not recorded. */
    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored; the game also draws a darker copy one pixel down and right.
        strings.add(new DrawnString(text, px(x), py(y), color));
        return x + font.method_1727(text);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.getString(), x, y, color, shadow);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    public void method_51445(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) items.add(new DrawnItem(stack.method_7972(), px(x), py(y)));
    }

    /** The count is part of the recorded stack, so decorations add nothing. */
    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
    }

    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        List<String> texts = new ArrayList<>();
        for (class_2561 line : lines) texts.add(line.getString());
        tooltips.add(new DrawnTooltip(texts, px(x), py(y)));
    }
}
