// Stand-in for the Simply More mod's ModItemsRegistry: the mimicry forms by name.
package net.rosemarythyme.simplymore.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.world.item.Item;

public class ModItemsRegistry {
    public static final Map<String, RegistrySupplier<Item>> MIMICRY_ITEMS = new LinkedHashMap<>();
}
