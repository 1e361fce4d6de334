// Stand-in for Minecraft's UseOnContext (class_1838): a player using an item on a block.
package net.minecraft;

public class class_1838 {
    private final class_1657 player;

    public class_1838(class_1657 player) {
        this.player = player;
    }

    /** getHorizontalDirection: the way the player faces (north without a player) */
    public class_2350 method_8042() {
        return player == null ? class_2350.NORTH : player.method_5735();
    }

    /**
     * Comes from the player, so a null player throws here; the game's UseOnContext stores its own
     * level.
     */
    public class_1937 getLevel() { return player.method_37908(); }
}
