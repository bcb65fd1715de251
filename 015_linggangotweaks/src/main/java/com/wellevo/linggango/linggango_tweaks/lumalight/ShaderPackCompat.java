package com.wellevo.linggango.linggango_tweaks.lumalight;

import java.lang.reflect.Method;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin, reflection-based bridge to the active Iris/Oculus shader pack.
 * <p>
 * Iris's API is only touched reflectively, after checking at runtime that a known shader mod is
 * loaded, so this works without either jar present.
 */
public final class ShaderPackCompat {
    private static final Logger LOGGER = LoggerFactory.getLogger("linggango_tweaks/lumalight");

    /**
     * Set to true on the first lookup. Resolution then never runs again, even if the API methods
     * could not be found.
     */
    private static boolean initialized;
    private static boolean shaderModLoaded;
    private static Method getInstance;
    private static Method isShaderPackInUse;
    /**
     * Ensures the query failure is logged at most once, however often the query is retried.
     */
    private static boolean warned;

    private static boolean cached;
    /**
     * False until the first refresh and again after invalidate. While true, the cached value is
     * returned without querying.
     */
    private static boolean cacheValid;

    private ShaderPackCompat() {
    }

    /**
     * Recomputes the shader-pack state and caches it.
     */
    static void refresh() {
        cached = query();
        cacheValid = true;
    }

    public static boolean isShaderPackActive() {
        if (!cacheValid) {
            refresh();
        }
        return cached;
    }

    /**
     * Forces the next call to {@link #isShaderPackActive()} to query again.
     */
    static void invalidate() {
        cacheValid = false;
    }

    private static boolean query() {
        initialize();
        if (!shaderModLoaded) {
            return false;
        }
        if (getInstance == null || isShaderPackInUse == null) {
            // A shader mod is loaded but its API could not be resolved: treat a shader pack as active.
            return true;
        }
        try {
            // A null result counts as no shader pack in use, as does any result other than
            // Boolean.TRUE.
            return Boolean.TRUE.equals(isShaderPackInUse.invoke(getInstance.invoke(null)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            if (!warned) {
                warned = true;
                LOGGER.warn("A shader mod is active but its API could not be queried; LumaLight post effects were disabled safely.", e);
            }
            // Failures report an active pack, matching the unresolved-API case, so callers back
            // off.
            return true;
        }
    }

    private static void initialize() {
        if (initialized) {
            return;
        }
        // Marked before the lookups so a failed resolution is not retried on later queries.
        initialized = true;

        shaderModLoaded = ModList.get().isLoaded("oculus") || ModList.get().isLoaded("iris");
        if (!shaderModLoaded) {
            return;
        }

        try {
            // Passing false looks up the class without initializing it. The lookup uses this
            // class's loader.
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi", false, ShaderPackCompat.class.getClassLoader());
            getInstance = api.getMethod("getInstance");
            isShaderPackInUse = api.getMethod("isShaderPackInUse");
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            // Without the public API, a loaded shader mod is treated as an active shader pack.
        }
    }
}
