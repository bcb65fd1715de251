/*
 * Declares the common config spec and mirrors its values into public volatile static fields that
 * hot paths read without touching the spec. The static block builds the Common holder and the spec
 * together, so both exist before the spec is registered. onModConfigEvent, wired to load and
 * reload events, copies every value across. Until the first such event, the fields hold their
 * initializer defaults, which equal the spec defaults.
 */
package com.wellevo.linggango.fastvancements.core;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Mod configuration.
 *
 * <p>Values are cached in a small set of volatile fields that are updated from
 * {@link ModConfigEvent} callbacks.</p>
 */
public final class FastvancementsConfig {

    public static final ModConfigSpec COMMON_SPEC;
    private static final Common COMMON;

    static {
        // configure runs the Common constructor against the builder and returns the filled holder
        // paired with the built spec.
        Pair<Common, ModConfigSpec> pair =
            new ModConfigSpec.Builder().configure(Common::new);
        COMMON = pair.getLeft();
        COMMON_SPEC = pair.getRight();
    }

    /* Cached config values for hot paths. */

    public static volatile boolean containerMenuOpt = true;
    public static volatile boolean inventoryChangeOpt = true;
    public static volatile boolean locationTickOpt = true;

    /**
     * Number of calls PlayerTriggerMixin cancels after each one it lets through; 0 or less
     * disables throttling.
     */
    public static volatile int locationSkipTicks = 10;

    public static volatile boolean fastItemMatching = true;

    private FastvancementsConfig() {
    }

    /**
     * Reloads cached values whenever one of our configs is loaded/reloaded.
     */
    public static void onModConfigEvent(ModConfigEvent event) {
        // The identity check ignores events for any other config, whose values COMMON cannot read.
        if (event.getConfig().getSpec() != COMMON_SPEC) return;

        containerMenuOpt = COMMON.enableContainerMenuOptimization.get();
        inventoryChangeOpt = COMMON.enableInventoryChangeOptimization.get();
        locationTickOpt = COMMON.enableLocationTickOptimization.get();

        locationSkipTicks = COMMON.locationTickSkipTicks.get();

        fastItemMatching = COMMON.enableFastItemMatching.get();
    }

    /* Common config */

    public static class Common {
        public final ModConfigSpec.BooleanValue enableContainerMenuOptimization;
        public final ModConfigSpec.BooleanValue enableInventoryChangeOptimization;
        public final ModConfigSpec.BooleanValue enableLocationTickOptimization;

        public final ModConfigSpec.IntValue locationTickSkipTicks;

        public final ModConfigSpec.BooleanValue enableFastItemMatching;

        /**
         * Every value sits under the Optimizations section; push and pop must stay paired so that
         * later definitions do not nest inside it.
         */
        Common(ModConfigSpec.Builder builder) {
            builder.push("Optimizations");

            enableContainerMenuOptimization = builder
                .comment("Enable container menu slot tracking optimizations.")
                .define("enableContainerMenuOptimization", true);

            enableInventoryChangeOptimization = builder
                .comment("Enable optimized inventory change triggers.")
                .define("enableInventoryChangeOptimization", true);

            enableLocationTickOptimization = builder
                .comment("Enable optimized location and tick triggers.")
                .define("enableLocationTickOptimization", true);

            // The lower bound of 0 keeps negative skip counts out of the range this value accepts.
            locationTickSkipTicks = builder
                .comment("Ticks to skip between location/tick checks. Vanilla is 0 (Default: 10).")
                .defineInRange("locationTickSkipTicks", 10, 0, Integer.MAX_VALUE);

            enableFastItemMatching = builder
                .comment("Enable fast item predicate matching for advancements.")
                .define("enableFastItemMatching", true);

            builder.pop();
        }
    }
}
