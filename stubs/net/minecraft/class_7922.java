// Stand-in for Minecraft's DefaultedRegistry (class_7922): a registry that answers a default entry
// (air for items) for unknown ids.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
    @Override
    class_2960 method_10221(T value);

    @Override
    T method_10223(class_2960 id);
}
