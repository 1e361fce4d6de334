// Stand-in for Minecraft's HitResult (class_239): what a view ray hit.
package net.minecraft;

public abstract class class_239 {
    /** getType */
    public abstract class_239.class_240 method_17783();

    /** Stand-in for HitResult.Type (class_240). */
    public enum class_240 {
        /**
         * The game also has ENTITY.
         */
        MISS,
        /** BLOCK */
        field_1332
    }
}
