/*
 * Builds one Forge config spec in a static block, split into leaks, server and client sections,
 * and mirrors each option into a public static field. The fields start at the same defaults the
 * spec declares, so code reading them before the first load sees those values. Each time this spec
 * loads or reloads, onConfig overwrites all ten fields together.
 */
package com.wellevo.lightercitadel;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * The switches the mixins and leak guards read, as plain static fields for the hot paths. They are
 * filled from the common config spec whenever it loads or reloads.
 */
public final class LighterCitadelConfig {
    /**
     * Built once in the static block; LighterCitadel registers it and onConfig compares against it
     * by identity.
     */
    public static final ForgeConfigSpec SPEC;
    private static final ForgeConfigSpec.BooleanValue PURGE_UNLOADED_ENTITIES;
    private static final ForgeConfigSpec.BooleanValue FAST_ENTITY_TICK_CHECK_CLIENT;
    private static final ForgeConfigSpec.BooleanValue OPTIMIZE_HOVER_ANIMATIONS;
    private static final ForgeConfigSpec.BooleanValue DISABLE_PATREON_FOLLOWERS;
    private static final ForgeConfigSpec.BooleanValue OPTIMIZE_PATREON_FOLLOWER_RENDER;
    private static final ForgeConfigSpec.BooleanValue CACHE_CLIENT_TRACKER;
    private static final ForgeConfigSpec.BooleanValue FAST_SOUND_PITCH;
    private static final ForgeConfigSpec.BooleanValue FAST_MASTER_TICK;
    private static final ForgeConfigSpec.BooleanValue FAST_MODIFIER_QUERIES;
    /**
     * The only numeric option; its range is 0 to Integer.MAX_VALUE, so Forge's range check refuses
     * a negative value.
     */
    private static final ForgeConfigSpec.IntValue TICK_LIST_INDEX_THRESHOLD;

    /**
     * Written only by onConfig, with no volatile or lock, so another thread may keep reading the
     * previous value for a while after a reload.
     */
    public static boolean purgeUnloadedEntities = true;
    public static boolean fastEntityTickCheckClient = true;
    public static boolean optimizeHoverAnimations = true;
    public static boolean disablePatreonFollowers = false;
    public static boolean optimizePatreonFollowerRender = true;
    public static boolean cacheClientTracker = true;
    public static boolean fastSoundPitch = true;
    public static boolean fastMasterTick = true;
    public static boolean fastModifierQueries = true;
    public static int tickListIndexThreshold = 16;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // push and pop nest the keys, so this option sits under leaks in the file.
        b.push("leaks");
        PURGE_UNLOADED_ENTITIES = b.comment("Drop entities from Citadel's tick-rate trackers when they leave their level or it unloads.")
                .define("purgeUnloadedEntities", true);
        // pop closes leaks before server opens; without it, the server keys would nest inside
        // leaks.
        b.pop().push("server");
        FAST_MASTER_TICK = b.comment("Tick and clean the tracker's lists in place.").define("fastMasterTick", true);
        FAST_MODIFIER_QUERIES = b.comment("Answer tick-length and day-time queries at once when no modifier is active.")
                .define("fastModifierQueries", true);
        TICK_LIST_INDEX_THRESHOLD = b.comment("Size of the blocked-entity list from which lookups use a hash index.")
                .defineInRange("tickListIndexThreshold", 16, 0, Integer.MAX_VALUE);
        b.pop().push("client");
        FAST_ENTITY_TICK_CHECK_CLIENT = b.comment("Let entities tick at once on the client when nothing holds ticking back.")
                .define("fastEntityTickCheckClient", true);
        CACHE_CLIENT_TRACKER = b.comment("Cache the client tick-rate tracker.").define("cacheClientTracker", true);
        FAST_SOUND_PITCH = b.comment("Skip sound pitch and client tick-rate work when no modifier is active.")
                .define("fastSoundPitch", true);
        OPTIMIZE_HOVER_ANIMATIONS = b.comment("Track item hover animations in a small map.").define("optimizeHoverAnimations", true);
        DISABLE_PATREON_FOLLOWERS = b.comment("Never draw patreon followers.").define("disablePatreonFollowers", false);
        OPTIMIZE_PATREON_FOLLOWER_RENDER = b.comment("Skip the follower render for players who are not patreons.")
                .define("optimizePatreonFollowerRender", true);
        // The last pop returns to the root before build.
        b.pop();
        SPEC = b.build();
    }

    private LighterCitadelConfig() {
    }

    /** Copies the spec's values into the fields, on load and reload of this mod's config. */
    static void onConfig(ModConfigEvent event) {
        // Events for any other config are ignored, so only this spec's values are copied.
        if (event.getConfig().getSpec() != SPEC) return;
        purgeUnloadedEntities = PURGE_UNLOADED_ENTITIES.get();
        fastEntityTickCheckClient = FAST_ENTITY_TICK_CHECK_CLIENT.get();
        optimizeHoverAnimations = OPTIMIZE_HOVER_ANIMATIONS.get();
        disablePatreonFollowers = DISABLE_PATREON_FOLLOWERS.get();
        optimizePatreonFollowerRender = OPTIMIZE_PATREON_FOLLOWER_RENDER.get();
        cacheClientTracker = CACHE_CLIENT_TRACKER.get();
        fastSoundPitch = FAST_SOUND_PITCH.get();
        fastMasterTick = FAST_MASTER_TICK.get();
        fastModifierQueries = FAST_MODIFIER_QUERIES.get();
        // The IntValue yields an Integer, unboxed into the int field.
        tickListIndexThreshold = TICK_LIST_INDEX_THRESHOLD.get();
    }
}
