// Stand-in for Minecraft's Button (class_4185): a widget that runs its OnPress when clicked (or Enter/Space when focused).
package net.minecraft;

public class class_4185 extends class_339 {
    protected final class_4185.class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_4185.class_7840 method_46430(class_2561 message, class_4185.class_4241 onPress) {
        return new class_4185.class_7840(message, onPress);
    }

    public void press() {
        onPress.onPress(this);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        press();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (field_22763 && field_22764 && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            // No click sound plays on a key press here, unlike the game's Button, which plays its
            // down sound before running onPress.
            press();
            return true;
        }
        return false;
    }

    /** The label centred in the button; white when active, grey when not. */
    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        // Only the label is drawn here, unlike the game's Button, which also draws its textured
        // background.
        context.method_27534(font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2,
                field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    // Stand-in for Button.OnPress (class_4185.class_4241).
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    // Stand-in for Button.Builder (class_4185.class_7840).
    public static class class_7840 {
        private final class_2561 message;
        private final class_4185.class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public class_7840(class_2561 message, class_4185.class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_4185.class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
