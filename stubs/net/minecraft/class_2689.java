// Stand-in for Minecraft's StateDefinition (class_2689): every state of a block, one per combination of property values.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2689<O, S extends class_2688<O, S>> {
    /** Builds one state of the owner from its property values. */
    @FunctionalInterface
    public interface Factory<O, S> {
        S create(O owner, Map<class_2769<?>, Comparable<?>> values);
    }

    private final O owner;
    private final List<class_2769<?>> properties;
    private final List<S> states = new ArrayList<>();

    private class_2689(O owner, Factory<O, S> factory, List<class_2769<?>> properties) {
        this.owner = owner;
        // Properties keep the order they were added; the game sorts them by name, so with several
        // properties the state order can differ.
        this.properties = List.copyOf(properties);
        List<Map<class_2769<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (class_2769<?> property : properties) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> combination : combinations) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<class_2769<?>, Comparable<?>> extended = new LinkedHashMap<>(combination);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combinations = next;
        }
        for (Map<class_2769<?>, Comparable<?>> combination : combinations) states.add(factory.create(owner, combination));
        List<S> all = List.copyOf(states);
        for (S state : states) state.allStates = all;
    }

    /** any: the first state (the first value of each property) */
    public S method_11664() {
        return states.get(0);
    }

    /** Stand-in for StateDefinition.Builder (class_2690): collects the properties of a block. */
    public static class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        /** add */
        public class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> property : added) {
                // Only duplicate names are rejected; the game also rejects malformed names and
                // properties with fewer than two values.
                if (properties.containsKey(property.getName())) throw new IllegalArgumentException(owner + " has duplicate property: " + property.getName());
                properties.put(property.getName(), property);
            }
            return this;
        }

        public class_2689<O, S> create(Factory<O, S> factory) {
            return new class_2689<>(owner, factory, new ArrayList<>(properties.values()));
        }
    }
}
