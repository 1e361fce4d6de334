// Stand-in for Minecraft's Registry (class_2378): ids to values and back, in registration order.
package net.minecraft;

import java.util.Set;

public interface class_2378<T> {
    class_2960 method_10221(T value);

    T method_10223(class_2960 id);

    T register(class_2960 id, T value);

    Set<class_2960> keySet();

    boolean containsKey(class_2960 id);
}
