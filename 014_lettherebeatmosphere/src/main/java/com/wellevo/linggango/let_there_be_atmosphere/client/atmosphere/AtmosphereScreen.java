/*
 * Edits one biome's atmosphere tuning and the shared public static settings of DynamicFogHandler,
 * FxConfig and StoryCloudConfig from a docked side panel, applying each change live. Each rebuild
 * runs the current page's builder, whose slider, toggle, color and action helpers turn a label,
 * getter and setter into a row widget, add it to the rows list, and tie it to a default, a reset
 * action and any parent switches. World settings are read and written by reflection through
 * SETTINGS, so snapshots of them drive the undo history, the changed-rows page, page resets and
 * randomizing. Pending edits become one history step once m_86600_ sees m_91560_ false, and
 * rebuilds requested by callbacks run later through needsRebuild. Done and m_7379_ both end in
 * saveAndClose, which stores the biome entry and saves both configs.
 */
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
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.GlowTag;
import java.lang.reflect.Modifier;
import java.util.Objects;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.StoryClouds;
import java.util.Random;
import net.minecraft.core.registries.Registries;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraftforge.fml.ModList;
import org.jspecify.annotations.NonNull;
import org.lwjgl.glfw.GLFW;


/**
 * One instance edits one biome, but the static fields (lastPage, lastScroll, dockRight, the
 * GROUP_LAST contents, cachedDefaults, ROW_DEFAULTS, SHOWN_AS) outlive it, so a reopened screen
 * returns to the same page, scroll and dock side and skips the default-collection pass. Instance
 * maps such as rows, rowInfo, needs, toggleState and tips are cleared and refilled on every build,
 * so they only describe the page currently shown.
 */
@OnlyIn(Dist.CLIENT)
public class AtmosphereScreen extends Screen {

    /**
     * Page numbers fall into three groups: 0 to 4 edit the biome held in working, 5 to 29 edit
     * shared static settings, and 30 up are tools. Many checks compare against these two bounds,
     * and TAB_FIELDS is indexed by page minus FIRST_WORLD_PAGE, so page 25 (Style) reads
     * TAB_FIELDS[20].
     */
    private static final int FIRST_WORLD_PAGE = 5;
    /**
     * Pages from here up get no rows in collectDefaults, have their reset link made inactive, and
     * are skipped when search or the changed list walks every page.
     */
    private static final int FIRST_TOOL_PAGE = 30;
    /**
     * notice() checks these three page numbers for its mod warnings; they must stay equal to the
     * positions of "Sun & Moon", "Clouds" and "Cloud Detail" in PAGE_TITLES.
     */
    private static final int PAGE_SUN_MOON = 7;
    private static final int PAGE_CLOUDS = 12;
    private static final int PAGE_CLOUD_DETAIL = 13;

    // Names for the rail shelves, a page index for each shelf, and which
    // side of the screen the panel sits on.
    private static final String[] GROUP_NAMES = {"This biome", "Everywhere", "Tools"};
    /**
     * The last page opened in each group, indexed like GROUP_NAMES; openPage overwrites an entry
     * and GroupHeading reopens it. The array is final but its contents change, and being static
     * the choice survives closing the screen. It starts at the first page of each group: 0, 5 and
     * 30.
     */
    private static final int[] GROUP_LAST = {0, FIRST_WORLD_PAGE, FIRST_TOOL_PAGE};
    /**
     * Static, so the side picked with the Move link is kept for later screens; m_7856_ uses it to
     * place areaX and drawScrim to choose which edge is darkened.
     */
    private static boolean dockRight = true;

    /**
     * Indexed by page number, 35 entries, which PAGE_HINTS and PAGE_GROUP follow in length. Titles
     * repeat ("Fog" for 0 and 6, "Air" for 4 and 17), and PARENTS keys are built from the title,
     * so a DEPENDS entry for "Air" applies to both pages; it only disables a row where the parent
     * label was registered by toggle() on that same page.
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
     * Subtitle drawn beside the page title by drawPanel, indexed by page. Pages 0 to 4 show the
     * biome's friendly name and its tuned or untouched state instead, and a search shows its own
     * hint.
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
        // Assigns each page to a rail shelf using the two bounds: pages 0 to 4 give 0, 5 to 29
        // give 1, 30 to 34 give 2.
        for (int i = 0; i < PAGE_GROUP.length; i++) {
            PAGE_GROUP[i] = i < FIRST_WORLD_PAGE ? 0 : i < FIRST_TOOL_PAGE ? 1 : 2;
        }
    }

    // Pages in the order they show in the rail.
    private static final int[] RAIL_ORDER = {0, 1, 2, 3, 4, 5, 25, 6, 7, 26, 8, 9, 10, 11,
            12, 13, 14, 15, 16, 27, 17, 18, 19, 20, 21, 28, 29, 22, 23, 24, 30, 31, 32, 33, 34};

    /**
     * The All Changes page: build lists every settings page's differing rows itself instead of
     * calling buildPage, which is why buildPage has no case for 30.
     */
    private static final int PAGE_CHANGED = 30;
    /**
     * The history page, filled by historyPage from the static EditHistory deques.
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
     * Names for FxConfig int fields that cycle; readers pass the index through m_14045_ with 0 and
     * the last index before using it, and a click moves to the next index modulo the array length,
     * so the last entry wraps to the first.
     */
    private static final String[] BLADE_STYLES = {"Short Tufts", "Tall Meadow"};
    private static final String[] SHADOW_RESOLUTIONS = {"Quarter", "Half", "Full"};
    private static final String[] WIND_FILTERS = {"Smoke & Dust", "Most Things", "Everything Dry"};

    /**
     * Only these classes are scanned for settings; a field anywhere else cannot be snapshotted,
     * reset by page, randomized or restored by undo.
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
     * Maps "SimpleName.field" to its Field, e.g. "FxConfig.godRays"; the same strings appear in
     * TAB_FIELDS and NEVER_RANDOM. A name missing here makes read() return null and write() do
     * nothing. Insertion order follows what getDeclaredFields returned, and snapshot() keeps that
     * order.
     */
    private static final Map<String, Field> SETTINGS = new LinkedHashMap<>();
    static {
        for (Class<?> holder : SETTING_HOLDERS) {
            for (Field field : holder.getDeclaredFields()) {
                int mods = field.getModifiers();
                // Private fields would fail in read() and write(), which never call setAccessible,
                // and static final fields cannot be set through Field.set, so only public static
                // non-final fields are taken.
                if (Modifier.isPublic(mods) && Modifier.isStatic(mods) && !Modifier.isFinal(mods)) {
                    SETTINGS.put(holder.getSimpleName() + "." + field.getName(), field);
                }
            }
        }
    }
    /**
     * Filled once by defaults() with the values DynamicFogHandler.resetDefaults leaves in every
     * SETTINGS field; later calls return this map without resetting again.
     */
    private static java.util.Map<String, Object> cachedDefaults;
    /**
     * lastPage and lastScroll carry the page and first visible row to the next constructor;
     * remember() and startOn write them.
     */
    private static int lastPage;
    private static int lastScroll;

    /**
     * Id of the biome being edited, fixed for the screen's life and used as the ATMOSPHERES key
     * throughout.
     */
    private final ResourceLocation biomeId;
    /**
     * The live tuning for biomeId. While the biome is not cleared this exact object sits in
     * ATMOSPHERES, so a setter that changes it takes effect at once; undo, presets, resets and
     * Revert use copyFrom on it rather than replacing it, which keeps that link. saveAndClose
     * stores a copy instead.
     */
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
     * Block colours start unticked, so grass, leaf and water colours are only pasted when chosen;
     * applyCopy refuses to run with all four flags off.
     */
    private boolean copyBlockColors = false;
    /**
     * Empty until presetsPage lists the folder; an empty list makes presetsPage ask PresetManager
     * again on its next build.
     */
    private List<String> presets = List.of();
    /**
     * Name picked in the presets list; the Load and Delete rows appear only while it is set, and a
     * successful Delete clears it.
     */
    private String selectedPreset;
    /**
     * The three boxes are created once in m_7856_ and kept across rebuilds, so typed text
     * survives; build adds the search box back each time, and the other two are re-added by the
     * pages that show them.
     */
    private EditBox searchBox;
    private EditBox presetNameBox;
    private EditBox biomeFilterBox;
    /**
     * Index into PAGE_TITLES of the page shown; while the search box has text the rows come from
     * every settings page, but currentPage keeps its value for when the search is cleared.
     */
    private int currentPage;
    /**
     * Index of the first row drawn, counted in rows rather than pixels; build and m_6050_ keep it
     * between 0 and rows.size() minus rowsVisible.
     */
    private int scroll;
    /**
     * Callbacks raise this instead of rebuilding directly; m_86600_ clears it and calls build, so
     * several requests between two calls cost one rebuild.
     */
    private boolean needsRebuild;
    // True once this biome's settings have been removed with its own Reset.
    private boolean biomeCleared;
    /**
     * Two-click guards: the first click sets the flag and requests a rebuild so the label turns
     * into a "Sure?" text, the second does the work and clears it. openPage clears confirmReset
     * and confirmRevert, and markEdited and restore clear confirmReset.
     */
    private boolean confirmReset;
    private boolean confirmRevert;
    private boolean confirmWipe;
    private boolean confirmRandom;
    private boolean confirmPutBack;
    /**
     * Set when a setting that feeds biome block or water colours changes; the next m_7856_ then
     * calls DynamicFogHandler.refreshBiomeColors, and afterBulkChange and saveAndClose clear it.
     */
    private boolean vegDirty;
    /**
     * Set by the star switches and star amount sliders; saveAndClose rebuilds the stars only when
     * it is set, and afterBulkChange clears it because it rebuilds them anyway.
     */
    private boolean starsDirty;
    // A heading row: drawn as text, never interactive.
    private record Section(String text) {}
    // Last outcome message ("Saved preset Foo", "Imported 3 presets"), shown to
    // the player.
    private String status = "";
    // Every editable setting's default value, collected automatically: a build
    // pass renders every page at defaults and records each row.
    private static final Map<String, Object> ROW_DEFAULTS = new HashMap<>();
    // Display function per row, so a default value renders like the live one.
    private static final Map<String, DoubleFunction<String>> SHOWN_AS = new HashMap<>();

    /**
     * The leading "*" marks a parent that is a global condition rather than a row label: track
     * keeps such keys unchanged instead of turning them into page row keys, and build registers
     * this one in toggleState as true whenever FxConfig.pixelArt is false.
     */
    private static final String SMOOTH_STYLE = "*the Smooth art style";

    // Each entry is page title, parent row, then the rows that depend on it.
    private static final String[][] DEPENDS = {
            {"Style","Toon Outlines","Outline Darkness","Outline Thickness","Outline Colour","Block Edges","Outline Reach"},
            {"Sun & Moon","Vivid Sky","Sky Colours","Vivid Sky Strength"},
            {"Sun & Moon","Sun Rays","Sun Ray Brightness"},
            {"Sun & Moon","Sun And Moon Glow","Sun Glow","Moon Glow"},
            {"Rays & Flare","God Rays","Ray Brightness","Ray Length"},
            {"Rays & Flare","Lens Flare","Flare Brightness"},
            {"Rays & Flare",SMOOTH_STYLE,"Lens Flare","Flare Brightness"},
            {"Haze","Screen Glow","Screen Glow Strength"},
            {"Haze","Haze Layer","Haze Strength","Haze Bottom","Haze Peak","Haze Top","Haze Distance"},
            {"Haze","Air Mist","Air Mist Amount"},
            {"Stars","Stars","How Many Stars","Star Brightness","Star Twinkle"},
            {"Stars","Stars By Day","How Many Day Stars","Day Star Brightness","Day Star Twinkle"},
            {"Stars","Pixel Star Sky","Milky Way"},
            {"Comets","Shooting Stars","How Often","At Once","Shooting Star Speed","Tail Length","Shooting Star Brightness","Shooting Star Colours","Shooting Star Colour","Shooting Star Head","Shooting Star Height","Meteor Shower Chance","Meteor Shower Size","Shower Nights","Shower Night Chance"},
            {"Comets","Shower Nights","Shower Night Chance"},
            {"Aurora","Northern Lights","Aurora Brightness","Aurora Nights","Aurora Speed"},
            {"Clouds","Cloud Shadows","Shadow Darkness","Shadow Softness"},
            {"Clouds","Storybook Clouds","Second Storybook Layer","Storybook Layer Height","Storybook Layer Coverage","Puff Size","Puff Height","Cloud Height","Sky Coverage"},
            {"Clouds","Second Storybook Layer","Storybook Layer Height","Storybook Layer Coverage"},
            {"Weather","Tint While Wet","Tint Strength"},
            {"Weather","Rainbows","Rainbow Chance","Rainbow Brightness"},
            {"Weather","Lightning Flash","Flash Strength"},
            {"Weather","Puddles","Puddle Amount"},
            {"Storms","Custom Rain","Rain Amount"},
            {"Storms","Raindrops On Screen","Screen Drop Amount"},
            {"Storms","Storm Sky","Storm Sky Strength"},
            {"Storms","Wet Surfaces","Wetness"},
            {"Storms","Blizzard","Blizzard Strength"},
            {"Storms","Sandstorm","Sandstorm Strength"},
            {"Light","Coloured Light","Torchlight Colour","Torchlight Strength","Moonlight Colour","Moonlight Strength"},
            {"Light","Sunrise Light","Sunrise Light Colour","Sunrise Light Strength"},
            {"Colour Grade","Colour Grade","Saturation","Vibrance","Soft Contrast","Warmth","Vignette","Dark Areas Fade","Darkness Vignette","Darkness Colour Loss"},
            {"Air","Floating Bits","How Many Bits","How Close","Per Tick Limit"},
            {"Air","Heat Haze","Haze Strength"},
            {"Air","Cold Air","Cold Strength"},
            {"Air","Lava Life","Lava Life Amount"},
            {"Plants","Ground Litter","Litter Amount"},
            {"Plants","Falling Leaves","Leaf Amount"},
            {"Plants","Grass Blades","Blade Density","Blade Style"},
            {"Plants","Wind Sway","Sway Strength"},
            {"Glow","Ore Glow","Ore Glow Strength"},
            {"Wind","Particle Wind","Particle Push"},
            {"Wind","Wind Bits","Bits Amount"},
            {"Wind","Wind Sounds","Wind Volume"},
            {"Wildlife","Butterflies","Butterfly Amount"},
            {"Wildlife","Birds","Bird Amount"},
            {"Wildlife","Fireflies","Firefly Amount"},
            {"Wildlife","Footstep Puffs","Footstep Amount"},
            {"Water","Sky Reflection","Reflection Strength"},
            {"Water","Water Reflections","Mirror Strength"},
            {"Water","Jumping Fish","Fish Amount"},
            {"Water","Water Sparkles","Sparkle Amount"},
            {"Waves & Foam","Water Wake","Water Wake Strength"},
            {"Waves & Foam","Water Ripples","Ripple Amount"},
            {"Waves & Foam","Rain Rings","Rain Ring Amount"},
            {"Waves & Foam","Waterfall Foam","Waterfall Foam Amount"},
            {"Waves & Foam","Shore Foam","Shore Foam Strength"},
            {"Underwater","Underwater Light Beams","Beam Brightness"},
            {"Underwater",SMOOTH_STYLE,"Underwater Light Beams","Beam Brightness"},
            {"Underwater","Caustics","Caustics Brightness"},
            {"Underwater","Underwater Bubbles","Bubble Amount"},
            {"Underwater","Deep Water","Deep Water Darkness"},
            {"Underwater","Marine Snow","Marine Snow Amount"},
            {"Underwater","Deep Sounds","Deep Sounds Volume"},
            {"Glow","Glow","Glow Strength","Glow Threshold","Glow Spread"},
            {"Glow","Ambient Occlusion","Occlusion Strength"},
            {"Glow","Sun Shadows","Shadow Strength","Shadow Softness"},
            {"Glow",SMOOTH_STYLE,"Shadow Softness"},
            {"Nether","Light Shafts","Shaft Strength"},
            {"Nether","Lava Mist","Mist Density"},
            {"Nether","Embers And Ash","Ember Amount"},
            {"Nether","Nether Storms","Storm Frequency","Storm Strength"},
            {"Nether","Lava Surface","Surface Amount"},
            {"Nether","Lava Particles","Lava Particle Amount"},
            {"End","End Dust","Dust Amount"},
            {"End","End Mist","Mist Amount"},
            {"End","End Shadows","Shadow Amount"},
            {"End","End Fog","Fog Thickness"},
    };
    // Which settings gate on which: "Page>Row" child -> parents. A parent is
    // either another row on the page or, starting with "*", a global toggle.
    private static final Map<String, List<String>> PARENTS = new HashMap<>();
    static {
        // Turns each DEPENDS entry into child-to-parents lists keyed "Title>Label". A child named
        // in several entries collects every parent: "Rays & Flare>Flare Brightness" ends with
        // ["Lens Flare", SMOOTH_STYLE] and "Comets>Shower Night Chance" with ["Shooting Stars",
        // "Shower Nights"], so both switches must be on.
        for (String[] group : DEPENDS) {
            // Index 0 is the page title and 1 the parent, so the children start at 2.
            for (int i = 2; i < group.length; i++) {
                PARENTS.computeIfAbsent(group[0] + ">" + group[i], k -> new ArrayList<>()).add(group[1]);
            }
        }
    }

    /**
     * Per-row default data: now reads the current value in the same form the default was recorded,
     * def is that default from ROW_DEFAULTS, reset applies a value through the row's own setter,
     * and defText is the default as the hover line prints it.
     */
    private record RowInfo(Supplier<Object> now, Object def,
                           Consumer<Object> reset, String defText) {}

    /**
     * Row key ("page|Label") to the getter of every toggle built this pass, plus SMOOTH_STYLE;
     * enabled() looks parents up here, so a parent that was not built by toggle() never disables
     * anything.
     */
    private final Map<String, BooleanSupplier> toggleState = new HashMap<>();
    /**
     * Gated row to its parent keys; identity maps because each widget instance is its own key,
     * whatever its equals does.
     */
    private final Map<AbstractWidget, List<String>> needs = new IdentityHashMap<>();
    /**
     * Only rows whose default was recorded get an entry, and only those show the changed mark, the
     * default hint and right-click reset.
     */
    private final Map<AbstractWidget, RowInfo> rowInfo = new IdentityHashMap<>();
    /**
     * True only inside collectDefaults, where skipRow records each row's value and keeps it off
     * screen.
     */
    private boolean collecting;
    /**
     * Page whose rows are being built; rowKey, track and historyName read it, which is why build
     * sets it before each buildPage call and collectDefaults puts it back.
     */
    private int buildingPage;
    /**
     * Name of the latest edit, passed to EditHistory.record as the step label when commitPending
     * finds a change; cleared after every commit check.
     */
    private String touched;

    // Edit history snapshot last committed.
    private EditHistory.Snapshot committed;

    /**
     * Recreated by every buildFooter; refreshUndoButtons sets their f_93623_ from whether the
     * matching deque has a step and rewrites their tips.
     */
    private AbstractButton undoButton;
    private AbstractButton redoButton;
    // Rows away from their code default, for the Changed page.
    private int changedCount;
    // Which pages hold a change, for marking them in the sidebar.
    private final boolean[] pageModified = new boolean[PAGE_TITLES.length];
    /**
     * Tracks right-button presses and the fade that hides the panel; m_6375_, m_6348_ and m_88315_
     * drive it.
     */
    private final PeekFade peek = new PeekFade();

    // Full descriptions for rows too long to fit their label, shown as a
    // tooltip on hover instead of being cut off.
    private final Map<AbstractWidget, String> tips = new IdentityHashMap<>();

    // Pane geometry.
    private static final int NAV_W = 96;
    /**
     * Height of one rail entry; wheel scrolling over the rail moves by two of these per notch.
     */
    private static final int NAV_H = 11;
    /**
     * Geometry filled in by m_7856_ from f_96543_ and f_96544_; drawing, scrolling and hit tests
     * read these instead of recomputing.
     */
    private int areaX, areaRight;
    // Side shelf: its rect and how far its list is scrolled.
    private int navX, navTop, navBottom, navScroll;
    /**
     * contentX starts 16 pixels past the 96-pixel rail, and contentW runs to areaRight.
     */
    private int contentX, contentW;
    /**
     * rowsVisible is how many ROW_H slots fit between rowsTop and rowsBottom, and never less than
     * 1.
     */
    private int rowsTop, rowsBottom, rowsVisible;
    private int statusY, searchY, linkY;
    private AbstractButton dockLink;

    /**
     * Order matters: biomeCleared must be set before capture() runs, because capture stores null
     * settings for a cleared biome. When ATMOSPHERES has no entry, working starts as fresh
     * settings but is not stored until an edit goes through markEdited.
     */
    public AtmosphereScreen(ResourceLocation biomeId) {
        super(Component.m_237113_("Atmosphere"));
        this.biomeId = biomeId;
        // currentPage comes from the last screen or startOn, passed through m_14045_ with 0 and
        // the last page index; scroll is kept at 0 or above.
        currentPage = Mth.m_14045_(lastPage, 0, PAGE_TITLES.length - 1);
        scroll = Math.max(0, lastScroll);
        AtmosphereConfigManager.AtmosphereSettings existing = AtmosphereConfigManager.ATMOSPHERES.get(biomeId);
        // working is a copy, so edits never touch the previously stored object; m_7856_ then
        // stores working itself under biomeId.
        working = existing != null ? existing.copy() : new AtmosphereConfigManager.AtmosphereSettings();
        // openedBiome and openedWorld are what Revert returns to through undoAll; a null
        // openedBiome makes Revert remove the biome's entry again.
        openedBiome = existing != null ? existing.copy() : null;
        biomeCleared = existing == null;
        openedWorld = snapshot();
        // committed is the baseline for history: the first edit becomes a step whose before-state
        // is this capture.
        committed = capture();
    }

