// Stand-in for Minecraft's MapColor (class_3620): a block's colour on maps.
package net.minecraft;

public class class_3620 {
    /** COLOR_BLACK */
    public static final class_3620 field_16009 = new class_3620(29, 0x191919);

    public final int id;
    public final int col;

    private class_3620(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
