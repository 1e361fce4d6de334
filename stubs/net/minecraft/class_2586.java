// Stand-in for Minecraft's BlockEntity (class_2586): extra data of a block at a position in a level.
package net.minecraft;

public abstract class class_2586 {
    /** level, null until placed in one */
    protected class_1937 field_11863;
    /** worldPosition */
    protected final class_2338 field_11867;

    /**
     * The type and state are ignored here; the game keeps both for getType and getBlockState.
     */
    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.field_11867 = pos;
    }

    /** setChanged: the block entity's data changed (nothing is saved here: no world saving). */
    public void method_5431() {
    }

    /** load: reads the block entity's data */
    public void method_11014(class_2487 tag) {
    }

    /** saveAdditional: writes the block entity's data */
    protected void method_11007(class_2487 tag) {
    }

}
