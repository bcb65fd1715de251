/*
 * Defines the mod's client settings as a Forge config spec in three sections (general,
 * optimizations, whitelists). It copies the current values into plain public static fields
 * whenever the config is loaded or reloaded. Other code reads those fields rather than the spec
 * handles, so each read is a simple field access. The field initializers repeat the spec defaults,
 * so the fields hold usable values before the first load event.
 */
package com.wellevo.linggango.fastsounds;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "fastsounds", bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {
    /**
     * Built once in the static block below; Fastsounds registers it as the client config, and the
     * handles below only return file values through it.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Spec handles, one per setting. They are read only in bakeConfig, so a value changed in the
     * file reaches the public fields only after a Loading or Reloading event.
     */
    private static final ForgeConfigSpec.BooleanValue ENABLE_DYNAMIC_MIXING;
    private static final ForgeConfigSpec.IntValue MAX_CONCURRENT_SOUNDS;
    private static final ForgeConfigSpec.BooleanValue ENABLE_DISTANCE_CULL;
    private static final ForgeConfigSpec.IntValue MAX_SOUND_DISTANCE;
    private static final ForgeConfigSpec.BooleanValue ENABLE_VOLUME_CULL;
    private static final ForgeConfigSpec.BooleanValue ENABLE_SAME_TICK_DEDUP;
    private static final ForgeConfigSpec.IntValue MAX_SAME_TICK_SOUNDS;

    private static final ForgeConfigSpec.BooleanValue ENABLE_CAMERA_THROTTLE;
    private static final ForgeConfigSpec.BooleanValue ENABLE_STAGGERED_STOPPED;
    private static final ForgeConfigSpec.IntValue STAGGERED_TICK_INTERVAL;

    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> DISTANCE_CULL_WHITELIST;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> VOLUME_CULL_WHITELIST;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> SAME_TICK_WHITELIST;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> COOLDOWN_WHITELIST;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> EVICTION_WHITELIST;

    /**
     * Baked copies of the spec values. Each initializer repeats the default passed to the builder;
     * if one default changes, the other must change with it, or code that reads before the first
     * load sees a different value.
     */
    public static boolean enableDynamicMixing = true;
    public static int maxConcurrentSounds = 230;
    public static boolean enableDistanceCull = true;
    public static int maxSoundDistance = 64;
    public static boolean enableVolumeCull = true;
    public static boolean enableSameTickDedup = true;
    public static int maxSameTickSounds = 3;

    public static boolean enableCameraThrottle = true;
    public static boolean enableStaggeredStopped = true;
    public static int staggeredTickInterval = 5;

    /**
     * The empty distance list and the single-entry lists mirror the builder defaults in the
     * whitelists section.
     */
    public static List<? extends String> distanceCullWhitelist = List.of();
    public static List<? extends String> volumeCullWhitelist = List.of("ambientsounds");
    public static List<? extends String> sameTickWhitelist = List.of("ambientsounds");
    public static List<? extends String> cooldownWhitelist = List.of("ambientsounds");
    public static List<? extends String> evictionWhitelist = List.of("ambientsounds");

    static {
        var builder = new ForgeConfigSpec.Builder();

        // Each push opens a named section and its pop closes it; a missing pop would nest the next
        // group's keys inside this section and change their paths in the file.
        builder.push("general");
        ENABLE_DYNAMIC_MIXING = builder.define("enableDynamicMixing", true);
        // The accepted range is 8 to 245. The mixin subtracts 20 from this value, which goes
        // negative near the low end.
        MAX_CONCURRENT_SOUNDS = builder.defineInRange("maxConcurrentSounds", 230, 8, 245);
        ENABLE_DISTANCE_CULL = builder.define("enableDistanceCull", true);
        // The accepted range is 16 to 256.
        MAX_SOUND_DISTANCE = builder.defineInRange("maxSoundDistance", 64, 16, 256);
        ENABLE_VOLUME_CULL = builder.define("enableVolumeCull", true);
        ENABLE_SAME_TICK_DEDUP = builder.define("enableSameTickDedup", true);
        MAX_SAME_TICK_SOUNDS = builder.defineInRange("maxSameTickSounds", 3, 1, 20);
        builder.pop();

        builder.push("optimizations");
        ENABLE_CAMERA_THROTTLE = builder.comment("Throttles audio listener and camera calculations when the player is standing still.").define("enableCameraThrottle", true);
        ENABLE_STAGGERED_STOPPED = builder.comment("Staggers expensive OpenAL status queries, verifying if a sound is stopped once every few ticks instead of every single frame.").define("enableStaggeredStopped", true);
        // The range 1 to 20 keeps the modulus in the mixin's staggered check above zero.
        STAGGERED_TICK_INTERVAL = builder.comment("The tick interval at which staggered status checks run per sound channel.").defineInRange("staggeredTickInterval", 5, 1, 20);
        builder.pop();

        builder.push("whitelists");
        // The validator gets each list element, and any element that is not a String fails
        // validation.
        DISTANCE_CULL_WHITELIST = builder.defineList("distanceCullWhitelist", List.of(), o -> o instanceof String);
        VOLUME_CULL_WHITELIST = builder.defineList("volumeCullWhitelist", List.of("ambientsounds"), o -> o instanceof String);
        SAME_TICK_WHITELIST = builder.defineList("sameTickWhitelist", List.of("ambientsounds"), o -> o instanceof String);
        COOLDOWN_WHITELIST = builder.defineList("cooldownWhitelist", List.of("ambientsounds"), o -> o instanceof String);
        EVICTION_WHITELIST = builder.defineList("evictionWhitelist", List.of("ambientsounds"), o -> o instanceof String);
        builder.pop();

        // Must run after every define call, because only keys defined before build() belong to
        // SPEC.
        SPEC = builder.build();
    }

    /**
     * Both the first load and later reloads re-bake, so the static fields follow the file when it
     * is changed while the game runs.
     */
    @SubscribeEvent
    public static void onLoad(final ModConfigEvent.Loading configEvent) {
        bakeConfig();
    }

    @SubscribeEvent
    public static void onReload(final ModConfigEvent.Reloading configEvent) {
        bakeConfig();
    }

    /**
     * Copies every spec value into its matching static field; the list fields take the lists that
     * the spec returns.
     */
    private static void bakeConfig() {
        enableDynamicMixing = ENABLE_DYNAMIC_MIXING.get();
        maxConcurrentSounds = MAX_CONCURRENT_SOUNDS.get();
        enableDistanceCull = ENABLE_DISTANCE_CULL.get();
        maxSoundDistance = MAX_SOUND_DISTANCE.get();
        enableVolumeCull = ENABLE_VOLUME_CULL.get();
        enableSameTickDedup = ENABLE_SAME_TICK_DEDUP.get();
        maxSameTickSounds = MAX_SAME_TICK_SOUNDS.get();
        enableCameraThrottle = ENABLE_CAMERA_THROTTLE.get();
        enableStaggeredStopped = ENABLE_STAGGERED_STOPPED.get();
        staggeredTickInterval = STAGGERED_TICK_INTERVAL.get();

        distanceCullWhitelist = DISTANCE_CULL_WHITELIST.get();
        volumeCullWhitelist = VOLUME_CULL_WHITELIST.get();
        sameTickWhitelist = SAME_TICK_WHITELIST.get();
        cooldownWhitelist = COOLDOWN_WHITELIST.get();
        evictionWhitelist = EVICTION_WHITELIST.get();
    }
}
