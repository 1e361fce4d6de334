// Stand-in for Minecraft's InventoryMenu (class_1723): the player's own inventory as a menu (no crafting grid).
// Menu slots: 0-26 main inventory (inventory 9-35), 27-35 hotbar (0-8), 36-39 armour, 40 offhand.
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory) {
        // The game's InventoryMenu numbers slots 0 result, 1-4 crafting, 5-8 armour, 9-35 main,
        // 36-44 hotbar, 45 offhand, so every index here differs.
        super(null, 0);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) method_7621(new class_1735(inventory, 9 + col + row * 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) method_7621(new class_1735(inventory, col, 8 + col * 18, 142));
        for (int i = 0; i < 4; i++) method_7621(new class_1735(inventory, 39 - i, 8, 8 + i * 18));
        method_7621(new class_1735(inventory, 40, 77, 62));
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    /** Shift-click: main <-> hotbar; armour and offhand go to main + hotbar. */
    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 before = stack.method_7972();
        boolean moved;
        if (index < 27) moved = method_7616(stack, 27, 36, false);
        else if (index < 36) moved = method_7616(stack, 0, 27, false);
        else moved = method_7616(stack, 0, 36, false);
        if (!moved) return class_1799.field_8037;
        if (stack.method_7960()) slot.method_48931(class_1799.field_8037);
        else slot.method_7668();
        return stack.method_7947() == before.method_7947() ? class_1799.field_8037 : before;
    }
}