    /**
     * Chooses the page for the next constructed screen; lastScroll goes to 0 so that page starts
     * at its top.
     */
    public static void startOn(int page) {
        lastPage = Mth.m_14045_(page, 0, PAGE_TITLES.length - 1);
        lastScroll = 0;
    }

    public static boolean isLiveEdit(Screen screen) {
        return screen instanceof AtmosphereScreen || screen instanceof ColorPickerScreen;
    }

    /**
     * Stores or removes the biome entry to match biomeCleared, lays the panel out from f_96543_
     * and f_96544_, points AtmosphereUi's changed and defaults hooks at this screen's rowInfo,
     * creates the text boxes on first use and ends with build(). The Move link runs it again to
     * switch sides.
     */
    protected void m_7856_() {
        if (biomeCleared) {
            AtmosphereConfigManager.ATMOSPHERES.remove(biomeId);
        } else {
            AtmosphereConfigManager.ATMOSPHERES.put(biomeId, working);
        }
        AtmosphereConfigManager.refreshOverrideFlags();
        BiomeColorModifier.clearCache();
        if (vegDirty) {
            vegDirty = false;
            DynamicFogHandler.refreshBiomeColors();
        }
        // Panel width is the smaller of f_96543_ minus 16 and the result of m_14045_ on 54 percent
        // of f_96543_ with 330 and 470, integer division rounding down; areaX then leaves a
        // 10-pixel margin on the docked edge.
        int areaW = Math.min(f_96543_ - 16, Mth.m_14045_(f_96543_ * 54 / 100, 330, 470));
        areaX = dockRight ? f_96543_ - areaW - 10 : 10;
        areaRight = areaX + areaW;
        navX = areaX + 6;
        // Vertical layout from the top: search box at 7, page title at 29, rows from 46, status
        // lines from statusY (f_96544_ minus 46) and the footer links at f_96544_ minus 22.
        navTop = 10;
        navBottom = f_96544_ - 26;
        contentX = areaX + NAV_W + 16;
        contentW = areaRight - contentX;
        searchY = 7;
        rowsTop = 46;
        linkY = f_96544_ - 22;
        statusY = f_96544_ - 46;
        rowsBottom = statusY - 2;
        // With f_96544_ at 240, statusY is 194 and rowsBottom 192, so (192 - 46) / 20 gives 7
        // rows; integer division drops the partial row.
        rowsVisible = Math.max(1, (rowsBottom - rowsTop) / ROW_H);
        // These static hooks are replaced by lambdas bound to this instance's rowInfo, so they
        // answer for the rows of the current page only; a widget with no entry counts as unchanged
        // with a null default.
        AtmosphereUi.changed = w -> {
            RowInfo info = rowInfo.get(w);
            return info != null && differs(info.now().get(), info.def());
        };
        AtmosphereUi.defaults = w -> {
            RowInfo info = rowInfo.get(w);
            return info == null ? null : info.def();
        };
        // Guarded so the box and its text survive repeated layouts; the listener only raises
        // needsRebuild, so the search results are built later in m_86600_.
        if (searchBox == null) {
            searchBox = new EditBox(f_96547_, 0, 0, 10, 10, Component.m_237119_());
            searchBox.m_257771_(Component.m_237113_("Search all settings"));
            searchBox.m_94182_(false);
            searchBox.m_94199_(40);
            searchBox.m_94151_(s -> needsRebuild = true);
        }
        if (presetNameBox == null) {
            presetNameBox = new EditBox(f_96547_, 0, 0, 10, 16, Component.m_237119_());
            presetNameBox.m_257771_(Component.m_237113_("Name your preset"));
            presetNameBox.m_94199_(32);
        }
        if (biomeFilterBox == null) {
            biomeFilterBox = new EditBox(f_96547_, 0, 0, 10, 16, Component.m_237119_());
            biomeFilterBox.m_257771_(Component.m_237113_("Search biomes"));
            biomeFilterBox.m_94199_(48);
            biomeFilterBox.m_94151_(s -> needsRebuild = true);
        }
        // Repositioned on every layout because contentX and contentW depend on the dock side and
        // f_96543_.
        searchBox.m_264152_(contentX + 6, searchY + 4);
        searchBox.m_93674_(contentW - 12);
        build();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Commit once the left button is up, so a whole drag is one history step.
        if (f_96541_ == null || !f_96541_.f_91067_.m_91560_()) {
            commitPending();
        }
        // Rebuilds requested by callbacks run here, once per call however many were requested.
        if (needsRebuild) {
            needsRebuild = false;
            build();
        }
        // Recomputed every call so the rail marks and the All Changes count follow slider drags,
        // which request no rebuild.
        refreshModifiedMarks();
        // Parent switches can change without a rebuild, so each gated row's f_93623_ is recomputed
        // here: it stays false for rows layoutRows flagged off screen through f_93624_, otherwise
        // it follows enabled().
        for (AbstractWidget widget : needs.keySet()) {
            widget.f_93623_ = widget.f_93624_ && enabled(widget);
        }
    }

    /**
     * A cleared biome is stored with null settings, which restore() turns back into removing its
     * ATMOSPHERES entry.
     */
    private EditHistory.Snapshot capture() {
        return new EditHistory.Snapshot(snapshot(), biomeId, biomeCleared ? null : working.copy());
    }

    /**
     * EditHistory's deques are static, so they can hold steps recorded for another biome on an
     * earlier screen; for those the current state comes from ATMOSPHERES rather than working, so
     * undo and redo can swap it back.
     */
    private EditHistory.Snapshot captureFor(ResourceLocation id) {
        if (id.equals(biomeId)) {
            return capture();
        }
        AtmosphereConfigManager.AtmosphereSettings stored = AtmosphereConfigManager.ATMOSPHERES.get(id);
        return new EditHistory.Snapshot(snapshot(), id, stored == null ? null : stored.copy());
    }

    /**
     * Turns everything since the last commit into one history step: the step stores committed, the
     * state before the edit, under the touched label. A slider dragged from 0.5 to 0.8 over many
     * frames is committed only after m_86600_ sees m_91560_ false, so one step holding the 0.5
     * state is recorded.
     */
    private void commitPending() {
        EditHistory.Snapshot now = capture();
        // No change since the last commit: forget the label so a later edit is not named after
        // this one.
        if (EditHistory.same(now, committed)) {
            touched = null;
            return;
        }
        // The fallback name covers a change that was made without any call to touch.
        EditHistory.record(committed, touched != null ? touched : "A change", System.currentTimeMillis());
        committed = now;
        touched = null;
        refreshUndoButtons();
    }

    /**
     * commitPending runs first so an edit still waiting for release is recorded before a step is
     * taken off UNDO. The current state of that step's biome goes onto REDO with the same label
     * and time before restoring, and that is what redo later puts back.
     */
    private void undo() {
        commitPending();
        EditHistory.Step step = EditHistory.UNDO.pollFirst();
        if (step == null) {
            status = "Nothing to undo";
            return;
        }
        EditHistory.REDO.addFirst(new EditHistory.Step(captureFor(step.before().biome()), step.label(), step.at()));
        restore(step.before());
        status = "Undid " + step.label();
    }

    /**
     * Mirror of undo: the state being left goes onto UNDO, so the two can alternate on the same
     * step.
     */
    private void redo() {
        commitPending();
        EditHistory.Step step = EditHistory.REDO.pollFirst();
        if (step == null) {
            status = "Nothing to redo";
            return;
        }
        EditHistory.UNDO.addFirst(new EditHistory.Step(captureFor(step.before().biome()), step.label(), step.at()));
        restore(step.before());
        status = "Redid " + step.label();
    }

    /**
     * Writes every world value from the snapshot, then applies its biome part in one of three
     * ways: the edited biome goes through working so the live object stays in ATMOSPHERES, while
     * another biome's entry is removed or replaced by a copy. The glow flags are read first
     * because write() bypasses the Ore Glow and Stem Pulse toggles that would otherwise call
     * GlowTag.refresh.
     */
    private void restore(EditHistory.Snapshot to) {
        boolean oreGlow = FxConfig.oreGlow;
        boolean stemPulse = FxConfig.stemPulse;
        for (Map.Entry<String, Object> entry : to.world().entrySet()) {
            write(entry.getKey(), entry.getValue());
        }
        if (to.biome().equals(biomeId)) {
            biomeCleared = to.settings() == null;
            // Null settings mean the biome had no entry: working is reset to fresh settings and
            // the entry removed, matching how the constructor treats a missing biome.
            working.copyFrom(biomeCleared ? new AtmosphereConfigManager.AtmosphereSettings() : to.settings());
            if (biomeCleared) {
                AtmosphereConfigManager.ATMOSPHERES.remove(biomeId);
            } else {
                AtmosphereConfigManager.ATMOSPHERES.put(biomeId, working);
            }
        } else if (to.settings() == null) {
            AtmosphereConfigManager.ATMOSPHERES.remove(to.biome());
        } else {
            // Stored as a copy so the map entry and the snapshot object are never shared.
            AtmosphereConfigManager.ATMOSPHERES.put(to.biome(), to.settings().copy());
        }
        if (oreGlow != FxConfig.oreGlow || stemPulse != FxConfig.stemPulse) {
            GlowTag.refresh();
        }
        // Resetting the baseline keeps commitPending from recording the restored state as a new
        // change on the next m_86600_ call.
        committed = capture();
        touched = null;
        confirmReset = false;
        afterBulkChange();
    }

    /**
     * The null checks cover calls before the first buildFooter; each tip names the step that would
     * be undone or redone next.
     */
    private void refreshUndoButtons() {
        if (undoButton != null) {
            EditHistory.Step next = EditHistory.UNDO.peekFirst();
            undoButton.f_93623_ = next != null;
            tip(undoButton, next == null ? "Nothing to undo yet. Ctrl+Z" : "Undo " + next.label() + ". Ctrl+Z");
        }
        if (redoButton != null) {
            EditHistory.Step next = EditHistory.REDO.peekFirst();
            redoButton.f_93623_ = next != null;
            tip(redoButton, next == null ? "Nothing to redo. Ctrl+Y" : "Redo " + next.label() + ". Ctrl+Y");
        }
    }

    /**
     * Only remembers the name; nothing is recorded until commitPending sees the snapshot differ.
     */
    private void touch(String label) {
        touched = label;
    }

    /**
     * Step and format name for a row, read at build time from buildingPage. Biome pages append the
     * biome's friendly() name in brackets, world pages prefix the page title, e.g. "Haze > Haze
     * Strength" on page 8 and "Air > Haze Strength" on page 17, so rows sharing a label on
     * different pages keep separate SHOWN_AS entries.
     */
    private String historyName(String label) {
        return buildingPage < FIRST_WORLD_PAGE ? label + " (" + friendly(biomeId) + ")" : PAGE_TITLES[buildingPage] + " > " + label;
    }

    // Builds every page once at default values to fill ROW_DEFAULTS, then puts
    // the live values back.
    private void collectDefaults() {
        // ROW_DEFAULTS is static, so the pass runs once and later screens reuse it even for
        // another biome; biome row defaults come from a fresh AtmosphereSettings, which is the
        // same for every biome.
        if (!ROW_DEFAULTS.isEmpty()) {
            return;
        }
        // Live values are saved first so the finally block can put them back even if a page
        // builder throws.
        Map<String, Object> live = snapshot();
        AtmosphereConfigManager.AtmosphereSettings liveBiome = working.copy();
        int livePage = buildingPage;
        try {
            // World fields take their defaults() values and working a fresh AtmosphereSettings, so
            // every row's getter reports its default while the pages are built.
            for (Map.Entry<String, Object> entry : defaults().entrySet()) {
                write(entry.getKey(), entry.getValue());
            }
            working.copyFrom(new AtmosphereConfigManager.AtmosphereSettings());
            collecting = true;
            // Only settings pages 0 to 29 are walked; rows on tool pages never get a default or
            // right-click reset.
            for (int page = 0; page < FIRST_TOOL_PAGE; page++) {
                buildingPage = page;
                buildPage(page);
            }
        } finally {
            collecting = false;
            buildingPage = livePage;
            for (Map.Entry<String, Object> entry : live.entrySet()) {
                write(entry.getKey(), entry.getValue());
            }
            working.copyFrom(liveBiome);
        }
    }

    /**
     * For example "8|Haze Strength"; the page number keeps rows with the same label on different
     * pages apart.
     */
    private String rowKey(String label) {
        return buildingPage + "|" + label;
    }

    /**
     * Decides whether a row is left out. Collecting records the value as the row's default and
     * skips it; a non-blank search keeps only rows whose label or tip matches; the All Changes
     * page keeps only rows that differ from their recorded default and hides rows that have none.
     */
    private boolean skipRow(String label, String tip, Object now) {
        if (collecting) {
            // putIfAbsent keeps the first value seen, so a label built twice on one page keeps its
            // first default.
            ROW_DEFAULTS.putIfAbsent(rowKey(label), now);
            return true;
        }
        if (searching()) {
            return !matches(label, tip);
        }
        // Page 30 lists only the rows that differ from their default.
        if (currentPage == PAGE_CHANGED) {
            Object def = ROW_DEFAULTS.get(rowKey(label));
            return def == null || !differs(now, def);
        }
        return false;
    }

    /**
     * Parent labels from PARENTS become row keys on the page being built, so "Vivid Sky" on page 7
     * becomes "7|Vivid Sky", while "*" keys stay global. A row with no recorded default still gets
     * gating but no RowInfo, so it shows no mark and cannot be reset by right-click.
     */
    private void track(AbstractWidget widget, String label, Supplier<Object> now, Consumer<Object> reset) {
        List<String> parents = PARENTS.get(PAGE_TITLES[buildingPage] + ">" + label);
        if (parents != null) {
            needs.put(widget, parents.stream().map(p -> p.startsWith("*") ? p : rowKey(p)).toList());
        }
        Object def = ROW_DEFAULTS.get(rowKey(label));
        if (def != null) {
            rowInfo.put(widget, new RowInfo(now, def, reset, defaultText(label, def)));
        }
    }

    /**
     * Formats a default for the hover line, checked in this order: a Boolean reads On or Off, a
     * number with a slider format registered under this row's historyName reads as the slider
     * shows it, a remaining Integer is a colour where any negative value reads Auto, and anything
     * else, such as an action's state text, prints as is.
     */
    private String defaultText(String label, Object def) {
        if (def instanceof Boolean on) {
            return on.booleanValue() ? "On" : "Off";
        }
        DoubleFunction<String> asSlider = SHOWN_AS.get(historyName(label));
        if (asSlider != null && def instanceof Number n) {
            return asSlider.apply(n.doubleValue());
        }
        if (def instanceof Integer rgb) {
            return rgb.intValue() < 0 ? "Auto" : ColorMath.hex(rgb.intValue());
        }
        return String.valueOf(def);
    }

    /**
     * Numbers compare with a tolerance scaled by the default, so float round trips are not shown
     * as changes: a default of 0.5 allows 0.0001, a default of 480 allows 0.048, so 480.03 still
     * counts as default. Float against Double works because both go through doubleValue.
     */
    private static boolean differs(Object now, Object def) {
        if (now instanceof Number nowNumber && def instanceof Number defNumber) {
            double x = nowNumber.doubleValue();
            double y = defNumber.doubleValue();
            return Math.abs(x - y) > 0.0001 * Math.max(1.0, Math.abs(y));
        }
        // Other values, including null and the state strings of action rows, compare with
        // Objects.equals.
        return !Objects.equals(now, def);
    }

    /**
     * Returns whether anything changed, so the caller only rebuilds the All Changes list when a
     * row actually leaves it.
     */
    private boolean resetRow(RowInfo info) {
        if (!differs(info.now().get(), info.def())) {
            status = "Already at default";
            return false;
        }
        info.reset().accept(info.def());
        ColorPickerScreen.playUi(SoundEvents.f_12209_, 1.3F);
        return true;
    }

    /**
     * Order of a rebuild: remember the focused box, make sure ROW_DEFAULTS exists, clear widgets
     * and per-page maps, draw the rail, build the rows, bound scroll, place the rows, then add the
     * footer.
     */
    private void build() {
        EditBox keepFocus = focusedBox();
        // Must come before any page builder, because skipRow and track read ROW_DEFAULTS.
        collectDefaults();
        // Clear the old page's widgets.
        m_169413_();
        rows.clear();
        rowInfo.clear();
        toggleState.clear();
        // Smooth art is on whenever pixel art is off.
        toggleState.put(SMOOTH_STYLE, () -> !FxConfig.pixelArt);
        needs.clear();
        // Clearing removed the search box too, so put it back.
        m_142416_(searchBox);
        // Tooltips belong to the page they were written for.
        tips.clear();

        int group = PAGE_GROUP[currentPage];
        // Side rail: every group heading, with the current group's pages under it.
        dockLink = link(navX, linkY, dockRight ? "<< Move" : "Move >>", () -> {
            dockRight = !dockRight;
            m_7856_();
        }, false);
        tip(dockLink, "Move the menu to the other side of the screen.");
        int pages = 0;
        for (int p : RAIL_ORDER) if (PAGE_GROUP[p] == group) pages++;
        // Rail content height: 14 per group heading, NAV_H per page of the open group and one
        // 6-pixel gap after it. Group 1's 25 pages give 42 + 275 + 6 = 323; with f_96544_ at 240
        // the rail is 204 tall, so the upper value handed to m_14045_ for navScroll is 119.
        int total = GROUP_NAMES.length * 14 + pages * NAV_H + 6;
        navScroll = Mth.m_14045_(navScroll, 0, Math.max(0, total - (navBottom - navTop)));

        int y = navTop - navScroll;
        for (int g = 0; g < GROUP_NAMES.length; g++) {
            // Entries are added only when they fit between navTop and navBottom (headings may
            // start 2 pixels above); the rest are left out, not clipped, and come back when
            // navScroll moves.
            if (y >= navTop - 2 && y + NAV_H <= navBottom) m_142416_(new GroupHeading(g, navX, y));
            y += 14;
            // Closed groups show only their heading; page entries are listed under the current
            // page's group alone.
            if (g != group) continue;
            for (int p : RAIL_ORDER) {
                if (PAGE_GROUP[p] != g) continue;
                if (y >= navTop && y + NAV_H <= navBottom) m_142416_(new RailButton(p, navX + 6, y));
                y += NAV_H;
            }
            y += 6;
        }

        // Search and the changed list (page 30) read every settings page, each under its own heading.
        if (searching() || currentPage == PAGE_CHANGED) {
            if (!searching()) changedHeader();
            for (int page : RAIL_ORDER) {
                if (page >= FIRST_TOOL_PAGE) continue;
                // Drop the heading again when the page added no rows.
                int made = rows.size();
                rows.add(new Section(GROUP_NAMES[PAGE_GROUP[page]] + " - " + PAGE_TITLES[page]));
                buildingPage = page;
                buildPage(page);
                // If only the heading was added, it is removed again, so a search shows headings
                // just for pages that matched.
                if (rows.size() == made + 1) rows.remove(made);
            }
            if (!searching()) {
                // Nothing to put back: drop the header too.
                if (rowInfo.isEmpty()) rows.clear();
                else changedFooter();
            }
        } else {
            buildingPage = currentPage;
            buildPage(currentPage);
        }

        // Keeps the first row in range after the row count changed; 20 rows with 7 visible allow
        // scroll values 0 to 13.
        scroll = Mth.m_14045_(scroll, 0, Math.max(0, rows.size() - rowsVisible));
        layoutRows();
        buildFooter();

        // Focus is restored only to a box this page added again, since the preset name and biome
        // filter boxes exist only on their own pages; the box gets both m_7522_ and
        // m_93692_(true).
        if (keepFocus != null && m_6702_().contains(keepFocus)) {
            m_7522_(keepFocus);
            keepFocus.m_93692_(true);
        }
    }

    /** Updates the per-page changed marks and the count of changed settings. */
    private void refreshModifiedMarks() {
        // Biome pages compare working's fields directly; world pages compare the page's TAB_FIELDS
        // with defaults(), stopping at the first difference.
        for (int page = 0; page < FIRST_WORLD_PAGE; page++) pageModified[page] = biomePageChanged(page);
        Map<String, Object> defaultsForThis = defaults();
        for (int page = FIRST_WORLD_PAGE; page < FIRST_TOOL_PAGE; page++) {
            boolean differs = false;
            for (String field : TAB_FIELDS[page - FIRST_WORLD_PAGE]) {
                Object d = defaultsForThis.get(field);
                if (d != null && differs(read(field), d)) {
                    differs = true;
                    break;
                }
            }
            pageModified[page] = differs;
        }
        // The count adds changed biome fields (none once cleared) to every SETTINGS value that
        // differs from its default, whether or not any page shows a row for it.
        int total = biomeCleared ? 0 : EditHistory.changedBiomeFields(working, BIOME_DEFAULTS);
        for (Map.Entry<String, Object> d : defaultsForThis.entrySet()) {
            if (!differs(read(d.getKey()), d.getValue())) continue;
            total++;
        }
        changedCount = total;
    }

    /**
     * For example "All Changes (3)" when three settings differ; with none the plain title is used.
     */
    private String pageTitle(int page) {
        return page == PAGE_CHANGED && changedCount > 0 ? PAGE_TITLES[page] + " (" + changedCount + ")" : PAGE_TITLES[page];
    }

