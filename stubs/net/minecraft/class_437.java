// Stand-in for Minecraft's Screen (class_437): size, font, child widgets, focus, rendering and input routing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364, class_4068 {
    /** Whether shift is held; the host sets it around a click or key press. */
    public static boolean shiftDown;

    protected final class_2561 title;
    protected class_310 minecraft;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> renderables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.title = title;
        this.minecraft = class_310.method_1551();
        this.field_22793 = minecraft.field_1772;
    }

    public static boolean method_25442() {
        // Reads a field that the host sets, unlike the game's hasShiftDown, which asks the
        // keyboard whether either shift key is held.
        return shiftDown;
    }

    public class_2561 getTitle() {
        return title;
    }

    /** Sets the size, drops the old widgets and runs method_25426 (as the game does on setScreen). */
    public final void init(class_310 client, int width, int height) {
        this.minecraft = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        renderables.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {
    }

    public List<class_364> children() {
        return children;
    }

    public List<class_4068> renderables() {
        return renderables;
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        return child;
    }

    /** Unfocuses the old focused child and focuses the new one (null: none). */
    public void setFocusedChild(class_364 child) {
        if (focused != null) focused.method_25365(false);
        if (child != null) child.method_25365(true);
        focused = child;
    }

    public void method_25420(class_332 context) {
        // Draws one flat translucent fill, unlike the game's Screen, which draws a vertical
        // gradient inside a world and a dirt background outside one.
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 renderable : renderables) renderable.method_25394(context, mouseX, mouseY, delta);
    }

    /** The first child that takes the click gets the focus. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : children) {
            if (child.method_25402(mouseX, mouseY, button)) {
                setFocusedChild(child);
                return true;
            }
        }
        return false;
    }

    /** ESC (256) closes the screen; other keys go to the focused child. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // ESC always closes the screen here, unlike the game's Screen, which first checks
        // shouldCloseOnEsc and also moves focus with Tab and the arrow keys.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    public void method_25419() {
        minecraft.method_1507(null);
    }

    @Override
    public void method_25365(boolean focused) {
    }

    @Override
    public boolean method_25370() {
        return focused != null;
    }
}
