// Stand-in for Minecraft's Container (class_1263): numbered item stack slots.
package net.minecraft;

public interface class_1263 {
    /** getContainerSize */
    int method_5439();

    /** getItem */
    class_1799 method_5438(int slot);

    /** setItem */
    void method_5447(int slot, class_1799 stack);

    /** setChanged */
    void method_5431();

    default int getMaxStackSize() {
        return 64;
    }

    /** Takes up to amount items out of a slot (the rest stays), then setChanged. */
    default class_1799 removeItem(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 taken = class_1735.split(stack, amount);
        method_5431();
        return taken;
    }
}
