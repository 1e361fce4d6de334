// Stand-in for Minecraft's NonNullList (class_2371): a mutable list that refuses nulls.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> items;
    private final E defaultValue;

    /** An empty list that grows. */
    public class_2371() {
        this(new ArrayList<>(), null);
    }

    private class_2371(List<E> items, E defaultValue) {
        this.items = items;
        this.defaultValue = defaultValue;
    }

    public static <E> class_2371<E> create() {
        return new class_2371<>();
    }

    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        Objects.requireNonNull(defaultValue);
        // The game backs this with Arrays.asList, so its size is fixed and add or remove throw;
        // here it can grow.
        return new class_2371<>(new ArrayList<>(Collections.nCopies(size, defaultValue)), defaultValue);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public E set(int index, E value) {
        return items.set(index, Objects.requireNonNull(value));
    }

    @Override
    public void add(int index, E value) {
        items.add(index, Objects.requireNonNull(value));
    }

    @Override
    public E remove(int index) {
        return items.remove(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** As in the game: a list made with a default value is reset to it; otherwise emptied. */
    @Override
    public void clear() {
        if (defaultValue == null) {
            items.clear();
        } else {
            Collections.fill(items, defaultValue);
        }
    }
}
