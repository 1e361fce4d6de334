// Stand-in for Minecraft's InteractionResult (class_1269): the outcome of using a block.
package net.minecraft;

public enum class_1269 {
    /**
     * Lacks Minecraft's CONSUME_PARTIAL.
     */
    SUCCESS, CONSUME, PASS,
    /** FAIL */
    field_5814;

    /** sidedSuccess: SUCCESS on the client, CONSUME on the server */
    public static class_1269 method_29236(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
