// Stand-in for Minecraft's Player (class_1657): profile, inventory, open menu; places, uses and breaks blocks.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory;
    /** The player's own inventory menu, open whenever no other menu is. */
    public final class_1703 inventoryMenu;
    /** containerMenu: the open menu, never null */
    public class_1703 field_7512;

    protected class_1657(class_1937 level, GameProfile profile) {
        super(level);
        this.profile = profile;
        setUUID(profile.getId());
        this.inventory = new class_1661(this);
        this.inventoryMenu = new class_1723(inventory);
        this.field_7512 = inventoryMenu;
    }

    /** getGameProfile */
    public GameProfile method_7334() {
        return profile;
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.getSelected();
    }

    @Override
    public class_2561 getName() {
        return class_2561.method_43470(profile.getName());
    }

    @Override
    public String method_5820() {
        return profile.getName();
    }

    /** playNotifySound: only a server player hears it (see class_3222). */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    /** Closes the open menu (its removed() runs) and goes back to the inventory menu. */
    public void closeContainer() {
        field_7512.method_7595(this);
        field_7512 = inventoryMenu;
    }

    /** Right-clicks the block at pos with the main hand: the block's use(); PASS for air. */
    public class_1269 useBlock(class_2338 pos) {
        class_2680 state = method_37908().method_8320(pos);
        if (state.isAir()) return class_1269.PASS;
        return state.method_26204().method_9534(state, method_37908(), pos, this, class_1268.MAIN_HAND,
                new class_3965(pos, class_2350.UP));
    }

    /** Places the main-hand block item at pos (or on top of pos when pos is taken): the block's
     *  getStateForPlacement, then setBlock; one item is used. False when nothing was placed. */
    public boolean placeBlock(class_2338 pos) {
        class_1799 stack = method_6047();
        if (stack.method_7960() || !(stack.method_7909() instanceof class_1747 blockItem)) return false;
        class_1750 context = new class_1750(this, new class_3965(pos, class_2350.UP));
        if (!context.canPlace()) return false;
        class_2680 state = blockItem.getBlock().method_9605(context);
        // A null state is the only refusal here; the game's BlockItem also refuses a state that
        // cannot survive at the spot or would collide with an entity.
        if (state == null) return false;
        if (!method_37908().method_8652(context.getClickedPos(), state, 11)) return false;
        // One item is used up even by a creative player; the game's BlockItem leaves the stack
        // whole for players who build instantly.
        stack.method_7934(1);
        return true;
    }

    /** Breaks the block at pos (it becomes air). False when there was nothing to break. */
    public boolean breakBlock(class_2338 pos) {
        return method_37908().method_22352(pos, false);
    }
}
