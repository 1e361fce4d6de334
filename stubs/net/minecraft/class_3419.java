// Stand-in for Minecraft's SoundSource (class_3419): the volume category of a sound.
package net.minecraft;

public enum class_3419 {
    /**
     * Only the players category exists here; the game's SoundSource also has master, music, blocks
     * and other categories.
     */
    field_15248 // players
}
