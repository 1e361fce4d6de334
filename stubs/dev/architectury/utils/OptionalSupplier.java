// Stand-in for Architectury's OptionalSupplier: a Supplier whose value may not exist yet.
package dev.architectury.utils;

import java.util.function.Supplier;

/**
 * Declares no isPresent, unlike Architectury's.
 */
public interface OptionalSupplier<T> extends Supplier<T> {
}
