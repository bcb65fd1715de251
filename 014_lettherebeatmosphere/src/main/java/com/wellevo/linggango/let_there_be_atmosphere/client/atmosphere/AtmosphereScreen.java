package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.StoryCloudConfig;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.Supplier;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Forge strips this class from dedicated-server builds, so only client-side code may refer to it.
 */
@OnlyIn(Dist.CLIENT)
public class AtmosphereScreen extends Screen {

    /**
     * Pages 0-4 are per-biome, 5-29 are world-wide and 30 and up are tools. PAGE_GROUP is derived
     * from these two bounds. World page p lines up with WORLD_TABS and TAB_FIELDS at p -
     * FIRST_WORLD_PAGE; for example, page 7 (Sun & Moon) is tab 2.
     */
    private static final int FIRST_WORLD_PAGE = 5;
    /**
     * FIRST_TOOL_PAGE - FIRST_WORLD_PAGE is 25, which is the length of both WORLD_TABS and
     * TAB_FIELDS. Adding a world page means moving this bound, and PAGE_CHANGED, PAGE_HISTORY and
     * GROUP_LAST along with it.
     */
    private static final int FIRST_TOOL_PAGE = 30;
    /**
     * These are fixed indexes into PAGE_TITLES: 7 is "Sun & Moon", 12 is "Clouds" and 13 is "Cloud
     * Detail". Inserting a page before them shifts the titles but not these numbers.
     */
    private static final int PAGE_SUN_MOON = 7;
    private static final int PAGE_CLOUDS = 12;
    private static final int PAGE_CLOUD_DETAIL = 13;

    // Names for the rail shelves, a page index for each shelf, and which
    // side of the screen the panel sits on.
    private static final String[] GROUP_NAMES = {"This biome", "Everywhere", "Tools"};
    /**
     * The entries equal the first page of each shelf as PAGE_GROUP assigns them: 0,
     * FIRST_WORLD_PAGE and FIRST_TOOL_PAGE. Keep them in step if those bounds move.
     */
    private static final int[] GROUP_LAST = {0, 5, 30};
    /**
     * This is static, so the chosen side is shared by every instance of the screen and outlives
     * any one of them.
     */
    private static boolean dockRight = true;

    /**
     * Indexed by page number, not by rail position. RAIL_ORDER lists these indexes in display
     * order, so Style (25) shows right after Basics (5). PAGE_HINTS, PAGE_GROUP and pageModified
     * follow this array's length of 35.
     */
    private static final String[] PAGE_TITLES = {
            "Fog", "Sky & Time", "Rain & Water", "Grass & Trees", "Air", "Basics",
            "Fog", "Sun & Moon", "Haze", "Stars", "Comets", "Aurora", "Clouds",
            "Cloud Detail", "Weather", "Storms", "Light", "Air", "Plants", "Wind",
            "Wildlife", "Water", "Glow", "Nether", "End", "Style", "Rays & Flare",
            "Colour Grade", "Waves & Foam", "Underwater", "All Changes",
            "Undo History", "Presets", "Copy To Biomes", "Reset Everything"
    };

    /**
     * There is one hint per page, in the same order and with the same length as PAGE_TITLES. A
     * dropped entry would shift every later hint onto the wrong page and leave the last page with
     * none.
     */
    private static final String[] PAGE_HINTS = {
            "the haze over this biome", "sky colours here", "rain and water here",
            "block colours here", "what floats in the air here", "master switches",
            "distance fog everywhere", "sun, moon and their glow",
            "the band of haze at the horizon", "the night sky", "shooting stars",
            "northern lights", "the cloud layer", "cloud shape and light",
            "rain, snow and wet ground", "thunder and big storms",
            "torch, moon and sunrise light", "mist, motes and dust",
            "litter, grass and swaying plants", "how wind blows and what it moves",
            "birds, bugs and fish", "reflections, sparkles and colour",
            "glow and bloom", "the Nether", "the End",
            "pixel art and outlines", "god rays, flare and sunbeams",
            "the colour of the whole picture", "wakes, ripples and foam",
            "light and life under water", "everything not at default",
            "your recent changes", "save and load looks",
            "paste this biome onto others", "start over"
    };

