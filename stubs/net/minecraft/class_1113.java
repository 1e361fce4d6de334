// Stand-in for Minecraft's SoundInstance (class_1113): a sound to be played on the client.
package net.minecraft;

public interface class_1113 {
    /**
     * Minecraft's SoundInstance also carries volume, pitch and position.
     */
    class_2960 getLocation();
}
