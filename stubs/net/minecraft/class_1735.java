// Stand-in for Minecraft's Slot (class_1735): one container slot shown in a menu at (x, y).
package net.minecraft;

import java.util.Optional;

public class class_1735 {
    public final class_1263 container;
    private final int slot;
    /** index: the slot's number in its menu (set by addSlot) */
    public int field_7874;
    /** x */
    public final int field_7873;
    /** y */
    public final int field_7872;

    public class_1735(class_1263 container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** Splits amount items off a stack: the stack shrinks, the part taken is returned. */
    public static class_1799 split(class_1799 stack, int amount) {
        int count = Math.min(amount, stack.method_7947());
        class_1799 part = stack.method_7972();
        part.method_7939(count);
        stack.method_7934(count);
        return part;
    }

    /** getItem */
    public class_1799 method_7677() {
        return container.method_5438(slot);
    }

    /** hasItem */
    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    /** setByPlayer */
    public void method_48931(class_1799 stack) {
        set(stack);
    }

    public void set(class_1799 stack) {
        container.method_5447(slot, stack);
        method_7668();
    }

    /** setChanged */
    public void method_7668() {
        container.method_5431();
    }

    /** onTake */
    public void method_7667(class_1657 player, class_1799 stack) {
        method_7668();
    }

    /** getContainerSlot: the slot's number in its container */
    public int method_34266() {
        return slot;
    }

    /** mayPlace */
    public boolean method_7680(class_1799 stack) {
        return true;
    }

    /** mayPickup */
    public boolean method_7674(class_1657 player) {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(class_1799 stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public class_1799 remove(int amount) {
        return container.removeItem(slot, amount);
    }

    /** Takes up to count items (at most `limit`) if the player may pick them up. */
    public Optional<class_1799> tryRemove(int count, int limit, class_1657 player) {
        if (!method_7674(player)) return Optional.empty();
        if (!(method_7674(player) && method_7680(method_7677())) && limit < method_7677().method_7947()) return Optional.empty();
        class_1799 taken = remove(Math.min(count, limit));
        if (taken.method_7960()) return Optional.empty();
        if (method_7677().method_7960()) set(class_1799.field_8037);
        return Optional.of(taken);
    }

    /** Puts up to `increment` items of the stack into this slot if allowed; returns what is left. */
    public class_1799 safeInsert(class_1799 stack, int increment) {
        if (stack.method_7960() || !method_7680(stack)) return stack;
        class_1799 there = method_7677();
        int moved = Math.min(Math.min(increment, stack.method_7947()), getMaxStackSize(stack) - there.method_7947());
        if (there.method_7960()) {
            set(split(stack, moved));
        } else if (class_1799.method_31577(there, stack)) {
            stack.method_7934(moved);
            there.method_7933(moved);
            set(there);
        }
        return stack;
    }
}
