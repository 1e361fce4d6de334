// Stand-in for Minecraft's Minecraft client (class_310): the one client with its player, screen, font, toasts and sounds.
package net.minecraft;

public class class_310 {
    /** The GUI size of the window, as the game's scaled window would give it. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final class_374 toasts = new class_374(this);
    private final class_1144 sounds = new class_1144(this);

    private class_310() {
    }

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_374 method_1566() {
        return toasts;
    }

    public class_1144 method_1483() {
        return sounds;
    }

    /** Sets the screen (null closes it); a new screen is initialised with the GUI size. */
    public void method_1507(class_437 screen) {
        // The old screen's removed() is not called here, unlike the game's setScreen.
        field_1755 = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Renders the open screen into a new recorder (null when no screen is open). */
    public class_332 renderScreen(int mouseX, int mouseY) {
        if (field_1755 == null) return null;
        class_332 graphics = new class_332();
        field_1755.method_25394(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }

    /** The name shown in front of what the client's player sees. */
    public String playerName() {
        return field_1724 != null ? field_1724.method_5820() : "Client";
    }
}
