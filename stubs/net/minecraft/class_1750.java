// Stand-in for Minecraft's BlockPlaceContext (class_1750): where a block item goes: the clicked position if it is
// empty, else the neighbour on the clicked side.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placePos;

    public class_1750(class_1657 player, class_3965 hit) {
        super(player);
        class_2338 clicked = hit.method_17777();
        // Only air counts as free here; the game also replaces replaceable blocks such as tall
        // grass.
        this.placePos = getLevel().method_8320(clicked).isAir() ? clicked : clicked.relative(hit.getSide());
    }

    public class_2338 getClickedPos() {
        return placePos;
    }

    /** True when the place position is empty. */
    public boolean canPlace() {
        return getLevel().method_8320(placePos).isAir();
    }
}
