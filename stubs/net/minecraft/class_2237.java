// Stand-in for Minecraft's BaseEntityBlock (class_2237): a block with a block entity.
package net.minecraft;

public abstract class class_2237 extends class_2248 implements class_2343 {
    protected class_2237(class_4970.class_2251 properties) {
        super(properties);
    }
}
