// Stand-in for Minecraft's EntityDataAccessor (class_2940): the key of one synched entity data value.
package net.minecraft;

/**
 * Keys compare by identity here; the game's compare by id.
 */
public class class_2940<T> {
    private final int id;

    public class_2940(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "<entity data: " + id + ">";
    }
}