    /** True when a biome page differs from the biome defaults. */
    private boolean biomePageChanged(int page) {
        // Exact comparisons here, unlike differs(); a cleared biome counts as unchanged on every
        // biome page.
        if (biomeCleared) return false;
        AtmosphereConfigManager.AtmosphereSettings d = BIOME_DEFAULTS, w = working;
        return switch (page) {
            // Each case lists the fields its page edits, so the rail mark lights only on the page
            // that holds the change.
            case 0 -> w.fogHex != d.fogHex || w.fogStart != d.fogStart || w.fogEnd != d.fogEnd
                    || w.fogDensity != d.fogDensity || w.sphereFog != d.sphereFog
                    || w.heightFogStr != d.heightFogStr || w.voidFogStr != d.voidFogStr || w.nearHaze != d.nearHaze;
            case 1 -> w.skyHex != d.skyHex || w.skyTintStr != d.skyTintStr || w.hazeHex != d.hazeHex
                    || w.hazeStrength != d.hazeStrength || w.dawnDuskHex != d.dawnDuskHex
                    || w.dawnDuskStr != d.dawnDuskStr || w.nightHex != d.nightHex || w.nightStr != d.nightStr
                    || w.nightFogStartMul != d.nightFogStartMul || w.nightFogEndMul != d.nightFogEndMul;
            case 2 -> w.rainFogHex != d.rainFogHex || w.rainMult != d.rainMult || w.thunderFogHex != d.thunderFogHex
                    || w.waterFogHex != d.waterFogHex || w.waterFogDist != d.waterFogDist;
            case 3 -> w.grassHex != d.grassHex || w.foliageHex != d.foliageHex || w.waterHex != d.waterHex
                    || w.ambientHex != d.ambientHex || w.satBoost != d.satBoost || w.brightness != d.brightness;
            // The particle id is a String, so it needs Objects.equals; null on both sides counts
            // as equal.
            case 4 -> !Objects.equals(w.mistParticle, d.mistParticle) || w.mistRate != d.mistRate;
            default -> false;
        };
    }

    /** Reads a static settings field by name. */
    private static Object read(String name) {
        // Returns null for an unknown name or a failed read.
        Field f = SETTINGS.get(name);
        if (f == null) return null;
        try { return f.get(null); } catch (IllegalAccessException e) { return null; }
    }

    /**
     * Page number to builder. Page 30 has no case because build lists changes itself, and a number
     * with no case builds nothing.
     */
    private void buildPage(int page) {
        switch (page) {
            case 0 -> biomeFog();
            case 1 -> biomeSky();
            case 2 -> biomeWeather();
            case 3 -> biomeBlocks();
            case 4 -> biomeAir();
            case 5 -> worldBasics();
            case 6 -> worldFog();
            case PAGE_SUN_MOON -> worldSunMoon();
            case 8 -> worldHaze();
            case 9 -> worldStars();
            case 10 -> worldComets();
            case 11 -> worldAurora();
            case PAGE_CLOUDS -> worldClouds();
            case PAGE_CLOUD_DETAIL -> worldCloudDetail();
            case 14 -> worldWeather();
            case 15 -> worldStorms();
            case 16 -> worldLight();
            case 17 -> worldAir();
            case 18 -> worldPlants();
            case 19 -> worldWind();
            case 20 -> worldWildlife();
            case 21 -> worldWater();
            case 22 -> worldGlow();
            case 23 -> worldNether();
            case 24 -> worldEnd();
            case 25 -> worldStyle();
            case 26 -> worldRays();
            case 27 -> worldGrade();
            case 28 -> worldWaves();
            case 29 -> worldUnderwater();
            case PAGE_HISTORY -> historyPage();
            case 32 -> presetsPage();
            case 33 -> copyPage();
            case 34 -> resetEverythingPage();
        }
    }

    /**
     * Returns the first of the three boxes for which m_93696_ is true, or null; keyboard shortcuts
     * and type-to-search are held back while one is returned.
     */
    private EditBox focusedBox() {
        for (EditBox box : new EditBox[]{searchBox, presetNameBox, biomeFilterBox}) {
            if (box != null && box.m_93696_()) return box;
        }
        return null;
    }

    private boolean searching() {
        // Text of only spaces counts as no search.
        return searchBox != null && !searchBox.m_94155_().isBlank();
    }

    /**
     * Case-insensitive substring test of the trimmed query against the label and, when present,
     * the tip; "fog" matches "Fog Thickness" and any row whose tip mentions fog.
     */
    private boolean matches(String label, String tip) {
        String query = searchBox.m_94155_().toLowerCase(Locale.ROOT).trim();
        return label.toLowerCase(Locale.ROOT).contains(query)
                || tip != null && tip.toLowerCase(Locale.ROOT).contains(query);
    }

    /** Assigns each row's place for the current scroll; off-screen rows are hidden outright. */
    private void layoutRows() {
        // Walks every row so indexes match drawPanel's loop; headings and text lines take a slot
        // but have nothing to place. With scroll 3 and 7 visible, rows 3 to 9 are shown and row 5
        // lands at rowsTop + 40.
        for (int i = 0; i < rows.size(); i++) {
            if (!(rows.get(i) instanceof AbstractWidget w)) continue;
            boolean visible = i >= scroll && i < scroll + rowsVisible;
            w.m_253211_(rowsTop + (i - scroll) * ROW_H);
            // Off-screen rows are still positioned, just outside the band, and flagged through
            // f_93624_; f_93623_ also needs the parents on.
            w.f_93624_ = visible;
            w.f_93623_ = visible && enabled(w);
        }
    }

    /** A row is switched off when a switch it depends on is switched off. */
    private boolean enabled(AbstractWidget widget) {
        // Rows with no parents are always enabled; otherwise each registered parent must report
        // true, and a parent key with no registered getter is ignored.
        List<String> parents = needs.get(widget);
        if (parents == null) return true;
        for (String parent : parents) {
            BooleanSupplier gate = toggleState.get(parent);
            if (gate != null && !gate.getAsBoolean()) return false;
        }
        return true;
    }

    /**
     * Links go left to right from contentX, each 4 pixels after the previous one's width; Done is
     * made at x 0 and then moved so its right edge meets the content edge, since its width is only
     * known once its label is measured.
     */
    private void buildFooter() {
        int x = contentX;
        undoButton = link(x, linkY, "Undo", this::undo, false);
        x += undoButton.m_5711_() + 4;
        redoButton = link(x, linkY, "Redo", this::redo, false);
        x += redoButton.m_5711_() + 4;
        // The label turns to "Sure?" between the two clicks resetPage needs; touch uses the
        // page-level label, so the step reads "Reset Biome" or "Reset Page".
        AbstractButton reset = link(x, linkY, confirmReset ? "Sure?" : resetLabel(), () -> {
            touch(resetLabel());
            resetPage();
        }, false);
        // Tool pages have nothing to reset, so the link is built but inactive.
        reset.f_93623_ = currentPage < FIRST_TOOL_PAGE;
        tip(reset, "Put every setting on this page back to default.");
        x += reset.m_5711_() + 4;
        // Revert takes two clicks.
        tip(link(x, linkY, confirmRevert ? "Sure?" : "Revert", () -> {
            // The first click only arms the confirmation and rebuilds to show "Sure?"; the second
            // runs undoAll.
            if (!confirmRevert) {
                confirmRevert = true;
                needsRebuild = true;
                return;
            }
            confirmRevert = false;
            touch("Revert");
            undoAll();
        }, false), "Back to how it was when you opened this menu.");

        AbstractButton done = link(0, linkY, "Done", this::saveAndClose, true);
        done.m_252865_(contentX + contentW - done.m_5711_());
        refreshUndoButtons();
    }

    private void tip(AbstractWidget widget, String text) {
        // Null or empty tips are not stored, so such rows show no hover text.
        if (text != null && !text.isEmpty()) tips.put(widget, text);
    }

    /**
     * Footer label by group: biome pages, settings pages, then tools.
     */
    private String resetLabel() {
        if (currentPage < FIRST_WORLD_PAGE) return "Reset Biome";
        if (currentPage < FIRST_TOOL_PAGE) return "Reset Page";
        return "Reset";
    }

    private AbstractButton link(int x, int y, String text, Runnable action, boolean primary) {
        return m_142416_(new TextLink(x, y, text, action, primary));
    }

    /** Every setting row comes through here: it gets its tip, its place in the list and its spot on screen. */
    private <T extends AbstractWidget> T addRow(T widget, String tip) {
        // While collecting, nothing goes on screen.
        if (collecting) return widget;
        // A row is both listed in rows, for scrolling and layout, and added as a screen widget, so
        // it receives input.
        tip(widget, tip);
        rows.add(widget);
        return m_142416_(widget);
    }

    /** The tip of a row that can be put back on its own; returned unchanged. */
    private static String resettable(String tip) {
        return tip;
    }

    /**
     * A numeric row. Its format goes into SHOWN_AS before skipRow, so it exists even when the row
     * is hidden or only collected, and defaultText and the history list can print values the way
     * the slider does. The history name is fixed here because buildingPage will have moved on when
     * the callback runs.
     */
    private void slider(String label, float value, float min, float max, int decimal,
                               String suffix, Consumer<Float> set, String tip) {
        String name = historyName(label);
        SHOWN_AS.putIfAbsent(name, raw -> SettingSlider.text(raw, decimal, suffix));
        if (skipRow(label, tip, value)) return;
        SettingSlider slider = addRow(new SettingSlider(contentX, rowsTop, contentW, 18, label, value, min, max, decimal, suffix, raw -> {
            touch(name);
            set.accept(raw);
        }), resettable(tip));
        // The default is compared with slider.raw(), and a reset writes its value back through
        // setRaw.
        track(slider, label, slider::raw, v -> slider.setRaw(((Number) v).floatValue()));
    }

    /** Add one switch that knows how to put itself back the way it was. */
    private void toggle(String label, BooleanSupplier get, Consumer<Boolean> set, String tip) {
        // Registered before skipRow, so a parent switch hidden by search or the changed filter
        // still gates the children that are shown.
        toggleState.put(rowKey(label), get);
        if (skipRow(label, tip, get.getAsBoolean())) return;
        String name = historyName(label);
        // Resets go through setIt too, so a right-click reset is named after its row in the
        // history.
        Consumer<Boolean> setIt = value -> {
            touch(name);
            set.accept(value);
        };
        ToggleRow row = addRow(new ToggleRow(contentX, rowsTop, contentW, 18, label, get, setIt), resettable(tip));
        track(row, label, get::getAsBoolean, v -> setIt.accept((Boolean) v));
    }

    private void color(String label, IntSupplier get, IntConsumer set, boolean withAuto,
                              int fallback, String tip) {
        // Colour rows record their int value as the default; defaultText shows any negative value
        // as Auto.
        if (skipRow(label, tip, get.getAsInt())) return;
        String name = historyName(label);
        IntConsumer setIt = value -> {
            touch(name);
            set.accept(value);
        };
        ColorRowButton row = addRow(new ColorRowButton(this, contentX, rowsTop, contentW, 18,
                label, get, setIt, withAuto, fallback), resettable(tip));
        track(row, label, get::getAsInt, v -> setIt.accept((Integer) v));
    }

    /**
     * A button row that cycles through states. Its default is the state text, such as "Round" or
     * "Pixel", since the underlying value is only reached through the on callback.
     */
    private void action(Supplier<String> label, Supplier<String> state, Runnable on, String tip) {
        String title = label.get();
        if (skipRow(title, tip, state.get())) return;
        String name = historyName(title);
        Runnable fire = () -> {
            touch(name);
            on.run();
        };
        // For the reset below, a five-entry cycle like Shooting Star Colours goes from Warm (index
        // 1) back to Your Colour in 4 presses, since each press adds 1 modulo 5.
        ActionRow row = addRow(new ActionRow(contentX, rowsTop, contentW, 18, label, state, fire), resettable(tip));
        // The way back is to press the row again until its state is the target, at most 32 times.
        track(row, title, state::get,
                target -> { for (int i = 0; i < 32 && !target.equals(state.get()); i++) fire.run(); });
    }

    /** A plain button row that is not a setting. */
    private void button(String label, Runnable on, String tip) {
        // Not tracked: no default, no gating and no right-click reset, though its click still
        // names a history step after the label.
        addRow(new ActionRow(contentX, rowsTop, contentW, 18, () -> label, null, () -> {
            touch(label);
            on.run();
        }), tip);
    }

    // ══════════════════════════════════════════════════════════
    //  Shared controls
    // ══════════════════════════════════════════════════════════

    private void changedHeader() {
        // Plain strings in rows are drawn as soft text lines by drawPanel and skipped by
        // layoutRows.
        rows.add("Right-click any row to put just that one back");
    }

    private void changedFooter() {
        rows.add("");
        // rowInfo.size() is the number of resettable rows listed, since only differing rows are
        // built on this page. On the second click each row that still differs is reset through its
        // own setter, then touch renames the step, so the batch, committed on release, is one undo
        // step named "Put all changes back".
        button(confirmPutBack ? "Click again to reset all " + rowInfo.size() : "Put All Of These Back", () -> {
            if (!confirmPutBack) {
                confirmPutBack = true;
                needsRebuild = true;
                return;
            }
            confirmPutBack = false;
            // Work from a copy of the rows.
            for (RowInfo row : List.copyOf(rowInfo.values())) {
                if (differs(row.now().get(), row.def())) row.reset().accept(row.def());
            }
            touch("Put all changes back");
            status = "Everything listed is back to default. Undo brings it back.";
            needsRebuild = true;
            ColorPickerScreen.playUi(SoundEvents.f_12209_, 0.9F);
        }, "Resets every setting on this list. Undo (Ctrl+Z) brings them all back.");
    }

    /**
     * Lists the static UNDO and REDO deques in iteration order, newest first, each as a row that
     * jumps that many steps.
     */
    private void historyPage() {
        if (EditHistory.UNDO.isEmpty() && EditHistory.REDO.isEmpty()) {
            rows.add("Nothing changed yet this session");
            return;
        }
        if (!EditHistory.UNDO.isEmpty()) {
            rows.add("Now");
            // Steps run newest first, so each step ends at the before-state of the step listed above
            // it; the newest one ends at the current settings.
            int steps = 0;
            EditHistory.Snapshot newer = null;
            for (EditHistory.Step step : EditHistory.UNDO) {
                // count is copied per step for the lambda: clicking the third row calls undo three
                // times.
                int count = ++steps;
                // The first listed step ends at the current state of its biome; every later one
                // ends at the before-state of the step listed above it, which newer holds.
                EditHistory.Snapshot newest = newer != null ? newer : captureFor(step.before().biome());
                newer = step.before();
                String change = change(step.label(), step.before(), newest);
                historyRow(step, change, () -> {
                    for (int i = 0; i < count; i++) undo();
                    status = "Went back to before " + step.label();
                }, "Undoes this and everything after it. Redo brings them back.");
            }
        }
        if (!EditHistory.REDO.isEmpty()) {
            rows.add("Undone. Click to bring back");
            // For redo steps, before() holds the state redo will restore, which is the state after
            // the original change, so the pair goes to change() the other way round; the first
            // starts from the current state.
            int steps = 0;
            EditHistory.Snapshot older = null;
            for (EditHistory.Step step : EditHistory.REDO) {
                int count = ++steps;
                EditHistory.Snapshot oldest = older != null ? older : captureFor(step.before().biome());
                older = step.before();
                String change = change(step.label(), oldest, step.before());
                historyRow(step, change, () -> {
                    for (int i = 0; i < count; i++) redo();
                    status = "Brought back " + step.label();
                }, "Redoes this and everything undone before it.");
            }
        }
    }

    /** One history row: its label, what changed and how long ago. */
    private void historyRow(EditHistory.Step step, String change, Runnable back, String tip) {
        // The state text joins the change summary with how long ago the step was recorded.
        addRow(new ActionRow(contentX, rowsTop, contentW, 18, step::label,
                () -> (change.isEmpty() ? "" : change + "  ") + EditHistory.ago(step.at(), System.currentTimeMillis()),
                back), tip);
    }

    /**
     * What a step changed: a single "old → new", or how many settings it touched.
     * Slider values read the way their slider shows them.
     */
    private static String change(String label, EditHistory.Snapshot before, EditHistory.Snapshot after) {
        // Compares two snapshots value by value. When the step's label has a slider format in
        // SHOWN_AS, differing numbers use it; otherwise shown() prints them, e.g. "off → on" for a
        // Boolean. Biome differences are added only when both snapshots are for the same biome.
        // One difference returns its text, several give a count such as "3 settings", none give
        // "".
        List<String> parts = new ArrayList<>();
        DoubleFunction<String> asSlider = SHOWN_AS.get(label);
        for (Map.Entry<String, Object> entry : before.world().entrySet()) {
            Object next = after.world().get(entry.getKey());
            if (Objects.equals(entry.getValue(), next)) continue;
            if (asSlider != null && entry.getValue() instanceof Number a && next instanceof Number b) {
                parts.add(asSlider.apply(a.doubleValue()) + " \u2192 " + asSlider.apply(b.doubleValue()));
                continue;
            }
            parts.add(shown(entry.getKey(), entry.getValue()) + " \u2192 " + shown(entry.getKey(), next));
        }
        if (before.biome().equals(after.biome())) {
            parts.addAll(EditHistory.biomeChanges(before.settings(), after.settings()));
        }
        if (parts.size() == 1) return parts.get(0);
        return parts.isEmpty() ? "" : parts.size() + " settings";
    }

    /** A stored value as the history list shows it. */
    private static String shown(String key, Object value) {
        // Booleans read on or off; an Integer under a key ending in Hex is a colour with negative
        // meaning auto; other non-floating values print as is; Float and Double print with two
        // decimals, so 0.3333 reads 0.33.
        if (value instanceof Boolean on) return on ? "on" : "off";
        if (value instanceof Integer i && key.endsWith("Hex")) return i < 0 ? "auto" : ColorMath.hex(i);
        if (!(value instanceof Double) && !(value instanceof Float)) return String.valueOf(value);
        return String.format(Locale.ROOT, "%.2f", ((Number) value).doubleValue());
    }

    /** Puts a text field into the row list. */
    private void editBox(EditBox box) {
        // Bypasses addRow, so the box gets no tip and is added even while collecting; it is only
        // used on tool pages, which collectDefaults never builds.
        box.m_264152_(contentX, rowsTop);
        box.m_93674_(contentW);
        rows.add(box);
        m_142416_(box);
    }

    // ══════════════════════════════════════════════════════════
    //  Biome pages — settings for the current biome
    // ══════════════════════════════════════════════════════════

    private void biomeFog() {
        // Every biome row goes through bslider or bcolor, which call markEdited first so an
        // untouched biome is stored before its first change.
        bcolor("Fog Colour", () -> working.fogHex, v -> working.fogHex = v, false, 0x88BFEA,
                "The colour of the haze in the distance.");
        // Start stays at least 1 below the end: with fogEnd at 100, dragging start to 120 stores
        // 99.
        bslider("Fog Starts At", working.fogStart, 0.5f, 240f, 0, "", v -> working.fogStart = Math.min(v, working.fogEnd - 1f),
                "How close to you the fog begins.");
        // End stays at least 1 above the start, so the two sliders cannot cross.
        bslider("Fog Ends At", working.fogEnd, 2f, 480f, 0, "", v -> working.fogEnd = Math.max(v, working.fogStart + 1f),
                "View distance. Up to 120 is blocks; above scales with render distance.");
        bslider("Fog Thickness", working.fogDensity, 0.2f, 5f, 2, "x", v -> working.fogDensity = v,
                "Higher makes the fog heavier all round.");
        // An action row, so its default is the state text "Round" or "Flat"; markEdited runs
        // before the flip, as in bslider.
        action(() -> "Fog Shape", () -> working.sphereFog ? "Round" : "Flat", () -> {
            markEdited();
            working.sphereFog = !working.sphereFog;
            needsRebuild = true;
        }, "Round wraps fog evenly around you. Flat keeps the sky above clearer.");
        // Stored from 0 to 1; "%" with 0 decimals is the display format handed to SettingSlider.
        bslider("Ground Fog", working.heightFogStr, 0f, 1f, 0, "%", v -> working.heightFogStr = v,
                "Pools fog in valleys and low ground.");
        bslider("Cave Fog", working.voidFogStr, 0f, 1f, 0, "%", v -> working.voidFogStr = v,
                "How closed in it feels deep underground.");
        bslider("Close-Up Haze", working.nearHaze, 0f, 1f, 0, "%", v -> working.nearHaze = v,
                "A soft mist right in front of you. Good for swamps.");
    }

