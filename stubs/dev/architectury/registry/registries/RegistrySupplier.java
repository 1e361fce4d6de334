// Stand-in for Architectury's RegistrySupplier: the handle DeferredRegister.register(id, supplier) returns.
package dev.architectury.registry.registries;

public interface RegistrySupplier<T> extends DeferredSupplier<T> {
}
