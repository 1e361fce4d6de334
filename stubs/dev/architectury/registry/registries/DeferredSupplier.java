// Stand-in for Architectury's DeferredSupplier: a supplier of a registry entry that is filled in later.
package dev.architectury.registry.registries;

import dev.architectury.utils.OptionalSupplier;

/**
 * Declares no getId or getRegistryId, unlike Architectury's.
 */
public interface DeferredSupplier<T> extends OptionalSupplier<T> {
}