    // === biome ===
    private void biomeSky() {
        // withAuto is true for these colour rows, unlike the biome fog colour, so they can hold
        // the negative value that defaultText and shown() print as Auto.
        bcolor("Sky Colour",
                () -> working.skyHex, v -> working.skyHex = v, true, 0x99BBFF,
                "Repaints the sky over this biome.");
        bslider("Sky Colour Strength", working.skyTintStr, 0f, 1f, 0, "%",
                v -> working.skyTintStr = v,
                "How much of your sky colour shows.");
        bcolor("Horizon Glow",
                () -> working.hazeHex, v -> working.hazeHex = v, true, 0xBFD4E8,
                "The colour where the sky meets the ground.");
        bslider("Horizon Glow Strength", working.hazeStrength, 0f, 3f, 2, "x",
                v -> working.hazeStrength = v,
                "How bright that band of colour is.");
        bcolor("Sunset Colour",
                () -> working.dawnDuskHex, v -> working.dawnDuskHex = v, true, 0xE8A060,
                "Colour mixed in while the sun rises and sets.");
        bslider("Sunset Strength", working.dawnDuskStr, 0f, 2f, 2, "x",
                v -> working.dawnDuskStr = v,
                "How strong that sunset colour is.");
        bcolor("Night Colour",
                () -> working.nightHex, v -> working.nightHex = v, true, 0x1A1E36,
                "Colour mixed in after dark.");
        bslider("Night Strength", working.nightStr, 0f, 2f, 2, "x",
                v -> working.nightStr = v,
                "How strong that night colour is.");
        bslider("Night Fog Start", working.nightFogStartMul, 0.10f, 3.00f, 2, "x",
                v -> working.nightFogStartMul = v,
                "Under 1 brings night fog closer to you.");
        bslider("Night Fog End", working.nightFogEndMul, 0.10f, 3.00f, 2, "x",
                v -> working.nightFogEndMul = v,
                "Under 1 shortens how far you see at night.");
    }

    private void biomeWeather() {
        // Like every page below FIRST_WORLD_PAGE these write working; biomePageChanged case 2
        // checks these same five fields.
        bcolor("Rain Fog Colour",
                () -> working.rainFogHex, v -> working.rainFogHex = v, true, 0x8899AA,
                "Fog colour while it is raining here.");
        bslider("Rain Fog Amount", working.rainMult, 0f, 2f, 2, "x",
                v -> working.rainMult = v,
                "How much rain thickens the fog. 0 means rain changes nothing.");
        bcolor("Storm Fog Colour",
                () -> working.thunderFogHex, v -> working.thunderFogHex = v, true, 0x445566,
                "Fog colour during a thunderstorm.");
        bcolor("Underwater Fog",
                () -> working.waterFogHex, v -> working.waterFogHex = v, true, 0x3F76E4,
                "The colour you see with your head under water.");
        bslider("Underwater View", working.waterFogDist, 0.20f, 2.00f, 2, "x",
                v -> working.waterFogDist = v,
                "How far you can see while swimming.");
    }

    private void biomeBlocks() {
        // veg wraps bcolor: besides marking the biome edited it switches biome colours on for any
        // non-negative colour and clears the colour cache, so a picked colour shows at once.
        veg("Grass Colour",
                () -> working.grassHex, v -> working.grassHex = v, 0x7FB238,
                "Recolours grass blocks and plants here.");
        veg("Leaf Colour",
                () -> working.foliageHex, v -> working.foliageHex = v, 0x59AE30,
                "Recolours tree leaves and vines here.");
        veg("Water Colour",
                () -> working.waterHex, v -> working.waterHex = v, 0x3F76E4,
                "Recolours the surface of water here.");
        bcolor("Overall Tint",
                () -> working.ambientHex, v -> working.ambientHex = v, true, 0x808080,
                "A colour gently mixed into everything here.");
        // Richness and brightness go below zero; their defaults come from a fresh
        // AtmosphereSettings like every biome row.
        bslider("Colour Richness", working.satBoost, -0.5f, 1f, 2, "",
                v -> working.satBoost = v,
                "Above 0 makes colours punchier. Below 0 washes them out.");
        bslider("Brightness", working.brightness, -0.5f, 0.5f, 2, "",
                v -> working.brightness = v,
                "Lightens or darkens the whole biome.");
    }

    private void biomeAir() {
        // Cycles working.mistParticle through PARTICLES; the state shows the readable name, so a
        // reset presses until the readable name of the default appears.
        action(() -> "Floating Bits", this::particleValue, () -> {
            markEdited();
            working.mistParticle = nextParticle(working.mistParticle);
            needsRebuild = true;
        }, "Little things drifting past, like ash, snow or petals.");
        // Biome page 4 and world page 17 are both titled "Air", so PARENTS gives this row the
        // parent "Floating Bits"; here that row is an action, not a toggle, so the gate never
        // disables it.
        bslider("How Many Bits", working.mistRate, 0f, 4f, 2, "x",
                v -> working.mistRate = v,
                "How many float around you. 0 turns them off.");
    }

    // === world: style ===

    private void worldStyle() {
        // Flipping pixelArt also changes the SMOOTH_STYLE gate that rows on several other pages
        // depend on; the rebuild refreshes this page's rows at once.
        action(() -> "Art Style",
                () -> FxConfig.pixelArt ? "Pixel" : "Smooth", () -> {
                    FxConfig.pixelArt = !FxConfig.pixelArt;
                    needsRebuild = true;
                },
                "Pixel: chunky effects that match the blocks. Smooth: soft and blended.");
        // Per DEPENDS, the five outline rows below are disabled while this is off.
        toggle("Toon Outlines",
                () -> FxConfig.toonOutlines, v -> FxConfig.toonOutlines = v,
                "A dark line around mobs, players and the edges of the world, like a cartoon.");
        slider("Outline Darkness", (float) FxConfig.toonOutlineStrength, 0f, 1f, 0, "%",
                v -> FxConfig.toonOutlineStrength = v, "How dark the lines are.");
        slider("Outline Thickness", (float) FxConfig.toonOutlineWidth, 0.5f, 3f, 1, "x",
                v -> FxConfig.toonOutlineWidth = v, "Line width.");
        color("Outline Colour",
                () -> FxConfig.toonOutlineHex, v -> FxConfig.toonOutlineHex = v, false, 0,
                "Ink colour. Brown or navy feels softer.");
        toggle("Block Edges",
                () -> FxConfig.toonOutlineBlocks, v -> FxConfig.toonOutlineBlocks = v,
                "Also ink block corners. Off gives cleaner leaves.");
        slider("Outline Reach", (float) FxConfig.toonOutlineDistance, 16f, 160f, 0, " blocks",
                v -> FxConfig.toonOutlineDistance = v,
                "How far away lines are still drawn. They fade out toward it.");
    }

    // === world: fog ===

    private void worldBasics() {
        // TAB_FIELDS for this page also lists FxConfig.debugOverlay and FxConfig.spreadFxTicks,
        // which have no row here, so Reset Page and the rail mark cover them too.
        toggle("Everything",
                () -> DynamicFogHandler.masterEnabled, v -> DynamicFogHandler.masterEnabled = v,
                "The master switch. Off makes the game look like the mod is not installed.");
        toggle("Biome Fog",
                () -> DynamicFogHandler.dynamicFogEnabled, v -> DynamicFogHandler.dynamicFogEnabled = v,
                "Let each biome have its own fog colour and reach.");
        toggle("Deep Cave Fog",
                () -> DynamicFogHandler.voidFogEnabled, v -> DynamicFogHandler.voidFogEnabled = v,
                "Closes the view in when you go far underground.");
        toggle("Underwater Fog",
                () -> DynamicFogHandler.waterFogEnabled, v -> DynamicFogHandler.waterFogEnabled = v,
                "Let each biome set its own underwater colour.");
        // A separate DynamicFogHandler field from the biome page's Underwater View, with a wider
        // range.
        slider("Underwater View", (float) DynamicFogHandler.waterFogDistance, 0.2f, 3f, 2, "x",
                v -> DynamicFogHandler.waterFogDistance = v,
                "How far you can see while swimming, everywhere.");
        toggle("Show Biome Name",
                () -> FxConfig.biomeOverlay, v -> FxConfig.biomeOverlay = v,
                "Prints the biome you are standing in on screen. Handy while tuning.");
    }

    private void worldFog() {
        // TAB_FIELDS for this page lists the same 17 fields as these rows, and those are what
        // Reset Page writes back.
        slider("Clear Air", (float) FxConfig.fogClarity, 0f, 1f, 0, "%",
                v -> FxConfig.fogClarity = v, "Pushes day fog to the edge. Caves, rain and tuned biomes keep theirs.");
        slider("Depth Haze", (float) FxConfig.depthHaze, 0f, 1f, 0, "%",
                v -> FxConfig.depthHaze = v,
                "Day fog starts close and fades on past your render distance, so far land goes pale and soft.");
        color("Default Fog Colour",
                () -> DynamicFogHandler.defaultFogHex, v -> DynamicFogHandler.defaultFogHex = v,
                false, 0x88BFEA, "Fog colour for biomes you have not tuned.");
        slider("Follow Biome Colour", (float) DynamicFogHandler.biomeTintStrength, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.biomeTintStrength = v, "How much the fog copies the biome colour.");
        slider("Follow Sky Colour", (float) DynamicFogHandler.skyFogBlendStrength, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.skyFogBlendStrength = v, "How much the fog matches the sky above.");
        slider("Colour Richness", (float) DynamicFogHandler.fogColorVivid, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.fogColorVivid = v, "Higher makes fog colours bolder instead of grey.");
        // Stored as a share of render distance from 0.02 to 0.65, shown as a percentage with no
        // decimals.
        slider("Fog Starts At", (float) DynamicFogHandler.fogStartMultiplier, 0.02f, 0.65f, 0, "%",
                v -> DynamicFogHandler.fogStartMultiplier = v, "Where fog begins, as a share of your render distance.");
        slider("Fog Ends At", (float) DynamicFogHandler.skyFogEnd, 0.30f, 1.00f, 2, "x",
                v -> DynamicFogHandler.skyFogEnd = v, "Where the view is fully hidden, as a share of render distance.");
        slider("Fog Thickness", (float) DynamicFogHandler.fogDensity, 0.2f, 5f, 2, "x",
                v -> DynamicFogHandler.fogDensity = v, "Higher makes fog heavier everywhere.");
        slider("Close-Up Haze", (float) DynamicFogHandler.nearHazeStrength, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.nearHazeStrength = v, "A soft mist right in front of you.");
        slider("Night Fog Start", (float) DynamicFogHandler.nightFogStartMul, 0.10f, 3.00f, 2, "x",
                v -> DynamicFogHandler.nightFogStartMul = v, "Under 1 brings night fog closer.");
        slider("Night Fog End", (float) DynamicFogHandler.nightFogEndMul, 0.10f, 3.00f, 2, "x",
                v -> DynamicFogHandler.nightFogEndMul = v, "Under 1 shortens how far you see at night.");
        slider("Cave Fog", (float) DynamicFogHandler.caveFogScale, 0.1f, 2f, 2, "x",
                v -> DynamicFogHandler.caveFogScale = v, "How thick fog gets underground.");
        slider("Cave View Floor", (float) DynamicFogHandler.caveFogMinEnd, 1f, 256f, 0, " blocks",
                v -> DynamicFogHandler.caveFogMinEnd = v, "The closest cave fog may ever squeeze your view.");
        slider("Fog Edge Softness", (float) DynamicFogHandler.chunkBorderFogSoftness, 0f, 0.35f, 2, "",
                v -> DynamicFogHandler.chunkBorderFogSoftness = v,
                "How gradually the fog thickens toward the edge of the world.");
        // Three decimals because the range is 0.001 to 0.1; these two speed sliders are the finest
        // on the page.
        slider("Colour Fade Speed", (float) DynamicFogHandler.fogTransitionSpeed, 0.001f, 0.10f, 3, "",
                v -> DynamicFogHandler.fogTransitionSpeed = v,
                "How fast fog colour catches up in a new biome.");
        slider("Distance Fade Speed", (float) DynamicFogHandler.distanceTransitionSpeed, 0.001f, 0.10f, 3, "",
                v -> DynamicFogHandler.distanceTransitionSpeed = v,
                "How fast fog reach catches up in a new biome.");
    }

    // === world: atmospherics ===

    private void worldRays() {
        // Per DEPENDS, Ray Brightness and Ray Length follow God Rays; Lens Flare needs the Smooth
        // style and Flare Brightness needs both.
        toggle("God Rays", () -> FxConfig.godRays, v -> FxConfig.godRays = v,
                "Sun shafts through clouds, trees and hills.");
        slider("Ray Brightness", (float) FxConfig.godRayStrength, 0f, 2f, 2, "x",
                v -> FxConfig.godRayStrength = v, "How bright the shafts are.");
        slider("Ray Length", (float) FxConfig.godRayLength, 0f, 1f, 0, "%",
                v -> FxConfig.godRayLength = v, "How far from the sun the shafts reach across the screen.");
        toggle("Lens Flare", () -> FxConfig.lensFlare, v -> FxConfig.lensFlare = v,
                "Coloured rings near the sun. Smooth style only.");
        slider("Flare Brightness", (float) FxConfig.lensFlareStrength, 0f, 2f, 2, "x",
                v -> FxConfig.lensFlareStrength = v, "How bright the rings are.");
        toggle("Indoor Sunbeams", () -> FxConfig.indoorSunbeams, v -> FxConfig.indoorSunbeams = v,
                "Sunbeams through windows and cave holes.");
    }

    /**
     * notice() shows a warning on this page when one of the mods it lists is loaded.
     */
    private void worldSunMoon() {
        toggle("Vivid Sky",
                () -> FxConfig.vividSky, v -> FxConfig.vividSky = v,
                "Bold sky colours that follow the sun.");
        // Gated by Vivid Sky; its default is the state text "Soft" or "Vivid".
        action(() -> "Sky Colours",
                () -> FxConfig.vividSkySoft ? "Soft" : "Vivid", () -> {
                    FxConfig.vividSkySoft = !FxConfig.vividSkySoft;
                }, "Vivid: cyan days, magenta sunsets. Soft: the biome's own sky by day, violet over peach at sunset.");
        slider("Vivid Sky Strength", (float) FxConfig.vividSkyStrength, 0f, 1f, 0, "%",
                v -> FxConfig.vividSkyStrength = v,
                "How far the sky moves toward those colours from the biome's own.");
        toggle("Sun Rays", () -> FxConfig.sunBurst, v -> FxConfig.sunBurst = v,
                "A pixel starburst around the sun, warmer at sunrise and sunset.");
        slider("Sun Ray Brightness", (float) FxConfig.sunBurstStrength, 0f, 2f, 2, "x",
                v -> FxConfig.sunBurstStrength = v, "How bright the starburst is.");
        slider("Sun Size", (float) FxConfig.sunScale, 0.1f, 5f, 2, "x",
                v -> FxConfig.sunScale = v, "Makes the sun bigger or smaller.");
        slider("Moon Size", (float) FxConfig.moonScale, 0.1f, 5f, 2, "x",
                v -> FxConfig.moonScale = v, "Makes the moon bigger or smaller.");
        slider("Sunset Colour In Fog", (float) FxConfig.sunsetFogStrength, 0f, 1.5f, 2, "x",
                v -> FxConfig.sunsetFogStrength = v, "How much sunset orange bleeds into the distance.");
        toggle("Long Sunsets", () -> FxConfig.sunsetWide, v -> FxConfig.sunsetWide = v,
                "Holds the sunset colours for longer.");
        toggle("Sun And Moon Glow", () -> FxConfig.skyGlowEnabled, v -> FxConfig.skyGlowEnabled = v,
                "A soft halo and light rays around the sun, and a pale glow around the moon.");
        slider("Sun Glow", (float) FxConfig.sunGlowStrength, 0f, 2f, 2, "x",
                v -> FxConfig.sunGlowStrength = v, "How bright the halo and rays around the sun are.");
        slider("Moon Glow", (float) FxConfig.moonGlowStrength, 0f, 2f, 2, "x",
                v -> FxConfig.moonGlowStrength = v,
                "How bright the halo around the moon is. It also follows the moon phase.");
    }

    // === world: haze ===

    private void worldHaze() {
        // Screen Glow, Haze Layer and Air Mist gate their own rows; Ground Mist and Swamp Mist
        // share the two mist sliders, which have no gate.
        toggle("Screen Glow",
                () -> DynamicFogHandler.hazeOverlayEnabled, v -> DynamicFogHandler.hazeOverlayEnabled = v,
                "A soft band of colour across the horizon.");
        slider("Screen Glow Strength", (float) DynamicFogHandler.hazeOverlayStrength, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.hazeOverlayStrength = v, "How strong that band is.");
        toggle("Haze Layer",
                () -> FxConfig.hazeBandEnabled, v -> FxConfig.hazeBandEnabled = v,
                "A layer of haze sitting out in the world, like real distance haze.");
        slider("Haze Strength", (float) FxConfig.hazeBandStrength, 0f, 2f, 2, "x",
                v -> FxConfig.hazeBandStrength = v, "How thick the haze layer is.");
        slider("Haze Bottom", (float) FxConfig.hazeBandBottom, -64f, 32f, 0, " blocks",
                v -> FxConfig.hazeBandBottom = v, "Height where the haze starts, relative to you.");
        slider("Haze Peak", (float) FxConfig.hazeBandMiddle, -48f, 48f, 0, " blocks",
                v -> FxConfig.hazeBandMiddle = v, "Height where the haze is thickest.");
        slider("Haze Top", (float) FxConfig.hazeBandTop, -32f, 192f, 0, " blocks",
                v -> FxConfig.hazeBandTop = v, "Height where the haze fades out.");
        slider("Haze Distance", (float) FxConfig.hazeBandRadius, 48f, 512f, 0, " blocks",
                v -> FxConfig.hazeBandRadius = v, "How far out the haze layer reaches.");
        toggle("Ground Mist", () -> FxConfig.groundMist, v -> FxConfig.groundMist = v,
                "Light mist pools in the low ground around you at dawn and after rain.");
        toggle("Swamp Mist", () -> FxConfig.swampMist, v -> FxConfig.swampMist = v,
                "Thick, low mist hangs over swamps and mangroves all day.");
        slider("Mist Thickness", (float) FxConfig.groundMistDensity, 0f, 3f, 2, "x",
                v -> FxConfig.groundMistDensity = v, "How thick the mist is.");
        slider("Mist Height", (float) FxConfig.groundMistHeight, 2f, 40f, 0, " blocks",
                v -> FxConfig.groundMistHeight = v, "How far above the valley floor the mist reaches.");
        toggle("Air Mist", () -> FxConfig.airMist, v -> FxConfig.airMist = v,
                "Pastel mist wisps drifting in the wind.");
        slider("Air Mist Amount", (float) FxConfig.airMistAmount, 0f, 2f, 2, "x",
                v -> FxConfig.airMistAmount = v, "How many mist wisps float around you.");
    }

    // === world: stars ===

    private void worldStars() {
        // Star on/off and amount changes set starsDirty so saveAndClose rebuilds the stars;
        // brightness and twinkle do not.
        toggle("Stars", () -> DynamicFogHandler.starsEnabled, v -> {
            DynamicFogHandler.starsEnabled = v;
            starsDirty = true;
        }, "Show stars at night.");
        slider("How Many Stars", (float) DynamicFogHandler.starAmount, 0f, 1000f, 0, "%", v -> {
            DynamicFogHandler.starAmount = v;
            starsDirty = true;
        }, "100% is normal. Higher fills the sky.");
        slider("Star Brightness",
                (float) DynamicFogHandler.starBrightness, 0f, 2f, 2, "x",
                v -> DynamicFogHandler.starBrightness = v,
                "How brightly the stars shine.");
        slider("Star Twinkle",
                (float) DynamicFogHandler.starTwinkle, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.starTwinkle = v,
                "How much the stars flicker.");
        toggle("Stars By Day", () -> DynamicFogHandler.dayStarsEnabled, v -> {
            DynamicFogHandler.dayStarsEnabled = v;
            starsDirty = true;
        }, "Keeps stars in the sky during the day. Good for alien worlds.");
        slider("How Many Day Stars", (float) DynamicFogHandler.dayStarAmount, 0f, 1000f, 0, "%", v -> {
            DynamicFogHandler.dayStarAmount = v;
            starsDirty = true;
        }, "How many stars show during the day.");
        slider("Day Star Brightness",
                (float) DynamicFogHandler.dayStarBrightness, 0f, 2f, 2, "x",
                v -> DynamicFogHandler.dayStarBrightness = v,
                "How bright the daytime stars are.");
        slider("Day Star Twinkle",
                (float) DynamicFogHandler.dayStarTwinkle, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.dayStarTwinkle = v,
                "How much the daytime stars flicker.");
        toggle("Pixel Star Sky", () -> FxConfig.starSky, v -> {
            FxConfig.starSky = v;
            starsDirty = true;
        }, "Pixel stars in many sizes and colours.");
        // DEPENDS makes Milky Way need Pixel Star Sky, as its tip says.
        toggle("Milky Way", () -> FxConfig.milkyWay, v -> FxConfig.milkyWay = v,
                "A soft band of dust and denser stars across the night sky. Needs Pixel Star Sky.");
    }

