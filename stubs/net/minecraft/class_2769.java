// Stand-in for Minecraft's Property (class_2769): a named block state property with its possible values.
package net.minecraft;

import java.util.Collection;

/**
 * Properties compare by identity here; the game's compare equal by name and value class.
 */
public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected class_2769(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() { return name; }
    public Class<T> getValueClass() { return valueClass; }

    public abstract Collection<T> getPossibleValues();

    /** The value as written in a state, e.g. "north". */
    public abstract String getName(T value);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}";
    }
}
