// Stand-in for Minecraft's ArmorStand (class_1531): a living entity with a flag byte (small, arms, no base plate, marker).
package net.minecraft;

public class class_1531 extends class_1309 {
    /** DATA_CLIENT_FLAGS: bit 1 small, 4 show arms, 8 no base plate, 16 marker */
    public static final class_2940<Byte> field_7107 = new class_2940<>(15);

    public class_1531(class_1937 level, double x, double y, double z) {
        super(level);
        method_5841().define(field_7107, (byte) 0);
        setPos(x, y, z);
    }

    @Override
    protected class_2561 getTypeName() {
        return class_2561.method_43470("Armor Stand");
    }
}
