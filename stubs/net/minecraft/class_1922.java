// Stand-in for Minecraft's BlockGetter (class_1922): read blocks and block entities.
package net.minecraft;

public interface class_1922 {
    /** getBlockEntity, null when none */
    class_2586 method_8321(class_2338 pos);

    /** getBlockState */
    class_2680 method_8320(class_2338 pos);
}
