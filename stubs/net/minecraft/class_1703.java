// Stand-in for Minecraft's AbstractContainerMenu (class_1703): slots, the carried stack, clicks and syncing.
package net.minecraft;

public abstract class class_1703 {
    /** slots */
    public final class_2371<class_1735> field_7761 = class_2371.create();
    public final int containerId;
    private final class_3917<?> menuType;
    private class_1799 carried = class_1799.field_8037;
    /** The client's copy of this server menu (set when the client opens it), or null. */
    public class_1703 remote;

    protected class_1703(class_3917<?> type, int syncId) {
        this.menuType = type;
        this.containerId = syncId;
    }

    public class_3917<?> getType() {
        return menuType;
    }

    public class_1799 getCarried() {
        return carried;
    }

    public void setCarried(class_1799 stack) {
        this.carried = stack;
    }

    /** addSlot: the slot gets the next menu index */
    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** stillValid */
    public abstract boolean method_7597(class_1657 player);

    /** quickMoveStack (shift-click) */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    private static boolean same(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        return a.method_7947() == b.method_7947() && class_1799.method_31577(a, b);
    }

    /** broadcastChanges: copies every changed slot (a copy, through the client slot's container
     *  setItem) and the carried stack into the client's copy of this menu. */
    public void method_7623() {
        // Here changed stacks are written straight into the client menu object; the game instead
        // sends slot and carried-stack update packets to the player's client.
        if (remote == null) return;
        for (int i = 0; i < field_7761.size() && i < remote.field_7761.size(); i++) {
            class_1799 stack = field_7761.get(i).method_7677();
            class_1735 remoteSlot = remote.field_7761.get(i);
            if (!same(stack, remoteSlot.method_7677())) remoteSlot.set(stack.method_7972());
        }
        if (!same(carried, remote.getCarried())) remote.setCarried(carried.method_7972());
    }

    /** clicked: PICKUP (button 0 left, 1 right; slot -999 = outside), QUICK_MOVE (shift) and SWAP
     *  (button = hotbar slot 0-8 or 40 for the offhand), as in the game. */
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (clickType == class_1713.SWAP) {
            swap(slotId, button, player);
            return;
        }
        // The game also handles CLONE, THROW, PICKUP_ALL and drag (QUICK_CRAFT) clicks, which this
        // stub's click types do not include.
        if ((clickType != class_1713.PICKUP && clickType != class_1713.QUICK_MOVE) || (button != 0 && button != 1)) return;
        if (slotId == -999) {
            // thrown out of the menu: there is no world to drop into, so the items are gone
            if (!carried.method_7960()) {
                // The game drops the whole carried stack (button 0) or one item (button 1) as item
                // entities; this stub only removes them.
                if (button == 0) setCarried(class_1799.field_8037);
                else carried.method_7934(1);
            }
            return;
        }
        if (slotId < 0 || slotId >= field_7761.size()) return;
        class_1735 slot = field_7761.get(slotId);
        if (clickType == class_1713.QUICK_MOVE) {
            if (!slot.method_7674(player)) return;
            class_1799 moved = method_7601(player, slotId);
            while (!moved.method_7960() && !slot.method_7677().method_7960()
                    && slot.method_7677().method_7909() == moved.method_7909()) {
                moved = method_7601(player, slotId);
            }
            return;
        }
        class_1799 inSlot = slot.method_7677();
        class_1799 held = getCarried();
        if (inSlot.method_7960()) {
            if (!held.method_7960()) setCarried(slot.safeInsert(held, button == 0 ? held.method_7947() : 1));
        } else if (slot.method_7674(player)) {
            if (held.method_7960()) {
                int count = button == 0 ? inSlot.method_7947() : (inSlot.method_7947() + 1) / 2;
                slot.tryRemove(count, Integer.MAX_VALUE, player).ifPresent(taken -> {
                    setCarried(taken);
                    slot.method_7667(player, taken);
                });
            } else if (slot.method_7680(held)) {
                if (class_1799.method_31577(inSlot, held)) {
                    setCarried(slot.safeInsert(held, button == 0 ? held.method_7947() : 1));
                } else if (held.method_7947() <= slot.getMaxStackSize(held)) {
                    setCarried(inSlot);
                    slot.method_48931(held);
                }
            } else if (class_1799.method_31577(inSlot, held)) {
                slot.tryRemove(inSlot.method_7947(), held.getMaxStackSize() - held.method_7947(), player).ifPresent(taken -> {
                    held.method_7933(taken.method_7947());
                    slot.method_7667(player, taken);
                });
            }
        }
        slot.method_7668();
    }

    private void swap(int slotId, int button, class_1657 player) {
        if (slotId < 0 || slotId >= field_7761.size()) return;
        class_1661 inventory = player.method_31548();
        class_1735 slot = field_7761.get(slotId);
        class_1799 fromInventory = inventory.method_5438(button);
        class_1799 inSlot = slot.method_7677();
        if (fromInventory.method_7960() && inSlot.method_7960()) return;
        if (!inSlot.method_7960() && !slot.method_7674(player)) return;
        if (!fromInventory.method_7960() && !slot.method_7680(fromInventory)) return;
        if (fromInventory.method_7947() > slot.getMaxStackSize(fromInventory)) return;
        inventory.method_5447(button, inSlot);
        slot.method_48931(fromInventory);
        if (!inSlot.method_7960()) slot.method_7667(player, inSlot);
    }

    /** moveItemStackTo: merges into equal stacks in [start, end) first, then fills the first empty
     *  slot that accepts it (mayPlace); the stack shrinks by what moved. True if anything moved. */
    protected boolean method_7616(class_1799 stack, int startIndex, int endIndex, boolean fromLast) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            int i = fromLast ? endIndex - 1 : startIndex;
            while (!stack.method_7960() && (fromLast ? i >= startIndex : i < endIndex)) {
                class_1735 slot = field_7761.get(i);
                class_1799 there = slot.method_7677();
                if (!there.method_7960() && class_1799.method_31577(stack, there)) {
                    int total = there.method_7947() + stack.method_7947();
                    if (total <= stack.getMaxStackSize()) {
                        stack.method_7939(0);
                        there.method_7939(total);
                        slot.method_7668();
                        moved = true;
                    } else if (there.method_7947() < stack.getMaxStackSize()) {
                        stack.method_7934(stack.getMaxStackSize() - there.method_7947());
                        there.method_7939(stack.getMaxStackSize());
                        slot.method_7668();
                        moved = true;
                    }
                }
                i += fromLast ? -1 : 1;
            }
        }
        if (!stack.method_7960()) {
            int i = fromLast ? endIndex - 1 : startIndex;
            while (fromLast ? i >= startIndex : i < endIndex) {
                class_1735 slot = field_7761.get(i);
                if (slot.method_7677().method_7960() && slot.method_7680(stack)) {
                    slot.method_48931(class_1735.split(stack, Math.min(stack.method_7947(), slot.getMaxStackSize())));
                    slot.method_7668();
                    moved = true;
                    break;
                }
                i += fromLast ? -1 : 1;
            }
        }
        return moved;
    }

    /** removed (menu closed): a server player gets the carried stack back into the inventory. */
    public void method_7595(class_1657 player) {
        if (player instanceof class_3222 && !carried.method_7960()) {
            player.method_31548().placeItemBackInInventory(carried);
            setCarried(class_1799.field_8037);
        }
    }
}
