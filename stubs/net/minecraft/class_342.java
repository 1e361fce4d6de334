// Stand-in for Minecraft's EditBox (class_342): a one-line text field with a cursor, max length, focus and visibility.
package net.minecraft;

public class class_342 extends class_339 {
    private final class_327 font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
        cursor = Math.min(cursor, value.length());
    }

    public void method_1858(boolean bordered) {
        this.bordered = bordered;
    }

    public void method_1852(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    public String method_1882() {
        return value;
    }

    public void method_1868(int color) {
        this.textColor = color;
    }

    public void method_1862(boolean visible) {
        field_22764 = visible;
    }

    public boolean isVisible() {
        return field_22764;
    }

    private boolean canConsumeInput() {
        return field_22764 && method_25370();
    }

    /** A left click inside the visible box focuses it; any other click unfocuses it. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A click here only changes focus and leaves the cursor where it was, unlike the game's
        // EditBox, which moves the cursor to the clicked character.
        boolean inside = field_22764 && button == 0 && isMouseOver(mouseX, mouseY);
        method_25365(inside);
        return inside;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Modifiers are ignored here, so there is no selection, no Ctrl word movement and no
        // Ctrl+A, C, V or X; the game's EditBox handles all of these.
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) value = value.substring(0, cursor) + value.substring(cursor + 1);
            }
            case 262 -> cursor = Math.min(value.length(), cursor + 1); // right
            case 263 -> cursor = Math.max(0, cursor - 1); // left
            case 268 -> cursor = 0; // home
            case 269 -> cursor = value.length(); // end
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Printable characters are inserted at the cursor while focused and visible, up to the max length. */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!canConsumeInput()) return false;
        if (chr < ' ' || chr == 127 || chr == '§') return false;
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + chr + value.substring(cursor);
            cursor++;
        }
        return true;
    }

    /** The part of the value that fits in the box, scrolled so the cursor is visible. */
    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
        // Only the scrolled text is drawn here, unlike the game's EditBox, which also draws its
        // border and background when bordered and a blinking cursor.
        int inner = bordered ? width - 8 : width;
        int start = 0;
        while (font.method_1727(value.substring(start, cursor)) > inner) start++;
        String shown = font.method_27523(value.substring(start), inner);
        if (shown.isEmpty()) return;
        int x = bordered ? getX() + 4 : getX();
        int y = bordered ? getY() + (height - 8) / 2 : getY();
        context.method_51433(font, shown, x, y, textColor, true);
    }
}
