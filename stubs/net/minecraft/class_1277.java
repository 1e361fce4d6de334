// Stand-in for Minecraft's SimpleContainer (class_1277): a fixed number of slots; setChanged on every setItem.
package net.minecraft;

public class class_1277 implements class_1263 {
    private final class_2371<class_1799> items;

    public class_1277(int size) {
        this.items = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return items.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        items.set(slot, stack);
        if (!stack.method_7960() && stack.method_7947() > getMaxStackSize()) stack.method_7939(getMaxStackSize());
        method_5431();
    }

    /**
     * Minecraft's SimpleContainer notifies its listeners here, but this stub keeps none and does
     * nothing.
     */
    @Override
    public void method_5431() {
    }
}
