// Stand-in for Minecraft's ResourceKey (class_5321): the id of a registry, or of an entry in one.
package net.minecraft;

public class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 location;

    /**
     * Not interned, unlike Minecraft's ResourceKey.
     */
    public class_5321(class_2960 registry, class_2960 location) {
        this.registry = registry;
        this.location = location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
