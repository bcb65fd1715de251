/*
 * Returns the registry key for an object. When the object is null or the registry has no key for
 * it, it returns the fixed id linggango_fixes:unregistered instead, so callers never receive null.
 */
package com.wellevo.linggango.linggango_fixes.fixes.enigmaticlegacy;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class EnigmaticRegistryKeyNpeFix {

    private static final ResourceLocation UNREGISTERED =
            new ResourceLocation("linggango_fixes", "unregistered");

    public static ResourceLocation keyOrFallback(@NonNull IForgeRegistry<Object> registry, @Nullable Object stack) {
        ResourceLocation known = stack != null ? registry.getKey(stack) : null;
        return known != null ? known : UNREGISTERED;
    }

    private EnigmaticRegistryKeyNpeFix() {}
}