    // Shelf each page lives under in the rail.
    private static final int[] PAGE_GROUP = new int[PAGE_TITLES.length];
    static {
        // Example: pages 0-4 map to shelf 0, pages 5-29 to shelf 1, and pages 30-34 to shelf 2.
        for (int i = 0; i < PAGE_GROUP.length; i++) {
            PAGE_GROUP[i] = i < FIRST_WORLD_PAGE ? 0 : i < FIRST_TOOL_PAGE ? 1 : 2;
        }
    }

    // Pages in the order they show in the rail.
    private static final int[] RAIL_ORDER = {0, 1, 2, 3, 4, 5, 25, 6, 7, 26, 8, 9, 10, 11,
            12, 13, 14, 15, 16, 27, 17, 18, 19, 20, 21, 28, 29, 22, 23, 24, 30, 31, 32, 33, 34};

    /**
     * This has the same value as FIRST_TOOL_PAGE, because All Changes is the first tool page.
     */
    private static final int PAGE_CHANGED = 30;
    /**
     * Index 31 is "Undo History", the page right after All Changes.
     */
    private static final int PAGE_HISTORY = 31;

    // Tabs on the World page group related settings.
    private static final String[] WORLD_TABS = {
            "Basics", "Fog", "Sun & Moon", "Haze",
            "Stars", "Comets", "Aurora", "Clouds",
            "Cloud Detail", "Weather", "Storms", "Light",
            "Air", "Plants", "Wind", "Wildlife",
            "Water", "Glow",
            "Nether", "End",
            "Style", "Rays & Flare", "Colour Grade", "Waves & Foam", "Underwater"
    };
    // Comet colour choices.
    private static final String[] COMET_PALETTES = {"Your Colour", "Warm", "Cool", "White", "Mixed"};
    /**
     * These are choice labels for rows whose setting picks one of a fixed set. Reordering an array
     * changes which label sits at each position.
     */
    private static final String[] BLADE_STYLES = {"Short Tufts", "Tall Meadow"};
    private static final String[] SHADOW_RESOLUTIONS = {"Quarter", "Half", "Full"};
    private static final String[] WIND_FILTERS = {"Smoke & Dust", "Most Things", "Everything Dry"};

    /**
     * Every key in TAB_FIELDS, NEVER_RANDOM and SETTINGS is written as "Holder.field", and the
     * prefix is one of these three simple class names. A key with any other prefix cannot belong
     * to them.
     */
    private static final Class<?>[] SETTING_HOLDERS = {
            DynamicFogHandler.class, FxConfig.class, StoryCloudConfig.class
    };

    // Settings left out of random changes.
    private static final Set<String> NEVER_RANDOM = Set.of("FxConfig.debugOverlay");

