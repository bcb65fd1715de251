package com.wellevo.linggango.linggango_fixes.mixin.fixes.gtbc;

import com.google.common.collect.MapMaker;

import io.redspace.ironsspellbooks.loot.SpellFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * remap = false: the target class and method names are used as written.
 */
@Mixin(value = SpellFilter.class, remap = false)
public class GeomancyOldGuyCrashFix {
    // Uses weak keys so the original map instances used as keys don't leak
    // and can be garbage collected once nothing else references them.
    @Unique
    private static final ConcurrentMap<Map<Object, Object>, ConcurrentHashMap<Object, Object>> linggango$safeMaps =
            new MapMaker().weakKeys().makeMap();

    /**
     * Routes each Map.computeIfAbsent in getApplicableSpells to a ConcurrentHashMap kept per
     * original map. Weak keys compare by identity, so equal but distinct maps get separate caches.
     * A null key throws, and a null mapping result stores nothing.
     */
    @Redirect(
            method = "getApplicableSpells",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;computeIfAbsent(Ljava/lang/Object;Ljava/util/function/Function;)Ljava/lang/Object;")
    )
    private Object redirectComputeIfAbsent(Map<Object, Object> instance, Object key, Function<Object, Object> mappingFunction) {
        // Look up or create the thread-safe map for this specific instance
        ConcurrentHashMap<Object, Object> safeMap = linggango$safeMaps.computeIfAbsent(instance, k -> new ConcurrentHashMap<>());
        // Perform the safe operation on the concurrent map
        return safeMap.computeIfAbsent(key, mappingFunction);
    }
}
