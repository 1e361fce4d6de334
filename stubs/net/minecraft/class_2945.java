// Stand-in for Minecraft's SynchedEntityData (class_2945): an entity's data values by key.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2945 {
    private final Map<class_2940<?>, Object> values = new HashMap<>();

    /** Gives the key its starting value (the entity does this when it is built). */
    public <T> void define(class_2940<T> key, T value) {
        if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate id value for " + key.getId() + "!");
        values.put(key, value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown entity data key " + key);
        return (T) values.get(key);
    }

    /** set */
    public <T> void method_12778(class_2940<T> key, T value) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown entity data key " + key);
        // Only stores; the game also marks a changed value dirty and tells the entity through
        // onSyncedDataUpdated.
        values.put(key, value);
    }
}