    // What each world tab shows, in a readable order.
    private static final String[][] TAB_FIELDS = {
            {
                    "DynamicFogHandler.masterEnabled", "DynamicFogHandler.dynamicFogEnabled",
                    "DynamicFogHandler.voidFogEnabled", "DynamicFogHandler.waterFogEnabled",
                    "DynamicFogHandler.waterFogDistance", "FxConfig.biomeOverlay",
                    "FxConfig.debugOverlay", "FxConfig.spreadFxTicks"
            },
            {
                    "DynamicFogHandler.defaultFogHex", "DynamicFogHandler.biomeTintStrength",
                    "DynamicFogHandler.skyFogBlendStrength", "DynamicFogHandler.fogColorVivid",
                    "FxConfig.fogClarity", "FxConfig.depthHaze",
                    "DynamicFogHandler.fogStartMultiplier", "DynamicFogHandler.skyFogEnd",
                    "DynamicFogHandler.fogDensity",
                    "DynamicFogHandler.nearHazeStrength", "DynamicFogHandler.nightFogStartMul",
                    "DynamicFogHandler.nightFogEndMul", "DynamicFogHandler.caveFogScale",
                    "DynamicFogHandler.caveFogMinEnd", "DynamicFogHandler.chunkBorderFogSoftness",
                    "DynamicFogHandler.fogTransitionSpeed", "DynamicFogHandler.distanceTransitionSpeed"
            },
            {
                    "FxConfig.vividSky", "FxConfig.vividSkySoft", "FxConfig.vividSkyStrength",
                    "FxConfig.sunBurst", "FxConfig.sunBurstStrength",
                    "FxConfig.sunScale", "FxConfig.moonScale",
                    "FxConfig.sunsetFogStrength", "FxConfig.sunsetWide",
                    "FxConfig.skyGlowEnabled", "FxConfig.sunGlowStrength", "FxConfig.moonGlowStrength"
            },
            {
                    "DynamicFogHandler.hazeOverlayEnabled", "DynamicFogHandler.hazeOverlayStrength",
                    "FxConfig.hazeBandEnabled", "FxConfig.hazeBandStrength",
                    "FxConfig.hazeBandBottom", "FxConfig.hazeBandMiddle", "FxConfig.hazeBandTop",
                    "FxConfig.hazeBandRadius",
                    "FxConfig.groundMist", "FxConfig.swampMist",
                    "FxConfig.groundMistDensity", "FxConfig.groundMistHeight",
                    "FxConfig.airMist", "FxConfig.airMistAmount"
            },
            {
                    "DynamicFogHandler.starsEnabled", "DynamicFogHandler.starAmount",
                    "DynamicFogHandler.starBrightness", "DynamicFogHandler.starTwinkle",
                    "DynamicFogHandler.dayStarsEnabled", "DynamicFogHandler.dayStarAmount",
                    "DynamicFogHandler.dayStarBrightness", "DynamicFogHandler.dayStarTwinkle",
                    "FxConfig.starSky", "FxConfig.milkyWay"
            },
            {
                    "FxConfig.cometsEnabled", "FxConfig.cometRate", "FxConfig.cometMax",
                    "FxConfig.cometSpeed", "FxConfig.cometTail", "FxConfig.cometBrightness",
                    "FxConfig.cometPalette", "FxConfig.cometHex",
                    "FxConfig.cometHeadSize", "FxConfig.cometAngle",
                    "FxConfig.cometShowerChance", "FxConfig.cometShowerSize",
                    "FxConfig.showerNights", "FxConfig.showerNightChance"
            },
            {
                    "FxConfig.auroraEnabled", "FxConfig.auroraBrightness",
                    "FxConfig.auroraFrequency", "FxConfig.auroraSpeed"
            },
            {
                    "DynamicFogHandler.cloudRangeChunks", "DynamicFogHandler.cloudFogEnabled",
                    "FxConfig.cloudNightDarken", "FxConfig.cloudFogBlend",
                    "FxConfig.cloudShadows", "FxConfig.cloudShadowStrength", "FxConfig.cloudShadowSoftness",
                    "StoryCloudConfig.enabled", "StoryCloudConfig.secondLayer",
                    "StoryCloudConfig.secondOffset", "StoryCloudConfig.secondCoverage",
                    "StoryCloudConfig.cellSize", "StoryCloudConfig.thickness",
                    "StoryCloudConfig.heightOffset", "StoryCloudConfig.coverage"
            },
            {
                    "StoryCloudConfig.speed", "StoryCloudConfig.widthScale", "StoryCloudConfig.lengthScale",
                    "StoryCloudConfig.shading", "StoryCloudConfig.lighting",
                    "StoryCloudConfig.tintHex", "StoryCloudConfig.tintStrength",
                    "StoryCloudConfig.fogFade", "StoryCloudConfig.alpha",
                    "StoryCloudConfig.bottomFade", "StoryCloudConfig.topFade",
                    "StoryCloudConfig.heightVariation", "StoryCloudConfig.detail",
                    "StoryCloudConfig.pastel", "StoryCloudConfig.softEdges"
            },
            {
                    "DynamicFogHandler.rainFogDensity", "DynamicFogHandler.weatherFogDarken",
                    "DynamicFogHandler.weatherSkyDarken", "DynamicFogHandler.weatherCloudDarken",
                    "FxConfig.weatherTintEnabled", "FxConfig.weatherTintStrength",
                    "FxConfig.rainTintHex", "FxConfig.snowTintHex",
                    "FxConfig.rainbowsEnabled", "FxConfig.rainbowChance", "FxConfig.rainbowBrightness",
                    "FxConfig.lightningFlash", "FxConfig.lightningFlashStrength",
                    "FxConfig.puddles", "FxConfig.rainSplashes", "FxConfig.puddleAmount"
            },
            {
                    "FxConfig.stormRain", "FxConfig.stormRainAmount",
                    "FxConfig.lensDrops", "FxConfig.lensDropsAmount",
                    "FxConfig.stormClouds", "FxConfig.stormCloudsStrength",
                    "FxConfig.stormBolts", "FxConfig.wetSurfaces", "FxConfig.wetSurfacesStrength",
                    "FxConfig.stormWind",
                    "FxConfig.blizzard", "FxConfig.blizzardStrength", "FxConfig.screenFrost",
                    "FxConfig.sandstorm", "FxConfig.sandstormStrength",
                    "FxConfig.stormRange"
            },
            {
                    "FxConfig.lightTintEnabled",
                    "FxConfig.blockLightHex", "FxConfig.blockLightStrength", "FxConfig.torchFlicker",
                    "FxConfig.skyLightNightHex", "FxConfig.skyLightStrength",
                    "FxConfig.sunLightTint", "FxConfig.sunLightHex", "FxConfig.sunLightStrength"
            },
            {
                    "FxConfig.mistEnabled", "FxConfig.mistRate", "FxConfig.mistRadius", "FxConfig.mistPerTick",
                    "FxConfig.windStrength",
                    "FxConfig.heatHaze", "FxConfig.heatHazeStrength", "FxConfig.coldAir", "FxConfig.coldAirStrength",
                    "FxConfig.caveDust", "FxConfig.caveSparkle", "FxConfig.caveDustAmount",
                    "FxConfig.caveDrips",
                    "FxConfig.lavaLife", "FxConfig.lavaLifeAmount", "FxConfig.deepDarkHaze"
            },
            {
                    "DynamicFogHandler.biomeColorsEnabled",
                    "DynamicFogHandler.vegSaturation", "DynamicFogHandler.vegBrightness",
                    "DynamicFogHandler.vegVariation", "DynamicFogHandler.vegSunny",
                    "FxConfig.groundLitter", "FxConfig.groundLitterAmount",
                    "FxConfig.fallingLeaves", "FxConfig.fallingLeavesAmount", "FxConfig.litterSounds",
                    "FxConfig.windSway", "FxConfig.windSwayStrength",
                    "FxConfig.grassBlades", "FxConfig.grassBladesDensity", "FxConfig.grassBladesStyle"
            },
            {
                    "FxConfig.livingWind", "FxConfig.windFront", "FxConfig.windAltitude", "FxConfig.windShelter",
                    "FxConfig.windParticles", "FxConfig.windParticleStrength", "FxConfig.windParticleFilter",
                    "FxConfig.windBits",
                    "FxConfig.windBitsAmount", "FxConfig.windStreaks", "FxConfig.windSounds",
                    "FxConfig.windSoundVolume", "FxConfig.rustleSounds"
            },
            {
                    "FxConfig.butterflies", "FxConfig.butterfliesAmount",
                    "FxConfig.birds", "FxConfig.birdsAmount", "FxConfig.batSwarm",
                    "FxConfig.fireflies", "FxConfig.firefliesAmount",
                    "FxConfig.tumbleweeds", "FxConfig.breathPuffs",
                    "FxConfig.footstepPuffs", "FxConfig.footstepPuffsAmount"
            },
            {
                    "FxConfig.skyReflection", "FxConfig.skyReflectionStrength",
                    "FxConfig.waterReflections", "FxConfig.waterReflectionStrength",
                    "FxConfig.fishJumps", "FxConfig.fishJumpsAmount", "FxConfig.wetPlayer",
                    "FxConfig.waterSparkles", "FxConfig.waterSparklesAmount",
                    "DynamicFogHandler.waterSaturation", "DynamicFogHandler.waterBrightness"
            },
            {
                    "FxConfig.bloomEnabled", "FxConfig.bloomStrength",
                    "FxConfig.bloomThreshold", "FxConfig.bloomSpread",
                    "FxConfig.ambientOcclusion", "FxConfig.ambientOcclusionStrength",
                    "FxConfig.sunShadows", "FxConfig.sunShadowStrength", "FxConfig.sunShadowSoftness",
                    "FxConfig.shadowResolution", "FxConfig.shadowTintHex", "FxConfig.shadowTint",
                    "FxConfig.oreGlow", "FxConfig.oreGlowStrength", "FxConfig.stemPulse"
            },
            {
                    "FxConfig.netherRays", "FxConfig.netherRaysStrength",
                    "FxConfig.netherMist", "FxConfig.netherMistDensity",
                    "FxConfig.netherDust", "FxConfig.netherDustAmount",
                    "FxConfig.netherStorms", "FxConfig.netherStormRate", "FxConfig.lavaCrust",
                    "FxConfig.lavaCrustAmount", "FxConfig.netherStormStrength",
                    "FxConfig.lavaParticles", "FxConfig.lavaParticlesAmount",
                    "FxConfig.lavaEruptions", "FxConfig.netherPortalFx"
            },
            {
                    "FxConfig.endSky", "FxConfig.endDust", "FxConfig.endDustAmount",
                    "FxConfig.endMist", "FxConfig.endMistAmount",
                    "FxConfig.endShadows", "FxConfig.endShadowAmount",
                    "FxConfig.portalGlow",
                    "FxConfig.endFog", "FxConfig.endFogDensity", "FxConfig.endPortalFx"
            },
            {
                    "FxConfig.pixelArt", "FxConfig.toonOutlines", "FxConfig.toonOutlineStrength",
                    "FxConfig.toonOutlineWidth", "FxConfig.toonOutlineHex",
                    "FxConfig.toonOutlineBlocks", "FxConfig.toonOutlineDistance"
            },
            {
                    "FxConfig.godRays", "FxConfig.godRayStrength", "FxConfig.godRayLength",
                    "FxConfig.lensFlare", "FxConfig.lensFlareStrength",
                    "FxConfig.indoorSunbeams"
            },
            {
                    "FxConfig.gradeEnabled",
                    "FxConfig.gradeSaturation", "FxConfig.gradeVibrance", "FxConfig.gradeContrast",
                    "FxConfig.gradeWarmth", "FxConfig.gradeVignette",
                    "FxConfig.gradeDarkDesaturation", "FxConfig.gradeDimVignette", "FxConfig.gradeDimFade"
            },
            {
                    "FxConfig.shoreFoam", "FxConfig.shoreFoamStrength",
                    "FxConfig.riverFoam", "FxConfig.waterWake", "FxConfig.waterWakeStrength",
                    "FxConfig.ripples", "FxConfig.ripplesAmount",
                    "FxConfig.rainRings", "FxConfig.rainRingsAmount",
                    "FxConfig.waterfallFoam", "FxConfig.waterfallFoamAmount"
            },
            {
                    "FxConfig.caustics", "FxConfig.causticsStrength",
                    "FxConfig.waterRays", "FxConfig.waterRaysStrength",
                    "FxConfig.underwaterBubbles", "FxConfig.underwaterBubblesAmount",
                    "FxConfig.deepWater", "FxConfig.deepWaterDarkness",
                    "FxConfig.marineSnow", "FxConfig.marineSnowAmount",
                    "FxConfig.deepSounds", "FxConfig.deepSoundsVolume"
            }
    };

