// Stand-in for Minecraft's BlockStateProperties (class_2741): shared block state properties.
package net.minecraft;

public class class_2741 {
    /** HORIZONTAL_FACING: north, east, south, west */
    public static final class_2753 field_12481 = new class_2753("facing", class_2350.NORTH, class_2350.EAST, class_2350.SOUTH, class_2350.WEST);

    private class_2741() {}
}
