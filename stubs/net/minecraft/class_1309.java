// Stand-in for Minecraft's LivingEntity (class_1309): an entity with hands.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    protected class_1309(class_1937 level) {
        super(level);
    }

    /** getMainHandItem */
    public class_1799 method_6047() {
        // Always empty in this stub, and class_1531 does not override it; the game returns the
        // entity's main-hand equipment.
        return class_1799.field_8037;
    }
}