    // Particle choices for the config's particle fields.
    private static final String[][] PARTICLES = {
            {"none", "None"},
            {"minecraft:white_ash", "White Ash"},
            {"minecraft:ash", "Ash"},
            {"minecraft:spore_blossom_air", "Pollen"},
            {"minecraft:cherry_leaves", "Cherry Blossom"},
            {"minecraft:snowflake", "Snow"},
            {"minecraft:mycelium", "Spores"},
            {"minecraft:warped_spore", "Blue Spores"},
            {"minecraft:crimson_spore", "Red Spores"},
            {"minecraft:end_rod", "Sparkles"}
    };

    // One full-width row per setting.
    private static final int ROW_H = 20;

    // Fresh copy of the code defaults, for telling changed rows from untouched.
    private static final AtmosphereConfigManager.AtmosphereSettings BIOME_DEFAULTS =
            new AtmosphereConfigManager.AtmosphereSettings();
    /**
     * This maps keys such as "StoryCloudConfig.coverage" to their reflected Field. LinkedHashMap
     * keeps insertion order for any walk over the entries.
     */
    private static final Map<String, Field> SETTINGS = new LinkedHashMap<>();
    /**
     * This is static and null until first filled. It is shared by every instance of the screen.
     */
    private static java.util.Map<String, Object> cachedDefaults;
    /**
     * This and lastScroll are static, so they outlive one screen instance. currentPage and scroll
     * are the per-instance counterparts.
     */
    private static int lastPage;
    private static int lastScroll;

