// Stand-in for Architectury's DeferredRegister: collects a mod's entries and puts them into the game's registry on register().
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public class DeferredRegister<T> {
    private final String modId;
    private final class_5321<class_2378<T>> key;
    private final List<Entry<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, class_5321<class_2378<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, class_5321<class_2378<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    /** Remembers the entry; its supplier runs in register() (at once when register() already ran). */
    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        Entry<R> entry = new Entry<>(new class_2960(modId, id), supplier);
        entries.add(entry);
        if (registered) {
            fill(entry, class_7923.registry(key));
        }
        return entry;
    }

    /** Creates every entry in the order they were added and registers it. Later calls do nothing. */
    public void register() {
        if (registered) {
            return;
        }
        registered = true;
        class_2378<T> registry = class_7923.registry(key);
        for (Entry<? extends T> entry : entries) {
            fill(entry, registry);
        }
    }

    private <R extends T> void fill(Entry<R> entry, class_2378<T> registry) {
        R value = entry.supplier.get();
        registry.register(entry.id, value);
        entry.value = value;
    }

    private static final class Entry<R> implements RegistrySupplier<R> {
        private final class_2960 id;
        private final Supplier<? extends R> supplier;
        private R value;

        Entry(class_2960 id, Supplier<? extends R> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        @Override
        public R get() {
            if (value == null) {
                throw new IllegalStateException("Registry entry " + id + " is not registered yet");
            }
            return value;
        }

        @Override
        public String toString() {
            return "RegistrySupplier[" + id + "]";
        }
    }
}
