// Stand-in for Minecraft's Toast (class_368): a popup that draws itself and says whether it is still shown.
package net.minecraft;

public interface class_368 {
    class_2960 field_2207 = new class_2960("textures/gui/toasts.png");

    class_368.class_369 method_1986(class_332 context, class_374 manager, long startTime);

    // Stand-in for Toast.Visibility (class_368.class_369).
    public static enum class_369 {
        field_2210,
        field_2209
    }
}