    /**
     * Every row below depends on Shooting Stars, and Shower Night Chance also on Shower Nights.
     */
    private void worldComets() {
        toggle("Shooting Stars", () -> FxConfig.cometsEnabled, v -> FxConfig.cometsEnabled = v,
                "Streaks of light crossing the night sky.");
        slider("How Often", (float) FxConfig.cometRate, 0f, .2f, 3, "",
                v -> FxConfig.cometRate = v, "Chance of a shooting star appearing. Higher means more.");
        slider("At Once", (float) FxConfig.cometMax, 1f, 16f, 0, "",
                v -> FxConfig.cometMax = v, "How many shooting stars can share the sky.");
        slider("Shooting Star Speed", (float) FxConfig.cometSpeed, .1f, 5f, 2, "x",
                v -> FxConfig.cometSpeed = v, "How fast they fly across.");
        slider("Tail Length", (float) FxConfig.cometTail, .1f, 5f, 2, "x",
                v -> FxConfig.cometTail = v, "How long the trail behind them is.");
        slider("Shooting Star Brightness", (float) FxConfig.cometBrightness, 0f, 2f, 2, "x",
                v -> FxConfig.cometBrightness = v, "How brightly they glow.");

        // The palette index passes through m_14045_ with 0 and 4 before picking one of five names,
        // and each click moves to the next index modulo 5, so Mixed wraps to Your Colour.
        action(() -> "Shooting Star Colours", () -> COMET_PALETTES[Mth.m_14045_(FxConfig.cometPalette, 0, 4)], () -> {
            FxConfig.cometPalette = (FxConfig.cometPalette + 1) % COMET_PALETTES.length;
            needsRebuild = true;
        }, "Ready-made colour schemes. Mixed gives every streak a different one.");
        color("Shooting Star Colour", () -> FxConfig.cometHex, v -> FxConfig.cometHex = v, false,
                16773840, "The colour of the streak, used when the scheme above is Your Colour.");
        slider("Shooting Star Head", (float) FxConfig.cometHeadSize, 0.2f, 4f, 2, "x",
                v -> FxConfig.cometHeadSize = v, "Size of the burning head at the front.");
        slider("Shooting Star Height", (float) FxConfig.cometAngle, 0f, 90f, 0, "°",
                v -> FxConfig.cometAngle = v, "How high above the horizon they start.");

        slider("Meteor Shower Chance", (float) FxConfig.cometShowerChance, 0f, .02f, 4, "",
                v -> FxConfig.cometShowerChance = v,
                "Chance per tick of a whole shower opening instead of one streak. Keep it small.");
        // Rounded before storing, so 7.6 stores 8.
        slider("Meteor Shower Size", (float) FxConfig.cometShowerSize, 3f, 16f, 0, "",
                v -> FxConfig.cometShowerSize = Math.round(v),
                "How many fall together, all radiating from the same point in the sky.");
        toggle("Shower Nights", () -> FxConfig.showerNights, v -> FxConfig.showerNights = v,
                "Some nights become meteor showers.");
        slider("Shower Night Chance", (float) FxConfig.showerNightChance, 0f, 1f, 0, "%",
                v -> FxConfig.showerNightChance = v, "How many nights become shower nights.");
    }

    private void worldAurora() {
        toggle("Northern Lights", () -> FxConfig.auroraEnabled, v -> FxConfig.auroraEnabled = v,
                "Northern lights over cold biomes on clear nights.");
        slider("Aurora Brightness", (float) FxConfig.auroraBrightness, 0f, 2f, 2, "x",
                v -> FxConfig.auroraBrightness = v, "How brightly the curtains glow.");
        slider("Aurora Nights", (float) FxConfig.auroraFrequency, .25f, 4f, 2, "x",
                v -> FxConfig.auroraFrequency = v,
                "How often a night is bright enough to show them. Higher means more nights.");
        slider("Aurora Speed", (float) FxConfig.auroraSpeed, .1f, 4f, 2, "x",
                v -> FxConfig.auroraSpeed = v, "How fast the curtains ripple and drift.");
    }

    /**
     * notice() warns on this page about shader or renderer mods that draw their own clouds.
     */
    private void worldClouds() {
        // The slider value is written back through Math.round, so 12.5 stores 13.
        slider("How Far They Reach", DynamicFogHandler.cloudRangeChunks, 8f, 64f, 0, " chunks",
                v -> DynamicFogHandler.cloudRangeChunks = Math.round(v),
                "How far away clouds keep being drawn.");

        toggle("Keep Cloud Colour", () -> DynamicFogHandler.cloudFogEnabled,
                v -> DynamicFogHandler.cloudFogEnabled = v,
                "Stops distant clouds being washed out by fog.");
        slider("Darker At Night", (float) FxConfig.cloudNightDarken, 0f, 1f, 0, "%",
                v -> FxConfig.cloudNightDarken = v, "How much clouds dim after sunset.");
        slider("Match Fog Colour", (float) FxConfig.cloudFogBlend, 0f, 1f, 0, "%",
                v -> FxConfig.cloudFogBlend = v, "Tints clouds towards the fog colour.");

        toggle("Cloud Shadows", () -> FxConfig.cloudShadows, v -> FxConfig.cloudShadows = v,
                "Clouds cast moving shadows on the ground in daylight.");
        slider("Shadow Darkness", (float) FxConfig.cloudShadowStrength, 0f, 1f, 0, "%",
                v -> FxConfig.cloudShadowStrength = v, "How dark a cloud's shadow is.");
        slider("Shadow Softness", (float) FxConfig.cloudShadowSoftness, .02f, 1f, 0, "%",
                v -> FxConfig.cloudShadowSoftness = v,
                "Low gives blocky shadows that match the clouds, high gives soft blobs.");

        // Built before Storybook Clouds, but gating is read from toggleState after the page
        // exists, so row order does not matter; the layer height and coverage rows need both
        // switches on.
        toggle("Second Storybook Layer", () -> StoryCloudConfig.secondLayer,
                v -> StoryCloudConfig.secondLayer = v,
                "Adds another bank of fluffy clouds above the first. Needs Storybook Clouds on.");
        slider("Storybook Layer Height", (float) StoryCloudConfig.secondOffset, -64f, 128f, 0, " blocks",
                v -> StoryCloudConfig.secondOffset = v, "How far above the first bank it sits.");
        slider("Storybook Layer Coverage", (float) StoryCloudConfig.secondCoverage, .05f, .95f, 0, "%",
                v -> StoryCloudConfig.secondCoverage = v, "How much of the sky the second bank fills.");

        // Also calls StoryClouds.invalidate; undo and presets reach the same call through
        // afterBulkChange.
        toggle("Storybook Clouds", () -> StoryCloudConfig.enabled, v -> {
            StoryCloudConfig.enabled = v;
            StoryClouds.invalidate();
        }, "Swaps the flat cloud sheet for big fluffy blocks.");
        slider("Puff Size", (float) StoryCloudConfig.cellSize, 8f, 96f, 0, " blocks",
                v -> StoryCloudConfig.cellSize = v, "How large one lump of cloud is.");
        slider("Puff Height", (float) StoryCloudConfig.thickness, 2f, 64f, 0, " blocks",
                v -> StoryCloudConfig.thickness = v, "How tall the clouds are.");
        slider("Cloud Height", (float) StoryCloudConfig.heightOffset, -64f, 128f, 0, " blocks",
                v -> StoryCloudConfig.heightOffset = v, "Raises or lowers the whole cloud layer.");
        slider("Sky Coverage", (float) StoryCloudConfig.coverage, .05f, .95f, 0, "%",
                v -> StoryCloudConfig.coverage = v, "How much of the sky is cloudy.");
    }

    /**
     * No DEPENDS entry names this page, so none of its rows is ever disabled.
     */
    private void worldCloudDetail() {
        slider("Drift Speed", (float) StoryCloudConfig.speed, 0f, 10f, 2, "x",
                v -> StoryCloudConfig.speed = v, "How fast the clouds move.");
        slider("Stretch Sideways", (float) StoryCloudConfig.widthScale, .25f, 4f, 2, "x",
                v -> StoryCloudConfig.widthScale = v, "Squashes or stretches clouds left to right.");
        slider("Stretch Lengthways", (float) StoryCloudConfig.lengthScale, .25f, 4f, 2, "x",
                v -> StoryCloudConfig.lengthScale = v, "Squashes or stretches clouds front to back.");
        toggle("Shaded Sides", () -> StoryCloudConfig.shading, v -> StoryCloudConfig.shading = v,
                "Darkens the sides so clouds look solid.");
        toggle("Cloud Lighting", () -> StoryCloudConfig.lighting, v -> StoryCloudConfig.lighting = v,
                "Shaded clouds with sunlit sides.");
        color("Cloud Colour", () -> StoryCloudConfig.tintHex, v -> StoryCloudConfig.tintHex = v, true,
                16777215, "Paint the clouds a colour of your own.");
        slider("Cloud Colour Strength", (float) StoryCloudConfig.tintStrength, 0f, 1f, 0, "%",
                v -> StoryCloudConfig.tintStrength = v, "How much of that colour shows.");
        slider("Fade Into Fog", (float) StoryCloudConfig.fogFade, 0f, 1f, 0, "%",
                v -> StoryCloudConfig.fogFade = v,
                "How much distant clouds take on the fog colour as they fade out.");
        slider("See-Through", (float) StoryCloudConfig.alpha, .1f, 1f, 0, "%",
                v -> StoryCloudConfig.alpha = v, "Lower makes clouds thinner and wispier.");
        slider("Soft Bottom", (float) StoryCloudConfig.bottomFade, 0f, .95f, 0, "%",
                v -> StoryCloudConfig.bottomFade = v, "Fades out the underside of the clouds.");
        slider("Soft Top", (float) StoryCloudConfig.topFade, 0f, .95f, 0, "%",
                v -> StoryCloudConfig.topFade = v, "Fades out the top of the clouds.");
        slider("Bumpiness", (float) StoryCloudConfig.heightVariation, 0f, 1f, 0, "%",
                v -> StoryCloudConfig.heightVariation = v, "Makes some puffs taller than others.");
        slider("Ragged Edges", (float) StoryCloudConfig.detail, 0f, .9f, 0, "%",
                v -> StoryCloudConfig.detail = v, "Breaks up straight cloud edges.");
        toggle("Pastel Clouds", () -> StoryCloudConfig.pastel, v -> StoryCloudConfig.pastel = v,
                "See-through cartoon clouds tinted by the sky.");
        slider("Soft Edges", (float) StoryCloudConfig.softEdges, 0f, 3f, 2, "x",
                v -> StoryCloudConfig.softEdges = v,
                "Blurs cloud outlines into the sky. 0 keeps them sharp.");
    }

    /**
     * Tint Strength, the two rainbow sliders, Flash Strength and Puddle Amount follow their
     * switches; the rain and snow colours and Rain Splashes have no gate.
     */
    private void worldWeather() {
        slider("Rain Fog", (float) DynamicFogHandler.rainFogDensity, .01f, .5f, 2, "",
                v -> DynamicFogHandler.rainFogDensity = v, "How much rain closes in your view.");
        slider("Storm Fog Darkening", (float) DynamicFogHandler.weatherFogDarken, 0f, 2f, 2, "x",
                v -> DynamicFogHandler.weatherFogDarken = v, "How gloomy the fog gets in a thunderstorm.");
        slider("Storm Sky Darkening", (float) DynamicFogHandler.weatherSkyDarken, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.weatherSkyDarken = v, "How dark the sky goes in a thunderstorm.");
        slider("Storm Cloud Darkening", (float) DynamicFogHandler.weatherCloudDarken, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.weatherCloudDarken = v, "How dark the clouds go in a thunderstorm.");

        toggle("Tint While Wet", () -> FxConfig.weatherTintEnabled, v -> FxConfig.weatherTintEnabled = v,
                "Washes the screen with colour while it rains or snows.");
        slider("Tint Strength", (float) FxConfig.weatherTintStrength, 0f, 1f, 0, "%",
                v -> FxConfig.weatherTintStrength = v, "How strong that wash is.");
        color("Rain Colour", () -> FxConfig.rainTintHex, v -> FxConfig.rainTintHex = v, false,
                9087180, "The colour used while it rains.");
        color("Snow Colour", () -> FxConfig.snowTintHex, v -> FxConfig.snowTintHex = v, false,
                14214384, "The colour used while it snows.");

        toggle("Rainbows", () -> FxConfig.rainbowsEnabled, v -> FxConfig.rainbowsEnabled = v,
                "A rainbow can open opposite the sun as rain clears in daylight.");
        slider("Rainbow Chance", (float) FxConfig.rainbowChance, 0f, 1f, 0, "%",
                v -> FxConfig.rainbowChance = v, "How often a clearing shower leaves one behind.");
        slider("Rainbow Brightness", (float) FxConfig.rainbowBrightness, 0f, 2f, 2, "x",
                v -> FxConfig.rainbowBrightness = v, "How vivid the bow is.");

        toggle("Lightning Flash", () -> FxConfig.lightningFlash, v -> FxConfig.lightningFlash = v,
                "Lightning lights up the sky and clouds.");
        slider("Flash Strength", (float) FxConfig.lightningFlashStrength, 0f, 2f, 2, "x",
                v -> FxConfig.lightningFlashStrength = v, "How bright each flicker is.");

        toggle("Puddles", () -> FxConfig.puddles, v -> FxConfig.puddles = v,
                "Rain gathers into shiny puddles on open ground, with ripples while it pours.");
        toggle("Rain Splashes", () -> FxConfig.rainSplashes, v -> FxConfig.rainSplashes = v,
                "Little splashes burst where raindrops land.");
        // One slider drives both: how much ground the puddles cover and how many splashes there are.
        slider("Puddle Amount", (float) FxConfig.puddleAmount, 0f, 2f, 2, "x",
                v -> FxConfig.puddleAmount = v, "How much ground the puddles cover, and how many splashes.");
    }

    /**
     * Each amount or strength slider follows the switch above it; Bright Bolts, Storm Wind, Frost
     * and Distant Storms have no dependants.
     */
    private void worldStorms() {
        toggle("Custom Rain", () -> FxConfig.stormRain, v -> FxConfig.stormRain = v,
                "Rain that stops at roofs and splashes. Replaces vanilla rain.");
        slider("Rain Amount", (float) FxConfig.stormRainAmount, 0f, 2f, 2, "x",
                v -> FxConfig.stormRainAmount = v, "How heavy the rain falls.");
        toggle("Raindrops On Screen", () -> FxConfig.lensDrops, v -> FxConfig.lensDrops = v,
                "Drops land on the screen when you look up into the rain, then run and dry off.");
        slider("Screen Drop Amount", (float) FxConfig.lensDropsAmount, 0f, 2f, 2, "x",
                v -> FxConfig.lensDropsAmount = v, "How many drops land on the screen.");

        toggle("Storm Sky", () -> FxConfig.stormClouds, v -> FxConfig.stormClouds = v,
                "Dark storm clouds roll in with the rain.");
        slider("Storm Sky Strength", (float) FxConfig.stormCloudsStrength, 0f, 1f, 0, "%",
                v -> FxConfig.stormCloudsStrength = v, "How solid the storm clouds are.");
        toggle("Bright Bolts", () -> FxConfig.stormBolts, v -> FxConfig.stormBolts = v,
                "Lightning draws as a glowing white bolt with forks that pulses with each flash.");
        toggle("Wet Surfaces", () -> FxConfig.wetSurfaces, v -> FxConfig.wetSurfaces = v,
                "Rain darkens and shines the ground, then dries.");
        slider("Wetness", (float) FxConfig.wetSurfacesStrength, 0f, 2f, 2, "x",
                v -> FxConfig.wetSurfacesStrength = v, "How dark and shiny wet surfaces get.");
        toggle("Storm Wind", () -> FxConfig.stormWind, v -> FxConfig.stormWind = v,
                "Thunderstorms blow harder: steeper rain and more leaves tumbling past.");

        toggle("Blizzard", () -> FxConfig.blizzard, v -> FxConfig.blizzard = v, "Snowy thunderstorms become whiteouts.");
        slider("Blizzard Strength", (float) FxConfig.blizzardStrength, 0f, 2f, 2, "x",
                v -> FxConfig.blizzardStrength = v, "How thick the flakes and the whiteout get.");
        toggle("Frost", () -> FxConfig.screenFrost, v -> FxConfig.screenFrost = v,
                "Frost on the screen when you freeze.");

        toggle("Sandstorm", () -> FxConfig.sandstorm, v -> FxConfig.sandstorm = v,
                "Rain over deserts becomes a sandstorm.");
        slider("Sandstorm Strength", (float) FxConfig.sandstormStrength, 0f, 2f, 2, "x",
                v -> FxConfig.sandstormStrength = v, "How thick the sand and the fog get.");
        toggle("Distant Storms", () -> FxConfig.stormRange, v -> FxConfig.stormRange = v,
                "Storms also fill the far distance.");
    }

    /**
     * Every row after the first depends on Colour Grade through DEPENDS.
     */
    private void worldGrade() {
        toggle("Colour Grade", () -> FxConfig.gradeEnabled, v -> FxConfig.gradeEnabled = v,
                "One gentle pass over the whole picture. Skipped while a shader pack runs.");
        slider("Saturation", (float) FxConfig.gradeSaturation, 0f, 2f, 2, "x",
                v -> FxConfig.gradeSaturation = v, "How colourful everything is. 1 leaves it alone.");
        slider("Vibrance", (float) FxConfig.gradeVibrance, 0f, 1f, 0, "%",
                v -> FxConfig.gradeVibrance = v, "Lifts dull colours, leaves vivid ones alone.");
        slider("Soft Contrast", (float) FxConfig.gradeContrast, 0f, 1f, 0, "%",
                v -> FxConfig.gradeContrast = v, "Deepens shadows and lifts highlights a little.");
        slider("Warmth", (float) FxConfig.gradeWarmth, -1f, 1f, 2, "",
                v -> FxConfig.gradeWarmth = v, "Warmer above 0, cooler below.");
        slider("Vignette", (float) FxConfig.gradeVignette, 0f, 1f, 0, "%",
                v -> FxConfig.gradeVignette = v, "Darkens the edges of the screen.");

        slider("Dark Areas Fade", (float) FxConfig.gradeDarkDesaturation, 0f, 1f, 0, "%",
                v -> FxConfig.gradeDarkDesaturation = v,
                "Drains colour from the darkest parts of the picture while you stand in the dark.");
        slider("Darkness Vignette", (float) FxConfig.gradeDimVignette, 0f, 1f, 0, "%",
                v -> FxConfig.gradeDimVignette = v,
                "Extra vignette while you stand in the dark. A torch nearby clears it.");
        slider("Darkness Colour Loss", (float) FxConfig.gradeDimFade, 0f, 1f, 0, "%",
                v -> FxConfig.gradeDimFade = v, "Colour fades in the dark.");
    }

    /**
     * Coloured Light gates the torch and moonlight rows, Sunrise Light its two rows; Torch Flicker
     * has no gate.
     */
    private void worldLight() {
        toggle("Coloured Light", () -> FxConfig.lightTintEnabled, v -> FxConfig.lightTintEnabled = v,
                "Gives torchlight and moonlight a colour instead of plain grey.");
        color("Torchlight Colour", () -> FxConfig.blockLightHex, v -> FxConfig.blockLightHex = v, false,
                16767148, "The colour of light from torches, lanterns and lava.");
        slider("Torchlight Strength", (float) FxConfig.blockLightStrength, 0f, 1f, 0, "%",
                v -> FxConfig.blockLightStrength = v, "How much of that colour shows.");
        toggle("Torch Flicker", () -> FxConfig.torchFlicker, v -> FxConfig.torchFlicker = v,
                "Flame light wavers. Needs Embeddium.");
        color("Moonlight Colour", () -> FxConfig.skyLightNightHex, v -> FxConfig.skyLightNightHex = v, false,
                8026879, "The colour of light from the night sky.");
        slider("Moonlight Strength", (float) FxConfig.skyLightStrength, 0f, 1f, 0, "%",
                v -> FxConfig.skyLightStrength = v, "How much of that colour shows.");
        toggle("Sunrise Light", () -> FxConfig.sunLightTint, v -> FxConfig.sunLightTint = v,
                "Warms everything the sky lights while the sun sits on the horizon.");
        color("Sunrise Light Colour", () -> FxConfig.sunLightHex, v -> FxConfig.sunLightHex = v, false,
                16758645, "The colour of that low sunlight.");
        slider("Sunrise Light Strength", (float) FxConfig.sunLightStrength, 0f, 1f, 0, "%",
                v -> FxConfig.sunLightStrength = v, "How much of that colour shows.");
    }

