// Stand-in for Minecraft's Inventory (class_1661): 36 main slots (0-8 hotbar), 4 armour, 1 offhand.
package net.minecraft;

public class class_1661 implements class_1263 {
    public final class_2371<class_1799> items = class_2371.method_10213(36, class_1799.field_8037);
    public final class_2371<class_1799> armor = class_2371.method_10213(4, class_1799.field_8037);
    public final class_2371<class_1799> offhand = class_2371.method_10213(1, class_1799.field_8037);
    /** player */
    public final class_1657 field_7546;
    /** The selected hotbar slot (0-8): the main hand. */
    public int selected;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    @Override
    public int method_5439() {
        return 41;
    }

    @Override
    public class_1799 method_5438(int slot) {
        if (slot < 0 || slot >= 41) return class_1799.field_8037;
        if (slot < 36) return items.get(slot);
        if (slot < 40) return armor.get(slot - 36);
        return offhand.get(0);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 0 || slot >= 41) return;
        if (slot < 36) items.set(slot, stack);
        else if (slot < 40) armor.set(slot - 36, stack);
        else offhand.set(0, stack);
    }

    /**
     * setChanged does nothing in this stub; the game's Inventory counts each change in its
     * timesChanged field.
     */
    @Override
    public void method_5431() {
    }

    /** The main-hand stack. */
    public class_1799 getSelected() {
        return items.get(selected);
    }

    private boolean hasRoomFor(int slot, class_1799 stack) {
        class_1799 there = method_5438(slot);
        return !there.method_7960() && class_1799.method_31577(there, stack)
                && there.method_7947() < Math.min(there.getMaxStackSize(), getMaxStackSize());
    }

    /** Adds the stack as the game does: into stacks of the same item with room (main hand, offhand,
     *  then main slots), then the first empty main slot. The stack given shrinks by what was taken;
     *  true when all of it went in. */
    public boolean add(class_1799 stack) {
        while (!stack.method_7960()) {
            int slot = -1;
            if (hasRoomFor(selected, stack)) slot = selected;
            else if (hasRoomFor(40, stack)) slot = 40;
            else for (int i = 0; i < 36 && slot < 0; i++) if (hasRoomFor(i, stack)) slot = i;
            if (slot >= 0) {
                class_1799 there = method_5438(slot);
                int moved = Math.min(stack.method_7947(), Math.min(there.getMaxStackSize(), getMaxStackSize()) - there.method_7947());
                there.method_7933(moved);
                stack.method_7934(moved);
                continue;
            }
            for (int i = 0; i < 36 && slot < 0; i++) if (items.get(i).method_7960()) slot = i;
            if (slot < 0) return false;
            int moved = Math.min(stack.method_7947(), Math.min(stack.getMaxStackSize(), getMaxStackSize()));
            items.set(slot, class_1735.split(stack, moved));
        }
        return true;
    }

    /** Puts a stack back (e.g. the carried stack of a closed menu); what does not fit is lost
     *  (there is no world to drop it into). */
    public void placeItemBackInInventory(class_1799 stack) {
        // The game drops what does not fit as an item at the player instead.
        add(stack);
    }
}
