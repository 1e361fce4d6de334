// Stand-in for Minecraft's BlockHitResult (class_3965): a block position and the side of it that was hit (or a miss).
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 pos;
    private final class_2350 side;
    private final boolean miss;

    /** A hit on the given side of the block at pos. */
    public class_3965(class_2338 pos, class_2350 side) {
        this(pos, side, false);
    }

    private class_3965(class_2338 pos, class_2350 side, boolean miss) {
        this.pos = pos;
        this.side = side;
        this.miss = miss;
    }

    /** A miss: nothing within reach (pos is where the ray ended). */
    public static class_3965 miss(class_2338 pos, class_2350 side) {
        return new class_3965(pos, side, true);
    }

    @Override
    public class_239.class_240 method_17783() {
        return miss ? class_239.class_240.MISS : class_239.class_240.field_1332;
    }

    /** getBlockPos */
    public class_2338 method_17777() {
        return pos;
    }

    public class_2350 getSide() {
        return side;
    }
}
