// Stand-in for Architectury's RegistrySupplier: a registered value.
package dev.architectury.registry.registries;

import java.util.function.Supplier;

public interface RegistrySupplier<T> extends Supplier<T> {
}
