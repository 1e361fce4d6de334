// Stand-in for Minecraft's LayoutElement (class_8021): an element whose position can be set.
package net.minecraft;

public interface class_8021 {
    void method_46421(int x);

    void method_46419(int y);
}