    /**
     * Here Floating Bits is a toggle, so it does disable How Many Bits, How Close and Per Tick
     * Limit; Wind and the cave rows have no gate.
     */
    private void worldAir() {
        toggle("Floating Bits", () -> FxConfig.mistEnabled, v -> FxConfig.mistEnabled = v,
                "Little specks drifting through the air around you.");
        slider("How Many Bits", (float) FxConfig.mistRate, 0f, 4f, 2, "x",
                v -> FxConfig.mistRate = v, "More means a busier, dustier feel.");
        slider("How Close", (float) FxConfig.mistRadius, 4f, 48f, 0, " blocks",
                v -> FxConfig.mistRadius = v, "How far from you they can appear.");
        slider("Per Tick Limit", (float) FxConfig.mistPerTick, 0f, 32f, 0, "",
                v -> FxConfig.mistPerTick = v, "Cap on new specks each tick. Lower is lighter on your PC.");
        slider("Wind", (float) FxConfig.windStrength, 0f, 4f, 2, "x",
                v -> FxConfig.windStrength = v, "How hard the specks get blown sideways.");
        toggle("Heat Haze", () -> FxConfig.heatHaze, v -> FxConfig.heatHaze = v, "Shimmer over deserts and lava.");
        slider("Haze Strength", (float) FxConfig.heatHazeStrength, 0f, 2f, 2, "x",
                v -> FxConfig.heatHazeStrength = v, "How far the shimmer bends the view.");
        toggle("Cold Air", () -> FxConfig.coldAir, v -> FxConfig.coldAir = v,
                "Snowy places bend the light at the edges of your view, more while it snows.");
        slider("Cold Strength", (float) FxConfig.coldAirStrength, 0f, 2f, 2, "x",
                v -> FxConfig.coldAirStrength = v, "How strong that bending is.");
        toggle("Cave Dust", () -> FxConfig.caveDust, v -> FxConfig.caveDust = v,
                "Underground, fine dust drifts through the air wherever torchlight reaches.");
        toggle("Crystal Sparkle", () -> FxConfig.caveSparkle, v -> FxConfig.caveSparkle = v,
                "Amethyst glints in the dark and sculk breathes out faint teal motes.");
        toggle("Cave Drips", () -> FxConfig.caveDrips, v -> FxConfig.caveDrips = v,
                "Drops fall from damp cave ceilings.");
        slider("Cave Particle Amount", (float) FxConfig.caveDustAmount, 0f, 3f, 2, "x",
                v -> FxConfig.caveDustAmount = v, "How much dust and sparkle there is.");
        toggle("Lava Life", () -> FxConfig.lavaLife, v -> FxConfig.lavaLife = v,
                "Lava throws embers and steams in water.");
        slider("Lava Life Amount", (float) FxConfig.lavaLifeAmount, 0f, 3f, 2, "x",
                v -> FxConfig.lavaLifeAmount = v, "How busy the lava is.");
        toggle("Deep Dark Haze", () -> FxConfig.deepDarkHaze, v -> FxConfig.deepDarkHaze = v,
                "Teal haze in the deep dark that pulses with sculk.");
    }
    /**
     * The plant colour sliders and Recolour Blocks set vegDirty, so the next m_7856_ calls
     * refreshBiomeColors.
     */
    private void worldPlants() {
        toggle("Ground Litter", () -> FxConfig.groundLitter, v -> FxConfig.groundLitter = v,
                "Twigs, leaves, pebbles and petals on the ground.");
        slider("Litter Amount", (float) FxConfig.groundLitterAmount, 0f, 2f, 2, "x",
                v -> FxConfig.groundLitterAmount = v, "How much lies on the ground.");
        toggle("Falling Leaves", () -> FxConfig.fallingLeaves, v -> FxConfig.fallingLeaves = v,
                "Leaves fall from trees and settle.");
        slider("Leaf Amount", (float) FxConfig.fallingLeavesAmount, 0f, 3f, 2, "x",
                v -> FxConfig.fallingLeavesAmount = v, "How many leaves fall.");
        toggle("Litter Sounds", () -> FxConfig.litterSounds, v -> FxConfig.litterSounds = v,
                "Faint sounds when litter is moved.");
        toggle("Grass Blades", () -> FxConfig.grassBlades, v -> FxConfig.grassBlades = v,
                "Grass blades that sway and bend as you walk.");
        slider("Blade Density", (float) FxConfig.grassBladesDensity, 0f, 1f, 0, "%",
                v -> FxConfig.grassBladesDensity = v, "How many blades grow on each grass block.");
        // Two styles; the index passes through m_14045_ with 0 and 1 and each click wraps by
        // modulo.
        action(() -> "Blade Style", () -> BLADE_STYLES[Mth.m_14045_(FxConfig.grassBladesStyle, 0, BLADE_STYLES.length - 1)],
                () -> {
                    FxConfig.grassBladesStyle = (FxConfig.grassBladesStyle + 1) % BLADE_STYLES.length;
                    needsRebuild = true;
                }, "Short tufts, or tall swaying meadow ribbons.");
        toggle("Wind Sway", () -> FxConfig.windSway, v -> FxConfig.windSway = v,
                "Plants move with the wind. Needs Embeddium.");
        slider("Sway Strength", (float) FxConfig.windSwayStrength, 0f, 2f, 2, "x",
                v -> FxConfig.windSwayStrength = v, "How far plants bend in the wind.");
        toggle("Recolour Blocks", () -> DynamicFogHandler.biomeColorsEnabled, v -> {
            DynamicFogHandler.biomeColorsEnabled = v;
            vegDirty = true;
        }, "Lets biomes override the colour of grass, leaves and water.");
        slider("Plant Richness", (float) DynamicFogHandler.vegSaturation, 0f, 2f, 2, "x", v -> {
            DynamicFogHandler.vegSaturation = v;
            vegDirty = true;
        }, "Above 1 makes grass and leaves more colourful.");
        slider("Plant Brightness", (float) DynamicFogHandler.vegBrightness, 0f, 2f, 2, "x", v -> {
            DynamicFogHandler.vegBrightness = v;
            vegDirty = true;
        }, "Lightens or darkens grass and leaves.");
        slider("Sunny Foliage", (float) DynamicFogHandler.vegSunny, 0f, 1f, 0, "%", v -> {
            DynamicFogHandler.vegSunny = v;
            vegDirty = true;
        }, "Lifts grass and leaves toward a lighter, sunnier lime green.");
        slider("Patchy Greens", (float) DynamicFogHandler.vegVariation, 0f, 1f, 0, "%", v -> {
            DynamicFogHandler.vegVariation = v;
            vegDirty = true;
        }, "Sunny and deep green patches across the land.");
    }

    /**
     * Particle Wind, Wind Bits and Wind Sounds gate their sliders; the filter cycles three entries
     * with no gate.
     */
    private void worldWind() {
        toggle("Living Wind", () -> FxConfig.livingWind, v -> FxConfig.livingWind = v,
                "Calm and windy days with gusts. Everything follows it.");
        toggle("Storm Front", () -> FxConfig.windFront, v -> FxConfig.windFront = v,
                "In single player the wind builds before rain arrives.");
        toggle("Altitude", () -> FxConfig.windAltitude, v -> FxConfig.windAltitude = v,
                "The higher you climb, the harder it blows.");
        toggle("Shelter", () -> FxConfig.windShelter, v -> FxConfig.windShelter = v,
                "Less wind indoors, in caves and behind walls.");
        toggle("Particle Wind", () -> FxConfig.windParticles, v -> FxConfig.windParticles = v,
                "Wind carries smoke, dust and spores.");
        slider("Particle Push", (float) FxConfig.windParticleStrength, 0f, 3f, 2, "x",
                v -> FxConfig.windParticleStrength = v, "How far the wind carries them.");
        action(() -> "Particle Filter", () -> WIND_FILTERS[Mth.m_14045_(FxConfig.windParticleFilter, 0, WIND_FILTERS.length - 1)],
                () -> FxConfig.windParticleFilter = (FxConfig.windParticleFilter + 1) % WIND_FILTERS.length,
                "Which particles the wind may carry.");
        toggle("Wind Bits", () -> FxConfig.windBits, v -> FxConfig.windBits = v,
                "Tiny flecks and leaf and grass scraps tear off foliage in strong wind.");
        slider("Bits Amount", (float) FxConfig.windBitsAmount, 0f, 3f, 2, "x",
                v -> FxConfig.windBitsAmount = v, "How many bits fly.");
        toggle("Wind Streaks", () -> FxConfig.windStreaks, v -> FxConfig.windStreaks = v,
                "Faint lines sweep past in gusts.");
        toggle("Wind Sounds", () -> FxConfig.windSounds, v -> FxConfig.windSounds = v,
                "A soft wind that follows strength, place and shelter. Forests add leaf rustles.");
        slider("Wind Volume", (float) FxConfig.windSoundVolume, 0f, 2f, 2, "x",
                v -> FxConfig.windSoundVolume = v, "How loud the wind is.");
        toggle("Rustle Sounds", () -> FxConfig.rustleSounds, v -> FxConfig.rustleSounds = v,
                "Walking through grass, crops, vines and leaves makes a soft rustle.");
    }
    /**
     * Each amount slider follows its switch; Bat Swarms, Breath Clouds and Tumbleweeds stand
     * alone.
     */
    private void worldWildlife() {
        toggle("Butterflies", () -> FxConfig.butterflies, v -> FxConfig.butterflies = v,
                "Butterflies flutter around flowers on clear days.");
        slider("Butterfly Amount", (float) FxConfig.butterfliesAmount, 0f, 3f, 2, "x",
                v -> FxConfig.butterfliesAmount = v, "How many butterflies visit the flowers.");
        toggle("Birds", () -> FxConfig.birds, v -> FxConfig.birds = v,
                "Bird flocks by day, songbirds in trees.");
        slider("Bird Amount", (float) FxConfig.birdsAmount, 0f, 3f, 2, "x",
                v -> FxConfig.birdsAmount = v, "How often flocks fly over and birds leave the trees.");
        toggle("Bat Swarms", () -> FxConfig.batSwarm, v -> FxConfig.batSwarm = v,
                "Bat swarms leave caves at dusk.");
        toggle("Fireflies", () -> FxConfig.fireflies, v -> FxConfig.fireflies = v,
                "Blinking fireflies drift over grass on warm, clear nights.");
        slider("Firefly Amount", (float) FxConfig.firefliesAmount, 0f, 3f, 2, "x",
                v -> FxConfig.firefliesAmount = v, "How many fireflies come out at night.");
        toggle("Breath Clouds", () -> FxConfig.breathPuffs, v -> FxConfig.breathPuffs = v,
                "You and other creatures puff little clouds of breath in cold places.");
        toggle("Footstep Puffs", () -> FxConfig.footstepPuffs, v -> FxConfig.footstepPuffs = v,
                "Steps kick up dust, snow and splashes.");
        slider("Footstep Amount", (float) FxConfig.footstepPuffsAmount, 0f, 2f, 2, "x",
                v -> FxConfig.footstepPuffsAmount = v, "How much each step kicks up.");
        toggle("Tumbleweeds", () -> FxConfig.tumbleweeds, v -> FxConfig.tumbleweeds = v,
                "Tumbleweeds in dry biomes.");
    }
    /**
     * Each strength or amount row depends on the switch above it; River Currents has none.
     */
    private void worldWaves() {
        toggle("Water Wake", () -> FxConfig.waterWake, v -> FxConfig.waterWake = v,
                "Boats and swimmers leave waves.");
        slider("Water Wake Strength", (float) FxConfig.waterWakeStrength, 0f, 2f, 2, "x",
                v -> FxConfig.waterWakeStrength = v, "How bright the wake foam is.");
        toggle("Water Ripples", () -> FxConfig.ripples, v -> FxConfig.ripples = v,
                "Rings and splashes where things hit water.");
        slider("Ripple Amount", (float) FxConfig.ripplesAmount, 0f, 3f, 2, "x",
                v -> FxConfig.ripplesAmount = v, "How many ripples appear.");
        toggle("Rain Rings", () -> FxConfig.rainRings, v -> FxConfig.rainRings = v,
                "Rain rings on water. Needs Embeddium.");
        slider("Rain Ring Amount", (float) FxConfig.rainRingsAmount, 0f, 3f, 2, "x",
                v -> FxConfig.rainRingsAmount = v, "How many rain rings appear.");
        toggle("Waterfall Foam", () -> FxConfig.waterfallFoam, v -> FxConfig.waterfallFoam = v,
                "Foam and mist where waterfalls land.");
        slider("Waterfall Foam Amount", (float) FxConfig.waterfallFoamAmount, 0f, 2f, 2, "x",
                v -> FxConfig.waterfallFoamAmount = v, "How much spray, mist and foam streaking waterfalls make.");
        toggle("Shore Foam", () -> FxConfig.shoreFoam, v -> FxConfig.shoreFoam = v,
                "Turquoise shallows and lapping white foam where water meets the shore.");
        slider("Shore Foam Strength", (float) FxConfig.shoreFoamStrength, 0f, 2f, 2, "x",
                v -> FxConfig.shoreFoamStrength = v, "How strong the foam and shallow tint are.");
        toggle("River Currents", () -> FxConfig.riverFoam, v -> FxConfig.riverFoam = v,
                "Foam streaks along flowing water.");
    }
    /**
     * Underwater Light Beams needs the Smooth style, and Beam Brightness needs both that style and
     * the beams switch.
     */
    private void worldUnderwater() {
        toggle("Underwater Light Beams", () -> FxConfig.waterRays, v -> FxConfig.waterRays = v,
                "Light shafts under water. Smooth style only.");
        slider("Beam Brightness", (float) FxConfig.waterRaysStrength, 0f, 2f, 2, "x",
                v -> FxConfig.waterRaysStrength = v, "How bright the underwater beams are.");
        toggle("Caustics", () -> FxConfig.caustics, v -> FxConfig.caustics = v,
                "Sunlight patterns on the seabed.");
        slider("Caustics Brightness", (float) FxConfig.causticsStrength, 0f, 2f, 2, "x",
                v -> FxConfig.causticsStrength = v, "How bright the seabed light patterns are.");
        toggle("Underwater Bubbles", () -> FxConfig.underwaterBubbles, v -> FxConfig.underwaterBubbles = v,
                "Bubbles rise from the seabed.");
        slider("Bubble Amount", (float) FxConfig.underwaterBubblesAmount, 0f, 3f, 2, "x",
                v -> FxConfig.underwaterBubblesAmount = v, "How many bubble streams there are.");
        toggle("Deep Water", () -> FxConfig.deepWater, v -> FxConfig.deepWater = v,
                "The deeper you swim, the darker and closer the water gets.");
        slider("Deep Water Darkness", (float) FxConfig.deepWaterDarkness, 0f, 1.5f, 2, "x",
                v -> FxConfig.deepWaterDarkness = v, "How dark the deep water gets.");
        toggle("Marine Snow", () -> FxConfig.marineSnow, v -> FxConfig.marineSnow = v,
                "Pale specks sink in deep water.");
        slider("Marine Snow Amount", (float) FxConfig.marineSnowAmount, 0f, 3f, 2, "x",
                v -> FxConfig.marineSnowAmount = v, "How many specks sink around you.");
        toggle("Deep Sounds", () -> FxConfig.deepSounds, v -> FxConfig.deepSounds = v,
                "Low groans deep under water.");
        slider("Deep Sounds Volume", (float) FxConfig.deepSoundsVolume, 0f, 2f, 2, "x",
                v -> FxConfig.deepSoundsVolume = v, "How loud the deep groans are.");
    }
    /**
     * The two water colour sliders set vegDirty like the plant colour sliders.
     */
    private void worldWater() {
        toggle("Sky Reflection", () -> FxConfig.skyReflection, v -> FxConfig.skyReflection = v,
                "Water picks up the sky's colour, more strongly the flatter you look across it.");
        slider("Reflection Strength", (float) FxConfig.skyReflectionStrength, 0f, 2f, 2, "x",
                v -> FxConfig.skyReflectionStrength = v, "How much sky colour the water takes on.");
        toggle("Water Reflections", () -> FxConfig.waterReflections, v -> FxConfig.waterReflections = v,
                "Calm water mirrors the world.");
        slider("Mirror Strength", (float) FxConfig.waterReflectionStrength, 0f, 2f, 2, "x",
                v -> FxConfig.waterReflectionStrength = v, "How clear the reflections are.");
        toggle("Water Sparkles", () -> FxConfig.waterSparkles, v -> FxConfig.waterSparkles = v,
                "Moonlit sparkles on water.");
        slider("Sparkle Amount", (float) FxConfig.waterSparklesAmount, 0f, 3f, 2, "x",
                v -> FxConfig.waterSparklesAmount = v, "How many sparkles dance on the water.");
        toggle("Jumping Fish", () -> FxConfig.fishJumps, v -> FxConfig.fishJumps = v,
                "Fish now and then leap out of lakes and oceans with a splash.");
        slider("Fish Amount", (float) FxConfig.fishJumpsAmount, 0f, 3f, 2, "x",
                v -> FxConfig.fishJumpsAmount = v, "How often fish jump.");
        toggle("Dripping Wet", () -> FxConfig.wetPlayer, v -> FxConfig.wetPlayer = v,
                "You drip for a while after swimming.");
        slider("Water Richness", (float) DynamicFogHandler.waterSaturation, 0f, 2f, 2, "x", v -> {
            DynamicFogHandler.waterSaturation = v;
            vegDirty = true;
        }, "Above 1 makes water more colourful.");
        slider("Water Brightness", (float) DynamicFogHandler.waterBrightness, 0f, 2f, 2, "x", v -> {
            DynamicFogHandler.waterBrightness = v;
            vegDirty = true;
        }, "Lightens or darkens water.");
    }
    /**
     * Shadow Softness needs both Sun Shadows and the Smooth style; Shadow Resolution cycles three
     * entries with no gate.
     */
    private void worldGlow() {
        toggle("Glow", () -> FxConfig.bloomEnabled, v -> FxConfig.bloomEnabled = v,
                "Bright things glow softly.");
        slider("Glow Strength", (float) FxConfig.bloomStrength, 0f, 2f, 2, "x",
                v -> FxConfig.bloomStrength = v, "How much light spills out.");
        slider("Glow Threshold", (float) FxConfig.bloomThreshold, 0f, 1f, 0, "%",
                v -> FxConfig.bloomThreshold = v, "How bright something must be to glow.");
        slider("Glow Spread", (float) FxConfig.bloomSpread, 0f, .9f, 0, "%",
                v -> FxConfig.bloomSpread = v, "Tight halos at the low end, a wide dreamy haze at the high end.");
        toggle("Ambient Occlusion", () -> FxConfig.ambientOcclusion, v -> FxConfig.ambientOcclusion = v,
                "Soft shade in corners and under overhangs.");
        slider("Occlusion Strength", (float) FxConfig.ambientOcclusionStrength, 0f, 1.5f, 2, "x",
                v -> FxConfig.ambientOcclusionStrength = v, "How dark the shade gets.");
        toggle("Sun Shadows", () -> FxConfig.sunShadows, v -> FxConfig.sunShadows = v,
                "Nearby things cast shadows from the sun.");
        slider("Shadow Strength", (float) FxConfig.sunShadowStrength, 0f, 1.5f, 2, "x",
                v -> FxConfig.sunShadowStrength = v, "How dark the shadows get.");
        slider("Shadow Softness", (float) FxConfig.sunShadowSoftness, 0f, 1f, 0, "%",
                v -> FxConfig.sunShadowSoftness = v, "Shadow edge blur. Smooth style only.");
        action(() -> "Shadow Resolution", () -> SHADOW_RESOLUTIONS[Mth.m_14045_(FxConfig.shadowResolution, 0, SHADOW_RESOLUTIONS.length - 1)],
                () -> FxConfig.shadowResolution = (FxConfig.shadowResolution + 1) % SHADOW_RESOLUTIONS.length,
                "How sharp shadows, shade, mist and puddles are. Full is sharpest and costs the most.");
        color("Shadow Colour", () -> FxConfig.shadowTintHex, v -> FxConfig.shadowTintHex = v,
                false, 0x5A6CB8, "Colour shadows lean toward.");
        slider("Shadow Colour Strength", (float) FxConfig.shadowTint, 0f, 1f, 0, "%",
                v -> FxConfig.shadowTint = v, "How much shadows take that colour. 0 keeps them plain grey.");
        // Ore Glow and Stem Pulse call GlowTag.refresh here; undo and preset loading write these
        // fields without this lambda, so they call it themselves.
        toggle("Ore Glow", () -> FxConfig.oreGlow, v -> {
            FxConfig.oreGlow = v;
            GlowTag.refresh();
        }, "Ores glow in the dark. Needs Embeddium.");
        slider("Ore Glow Strength", (float) FxConfig.oreGlowStrength, 0f, 2f, 2, "x",
                v -> FxConfig.oreGlowStrength = v, "How brightly ore specks glow.");
        toggle("Stem Pulse", () -> FxConfig.stemPulse, v -> {
            FxConfig.stemPulse = v;
            GlowTag.refresh();
        }, "Nether stems pulse slowly. Needs Embeddium.");
    }

    /**
     * Each slider follows the switch DEPENDS names for it; Storm Strength sits after Lava Surface
     * but depends on Nether Storms.
     */
    private void worldNether() {
        toggle("Light Shafts", () -> FxConfig.netherRays, v -> FxConfig.netherRays = v, "Distant light streaks in the Nether haze.");
        slider("Shaft Strength", (float) FxConfig.netherRaysStrength, 0.0F, 2.0F, 2, "x",
                v -> FxConfig.netherRaysStrength = v, "How bright the light shafts are.");
        toggle("Lava Mist", () -> FxConfig.netherMist, v -> FxConfig.netherMist = v, "A glowing haze lies low over the lava seas and drifts on the hot air.");
        slider("Mist Density", (float) FxConfig.netherMistDensity, 0.0F, 2.0F, 2, "x",
                v -> FxConfig.netherMistDensity = v, "How thick the glowing mist is.");
        toggle("Embers And Ash", () -> FxConfig.netherDust, v -> FxConfig.netherDust = v,
                "Glowing embers float up and hot ash flakes tumble down, coloured by the biome.");
        slider("Ember Amount", (float) FxConfig.netherDustAmount, 0.0F, 3.0F, 2, "x",
                v -> FxConfig.netherDustAmount = v, "How many embers and ash flakes fill the air.");
        toggle("Nether Storms", () -> FxConfig.netherStorms, v -> FxConfig.netherStorms = v, "Ash storms now and then.");
        slider("Storm Frequency", (float) FxConfig.netherStormRate, 0.0F, 3.0F, 2, "x",
                v -> FxConfig.netherStormRate = v, "How often storms come. 0 means never.");
        toggle("Lava Surface", () -> FxConfig.lavaCrust, v -> FxConfig.lavaCrust = v, "Glowing pixel lava surface.");
        slider("Surface Amount", (float) FxConfig.lavaCrustAmount, 0.0F, 2.0F, 2, "x",
                v -> FxConfig.lavaCrustAmount = v, "How strongly the glowing mosaic covers the lava.");
        slider("Storm Strength", (float) FxConfig.netherStormStrength, 0.3F, 2.0F, 2, "x",
                v -> FxConfig.netherStormStrength = v, "How close the storm fog closes in and how much dust the wind carries.");
        toggle("Lava Particles", () -> FxConfig.lavaParticles, v -> FxConfig.lavaParticles = v, "Pixel-art lava particles.");
        slider("Lava Particle Amount", (float) FxConfig.lavaParticlesAmount, 0.0F, 2.0F, 2, "x",
                v -> FxConfig.lavaParticlesAmount = v, "How busy the lava surface is. Big lava lakes erupt far more than small pools.");
        toggle("Lava Eruptions", () -> FxConfig.lavaEruptions, v -> FxConfig.lavaEruptions = v, "Lava pools burst now and then.");
        toggle("Nether Portals", () -> FxConfig.netherPortalFx, v -> FxConfig.netherPortalFx = v, "Swirling glowing Nether portals.");
    }

