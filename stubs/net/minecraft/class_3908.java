// Stand-in for Minecraft's MenuProvider (class_3908): a menu constructor with a title.
package net.minecraft;

public interface class_3908 extends class_1270 {
    /** getDisplayName: the menu title */
    class_2561 method_5476();
}
