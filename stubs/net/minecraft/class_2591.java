// Stand-in for Minecraft's BlockEntityType (class_2591): the type of a block's block entity. The level
// makes block entities through the block (class_2343.method_10123), so the type keeps nothing.
package net.minecraft;

import com.mojang.datafixers.types.Type;

public class class_2591<T extends class_2586> {
    /** Stand-in for BlockEntityType.BlockEntitySupplier (class_5559). */
    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }

    /** Stand-in for BlockEntityType.Builder (class_2592). */
    public static final class class_2592<T extends class_2586> {
        /** of */
        public static <T extends class_2586> class_2592<T> method_20528(class_5559<? extends T> factory, class_2248... blocks) {
            return new class_2592<>();
        }

        /** build (the data fixer type is not used) */
        public class_2591<T> method_11034(Type<?> type) {
            return new class_2591<>();
        }
    }
}