    /**
     * End Sky, Portal Glow and End Portal Air have no gate; Fog Thickness here follows End Fog.
     */
    private void worldEnd() {
        toggle("End Sky", () -> FxConfig.endSky, v -> FxConfig.endSky = v, "Violet nebula End sky.");
        toggle("End Dust", () -> FxConfig.endDust, v -> FxConfig.endDust = v,
                "Glowing motes drift and sparkle in the air of the End.");
        slider("Dust Amount", (float) FxConfig.endDustAmount, 0.0F, 3.0F, 2, "x",
                v -> FxConfig.endDustAmount = v, "How many glowing motes fill the air.");
        toggle("End Mist", () -> FxConfig.endMist, v -> FxConfig.endMist = v, "Lavender mist over End islands.");
        slider("Mist Amount", (float) FxConfig.endMistAmount, 0.0F, 2.0F, 2, "x",
                v -> FxConfig.endMistAmount = v, "How thick the End mist and void haze are.");
        toggle("End Shadows", () -> FxConfig.endShadows, v -> FxConfig.endShadows = v, "Huge shadows drift over the End.");
        slider("Shadow Amount", (float) FxConfig.endShadowAmount, 0.0F, 2.0F, 2, "x",
                v -> FxConfig.endShadowAmount = v, "How dark the drifting shadows are.");
        toggle("Portal Glow", () -> FxConfig.portalGlow, v -> FxConfig.portalGlow = v, "Glowing End portals and eye sparks.");
        toggle("End Fog", () -> FxConfig.endFog, v -> FxConfig.endFog = v, "Lilac distance fog in the End.");
        slider("Fog Thickness", (float) FxConfig.endFogDensity, 0.3F, 2.0F, 2, "x",
                v -> FxConfig.endFogDensity = v, "Higher pulls the haze in closer.");
        toggle("End Portal Air", () -> FxConfig.endPortalFx, v -> FxConfig.endPortalFx = v,
                "Light column over open End portals.");
    }

    /** Preset page: save, load and delete presets, plus the effect report and the randomizer. */
    private void presetsPage() {
        // Lists the preset folder when the list is empty; saving, deleting and Reload Folder
        // reread it explicitly.
        if (presets.isEmpty()) presets = PresetManager.list();
        editBox(presetNameBox);
        button("Save As Preset", () -> {
            // PresetManager.sanitize decides the stored name, and an empty result stops before
            // anything is written.
            String clean = PresetManager.sanitize(presetNameBox.m_94155_());
            if (clean.isEmpty()) { status = "Type a name first"; return; }
            if (PresetManager.save(clean)) {
                presets = PresetManager.list();
                selectedPreset = clean;
                presetNameBox.m_94144_("");
                status = "Saved " + clean;
                ColorPickerScreen.playUi(SoundEvents.f_12210_, 1.2f);
            } else {
                status = "Could not write that preset";
            }
            needsRebuild = true;
        }, "Writes every setting and every tuned biome into the preset folder.");

        // Built on page 32, which collectDefaults never visits, so this row has no default, no
        // mark and no right-click reset, though Reset Page on Basics still covers its field.
        toggle("Show Effect Report", () -> FxConfig.debugOverlay, v -> FxConfig.debugOverlay = v,
                "Shows which effects run and their GPU cost.");

        rows.add("Feeling lucky??");
        // The first press only arms confirmRandom; the warning label appears after the rebuild.
        button(confirmRandom ? "Sure? Your settings will be gone" : "Randomize Everything", () -> {
            if (!confirmRandom) { confirmRandom = true; needsRebuild = true; return; }
            confirmRandom = false;
            randomizeEverything();
        }, "Randomizes every setting. Save a preset first.");
        rows.add("Save a preset first, this overwrites EVERYTHING.");

        rows.add(presets.isEmpty() ? "No presets saved yet" : "Saved presets");
        for (String name : presets) {
            // One selectable row per preset; picking one rebuilds so the Load and Delete rows
            // below name it.
            addRow(new ListRow(contentX, rowsTop, contentW, 18, name,
                    () -> name.equals(selectedPreset), () -> { selectedPreset = name; ColorPickerScreen.playUi(SoundEvents.f_12215_, 1.4f); needsRebuild = true; }),
                    "Click to pick this preset.");
        }
        if (selectedPreset != null) {
            button("Load " + selectedPreset, () -> {
                // On success the edited biome follows the preset: working copies its entry for
                // biomeId, or resets to fresh settings and counts as cleared when there is none,
                // and working is put back in the map so live edits keep reaching it.
                boolean ok = PresetManager.apply(selectedPreset);
                status = ok ? "Loaded " + selectedPreset : "Could not read that preset";
                if (ok) {
                    // The biome being edited takes what the preset holds for it, or none.
                    AtmosphereConfigManager.AtmosphereSettings loaded = AtmosphereConfigManager.ATMOSPHERES.get(biomeId);
                    working.copyFrom(loaded != null ? loaded : new AtmosphereConfigManager.AtmosphereSettings());
                    biomeCleared = loaded == null;
                    if (!biomeCleared) AtmosphereConfigManager.ATMOSPHERES.put(biomeId, working);
                    // Called every time because the preset may change the glow flags without going
                    // through their toggles.
                    GlowTag.refresh();
                    afterBulkChange();
                    ColorPickerScreen.playUi(SoundEvents.f_12210_, 1.4f);
                }
                needsRebuild = true;
            }, "Replaces everything with what this preset holds.");
            button("Delete " + selectedPreset, () -> {
                if (PresetManager.delete(selectedPreset)) {
                    status = "Deleted " + selectedPreset;
                    selectedPreset = null;
                    presets = PresetManager.list();
                } else status = "Could not delete that preset";
                needsRebuild = true;
            }, "Removes the preset folder from disk.");
        }
        // The tip is the preset folder path, so hovering shows where presets are read from.
        button("Reload Folder", () -> { presets = PresetManager.list(); status = "Read the preset folder again"; needsRebuild = true; },
                PresetManager.folder().toString());
    }

    /** Every numeric setting to a random multiple of its default, every Hex setting to any colour,
     *  every toggle a coin flip; then this biome's colours, fog distance and particle are rolled too. */
    private void randomizeEverything() {
        // Only names in TAB_FIELDS are touched, and the type of each default picks the rule:
        // Boolean a coin flip, Integer a random colour for Hex names or the default times
        // spread(), rounded and at least 1, Double the default times spread(). A missing default
        // or any other type keeps its value.
        Random rng = new Random();
        Map<String, Object> defaults = defaults();
        for (String[] group : TAB_FIELDS) {
            for (String name : group) {
                if (NEVER_RANDOM.contains(name)) continue;
                Object d = defaults.get(name);
                if (d instanceof Boolean) {
                    write(name, rng.nextBoolean());
                } else if (d instanceof Integer id) {
                    // An Integer default of 4 with a factor of 0.4 gives round(1.6) = 2; a default
                    // of 1 with 0.4 rounds to 0, raised to 1.
                    write(name, name.endsWith("Hex")
                            ? rng.nextInt(0x1000000)
                            : (int) Math.max(1, Math.round(id * spread(rng))));
                } else if (d instanceof Double dd) {
                    write(name, dd * spread(rng));
                }
            }
        }
        markEdited(); // writing all the biome colours directly bypasses the grouped setters
        // These direct writes to working skip the setters, which is why markEdited runs just above
        // to store an untouched biome.
        working.fogHex = rng.nextInt(0x1000000);
        working.skyHex = rng.nextInt(0x1000000);
        working.hazeHex = rng.nextInt(0x1000000);
        working.dawnDuskHex = rng.nextInt(0x1000000);
        working.nightHex = rng.nextInt(0x1000000);
        working.rainFogHex = rng.nextInt(0x1000000);
        working.thunderFogHex = rng.nextInt(0x1000000);
        working.waterFogHex = rng.nextInt(0x1000000);
        // fogStart falls in 2 to 62 and fogEnd lies 8 to 168 beyond it, so the end stays past the
        // start as the sliders require.
        working.fogStart = 2f + rng.nextFloat() * 60f;
        working.fogEnd = working.fogStart + 8f + rng.nextFloat() * 160f;
        // Any PARTICLES entry, "none" included.
        working.mistParticle = PARTICLES[rng.nextInt(PARTICLES.length)][0];
        // The fog switches are forced on so the random values actually show.
        DynamicFogHandler.masterEnabled = true;
        DynamicFogHandler.dynamicFogEnabled = true;
        status = "Randomized. Undo All puts it back.";
        afterBulkChange();
    }

    /** A multiplicative spread around 1.0: ~0.4x .. ~2.2x, both under- and overshooting. */
    private static double spread(Random rng) {
        // nextDouble lies in [0, 1), so the factor is at least 0.4 and below 2.2.
        return 0.4 + rng.nextDouble() * 1.8;
    }

    private void copyPage() {
        // The biome list is read once through f_96541_.f_91073_ when both exist, sorted by
        // ResourceLocation's natural order, and kept for later rebuilds.
        if (allBiomes.isEmpty() && f_96541_ != null && f_96541_.f_91073_ != null) {
            f_96541_.f_91073_.m_9598_().m_175515_(Registries.f_256952_).m_6566_().stream()
                    .sorted().forEach(allBiomes::add);
        }
        rows.add("What to copy across");
        // Added directly rather than through toggle(), so these rows have no row key, default or
        // history label; they only change the copy flags, which capture() does not include.
        addRow(new ToggleRow(contentX, rowsTop, contentW, 18, "Fog colours", () -> copyFogColors, v -> copyFogColors = v),
                "Fog, sunset and night colours.");
        addRow(new ToggleRow(contentX, rowsTop, contentW, 18, "Fog distance", () -> copyFogDistance, v -> copyFogDistance = v),
                "How near and far the fog sits.");
        addRow(new ToggleRow(contentX, rowsTop, contentW, 18, "Sky and air", () -> copySkyAndAir, v -> copySkyAndAir = v),
                "Sky colour, horizon glow, floating bits, water.");
        addRow(new ToggleRow(contentX, rowsTop, contentW, 18, "Block colours", () -> copyBlockColors, v -> copyBlockColors = v),
                "Grass, leaf and water colours.");
        // The label carries the ticked count, e.g. "Copy To 1 Biome" or "Copy To 3 Biomes".
        button("Copy To " + copyPicked.size() + (copyPicked.size() == 1 ? " Biome" : " Biomes"), this::applyCopy,
                "Paste the ticked groups onto every ticked biome below.");

        rows.add("Tick the biomes to paste onto");
        editBox(biomeFilterBox);
        button(copyPicked.isEmpty() ? "Tick Everything Shown" : "Untick Everything", () -> {
            // With nothing ticked, ticks every biome passing the filter; with anything ticked,
            // clears all ticks, including ones the filter hides.
            if (copyPicked.isEmpty()) copyPicked.addAll(shownBiomes());
            else copyPicked.clear();
            needsRebuild = true;
        }, "Quickly tick or untick the whole list.");
        for (ResourceLocation id : shownBiomes()) {
            addRow(new ListRow(contentX, rowsTop, contentW, 18, friendly(id),
                    () -> copyPicked.contains(id), () -> {
                        // remove returns false when the id was not ticked, so one click flips
                        // membership.
                        if (!copyPicked.remove(id)) copyPicked.add(id);
                        needsRebuild = true;
                    }), id.toString());
        }
    }

    private void resetEverythingPage() {
        rows.add("Start over");
        button(confirmWipe ? "Click again to wipe everything" : "Reset Everything To Default", () -> {
            if (!confirmWipe) { confirmWipe = true; needsRebuild = true; return; }
            confirmWipe = false;
            // Resets the shared settings and reloads the shipped biome entries, then copies the
            // shipped entry for this biome into working, or marks it cleared when none ships.
            DynamicFogHandler.resetDefaults();
            AtmosphereConfigManager.loadDefaults();
            // The biome being edited takes its shipped look too, or none when the mod ships none.
            AtmosphereConfigManager.AtmosphereSettings shipped = AtmosphereConfigManager.ATMOSPHERES.get(biomeId);
            working.copyFrom(shipped != null ? shipped : new AtmosphereConfigManager.AtmosphereSettings());
            biomeCleared = shipped == null;
            status = "Everything is back to default";
            afterBulkChange();
        }, "Puts every setting and every tuned biome back the way the mod ships.");
        rows.add("Biomes go back to the built-in vanilla looks");
    }

    /** The biomes matching the filter, minus the one being edited. */
    private List<ResourceLocation> shownBiomes() {
        // Matches against the whole id text and leaves out the biome being edited, so it cannot be
        // pasted onto itself.
        String needle = biomeFilterBox.m_94155_().toLowerCase(Locale.ROOT).trim();
        List<ResourceLocation> out = new ArrayList<>();
        for (ResourceLocation id : allBiomes) {
            if (id.equals(biomeId)) continue;
            if (!needle.isEmpty() && !id.toString().toLowerCase(Locale.ROOT).contains(needle)) continue;
            out.add(id);
        }
        return out;
    }

    private void applyCopy() {
        // Reads the stored entry rather than working; while the biome is tuned they are the same
        // object, and a cleared biome has no entry to copy.
        AtmosphereConfigManager.AtmosphereSettings from = AtmosphereConfigManager.ATMOSPHERES.get(biomeId);
        if (from == null) { status = "This biome has nothing to copy yet"; return; }
        if (copyPicked.isEmpty()) { status = "Tick at least one biome below"; return; }
        if (!copyFogColors && !copyFogDistance && !copySkyAndAir && !copyBlockColors) {
            status = "Turn on at least one group to copy";
            return;
        }
        for (ResourceLocation id : copyPicked) {
            // Biomes with no entry get fresh settings first, so fields outside the ticked groups
            // stay at their defaults.
            AtmosphereConfigManager.AtmosphereSettings to =
                    AtmosphereConfigManager.ATMOSPHERES.computeIfAbsent(id, k -> new AtmosphereConfigManager.AtmosphereSettings());
            // The fog colour group also carries the overall tint, richness and brightness.
            if (copyFogColors) {
                to.fogHex = from.fogHex; to.rainFogHex = from.rainFogHex; to.thunderFogHex = from.thunderFogHex;
                to.dawnDuskHex = from.dawnDuskHex; to.nightHex = from.nightHex; to.ambientHex = from.ambientHex;
                to.satBoost = from.satBoost; to.brightness = from.brightness;
            }
            // The distance group also carries fog shape, ground, cave and close-up haze and the
            // rain multiplier.
            if (copyFogDistance) {
                to.fogStart = from.fogStart; to.fogEnd = from.fogEnd; to.fogDensity = from.fogDensity;
                to.nightFogStartMul = from.nightFogStartMul; to.nightFogEndMul = from.nightFogEndMul;
                to.nearHaze = from.nearHaze; to.heightFogStr = from.heightFogStr; to.voidFogStr = from.voidFogStr;
                to.sphereFog = from.sphereFog; to.rainMult = from.rainMult;
            }
            if (copySkyAndAir) {
                to.skyHex = from.skyHex; to.skyTintStr = from.skyTintStr; to.hazeHex = from.hazeHex;
                to.hazeStrength = from.hazeStrength; to.mistParticle = from.mistParticle; to.mistRate = from.mistRate;
                to.dawnDuskStr = from.dawnDuskStr; to.nightStr = from.nightStr;
                to.waterFogHex = from.waterFogHex; to.waterFogDist = from.waterFogDist;
            }
            if (copyBlockColors) {
                to.grassHex = from.grassHex; to.foliageHex = from.foliageHex; to.waterHex = from.waterHex;
            }
        }
        // Saved and applied at once; capture() holds only this biome and the world values, so the
        // pasted biomes make no undo step.
        AtmosphereConfigManager.save();
        DynamicFogHandler.refreshBiomeColors();
        status = "Copied to " + copyPicked.size() + (copyPicked.size() == 1 ? " biome" : " biomes");
        ColorPickerScreen.playUi(SoundEvents.f_12210_, 1.2f);
    }

    /** A slider whose value lands in the biome's tuning rather than a setting field. */
    private void bslider(String label, float value, float min, float max, int decimals,
                         String unit, Consumer<Float> on, String tip) {
        // markEdited runs before the value is set, so an untouched biome is stored and ATMOSPHERES
        // holds working when the change lands.
        slider(label, value, min, max, decimals, unit, v -> { markEdited(); on.accept(v); }, tip);
    }

    /** Same, for the biome colour slots. */
    private void bcolor(String label, IntSupplier get, IntConsumer set,
                        boolean allowAuto, int fallbackForPicker, String tip) {
        color(label, get, v -> { markEdited(); set.accept(v); }, allowAuto, fallbackForPicker, tip);
    }

    /** A biome vegetation colour: set its override, turn biome colours on if it is set, and clear the colour cache. */
    private void veg(String label, IntSupplier get, IntConsumer set,
                     int fallbackForPicker, String tip) {
        bcolor(label, get, v -> {
            set.accept(v);
            // A non-negative colour turns biome colours on; a negative one, the Auto choice,
            // leaves the switch as it is.
            if (v >= 0) DynamicFogHandler.biomeColorsEnabled = true;
            AtmosphereConfigManager.refreshOverrideFlags();
            BiomeColorModifier.clearCache();
            vegDirty = true;
        }, true, fallbackForPicker, tip);
    }

    /** The selector's readable label for the working particle id. */
    private String particleValue() {
        // Null reads as "none"; an id not found in PARTICLES is shown raw.
        String id = working.mistParticle == null ? "none" : working.mistParticle;
        for (String[] p : PARTICLES) if (p[0].equalsIgnoreCase(id)) return p[1];
        return id;
    }

    /** Steps to the next particle in {@link #PARTICLES} (wrapping); returns the new id. */
    private static String nextParticle(String current) {
        // Case-insensitive match; the last entry wraps to "none", and a null or unknown id
        // restarts at "none".
        for (int i = 0; i < PARTICLES.length; i++)
            if (PARTICLES[i][0].equalsIgnoreCase(current)) return PARTICLES[(i + 1) % PARTICLES.length][0];
        return PARTICLES[0][0];
    }

    /** A biome id written the way it is said out loud. */
    private static String friendly(ResourceLocation id) {
        // Underscores become spaces, and the m_135827_ text is added in brackets unless it equals
        // "minecraft".
        String name = id.m_135815_().replace('_', ' ');
        return "minecraft".equals(id.m_135827_()) ? name : name + " (" + id.m_135827_() + ")";
    }

    /** Any edit to a biome control means it is tuned from here on, not a bare default. */
    private void markEdited() {
        // Every biome edit cancels a pending page reset. Only the first edit of an untouched biome
        // does more: it stores working under biomeId and refreshes the override flags and colour
        // cache.
        confirmReset = false;
        if (!biomeCleared) return;
        biomeCleared = false;
        AtmosphereConfigManager.ATMOSPHERES.put(biomeId, working);
        AtmosphereConfigManager.refreshOverrideFlags();
        BiomeColorModifier.clearCache();
    }

    /** Resets the current page to default on the second click. Biome pages drop the biome's
     *  entry; the other pages write back the default of each of their fields. Applied
     *  immediately, not saved. */
    private void resetPage() {
        // Tool pages only get a status message.
        if (currentPage >= FIRST_TOOL_PAGE) {
            status = "Nothing to reset here";
            return;
        }
        if (!confirmReset) {
            confirmReset = true;
            needsRebuild = true;
            return;
        }
        confirmReset = false;
        // Biome pages drop the whole biome entry, not just this page's fields; world pages write
        // the defaults of this page's TAB_FIELDS alone.
        if (currentPage < FIRST_WORLD_PAGE) {
            // A biome page: forget this biome's tuning completely.
            biomeCleared = true;
            AtmosphereConfigManager.ATMOSPHERES.remove(biomeId);
            working.copyFrom(new AtmosphereConfigManager.AtmosphereSettings());
            status = "This biome is back to default";
        } else {
            Map<String, Object> defaults = defaults();
            // write() ignores null, so a name missing from defaults() keeps its value.
            for (String name : TAB_FIELDS[currentPage - FIRST_WORLD_PAGE]) write(name, defaults.get(name));
            status = PAGE_TITLES[currentPage] + " is back to default";
        }
        afterBulkChange();
    }

    /** Puts every setting and this biome back to how it was when the screen opened. */
    private void undoAll() {
        confirmReset = false;
        // Writes the world values saved when the screen opened, then puts the biome back to
        // openedBiome, or removes it when it had no entry then.
        for (Map.Entry<String, Object> e : openedWorld.entrySet()) {
            write(e.getKey(), e.getValue());
        }
        if (openedBiome != null) {
            biomeCleared = false;
            working.copyFrom(openedBiome);
            AtmosphereConfigManager.ATMOSPHERES.put(biomeId, working);
        } else {
            biomeCleared = true;
            AtmosphereConfigManager.ATMOSPHERES.remove(biomeId);
            working.copyFrom(new AtmosphereConfigManager.AtmosphereSettings());
        }
        status = "Back to how it was when you opened this";
        afterBulkChange();
    }

