// Stand-in for Minecraft's BuiltInRegistries (class_7923): in-memory registries for items, blocks,
// block entity types and menu types.
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_7923 {
    public static final class_7922<class_1792> field_41178 = new MapRegistry<>(new class_2960("minecraft", "air"));
    private static final Map<class_5321<?>, class_2378<?>> BY_KEY = new HashMap<>();

    static {
        BY_KEY.put(class_7924.field_41197, field_41178);
        // Unlike Minecraft, whose block registry defaults to air, an unknown block id gives null
        // here.
        BY_KEY.put(class_7924.field_41254, new MapRegistry<class_2248>(null));
        BY_KEY.put(class_7924.field_41255, new MapRegistry<class_2591<?>>(null));
        BY_KEY.put(class_7924.field_41207, new MapRegistry<class_3917<?>>(null));
        Object vanillaItems = class_1802.field_8162; // registers the vanilla items
    }

    @SuppressWarnings("unchecked")
    public static <T> class_2378<T> registry(class_5321<? extends class_2378<T>> key) {
        class_2378<?> registry = BY_KEY.get(key);
        if (registry == null) throw new IllegalArgumentException("No registry " + key);
        return (class_2378<T>) registry;
    }

    private static final class MapRegistry<T> implements class_7922<T> {
        private final Map<class_2960, T> byId = new LinkedHashMap<>();
        private final Map<T, class_2960> byValue = new IdentityHashMap<>();
        private final class_2960 defaultId;

        MapRegistry(class_2960 defaultId) {
            this.defaultId = defaultId;
        }

        @Override
        public class_2960 method_10221(T value) {
            class_2960 id = byValue.get(value);
            return id != null ? id : defaultId;
        }

        @Override
        public T method_10223(class_2960 id) {
            T value = id == null ? null : byId.get(id);
            return value != null || defaultId == null ? value : byId.get(defaultId);
        }

        /**
         * Never frozen here, unlike Minecraft's built-in registries, so any new id can still be
         * registered at any time.
         */
        @Override
        public T register(class_2960 id, T value) {
            if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id);
            byId.put(id, value);
            byValue.put(value, id);
            return value;
        }

        @Override
        public Set<class_2960> keySet() {
            return java.util.Collections.unmodifiableSet(byId.keySet());
        }

        @Override
        public boolean containsKey(class_2960 id) {
            return byId.containsKey(id);
        }
    }
}
