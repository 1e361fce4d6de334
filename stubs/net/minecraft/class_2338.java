// Stand-in for Minecraft's BlockPos (class_2338): the position of a block.
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    /** The block containing the point (x, y, z). */
    public static class_2338 containing(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_2338 relative(class_2350 direction) {
        return new class_2338(method_10263() + direction.getStepX(), method_10264() + direction.getStepY(),
                method_10260() + direction.getStepZ());
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + method_10263() + ", y=" + method_10264() + ", z=" + method_10260() + "}";
    }
}
