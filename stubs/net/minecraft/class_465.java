// Stand-in for Minecraft's AbstractContainerScreen (class_465): a centred panel showing a menu's slots; slot clicks go to the server menu.
package net.minecraft;

import gamehost.GameHost;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class class_465<T extends class_1703> extends class_437 implements class_3936<T> {
    protected final T field_2797;
    protected final class_1661 inventory;
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_2776;
    protected int field_2800;
    protected class_1735 field_2787;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.inventory = inventory;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    /** Background, widgets, then (translated by leftPos/topPos) the slots' items, the labels and the carried stack. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_2389(context, delta, mouseX, mouseY);
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51448().method_22903();
        context.method_51448().method_46416(field_2776, field_2800, 0);
        field_2787 = null;
        for (class_1735 slot : field_2797.field_7761) {
            class_1799 stack = slot.method_7677();
            context.method_51445(stack, slot.field_7873, slot.field_7872);
            context.method_51431(field_22793, stack, slot.field_7873, slot.field_7872);
            if (isHovering(slot, mouseX, mouseY)) field_2787 = slot;
        }
        method_2388(context, mouseX, mouseY);
        class_1799 carried = field_2797.getCarried();
        if (!carried.method_7960()) {
            context.method_51445(carried, mouseX - field_2776 - 8, mouseY - field_2800 - 8);
        }
        context.method_51448().method_22909();
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, title, 8, 6, 0x404040, false);
    }

    protected void method_2380(class_332 context, int x, int y) {
        if (field_2797.getCarried().method_7960() && field_2787 != null && field_2787.method_7681()) {
            context.method_51434(field_22793, method_51454(field_2787.method_7677()), x, y);
        }
    }

    protected List<class_2561> method_51454(class_1799 stack) {
        // The tooltip here holds only the item's name, unlike the game's, which also lists lore,
        // enchantments and other tooltip lines.
        List<class_2561> lines = new ArrayList<>();
        lines.add(stack.method_7964());
        return lines;
    }

    /** A slot's 16x16 box plus the 1 px border around it, as in the game. */
    private boolean isHovering(class_1735 slot, double mouseX, double mouseY) {
        double x = mouseX - field_2776;
        double y = mouseY - field_2800;
        return x >= slot.field_7873 - 1 && x < slot.field_7873 + 17 && y >= slot.field_7872 - 1 && y < slot.field_7872 + 17;
    }

    public class_1735 findSlot(double mouseX, double mouseY) {
        for (class_1735 slot : field_2797.field_7761) {
            if (isHovering(slot, mouseX, mouseY)) return slot;
        }
        return null;
    }

    /** Widgets first; then a left/right click on a slot (shift held: quick move) goes to the server. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (super.method_25402(mouseX, mouseY, button)) return true;
        class_1735 slot = findSlot(mouseX, mouseY);
        // Only a left or right click on a slot does anything here, unlike the game, which also
        // handles dragging across slots, double clicks, middle-click clone, and clicks outside the
        // panel that throw the carried stack.
        if (slot != null && (button == 0 || button == 1)) {
            sendSlotClick(slot.field_7874, button, method_25442() ? class_1713.QUICK_MOVE : class_1713.PICKUP);
            return true;
        }
        return false;
    }

    /** What the game's click packet does on the server: click the player's open menu and sync it. */
    private void sendSlotClick(int slotId, int button, class_1713 type) {
        class_746 player = minecraft.field_1724;
        if (player == null) return;
        UUID id = player.method_5667();
        int containerId = field_2797.containerId;
        // The client menu stays unchanged until the server syncs it, unlike the game, which also
        // runs the click on the client menu at once to predict the result.
        GameHost.serverTasks.add(() -> {
            if (GameHost.server == null) return;
            class_3222 serverPlayer = GameHost.server.method_3760().method_14602(id);
            if (serverPlayer == null) return;
            class_1703 menu = serverPlayer.field_7512;
            if (menu.containerId != containerId || !menu.method_7597(serverPlayer)) return;
            menu.method_7593(slotId, button, type, serverPlayer);
            menu.method_7623();
        });
    }

    /** ESC (via super) or the inventory key E (69) closes the screen. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) return true;
        // The key is fixed to E here, unlike the game, which uses the inventory key binding and
        // also handles the hotbar number keys and dropping from the hovered slot.
        if (keyCode == 69) {
            method_25419();
            return true;
        }
        return false;
    }

    /** Closes the menu on the client and (as the close packet does) on the server, then the screen. */
    @Override
    public void method_25419() {
        class_746 player = minecraft.field_1724;
        if (player != null) {
            player.closeContainer();
            UUID id = player.method_5667();
            GameHost.serverTasks.add(() -> {
                if (GameHost.server == null) return;
                class_3222 serverPlayer = GameHost.server.method_3760().method_14602(id);
                if (serverPlayer != null) serverPlayer.closeContainer();
            });
        }
        super.method_25419();
    }
}
