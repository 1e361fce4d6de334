// Stand-in for Minecraft's SimpleSoundInstance (class_1109): a sound event with a pitch.
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 sound;
    private final float pitch;

    public class_1109(class_3414 sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return new class_1109(sound.comp_349(), pitch);
    }

    @Override
    public class_2960 getLocation() {
        return sound.getLocation();
    }

    public float getPitch() {
        return pitch;
    }
}