    private final ResourceLocation biomeId;
    private final AtmosphereConfigManager.AtmosphereSettings working;
    // This biome's settings as the screen opened.
    private final AtmosphereConfigManager.AtmosphereSettings openedBiome;
    // World settings as they were when the screen opened.
    private final Map<String, Object> openedWorld;
    // Every row on the current page: widgets for values, Section records for
    // the headings between them.
    private final List<Object> rows = new ArrayList<>();

    // Every biome the game knows, for the copy tool.
    private final List<ResourceLocation> allBiomes = new ArrayList<>();
    // Biomes queued to receive the applied settings.
    private final Set<ResourceLocation> copyPicked = new HashSet<>();
    // Which parts to copy when applying.
    private boolean copyFogColors = true;
    private boolean copyFogDistance = true;
    private boolean copySkyAndAir = true;
    /**
     * Block colours start unticked, while the other three copy parts start ticked.
     */
    private boolean copyBlockColors = false;
    /**
     * This starts as an immutable empty list, so it is never null. Adding to it in place would
     * throw UnsupportedOperationException, so replace the list instead.
     */
    private List<String> presets = List.of();
    /**
     * This stays null until a preset is picked.
     */
    private String selectedPreset;
    private EditBox searchBox;
    private EditBox presetNameBox;
    private EditBox biomeFilterBox;
    /**
     * This is an index into PAGE_TITLES, not a position in RAIL_ORDER.
     */
    private int currentPage;
    private int scroll;
    private boolean needsRebuild;
    // True once this biome's settings have been removed with its own Reset.
    private boolean biomeCleared;
    private boolean confirmReset;
    private boolean confirmRevert;
    private boolean confirmWipe;
    private boolean confirmRandom;
    private boolean confirmPutBack;
    private boolean vegDirty;
    private boolean starsDirty;
    // A heading row: drawn as text, never interactive.
    private record Section(String text) {}
    // Last outcome message ("Saved preset Foo", "Imported 3 presets"), shown to
    // the player.
    private String status = "";

