// Stand-in for Minecraft's SoundEvent (class_3414): a sound, known by its id.
package net.minecraft;

public class class_3414 {
    private final class_2960 location;

    public class_3414(class_2960 id) {
        this.location = id;
    }

    public class_2960 getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
