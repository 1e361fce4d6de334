// Stand-in for Minecraft's SimpleSoundInstance (class_1109): a sound event to play (the pitch is not kept).
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 sound;

    public class_1109(class_3414 sound) {
        this.sound = sound;
    }

    /**
     * Minecraft keeps this pitch on the sound, but this stub drops it.
     */
    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return new class_1109(sound.comp_349());
    }

    @Override
    public class_2960 getLocation() {
        return sound.getLocation();
    }
}
