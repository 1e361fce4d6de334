// Stand-in for Minecraft's EnumProperty (class_2754): a property whose values are enum constants.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    private final List<T> values;

    protected class_2754(String name, Class<T> valueClass, List<T> values) {
        super(name, valueClass);
        this.values = List.copyOf(values);
    }

    @Override
    public Collection<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        // The lowercased enum name stands in for the serialized name the game's values give.
        return value.name().toLowerCase(Locale.ROOT);
    }
}
