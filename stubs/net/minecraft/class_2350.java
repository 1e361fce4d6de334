// Stand-in for Minecraft's Direction (class_2350): the six directions in the game's order.
package net.minecraft;

public enum class_2350 {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    /** NORTH. A plain alias, so that name() gives "NORTH" as in the game (its enum names survive obfuscation). */
    public static final class_2350 field_11043 = NORTH;

    private final int stepX, stepY, stepZ;

    class_2350(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }

    /** getOpposite */
    public class_2350 method_10153() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** The horizontal direction of a yaw: 0 south, 90 west, 180 north, 270 east. */
    public static class_2350 fromYaw(double yaw) {
        int quarter = (int) Math.floor(yaw / 90.0 + 0.5) & 3;
        return new class_2350[]{SOUTH, WEST, NORTH, EAST}[quarter];
    }

    /** The direction closest to the vector (x, y, z). */
    public static class_2350 getNearest(double x, double y, double z) {
        class_2350 best = NORTH;
        // The game starts at Float.MIN_VALUE, just above zero, so a zero vector gives NORTH there
        // but DOWN here.
        double bestDot = -Double.MAX_VALUE;
        for (class_2350 direction : values()) {
            double dot = x * direction.stepX + y * direction.stepY + z * direction.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }
}