    // Code defaults for every row key.
    private static final Map<String, Object> ROW_DEFAULTS;
    // How each key's current value shows beside its label.
    private static final Map<String, DoubleFunction<String>> SHOWN_AS;

    private static final String SMOOTH_STYLE = "*the Smooth art style";

    // Which settings depend on which others.
    private static final String[][] DEPENDS;
    private static final Map<String, List<String>> PARENTS;

    /**
     * Per-row hooks: a supplier for the live value, the default, a consumer taking an Object, and
     * the default as text.
     */
    private record RowInfo(Supplier<Object> now, Object def,
                           Consumer<Object> reset, String defText) {}

    /**
     * Keyed by the same "Holder.field" form as SETTINGS.
     */
    private final Map<String, BooleanSupplier> toggleState = new HashMap<>();
    /**
     * These widget maps compare keys by identity, so two widgets that happen to be equal still get
     * separate entries. They hold strong references, so widgets from a replaced page stay
     * reachable until their entries are removed.
     */
    private final Map<AbstractWidget, List<String>> needs = new IdentityHashMap<>();
    private final Map<AbstractWidget, RowInfo> rowInfo = new IdentityHashMap<>();
    private boolean collecting;
    private int buildingPage;
    private String touched;

    // Edit history snapshot last committed.
    private EditHistory.Snapshot committed;

    private AbstractButton undoButton;
    private AbstractButton redoButton;
    // Rows away from their code default, for the Changed page.
    private int changedCount;
    // Which pages hold a change, for marking them in the sidebar.
    private final boolean[] pageModified = new boolean[PAGE_TITLES.length];
    private final PeekFade peek = new PeekFade();

    // Full descriptions for rows too long to fit their label, shown as a
    // tooltip on hover instead of being cut off.
    private final Map<AbstractWidget, String> tips = new IdentityHashMap<>();

    // Pane geometry.
    private static final int NAV_W = 96;
    /**
     * This is the height of one shelf entry in the side rail, kept separate from the 20-pixel
     * setting rows.
     */
    private static final int NAV_H = 11;
    private int areaX, areaRight;
    // Side shelf: its rect and how far its list is scrolled.
    private int navX, navTop, navBottom, navScroll;
    private int contentX, contentW;
    private int rowsTop, rowsBottom, rowsVisible;
    private int statusY, searchY, linkY;
    private AbstractButton dockLink;
}
