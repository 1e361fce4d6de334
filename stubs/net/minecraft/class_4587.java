// Stand-in for Minecraft's PoseStack (class_4587): a stack of translations (rotation and scale are not needed).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new float[3]);
    }

    public void method_22903() {
        stack.push(stack.peek().clone());
    }

    public void method_22909() {
        // A pop that would remove the last entry is ignored here, unlike the game's PoseStack,
        // which removes it anyway.
        if (stack.size() > 1) stack.pop();
    }

    public void method_46416(float x, float y, float z) {
        float[] top = stack.peek();
        top[0] += x;
        top[1] += y;
        top[2] += z;
    }

    public float offsetX() {
        return stack.peek()[0];
    }

    public float offsetY() {
        return stack.peek()[1];
    }
}
