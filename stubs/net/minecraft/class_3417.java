// Stand-in for Minecraft's SoundEvents (class_3417): the sounds the mod plays.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_15057 = sound("entity.creeper.primed");
    public static final class_6880.class_6883<class_3414> field_15015 = new class_6880.class_6883<>(sound("ui.button.click"));
    public static final class_3414 field_14627 = sound("entity.experience_orb.pickup");
    public static final class_3414 field_15008 = sound("entity.villager.no");
    public static final class_6880.class_6883<class_3414> field_14622 = new class_6880.class_6883<>(sound("block.note_block.pling"));

    /**
     * Unlike Minecraft, which registers each sound event, this stub only constructs it.
     */
    private static class_3414 sound(String path) {
        return new class_3414(new class_2960("minecraft", path));
    }
}
