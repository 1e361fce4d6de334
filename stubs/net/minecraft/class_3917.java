// Stand-in for Minecraft's MenuType (class_3917): the kind of a menu (Architectury builds the menu from it).
package net.minecraft;

public class class_3917<T extends class_1703> {
    /**
     * Takes no menu supplier, unlike the game's MenuType, whose constructor is given the function
     * that builds its menu.
     */
    public class_3917() {
    }
}