    /** After a change that reaches beyond this biome: re-seed what built itself from
     *  the config, and rebuild the page so the widgets show the new values. */
    private void afterBulkChange() {
        // Refreshes every config-derived cache the screen knows about, since a bulk change may
        // touch any setting; the dirty flags are cleared because these calls cover their
        // refreshes.
        AtmosphereConfigManager.refreshOverrideFlags();
        BiomeColorModifier.clearCache();
        StoryClouds.invalidate();
        DynamicFogHandler.rebuildStars();
        DynamicFogHandler.refreshBiomeColors();
        starsDirty = false;
        vegDirty = false;
        needsRebuild = true;
        ColorPickerScreen.playUi(SoundEvents.f_12209_, 0.9f);
    }

    /** Remember where we were, so a reopen lands on the same page at the same scroll. */
    private void remember() {
        // Read by the next constructor, so a reopened screen shows this page and first row.
        lastPage = currentPage;
        lastScroll = scroll;
    }

    /** One save for everything in the screen: the biome's tuning and the shared settings. */
    private void saveAndClose() {
        remember();
        // A copy goes into ATMOSPHERES, so the stored entry stops sharing working.
        if (biomeCleared) AtmosphereConfigManager.ATMOSPHERES.remove(biomeId);
        else AtmosphereConfigManager.ATMOSPHERES.put(biomeId, working.copy());
        // Both configs are saved every time, and biome colours and clouds are refreshed
        // regardless; only the star rebuild waits on starsDirty.
        AtmosphereConfigManager.save();
        DynamicFogHandler.save();
        if (starsDirty) {
            starsDirty = false;
            DynamicFogHandler.rebuildStars();
        }
        DynamicFogHandler.refreshBiomeColors();
        vegDirty = false;
        StoryClouds.invalidate();
        ColorPickerScreen.playUi(SoundEvents.f_12210_, 1.2f);
        // Passes null to m_91152_ when f_96541_ exists.
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    /** Closing the screen saves everything. */
    @Override
    public void m_7379_() {
        // Routes m_7379_ through the same save as Done.
        saveAndClose();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double deltaY) {
        // Wheel over the rail, left of contentX minus 8, moves it by 2 × NAV_H = 22 pixels per
        // notch; only the lower bound is applied here, and build applies the upper one while
        // placing the entries, hence the rebuild.
        if (mouseX >= areaX && mouseX < contentX - 8) {
            int before = navScroll;
            navScroll = Math.max(0, navScroll - (int) Math.signum(deltaY) * NAV_H * 2);
            if (before != navScroll) {
                needsRebuild = true;
            }
            return true;
        }
        // Wheel over the rows moves one row per notch, a positive deltaY lowering scroll; only
        // layoutRows runs since the rows exist, and the position is remembered for the next
        // screen.
        if (mouseX >= contentX - 8 && mouseX <= areaRight + 12 && mouseY >= rowsTop && mouseY <= rowsBottom) {
            int before = scroll;
            scroll = Mth.m_14045_(scroll - (int) Math.signum(deltaY), 0, Math.max(0, rows.size() - rowsVisible));
            if (before != scroll) {
                layoutRows();
                remember();
            }
            return true;
        }
        return super.m_6050_(mouseX, mouseY, deltaY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Button 1, the right button, is handled here for peeking and reset and is not passed on
        // to the widgets.
        if (button == 1) {
            peek.rightDown();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 1) {
            // A short right-click on a visible row snaps it back to its default.
            if (peek.rightUpWasTap()) {
                for (Map.Entry<AbstractWidget, RowInfo> entry : rowInfo.entrySet()) {
                    AbstractWidget row = entry.getKey();
                    if (row.f_93624_ && row.m_5953_(mouseX, mouseY)) {
                        if (resetRow(entry.getValue()) && currentPage == PAGE_CHANGED) {
                            needsRebuild = true;
                        }
                        break;
                    }
                }
            }
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Ctrl+Z undoes, Ctrl+Shift+Z and Ctrl+Y redo.
        if (focusedBox() == null && ((modifiers & GLFW.GLFW_MOD_CONTROL) != 0 || m_96637_())) {
            if (key == GLFW.GLFW_KEY_Z) {
                if ((modifiers & GLFW.GLFW_MOD_SHIFT) == 0 && !m_96638_()) {
                    undo();
                } else {
                    redo();
                }
                return true;
            }
            if (key == GLFW.GLFW_KEY_Y) {
                redo();
                return true;
            }
        }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Typing a letter or digit anywhere starts a search.
        if (focusedBox() == null && Character.isLetterOrDigit(c)) {
            m_7522_(searchBox);
            searchBox.m_93692_(true);
            return searchBox.m_5534_(c, modifiers);
        }
        return super.m_5534_(c, modifiers);
    }

    public boolean m_7043_() {
        return false;
    }

    private SettingSlider heldSlider() {
        // The widget from m_7222_ counts only if it is a SettingSlider whose dragging() is true
        // and whose f_93624_ is set.
        return m_7222_() instanceof SettingSlider slider && (slider.dragging() && slider.f_93624_) ? slider : null;
    }

    @Override
    public void m_88315_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Peek fade: step moves toward 1 while a slider is dragged or right-click is held and
        // toward 0 otherwise, and the panel is drawn at alpha 1 - fade; while layered it gets
        // mouse -1, -1 so no row shows hover.
        SettingSlider held = heldSlider();
        boolean rightPeek = peek.rightHeld();
        float fade = peek.step(held == null && !rightPeek ? 0.0F : 1.0F);
        float alpha = 1.0F - fade;
        boolean layered = peek.begin(g, alpha);
        // The panel is skipped only when layered and almost fully faded.
        if (!layered || alpha > 0.003F) {
            drawPanel(g, layered ? -1 : mouseX, layered ? -1 : mouseY, partialTick);
        }
        peek.end(g, alpha);
        // Nothing more to draw while the panel is shown in full.
        if (fade <= 0.01F) {
            return;
        }
        // The dragged slider is drawn again on its own backing, so its value stays readable while
        // the rest fades.
        if (held != null) {
            // While a slider is dragged, only that slider stays drawn over the game.
            int x = held.m_252754_();
            int y = held.m_252907_();
            int w = held.m_5711_();
            int h = held.m_93694_();
            g.m_280509_(x - 8, y - 2, x + w + 8, y + h + 5, AtmosphereUi.shade(-1341650418, fade));
            held.m_88315_(g, mouseX, mouseY, partialTick);
        } else if (fade > 0.05F) {
            // Otherwise, once fade passes 0.05, a centred hint says how to bring the menu back.
            String hint = "Let go of right-click to bring the menu back.";
            g.m_280056_(f_96547_, hint, (f_96543_ - f_96547_.m_92895_(hint)) / 2, 10,
                    AtmosphereUi.shade(AtmosphereUi.TEXT_DIM, fade), true);
        }
    }

    /** Darkens the panel's side of the screen, with a soft ramp toward the open side. */
    private void drawScrim(GuiGraphics g) {
        // A solid dark band over the panel's side plus a 44-column ramp toward the open side; each
        // column's alpha is 180 × t² with t = (i + 1) / 45, so the column nearest the open side
        // gets (int)(180 / 2025) = 0 and the one beside the band 172.
        int ramp = 44;
        int solidFrom = dockRight ? areaX - 10 : 0;
        int solidTo = dockRight ? f_96543_ : areaRight + 10;
        g.m_280509_(solidFrom, 0, solidTo, f_96544_, -1274541554);
        for (int i = 0; i < ramp; i++) {
            float t = (float) (i + 1) / (ramp + 1);
            int alpha = (int) (180.0F * t * t);
            int x = dockRight ? solidFrom - ramp + i : solidTo + ramp - 1 - i;
            g.m_280509_(x, 0, x + 1, f_96544_, alpha << 24 | 0x80a0e);
        }
    }

    /**
     * Draw order: scrim, divider, search frame, title and hint, hover bars, text rows, scrollbar
     * and change marks, then the widgets via super, then the two status lines on top.
     */
    private void drawPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawScrim(g);
        int right = contentX + contentW;
        int group = PAGE_GROUP[currentPage];
        g.m_280509_(contentX - 9, 10, contentX - 8, f_96544_ - 6, 587202559);
        String name = searching() ? "Search" : pageTitle(currentPage);
        AtmosphereUi.box(g, contentX, searchY, contentW, 16, searchBox.m_5953_(mouseX, mouseY), true, false);
        if (searchBox.m_93696_()) {
            g.m_280637_(contentX, searchY, contentW, 16, -1);
        }
        g.m_280056_(f_96547_, name, contentX, 29, -1, true);
        String hint;
        if (searching()) {
            hint = "matches on every page";
        } else if (group == 0) {
            // Biome pages show the biome name and whether it has an entry in place of PAGE_HINTS.
            hint = friendly(biomeId) + (biomeCleared ? ", untouched" : ", tuned");
        } else {
            hint = PAGE_HINTS[currentPage];
        }
        int hintX = contentX + f_96547_.m_92895_(name) + 8;
        g.m_280056_(f_96547_, AtmosphereUi.fit(f_96547_, hint, right - hintX), hintX, 29, AtmosphereUi.TEXT_SOFT, true);
        g.m_280509_(contentX, 41, right, 42, 654311423);
        // Hover bars only for rows that are on screen, enabled and under the pointer.
        for (Object row : rows) {
            if (row instanceof AbstractWidget widget
                    && (widget.f_93624_ && widget.f_93623_ && widget.m_5953_(mouseX, mouseY))) {
                g.m_280509_(contentX - 3, widget.m_252907_() - 1, right + 3, widget.m_252907_() + widget.m_93694_() + 1,
                        385875967);
            }
        }
        // Sections and text lines are drawn here because they are not widgets; their slot
        // positions match layoutRows.
        for (int i = scroll; i < Math.min(rows.size(), scroll + rowsVisible); i++) {
            int rowY = rowsTop + (i - scroll) * ROW_H;
            if (rows.get(i) instanceof Section section) {
                g.m_280056_(f_96547_, section.text(), contentX, rowY + 8, AtmosphereUi.GROUP, true);
                g.m_280509_(contentX + 4 + f_96547_.m_92895_(section.text()), rowY + 12, right, rowY + 13, 1087946889);
            } else if (rows.get(i) instanceof String header) {
                g.m_280056_(f_96547_, AtmosphereUi.fit(f_96547_, header, contentW), contentX, rowY + 8, AtmosphereUi.TEXT_SOFT, true);
            }
        }
        if (rows.isEmpty()) {
            g.m_280056_(f_96547_,
                    searching() ? "Nothing matches that."
                            : currentPage == PAGE_CHANGED ? "Everything is at default." : "Nothing here.", contentX, rowsTop + 5,
                    AtmosphereUi.TEXT_SOFT, true);
        }
        int total = rows.size();
        // The thumb height is proportional to the visible share, at least 12 pixels: 7 of 20 rows
        // on a 140-pixel track gives 49, and at scroll 13 of 13 its top sits 91 pixels down.
        if (total > rowsVisible) {
            int trackH = rowsVisible * ROW_H;
            int barH = Math.max(12, trackH * rowsVisible / total);
            int barY = rowsTop + (trackH - barH) * scroll / Math.max(1, total - rowsVisible);
            // Drawn right of the rows when docked right, just left of them otherwise.
            int barX = dockRight ? right + 6 : contentX - 7;
            g.m_280509_(barX, rowsTop, barX + 1, rowsTop + trackH, 822083583);
            g.m_280509_(barX, barY, barX + 1, barY + barH, -1325400065);
        }
        String defaultHint = null;
        for (Map.Entry<AbstractWidget, RowInfo> entry : rowInfo.entrySet()) {
            AbstractWidget row = entry.getKey();
            // Rows away from their default get a mark in the margin, and the one under the pointer
            // also supplies the default hint.
            if (row.f_93624_ && differs(entry.getValue().now().get(), entry.getValue().def())) {
                g.m_280509_(contentX - 6, row.m_252907_() + 1, contentX - 4, row.m_252907_() + row.m_93694_() - 1,
                        -5720);
                if (mouseX >= row.m_252754_() && mouseX < row.m_252754_() + row.m_5711_() && mouseY >= row.m_252907_()
                        && mouseY < row.m_252907_() + row.m_93694_()) {
                    defaultHint = "Default: " + entry.getValue().defText() + ". Right-click to reset.";
                }
            }
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        String needsHint = null;
        // For a disabled row under the pointer, names each parent that is currently off, e.g.
        // "Needs Lens Flare and the Smooth art style turned on."
        for (Map.Entry<AbstractWidget, List<String>> entry : needs.entrySet()) {
            AbstractWidget widget = entry.getKey();
            if (widget.f_93624_ && !widget.f_93623_ && widget.m_5953_(mouseX, mouseY)) {
                List<String> off = new ArrayList<>();
                for (String key : entry.getValue()) {
                    BooleanSupplier on = toggleState.get(key);
                    if (on != null && !on.getAsBoolean()) {
                        // Keys are "*Label" or "prefix|Label"; only the label is shown.
                        off.add(key.startsWith("*") ? key.substring(1) : key.substring(key.indexOf('|') + 1));
                    }
                }
                needsHint = "Needs " + String.join(" and ", off) + " turned on.";
            }
        }
        String about = null;
        for (Map.Entry<AbstractWidget, String> entry : tips.entrySet()) {
            AbstractWidget widget = entry.getKey();
            if (widget.f_93624_ && widget.m_5953_(mouseX, mouseY)) {
                about = entry.getValue();
            }
        }
        // Top line: a notice takes precedence over the hovered row's tip. Bottom line: a Needs
        // hint, then a default hint, then the status message, then the peek prompt.
        String top = notice();
        int topColor = -14244;
        if (top == null) {
            top = about;
            topColor = AtmosphereUi.TEXT_DIM;
        }
        String bottom = needsHint != null ? needsHint : defaultHint;
        int bottomColor = -5720;
        if (bottom == null) {
            bottom = status.isEmpty() ? "Hold right-click to see the game." : status;
            bottomColor = AtmosphereUi.TEXT_SOFT;
        }
        if (top != null) {
            g.m_280056_(f_96547_, AtmosphereUi.fit(f_96547_, top, contentW), contentX, statusY + 2, topColor, true);
        }
        g.m_280056_(f_96547_, AtmosphereUi.fit(f_96547_, bottom, contentW), contentX, statusY + 12, bottomColor, true);
    }

    /** A warning about other mods or graphics modes that change what this page does, or null. */
    private String notice() {
        // Checked in order: paused effects, then the cloud pages' and sun page's mod checks;
        // nothing while searching.
        if (searching()) {
            return null;
        }
        if (DynamicFogHandler.masterEnabled && DynamicFogHandler.pausedBy() != null) {
            // When pausedBy() is non-null, running() picks which of the two messages shows.
            return DynamicFogHandler.running() ? "A shader pack is on, so only biome colors and mist stay active."
                    : "Fast graphics is on, so every effect here is paused.";
        }
        if (currentPage == PAGE_CLOUDS || currentPage == PAGE_CLOUD_DETAIL) {
            if (anyLoaded("oculus", "iris")) {
                return "A shader mod is on: it draws its own clouds.";
            }
            if (anyLoaded("embeddium", "rubidium", "sodium")) {
                return "Embeddium owns the clouds: use Story Clouds.";
            }
        }
        if (currentPage == PAGE_SUN_MOON && anyLoaded("oculus", "iris", "linggango_tweaks")) {
            return "Another mod owns the sun and moon here.";
        }
        return null;
    }

    /**
     * Any failure reaching ModList or checking an id counts as not loaded, so the notice simply
     * stays hidden.
     */
    private static boolean anyLoaded(String... ids) {
        ModList mods;
        try {
            mods = ModList.get();
        } catch (Throwable t) {
            return false;
        }
        if (mods == null) {
            return false;
        }
        for (String id : ids) {
            try {
                if (mods.isLoaded(id)) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /** The default value of every setting, read once by resetting and then restoring the current values. */
    private static Map<String, Object> defaults() {
        // Found by side effect: the current values are saved, DynamicFogHandler.resetDefaults
        // runs, the result is snapshotted, then the saved values are written back; only SETTINGS
        // fields are captured.
        if (cachedDefaults != null) {
            return cachedDefaults;
        }
        Map<String, Object> current = snapshot();
        DynamicFogHandler.resetDefaults();
        cachedDefaults = snapshot();
        for (Map.Entry<String, Object> entry : current.entrySet()) {
            write(entry.getKey(), entry.getValue());
        }
        return cachedDefaults;
    }

    private static Map<String, Object> snapshot() {
        // Values are boxed from the fields in SETTINGS order; a field that fails to read is left
        // out of the map.
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Field> entry : SETTINGS.entrySet()) {
            try {
                values.put(entry.getKey(), entry.getValue().get(null));
            } catch (IllegalAccessException ignored) {
            }
        }
        return values;
    }

    private static void write(String name, Object value) {
        // Null stands for no known value, so nothing is written; unknown names are ignored as
        // well.
        if (value == null) {
            return;
        }
        Field field = SETTINGS.get(name);
        if (field == null) {
            return;
        }
        try {
            field.set(null, value);
        } catch (IllegalAccessException ignored) {
        }
    }

    /** A page entry on the rail. */
    private class RailButton extends AbstractButton {
        private final int page;

        RailButton(int page, int x, int y) {
            super(x, y, 90, NAV_H, Component.m_237113_(PAGE_TITLES[page]));
            this.page = page;
        }

        public void m_5691_() {
            openPage(page);
        }

        /**
         * The current page, of which there is none while searching, gets a bar at its left and
         * white text; a page holding a change shows a small square at the right end.
         */
        protected void m_87963_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean current = page == currentPage && !searching();
            int x = m_252754_();
            int y = m_252907_();
            int w = m_5711_();
            if (current) {
                g.m_280509_(x - 6, y + 1, x - 4, y + 9, -5720);
            }
            int color = !current && !f_93622_ ? AtmosphereUi.TEXT_DIM : -1;
            g.m_280056_(f_96547_, AtmosphereUi.fit(f_96547_, pageTitle(page), w - 8), x, y + 1, color, true);
            if (page < FIRST_TOOL_PAGE && pageModified[page]) {
                g.m_280509_(x + w - 3, y + 4, x + w, y + 7, -5720);
            }
        }

        protected void m_168797_(@NonNull NarrationElementOutput out) {
            out.m_169146_(NarratedElementType.TITLE, Component.m_237113_(PAGE_TITLES[page]));
        }
    }

    private void openPage(int page) {
        boolean wasSearching = searching();
        // Opening the page already shown does nothing unless a search is active, in which case
        // clearing the search returns to it.
        if (page == currentPage && !wasSearching) {
            return;
        }
        if (wasSearching) {
            searchBox.m_94144_("");
        }
        // Switching groups resets the rail scroll, since a different page list is shown.
        if (PAGE_GROUP[page] != PAGE_GROUP[currentPage]) {
            navScroll = 0;
        }
        currentPage = page;
        // Remembered per group so that group's heading reopens this page later.
        GROUP_LAST[PAGE_GROUP[page]] = page;
        scroll = 0;
        status = "";
        confirmReset = false;
        confirmRevert = false;
        remember();
        ColorPickerScreen.playUi(SoundEvents.f_12215_, 1.4F);
        needsRebuild = true;
    }

    /** A group's heading on the rail; clicking it opens the page that group last showed. */
    private class GroupHeading extends AbstractButton {
        private final int group;

        GroupHeading(int group, int x, int y) {
            super(x, y, NAV_W, NAV_H, Component.m_237113_(GROUP_NAMES[group]));
            this.group = group;
        }

        public void m_5691_() {
            // Clicking the open group's heading does nothing unless searching; otherwise it opens
            // the page that group last showed.
            if (group == PAGE_GROUP[currentPage] && !searching()) {
                return;
            }
            openPage(GROUP_LAST[group]);
        }

        protected void m_87963_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean open = group == PAGE_GROUP[currentPage];
            int x = m_252754_();
            int y = m_252907_();
            String text = GROUP_NAMES[group].toUpperCase(Locale.ROOT);
            int color = open ? AtmosphereUi.GROUP : f_93622_ ? -1 : AtmosphereUi.TEXT_SOFT;
            g.m_280056_(f_96547_, text, x, y + 1, color, true);
            g.m_280509_(x + f_96547_.m_92895_(text) + 4, y + 5, x + m_5711_() - 4, y + 6,
                    open ? 1087946889 : 520093695);
        }

        protected void m_168797_(@NonNull NarrationElementOutput out) {
            out.m_169146_(NarratedElementType.TITLE, Component.m_237113_(GROUP_NAMES[group]));
        }
    }

    /** A boxed text button sized to its label. */
    private class TextLink extends AbstractButton {
        private final Runnable action;
        private final boolean strong;

        TextLink(int x, int y, String label, Runnable action, boolean strong) {
            // Width is the label width plus 12, six pixels on each side, and height 15.
            super(x, y, AtmosphereScreen.this.f_96547_.m_92895_(label) + 12, 15, Component.m_237113_(label));
            this.action = action;
            this.strong = strong;
        }

        public void m_5691_() {
            action.run();
        }

        protected void m_87963_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Inactive links are muted; strong links and those with f_93622_ set are white, others
            // dim.
            int color = !f_93623_ ? AtmosphereUi.MUTED : !f_93622_ && !strong ? AtmosphereUi.TEXT_DIM : -1;
            AtmosphereUi.box(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), f_93622_, f_93623_, strong);
            g.m_280614_(AtmosphereScreen.this.f_96547_, m_6035_(), m_252754_() + 6, m_252907_() + 4, color, true);
        }

        protected void m_168797_(@NonNull NarrationElementOutput out) {
            m_168802_(out);
        }
    }
}
