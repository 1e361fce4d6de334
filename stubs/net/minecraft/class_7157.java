// Stand-in for Minecraft's CommandBuildContext (class_7157): what commands may look up while being built (nothing here).
package net.minecraft;

public class class_7157 {
    public class_7157() {
    }
}
