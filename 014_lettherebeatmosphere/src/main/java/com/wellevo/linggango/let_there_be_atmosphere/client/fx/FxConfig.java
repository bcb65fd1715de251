package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.config.ConfigText;

import java.util.Properties;

import net.minecraft.util.Mth;

/**
 * User-tunable visual settings, read from and written to the {@code fx.} keys of the
 * config. Each setting has a default that is used when its key is absent.
 */
public final class FxConfig {
    /**
     * Holds static state only and is never instantiated. Every default is written twice: once in
     * the field initializer and once as def in read. Keep each pair equal. Otherwise a setting has
     * one value before read runs and a different one after read meets a file without that key.
     */
    private FxConfig() {}

    /** Warms the fog while you face the rising or setting sun. */
    public static double sunsetFogStrength = 0.7;
    /** Sunset reaches the long red-walking window of newer Minecraft versions; off keeps 1.20's narrow one. */
    public static boolean sunsetWide = true;
    /** Weather tint: the screen casts cold while rain or snow is falling on you. */
    public static boolean weatherTintEnabled = true;
    /** How heavy the cast gets in a downpour. */
    public static double weatherTintStrength = 0.55;
    /** Rain and snow casts. */
    public static int rainTintHex = 0x8AA8CC;
    /**
     * Like every colour setting here, this is held as 0xRRGGBB with no alpha. When read from a
     * file it passes through hex, which masks off anything above the low 24 bits.
     */
    public static int snowTintHex = 0xD8E4F0;
    /** Coloured light: torches, lava and sky light take on their cool and warm tones. */
    public static boolean lightTintEnabled = true;
    /** Torch light flickers softly, every torch keeping its own rhythm. Needs Embeddium. */
    public static boolean torchFlicker = true;
    /** Block light (torches, lava) colour and how far to push it. */
    public static int blockLightHex = 0xFFD8AC;
    /**
     * Read gives this setting bounds of 0 to 1.
     */
    public static double blockLightStrength = 0.55;
    /** Night sky light colour and how far to push it. */
    public static int skyLightNightHex = 0x7A7AFF;
    /**
     * Read gives this setting bounds of 0 to 1.
     */
    public static double skyLightStrength = 0.6;
    /** Shooting stars that streak the night sky where the stars are. */
    public static boolean cometsEnabled = true;
    /** Chance per tick a new comet starts, and how many may be alive at once. */
    public static double cometRate = 0.015;
    /**
     * Read passes bounds of 0 to 1 for the rate and 1 to 16 for the maximum.
     */
    public static double cometMax = 4.0;
    /** Flight speed, tail length and brightness multipliers. */
    public static double cometSpeed = 1.0;
    public static double cometTail = 1.0;
    public static double cometBrightness = 1.0;
    /** Head colour for the default palette. */
    public static int cometHex = 0xFFF2D0;
    /** 0 uses cometHex; 1 warm, 2 cool, 3 white, 4 picks one of those per comet. */
    public static int cometPalette = 0;
    /** Head size multiplier. */
    public static double cometHeadSize = 1.0;
    /** How high above the horizon comets start, in degrees. */
    public static double cometAngle = 62.0;
    /** Chance per tick that a whole meteor shower starts instead of a single streak, and how many comets one adds. */
    public static double cometShowerChance = 0.0006;
    /**
     * Read passes bounds of 0 to 0.05 for the shower chance and 3 to 16 for the shower size.
     */
    public static double cometShowerSize = 7.0;
    /** Some nights are meteor-shower nights. Same nights for everyone. */
    public static boolean showerNights = true;
    /** How many nights are shower nights, as a share of nights (0 to 1). */
    public static double showerNightChance = 0.12;
    /** Aurora curtains over cold biomes on clear nights. */
    public static boolean auroraEnabled = true;
    /** Aurora brightness multiplier. */
    public static double auroraBrightness = 1.0;
    /** How often a night is bright enough to show them. */
    public static double auroraFrequency = 1.0;
    /** How fast the curtains ripple and drift. */
    public static double auroraSpeed = 1.0;
    /**
     * Master sun and moon scales, multiplying the size Minecraft draws them at.
     */
    public static double sunScale = 1.0;
    /**
     * Both scales get bounds of 0.1 to 5 in read, so neither starts at 0.
     */
    public static double moonScale = 1.0;
    /** A soft glow around each. */
    public static boolean skyGlowEnabled = true;
    /** How bright the sun's glow gets, and how bright the moon's. */
    public static double sunGlowStrength = 0.45;
    /**
     * Both glow strengths get bounds of 0 to 2 in read.
     */
    public static double moonGlowStrength = 1.0;
    /** God rays, shafts of sunlight streaking out when you look toward the sun. */
    public static boolean godRays = true;
    /** How bright the rays are, and how far they reach. */
    public static double godRayStrength = 0.6;
    /**
     * The length's bounds are 0 to 1, while the strength's bounds are 0 to 2.
     */
    public static double godRayLength = 0.4;
    /** Lens flare, soft coloured rings across the screen when you look near the sun. */
    public static boolean lensFlare = true;
    public static double lensFlareStrength = 0.6;
    /** Indoor sunbeams, faint flat shafts of sunlight indoors and in caves. */
    public static boolean indoorSunbeams = true;
    /** Shafts of sunlight lighting the seabed underwater. */
    public static boolean waterRays = true;
    public static double waterRaysStrength = 1.0;
    /** Rippling sunlight patterns on the seabed. */
    public static boolean caustics = false;
    public static double causticsStrength = 1.0;
    /**
     * Rainbows when rain stops in daylight. Chance is per stopping shower; brightness
     * scales the bow.
     */
    public static boolean rainbowsEnabled = true;
    public static double rainbowChance = 0.6;
    public static double rainbowBrightness = 1.0;
    /**
     * Sky-dimming lightning flash: each strike flickers the sky, clouds, fog and daylight
     * a few times, brightest toward the bolt. Off whenever Hide Lightning Flashes is on.
     */
    public static boolean lightningFlash = true;
    public static double lightningFlashStrength = 1.0;
    /** Rain puddles on open ground and splashes where drops land. */
    public static boolean puddles = true;
    public static boolean rainSplashes = true;
    public static double puddleAmount = 1.0;
    /** Colour grading: saturation, vibrance, contrast and warmth, plus the vignette. */
    public static boolean gradeEnabled = true;
    public static double gradeSaturation = 1.25;
    public static double gradeVibrance = 0.45;
    public static double gradeContrast = 0.15;
    public static double gradeWarmth = 0.25;
    public static double gradeVignette = 0.15;
    /**
     * The dark-desaturation setting has bounds of 0 to 1, like the other grade amounts except
     * saturation (0 to 2) and warmth (-1 to 1).
     */
    public static double gradeDarkDesaturation = 0.15;
    /** Screen dimming when the player stands in the dark: vignette depth and colour drain. */
    public static double gradeDimVignette = 0.2;
    public static double gradeDimFade = 0.15;
    /** Bloom: bright parts of the picture bleed soft light over their surroundings. */
    public static boolean bloomEnabled = true;
    public static double bloomStrength = 1.0;
    /**
     * The threshold has bounds of 0 to 1. A pixel must be at least this bright to spill any light,
     * per the note in write.
     */
    public static double bloomThreshold = 0.85;
    /** How far bloom reaches: 0 keeps a tight glow, 0.9 a wide haze. */
    public static double bloomSpread = 0.75;
    /**
     * Ambient occlusion: soft shade in corners, under overhangs and where things touch
     * the ground. Strength is 0 to 1.5.
     */
    public static boolean ambientOcclusion = true;
    /**
     * The strength has bounds of 0 to 1.5 in read, matching the range the field comment gives.
     */
    public static double ambientOcclusionStrength = 0.45;
    /**
     * Sun shadows: things near you block the sun and cast soft shadows on the ground and
     * walls. Resolution is 0 to 2.
     */
    public static boolean sunShadows = true;
    public static double sunShadowStrength = 0.5;
    public static double sunShadowSoftness = 0.5;
    /**
     * This is an int field, but read parses it with num and then truncates it. A fractional value
     * in the file is cut down to the whole number below it.
     */
    public static int shadowResolution = 1;
    /**
     * The colour shadows lean toward, and how far. Strength 0 keeps them plain grey.
     */
    public static int shadowTintHex = 0x5A6CB8;
    /**
     * Read gives the tint bounds of 0 to 1. At 0 the tint colour has no effect, per the field
     * comment.
     */
    public static double shadowTint = 0.35;
    /**
     * Warm cast on sky light while the sun sits on the horizon, and how strong it is.
     */
    public static boolean sunLightTint = true;
    public static double sunLightStrength = 0.55;
    /** Colour of that cast. */
    public static int sunLightHex = 0xFFB775;
    /**
     * How far the clouds dim after dark, and how much of the fog colour bleeds into them.
     */
    public static double cloudNightDarken = 0.25;
    /**
     * Read gives both cloud settings bounds of 0 to 1. The fog blend defaults to 0.
     */
    public static double cloudFogBlend = 0.0;
    /**
     * Cloud shadows on the ground in daylight, cast along the sun so they stretch long
     * in the morning and evening.
     */
    public static boolean cloudShadows = true;
    public static double cloudShadowStrength = 0.35;
    public static double cloudShadowSoftness = 0.6;
    /** A band of haze standing in the world along the horizon. Bottom, middle and top are
     *  in blocks above or below sea level; radius is how far out it stands. Replaces the
     *  flat screen band, which also tinted the hand and HUD. */
    public static boolean hazeBandEnabled = true;
    public static double hazeBandStrength = 0.45;
    public static double hazeBandBottom = -20.0;
    public static double hazeBandMiddle = 4.0;
    public static double hazeBandTop = 56.0;
    /**
     * The radius is in blocks, with bounds of 48 to 512 in read.
     */
    public static double hazeBandRadius = 192.0;
    /** Mist lying in the low spots around the player - dawn and post-rain low fog; thick,
     *  low-lying fog in swamps when swampMist is on. */
    public static boolean groundMist = true;
    public static double groundMistDensity = 1.0;
    public static boolean swampMist = true;
    /** How far above the valley floor the mist reaches, in blocks. */
    public static double groundMistHeight = 16.0;
    /** Drifting motes in biomes that ask for them, each naming a vanilla particle in
     * biomes.json: rate multiplier, spawn radius and per-tick cap. */
    public static boolean mistEnabled = true;
    public static double mistRate = 1.0;
    public static double mistRadius = 16.0;
    /**
     * The per-tick cap is held as a double, with bounds of 0 to 32 in read. The spawn radius has
     * bounds of 4 to 48.
     */
    public static double mistPerTick = 2.0;
    /** How hard the wind pushes the motes along. */
    public static double windStrength = 1.0;
    /** Heat haze shimmer over hot land and near lava, and cold air bending light at the screen edges. */
    public static boolean heatHaze = true;
    public static double heatHazeStrength = 1.0;
    public static boolean coldAir = true;
    public static double coldAirStrength = 1.0;
    /**
     * Cave atmosphere: dust drifting in torchlit air, amethyst glints and sculk breath,
     * plus drops falling from damp ceilings. Dust amount scales the first three.
     */
    public static boolean caveDust = true;
    public static boolean caveSparkle = true;
    public static boolean caveDrips = true;
    public static double caveDustAmount = 1.0;
    /** Lava life: embers and ash off open lava, pops and spat droplets, and steam where
     * lava meets water. */
    public static boolean lavaLife = true;
    public static double lavaLifeAmount = 1.0;
    /** Nether atmosphere: soft light shafts in the fog, a glowing haze over the lava seas,
     * and embers with ash, tinted by the biome. */
    public static boolean netherRays = true;
    public static double netherRaysStrength = 0.5;
    public static boolean netherMist = true;
    public static double netherMistDensity = 1.0;
    public static boolean netherDust = true;
    public static double netherDustAmount = 1.0;
    /** Fire-dust storm: now and then a thick glowing haze sweeps through, with streaking
     * embers and a howling wind. Strength is how hard it hits: fog closeness and how much
     * dust it carries. */
    public static boolean netherStorms = false;
    public static double netherStormRate = 1.0;
    public static double netherStormStrength = 1.0;
    /** Every so often a lava pool near the player bursts and throws glowing blobs. */
    public static boolean lavaEruptions = true;
    /** Lava gets glowing crust plates that drift, break up and re-form between bright
     * breathing cracks. */
    public static boolean lavaCrust = true;
    /** Lit nether portals glow violet and swirl like a whirlpool of pixels, with motes spiralling in. */
    public static boolean netherPortalFx = true;
    public static double lavaCrustAmount = 1.0;
    /** Hand-drawn lava pops, splats, orbs, ripples and wisps, replacing the vanilla lava
     * particles. */
    public static boolean lavaParticles = false;
    public static double lavaParticlesAmount = 1.0;
    /** Grounded litter: small twigs, pebbles, petals, clover and tiny flowers on the ground. */
    public static boolean groundLitter = true;
    public static double groundLitterAmount = 0.5;
    /** Leaves drifting down from trees. */
    public static boolean fallingLeaves = true;
    public static double fallingLeavesAmount = 0.5;
    /** The faint rustle or clack of kicked sticks, pebbles and leaves. */
    public static boolean litterSounds = true;
    /** Tumbleweeds rolling across dry, warm land with the wind. */
    public static boolean tumbleweeds = false;
    /** Wind sway on grass, flowers, crops and leaves. Needs Embeddium; skipped under a
     * shader pack. */
    public static boolean windSway = true;
    /** Soft glow specks on ore in the dark. Needs Embeddium; turning it on or off
     * rebuilds the chunks. */
    public static boolean oreGlow = true;
    public static double oreGlowStrength = 1.0;
    /** Veins on crimson and warped stems, wart blocks and shroomlight pulse slowly.
     * Needs Embeddium. */
    public static boolean stemPulse = true;
    /** Thin grass blades on grass blocks near the player, swaying in the wind and bending
     * as the player walks through. */
    public static boolean grassBlades = true;
    /** Blade look: 0 short tufts, 1 tall meadow ribbons. */
    public static int grassBladesStyle = 0;
    /** Spread the effect updates over the frames between game ticks instead of doing all
     * of them in the tick frame. Same work, smoother frame times. */
    public static boolean spreadFxTicks = true;
    /** Turquoise shallow water and a lapping shore near land. */
    public static boolean shoreFoam = true;
    public static double shoreFoamStrength = 0.6;
    /**
     * Faint foam streaks along rivers and flowing water.
     */
    public static boolean riverFoam = true;
    /** Foam wake trailing swimmers, mobs and boats moving over water. */
    public static boolean waterWake = true;
    public static double waterWakeStrength = 1.0;
    /** Rain ripples and splash rings on open water. */
    public static boolean ripples = true;
    public static double ripplesAmount = 1.0;
    /** Pixel rings where raindrops land on open water the player can see. Needs Embeddium. */
    public static boolean rainRings = true;
    public static double rainRingsAmount = 1.0;
    /** Waterfalls: foam where they land, spray and drifting mist. */
    public static boolean waterfallFoam = true;
    public static double waterfallFoamAmount = 1.0;
    /** Pixel sparkles on moonlit water at night, thickest toward the moon. */
    public static boolean waterSparkles = false;
    public static double waterSparklesAmount = 1.0;
    /** Water picks up the sky's colour, more strongly the flatter you look across it. */
    public static boolean skyReflection = false;
    public static double skyReflectionStrength = 1.0;
    /** Calm water mirrors the trees, hills and sky around it. */
    public static boolean waterReflections = true;
    public static double waterReflectionStrength = 0.8;
    /** Fish occasionally leap out of lakes and the ocean with a splash. */
    public static boolean fishJumps = true;
    public static double fishJumpsAmount = 1.0;
    /** Getting out of water leaves the player dripping for a moment: drops down the screen
     * in first person, drips off the body in third person and on other players. */
    public static boolean wetPlayer = true;
    /** Fireflies blinking over grass on warm, clear nights. */
    public static boolean fireflies = true;
    public static double firefliesAmount = 1.0;
    /** Player emitters: breath puffs in the cold and footstep puffs by ground. */
    public static boolean breathPuffs = true;
    public static boolean footstepPuffs = true;
    public static double footstepPuffsAmount = 1.0;
    /** Butterflies fluttering around flowers on clear days. */
    public static boolean butterflies = true;
    public static double butterfliesAmount = 1.0;
    /** Faint wisps of mist floating in the open air and drifting with the wind. */
    public static boolean airMist = true;
    public static double airMistAmount = 1.0;
    /** Flocks of birds crossing the sky by day and songbirds bursting from trees. */
    public static boolean birds = false;
    public static double birdsAmount = 1.0;
    /** Bat swarms pouring out of cave mouths at dusk. */
    public static boolean batSwarm = true;
    /** How dense the grass blade carpet is. */
    public static double grassBladesDensity = 1.0;
    /**
     * Bold sky colours that follow the sun; the soft variant keeps the biome's own sky by day.
     */
    public static boolean vividSky = true;
    public static boolean vividSkySoft = false;
    /** Clear air and depth haze for daytime fog. */
    public static double fogClarity = 0.0;
    /**
     * Both default to 0. Read gives each bounds of 0 to 1.
     */
    public static double depthHaze = 0.0;
    /** A pixel starburst around the sun. */
    public static boolean sunBurst = false;
    /** Pixel star sky, with an optional Milky Way band. */
    public static boolean starSky = false;
    public static boolean milkyWay = true;
    /** End sky, motes, mist and shadows. */
    public static boolean endSky = true;
    public static boolean endDust = true;
    public static double endDustAmount = 1.0;
    public static boolean endMist = true;
    public static double endMistAmount = 1.0;
    public static boolean endShadows = true;
    public static double endShadowAmount = 1.0;
    /** Light, fireflies and sparks around End portals. */
    public static boolean portalGlow = true;
    /** Lilac End fog that thickens with distance. */
    public static boolean endFog = true;
    public static double endFogDensity = 1.0;
    /** Star motes and a light column over an open End portal. */
    public static boolean endPortalFx = true;
    /** Streams of bubbles rising under water. */
    public static boolean underwaterBubbles = true;
    public static double underwaterBubblesAmount = 1.0;
    /** Water fog gets darker and closer the deeper you are. */
    public static boolean deepWater = true;
    /**
     * The darkness has bounds of 0 to 1.5 in read.
     */
    public static double deepWaterDarkness = 1.0;
    /** Pale specks sinking through the water. */
    public static boolean marineSnow = true;
    public static double marineSnowAmount = 1.0;
    /** Distant groans and rumbles deep under water. */
    public static boolean deepSounds = true;
    public static double deepSoundsVolume = 1.0;
    /** Dark-teal haze in the deep dark and near sculk. */
    public static boolean deepDarkHaze = true;
    public static double sunBurstStrength = 1.0;
    public static double vividSkyStrength = 0.85;
    /**
     * How strongly plants sway in the wind.
     */
    public static double windSwayStrength = 1.0;
    /** Living wind: calm, breezy and windy days, gusts and a rising wind before a storm. */
    public static boolean livingWind = false;
    /** The wind builds before rain arrives. Single player only. */
    public static boolean windFront = false;
    public static boolean windAltitude = false;
    public static boolean windShelter = false;
    /**
     * Vanilla particles such as smoke, dust, ash and spores get pushed along by the wind.
     * Filter 0 is smoke and dust only, 1 adds most others, 2 is everything dry.
     */
    public static boolean windParticles = false;
    public static double windParticleStrength = 1.0;
    /**
     * The filter is an int, read with num and truncated. Its bounds are 0 to 2, one step per level
     * named in the comment above.
     */
    public static int windParticleFilter = 0;
    /** Tiny flecks, leaf and grass scraps torn from foliage in strong wind. */
    public static boolean windBits = false;
    public static double windBitsAmount = 1.0;
    /** Faint wind streaks sweeping past during gusts. */
    public static boolean windStreaks = false;
    /** A soft re-pitched vanilla wind bed that follows strength, place and shelter. */
    public static boolean windSounds = false;
    public static double windSoundVolume = 1.0;
    /** Soft rustle when walking through plants and leaves. */
    public static boolean rustleSounds = false;
    /*
     * Custom rain: angled streaks that stop at roofs, drip through leaves and splash where
     * they land, replacing the vanilla rain sheets. Snow stays vanilla.
     */
    public static boolean stormRain = false;
    /** Distant storms: heavy rain, sandstorms and blizzards also fill the middle and far
     * distance with fewer, larger, softer particles and drifting cards. */
    public static boolean stormRange = false;
    public static double stormRainAmount = 1.0;
    /** Raindrops on the screen when looking up into the rain. */
    public static boolean lensDrops = false;
    public static double lensDropsAmount = 1.0;
    /** Storm sky: a dark rolling cloud deck slides in with the rain, lit from inside by
     * lightning, with flickers and far rumbles during thunderstorms. */
    public static boolean stormClouds = false;
    /**
     * The strength has bounds of 0 to 1 in read. Most other storm amounts here run 0 to 2.
     */
    public static double stormCloudsStrength = 1.0;
    /** Lightning draws as a glowing white bolt with forks that pulses with each flash. */
    public static boolean stormBolts = false;
    /** Open ground and walls darken and pick up a soft sheen while it rains. */
    public static boolean wetSurfaces = false;
    public static double wetSurfacesStrength = 1.0;
    /** Thunderstorms blow harder, so rain slants further and more leaves tear loose. */
    public static boolean stormWind = false;
    /** Blizzard: in a snowy biome a thunderstorm becomes a whiteout, with dense small flakes
     * driven sideways, a pale fog closing in and a quiet howl. */
    public static boolean blizzard = false;
    public static double blizzardStrength = 1.0;
    /** Frost creeping in from the screen edges as the player freezes. */
    public static boolean screenFrost = true;
    /**
     * Sandstorm: when it rains over a warm biome with no precipitation, thick beige fog,
     * streams of sand, drifting dust clouds and a dry wind roll in.
     */
    public static boolean sandstorm = false;
    public static double sandstormStrength = 1.0;
    /**
     * Draws effects like light under water, puffs and stars as chunky pixel art; off keeps
     * the smooth look.
     */
    public static boolean pixelArt = true;

    /**
     * Toon outlines: a dark line around mobs, players and the shapes of the world.
     */
    public static boolean toonOutlines = false;
    /**
     * The strength has bounds of 0 to 1. Width has 0.5 to 3, and distance has 16 to 160 in read.
     */
    public static double toonOutlineStrength = 0.6;
    /** Line width. */
    public static double toonOutlineWidth = 1.0;
    /** Line colour. */
    public static int toonOutlineHex = 0x000000;
    /**
     * Also lines the corners where block faces meet.
     */
    public static boolean toonOutlineBlocks = true;
    /** Where the outlines fade out. */
    public static double toonOutlineDistance = 64.0;
    /** Shows the biome you are standing in, and whether it has settings. */
    public static boolean biomeOverlay = false;
    /**
     * Prints one line per visual subsystem saying whether it drew this frame, skipped
     * itself, or was never reached at all.
     */
    public static boolean debugOverlay = false;

    /**
     * The prefix is shared by read and write. Every key is stored as "fx." plus its short name,
     * e.g. "fx.cometRate". Changing it orphans every value saved under the old prefix, and each
     * setting then reads as its default.
     */
    private static final String P = "fx.";

    /**
     * Loads every setting from props and overwrites the current field values. An absent key gives
     * that setting's default, not the value the field held before the call. Calling this again
     * with a smaller Properties therefore resets whatever that Properties leaves out. Each key
     * string here must match the one write uses, or a saved value is never read back. The lines
     * are independent of each other, so their order has no effect.
     */
    public static void read(Properties props) {
        // Several keys differ from their field names: sunsetFog, weatherTint, lightTint, comets,
        // aurora, skyGlow, rainbows, grade, bloom, hazeBand and mist. User files hold the key
        // string, not the field name. Renaming a field is harmless. Renaming a key makes every
        // stored value fall back to its default on the next read.
        sunsetFogStrength = num(props, "sunsetFog", 0.7, 0, 1.5);
        sunsetWide = bool(props, "sunsetWide", true);
        weatherTintEnabled = bool(props, "weatherTint", true);
        weatherTintStrength = num(props, "weatherTintStrength", 0.55, 0, 1);
        rainTintHex = hex(props, "rainTintHex", 0x8AA8CC);
        snowTintHex = hex(props, "snowTintHex", 0xD8E4F0);
        lightTintEnabled = bool(props, "lightTint", true);
        torchFlicker = bool(props, "torchFlicker", true);
        blockLightHex = hex(props, "blockLightHex", 0xFFD8AC);
        blockLightStrength = num(props, "blockLightStrength", 0.55, 0, 1);
        skyLightNightHex = hex(props, "skyLightNightHex", 0x7A7AFF);
        skyLightStrength = num(props, "skyLightStrength", 0.6, 0, 1);
        cometsEnabled = bool(props, "comets", true);
        cometRate = num(props, "cometRate", 0.015, 0, 1);
        // cometMax counts comets but is parsed and held as a double. Its lower bound is 1, unlike
        // the amounts here that start at 0.
        cometMax = num(props, "cometMax", 4.0, 1, 16);
        cometSpeed = num(props, "cometSpeed", 1.0, 0.1, 5);
        cometTail = num(props, "cometTail", 1.0, 0.1, 5);
        cometBrightness = num(props, "cometBrightness", 1.0, 0, 2);
        cometHex = hex(props, "cometHex", 0xFFF2D0);
        // The (int) cast drops the fraction rather than rounding, so "3.9" gives palette 3, not 4.
        // The bounds passed are 0 to 4. The field comment lists what each number selects.
        cometPalette = (int) num(props, "cometPalette", 0.0, 0, 4);
        cometHeadSize = num(props, "cometHeadSize", 1.0, 0.2, 4);
        cometAngle = num(props, "cometAngle", 62.0, 0, 90);
        cometShowerChance = num(props, "cometShowerChance", 0.0006, 0, 0.05);
        cometShowerSize = num(props, "cometShowerSize", 7.0, 3, 16);
        showerNights = bool(props, "showerNights", true);
        showerNightChance = num(props, "showerNightChance", 0.12, 0, 1);
        auroraEnabled = bool(props, "aurora", true);
        auroraBrightness = num(props, "auroraBrightness", 1.0, 0, 2);
        auroraFrequency = num(props, "auroraFrequency", 1.0, 0.25, 4);
        auroraSpeed = num(props, "auroraSpeed", 1.0, 0.1, 4);
        sunScale = num(props, "sunScale", 1.0, 0.1, 5);
        moonScale = num(props, "moonScale", 1.0, 0.1, 5);
        skyGlowEnabled = bool(props, "skyGlow", true);
        sunGlowStrength = num(props, "sunGlowStrength", 0.45, 0, 2);
        moonGlowStrength = num(props, "moonGlowStrength", 1.0, 0, 2);
        godRays = bool(props, "godRays", true);
        godRayStrength = num(props, "godRayStrength", 0.6, 0, 2);
        godRayLength = num(props, "godRayLength", 0.4, 0, 1);
        lensFlare = bool(props, "lensFlare", true);
        lensFlareStrength = num(props, "lensFlareStrength", 0.6, 0, 2);
        indoorSunbeams = bool(props, "indoorSunbeams", true);
        waterRays = bool(props, "waterRays", true);
        waterRaysStrength = num(props, "waterRaysStrength", 1.0, 0, 2);
        caustics = bool(props, "caustics", false);
        causticsStrength = num(props, "causticsStrength", 1.0, 0, 2);
        rainbowsEnabled = bool(props, "rainbows", true);
        rainbowChance = num(props, "rainbowChance", 0.6, 0, 1);
        rainbowBrightness = num(props, "rainbowBrightness", 1.0, 0, 2);
        lightningFlash = bool(props, "lightningFlash", true);
        lightningFlashStrength = num(props, "lightningFlashStrength", 1.0, 0, 2);
        puddles = bool(props, "puddles", true);
        rainSplashes = bool(props, "rainSplashes", true);
        puddleAmount = num(props, "puddleAmount", 1.0, 0, 2);
        gradeEnabled = bool(props, "grade", true);
        gradeSaturation = num(props, "gradeSaturation", 1.25, 0, 2);
        gradeVibrance = num(props, "gradeVibrance", 0.45, 0, 1);
        gradeContrast = num(props, "gradeContrast", 0.15, 0, 1);
        // gradeWarmth is the only grade setting whose bounds go below zero. Per the note in write,
        // values above 0 warm the picture and values below 0 cool it.
        gradeWarmth = num(props, "gradeWarmth", 0.25, -1, 1);
        gradeVignette = num(props, "gradeVignette", 0.15, 0, 1);
        gradeDarkDesaturation = num(props, "gradeDarkDesaturation", 0.15, 0, 1);
        gradeDimVignette = num(props, "gradeDimVignette", 0.2, 0, 1);
        gradeDimFade = num(props, "gradeDimFade", 0.15, 0, 1);
        bloomEnabled = bool(props, "bloom", true);
        bloomStrength = num(props, "bloomStrength", 1.0, 0, 2);
        bloomThreshold = num(props, "bloomThreshold", 0.85, 0, 1);
        // The upper bound is 0.9, not 1. That matches the "0.9 a wide haze" end of the scale in
        // the field comment and the note in write.
        bloomSpread = num(props, "bloomSpread", 0.75, 0, 0.9);
        ambientOcclusion = bool(props, "ambientOcclusion", true);
        ambientOcclusionStrength = num(props, "ambientOcclusionStrength", 0.45, 0, 1.5);
        sunShadows = bool(props, "sunShadows", true);
        sunShadowStrength = num(props, "sunShadowStrength", 0.5, 0, 1.5);
        sunShadowSoftness = num(props, "sunShadowSoftness", 0.5, 0, 1);
        // This is the same truncating cast as cometPalette: "1.6" reads as resolution 1. The
        // bounds passed are 0 to 2.
        shadowResolution = (int) num(props, "shadowResolution", 1.0, 0, 2);
        shadowTintHex = hex(props, "shadowTintHex", 0x5A6CB8);
        shadowTint = num(props, "shadowTint", 0.35, 0, 1);
        sunLightTint = bool(props, "sunLightTint", true);
        sunLightStrength = num(props, "sunLightStrength", 0.55, 0, 1);
        sunLightHex = hex(props, "sunLightHex", 0xFFB775);
        cloudNightDarken = num(props, "cloudNightDarken", 0.25, 0, 1);
        cloudFogBlend = num(props, "cloudFogBlend", 0.0, 0, 1);
        cloudShadows = bool(props, "cloudShadows", true);
        cloudShadowStrength = num(props, "cloudShadowStrength", 0.35, 0, 1);
        // The lower bound is 0.02 rather than 0. It is the only softness setting here whose bounds
        // do not start at 0.
        cloudShadowSoftness = num(props, "cloudShadowSoftness", 0.6, 0.02, 1);
        hazeBandEnabled = bool(props, "hazeBand", true);
        hazeBandStrength = num(props, "hazeBandStrength", 0.45, 0, 2);
        // The bottom, middle and top each get their own bounds, and those bounds overlap: bottom
        // runs -64 to 32, middle -48 to 48, top -32 to 192. Nothing here keeps bottom below middle
        // below top. A file can set bottom 30 and middle -40, and both values are kept as read.
        hazeBandBottom = num(props, "hazeBandBottom", -20.0, -64, 32);
        hazeBandMiddle = num(props, "hazeBandMiddle", 4.0, -48, 48);
        hazeBandTop = num(props, "hazeBandTop", 56.0, -32, 192);
        hazeBandRadius = num(props, "hazeBandRadius", 192.0, 48, 512);
        groundMist = bool(props, "groundMist", true);
        groundMistDensity = num(props, "groundMistDensity", 1.0, 0, 3);
        swampMist = bool(props, "swampMist", true);
        groundMistHeight = num(props, "groundMistHeight", 16.0, 2, 40);
        mistEnabled = bool(props, "mist", true);
        mistRate = num(props, "mistRate", 1.0, 0, 4);
        mistRadius = num(props, "mistRadius", 16.0, 4, 48);
        mistPerTick = num(props, "mistPerTick", 2.0, 0, 32);
        windStrength = num(props, "windStrength", 1.0, 0, 4);
        heatHaze = bool(props, "heatHaze", true);
        heatHazeStrength = num(props, "heatHazeStrength", 1.0, 0, 2);
        coldAir = bool(props, "coldAir", true);
        coldAirStrength = num(props, "coldAirStrength", 1.0, 0, 2);
        caveDust = bool(props, "caveDust", true);
        caveSparkle = bool(props, "caveSparkle", true);
        caveDrips = bool(props, "caveDrips", true);
        caveDustAmount = num(props, "caveDustAmount", 1.0, 0, 3);
        lavaLife = bool(props, "lavaLife", true);
        lavaLifeAmount = num(props, "lavaLifeAmount", 1.0, 0, 3);
        netherRays = bool(props, "netherRays", true);
        netherRaysStrength = num(props, "netherRaysStrength", 0.5, 0, 2);
        netherMist = bool(props, "netherMist", true);
        netherMistDensity = num(props, "netherMistDensity", 1.0, 0, 2);
        netherDust = bool(props, "netherDust", true);
        netherDustAmount = num(props, "netherDustAmount", 1.0, 0, 3);
        netherStorms = bool(props, "netherStorms", false);
        netherStormRate = num(props, "netherStormRate", 1.0, 0, 3);
        lavaCrust = bool(props, "lavaCrust", true);
        netherPortalFx = bool(props, "netherPortalFx", true);
        lavaCrustAmount = num(props, "lavaCrustAmount", 1.0, 0, 2);
        // The bounds start at 0.3, not 0, so this strength is never passed a zero floor. To turn
        // storms off, use netherStorms or set netherStormRate to 0; the note in write says rate 0
        // means never.
        netherStormStrength = num(props, "netherStormStrength", 1.0, 0.3, 2);
        lavaParticles = bool(props, "lavaParticles", false);
        lavaParticlesAmount = num(props, "lavaParticlesAmount", 1.0, 0, 2);
        lavaEruptions = bool(props, "lavaEruptions", true);
        groundLitter = bool(props, "groundLitter", true);
        groundLitterAmount = num(props, "groundLitterAmount", 0.5, 0, 2);
        fallingLeaves = bool(props, "fallingLeaves", true);
        fallingLeavesAmount = num(props, "fallingLeavesAmount", 0.5, 0, 3);
        litterSounds = bool(props, "litterSounds", true);
        tumbleweeds = bool(props, "tumbleweeds", false);
        windSway = bool(props, "windSway", true);
        oreGlow = bool(props, "oreGlow", true);
        oreGlowStrength = num(props, "oreGlowStrength", 1.0, 0, 2);
        stemPulse = bool(props, "stemPulse", true);
        grassBlades = bool(props, "grassBlades", true);
        spreadFxTicks = bool(props, "spreadFxTicks", true);
        shoreFoam = bool(props, "shoreFoam", true);
        shoreFoamStrength = num(props, "shoreFoamStrength", 0.6, 0, 2);
        riverFoam = bool(props, "riverFoam", true);
        waterWake = bool(props, "waterWake", true);
        waterWakeStrength = num(props, "waterWakeStrength", 1.0, 0, 2);
        ripples = bool(props, "ripples", true);
        ripplesAmount = num(props, "ripplesAmount", 1.0, 0, 3);
        rainRings = bool(props, "rainRings", true);
        rainRingsAmount = num(props, "rainRingsAmount", 1.0, 0, 3);
        waterfallFoam = bool(props, "waterfallFoam", true);
        waterfallFoamAmount = num(props, "waterfallFoamAmount", 1.0, 0, 2);
        waterSparkles = bool(props, "waterSparkles", false);
        waterSparklesAmount = num(props, "waterSparklesAmount", 1.0, 0, 3);
        skyReflection = bool(props, "skyReflection", false);
        skyReflectionStrength = num(props, "skyReflectionStrength", 1.0, 0, 2);
        waterReflections = bool(props, "waterReflections", true);
        waterReflectionStrength = num(props, "waterReflectionStrength", 0.8, 0, 2);
        fishJumps = bool(props, "fishJumps", true);
        fishJumpsAmount = num(props, "fishJumpsAmount", 1.0, 0, 3);
        wetPlayer = bool(props, "wetPlayer", true);
        fireflies = bool(props, "fireflies", true);
        firefliesAmount = num(props, "firefliesAmount", 1.0, 0, 3);
        breathPuffs = bool(props, "breathPuffs", true);
        footstepPuffs = bool(props, "footstepPuffs", true);
        footstepPuffsAmount = num(props, "footstepPuffsAmount", 1.0, 0, 2);
        butterflies = bool(props, "butterflies", true);
        butterfliesAmount = num(props, "butterfliesAmount", 1.0, 0, 3);
        airMist = bool(props, "airMist", true);
        airMistAmount = num(props, "airMistAmount", 1.0, 0, 2);
        birds = bool(props, "birds", false);
        birdsAmount = num(props, "birdsAmount", 1.0, 0, 3);
        batSwarm = bool(props, "batSwarm", true);
        // The bounds are 0 to 1, and the default sits at the top of that range.
        grassBladesDensity = num(props, "grassBladesDensity", 1.0, 0, 1);
        // This is the same truncating cast, so "0.9" reads as style 0. A value must reach 1 to
        // select the meadow ribbons.
        grassBladesStyle = (int) num(props, "grassBladesStyle", 0.0, 0, 1);
        vividSky = bool(props, "vividSky", true);
        vividSkySoft = bool(props, "vividSkySoft", false);
        fogClarity = num(props, "fogClarity", 0.0, 0, 1);
        depthHaze = num(props, "depthHaze", 0.0, 0, 1);
        sunBurst = bool(props, "sunBurst", false);
        starSky = bool(props, "starSky", false);
        milkyWay = bool(props, "milkyWay", true);
        endSky = bool(props, "endSky", true);
        endDust = bool(props, "endDust", true);
        endDustAmount = num(props, "endDustAmount", 1.0, 0, 3);
        endMist = bool(props, "endMist", true);
        endMistAmount = num(props, "endMistAmount", 1.0, 0, 2);
        endShadows = bool(props, "endShadows", true);
        endShadowAmount = num(props, "endShadowAmount", 1.0, 0, 2);
        portalGlow = bool(props, "portalGlow", true);
        endFog = bool(props, "endFog", true);
        // As with netherStormStrength, the bounds start at 0.3. The endFog switch turns the fog
        // off; the density is not meant to.
        endFogDensity = num(props, "endFogDensity", 1.0, 0.3, 2);
        endPortalFx = bool(props, "endPortalFx", true);
        underwaterBubbles = bool(props, "underwaterBubbles", true);
        underwaterBubblesAmount = num(props, "underwaterBubblesAmount", 1.0, 0, 3);
        deepWater = bool(props, "deepWater", true);
        deepWaterDarkness = num(props, "deepWaterDarkness", 1.0, 0, 1.5);
        marineSnow = bool(props, "marineSnow", true);
        marineSnowAmount = num(props, "marineSnowAmount", 1.0, 0, 3);
        deepSounds = bool(props, "deepSounds", true);
        deepSoundsVolume = num(props, "deepSoundsVolume", 1.0, 0, 2);
        deepDarkHaze = bool(props, "deepDarkHaze", true);
        sunBurstStrength = num(props, "sunBurstStrength", 1.0, 0, 2);
        vividSkyStrength = num(props, "vividSkyStrength", 0.85, 0, 1);
        windSwayStrength = num(props, "windSwayStrength", 1.0, 0, 2);
        livingWind = bool(props, "livingWind", false);
        windFront = bool(props, "windFront", false);
        windAltitude = bool(props, "windAltitude", false);
        windShelter = bool(props, "windShelter", false);
        windParticles = bool(props, "windParticles", false);
        windParticleStrength = num(props, "windParticleStrength", 1.0, 0, 3);
        // This is the same truncating cast, so "1.5" reads as filter 1. The bounds passed are 0 to
        // 2.
        windParticleFilter = (int) num(props, "windParticleFilter", 0.0, 0, 2);
        windBits = bool(props, "windBits", false);
        windBitsAmount = num(props, "windBitsAmount", 1.0, 0, 3);
        windStreaks = bool(props, "windStreaks", false);
        windSounds = bool(props, "windSounds", false);
        windSoundVolume = num(props, "windSoundVolume", 1.0, 0, 2);
        rustleSounds = bool(props, "rustleSounds", false);
        stormRain = bool(props, "stormRain", false);
        stormRange = bool(props, "stormRange", false);
        stormRainAmount = num(props, "stormRainAmount", 1.0, 0, 2);
        lensDrops = bool(props, "lensDrops", false);
        lensDropsAmount = num(props, "lensDropsAmount", 1.0, 0, 2);
        stormClouds = bool(props, "stormClouds", false);
        stormCloudsStrength = num(props, "stormCloudsStrength", 1.0, 0, 1);
        stormBolts = bool(props, "stormBolts", false);
        wetSurfaces = bool(props, "wetSurfaces", false);
        wetSurfacesStrength = num(props, "wetSurfacesStrength", 1.0, 0, 2);
        stormWind = bool(props, "stormWind", false);
        blizzard = bool(props, "blizzard", false);
        blizzardStrength = num(props, "blizzardStrength", 1.0, 0, 2);
        screenFrost = bool(props, "screenFrost", true);
        sandstorm = bool(props, "sandstorm", false);
        sandstormStrength = num(props, "sandstormStrength", 1.0, 0, 2);
        pixelArt = bool(props, "pixelArt", true);
        toonOutlines = bool(props, "toonOutlines", false);
        toonOutlineStrength = num(props, "toonOutlineStrength", 0.6, 0, 1);
        toonOutlineWidth = num(props, "toonOutlineWidth", 1.0, 0.5, 3);
        toonOutlineHex = hex(props, "toonOutlineHex", 0x000000);
        toonOutlineBlocks = bool(props, "toonOutlineBlocks", true);
        toonOutlineDistance = num(props, "toonOutlineDistance", 64.0, 16, 160);
        biomeOverlay = bool(props, "biomeOverlay", false);
        debugOverlay = bool(props, "debugOverlay", false);
    }

    /** Writes every setting with its section headings and explanatory notes. */
    public static void write(ConfigText out) {
        // The order of calls sets the layout of the written file: each section heading, then its
        // notes, then its keys. Only keys put here reach the output. A setting added to read but
        // not here never appears in the written file, so a user never sees it there to edit. Each
        // put writes the current field value, so calling read first carries a user's values
        // through to the new file.
        out.section("Art style");
        out.note("Pixel draws effects like light under water, puffs and stars as chunky pixel art",
                "that matches Minecraft's blocks. False keeps the smooth look.");
        out.put(P + "pixelArt", pixelArt);
        out.note("Toon outlines: a dark line around mobs, players and the shapes of the world.",
                "Blocks also lines the corners where block faces meet. Distance is where they fade out.");
        out.put(P + "toonOutlines", toonOutlines);
        out.put(P + "toonOutlineStrength", toonOutlineStrength);
        out.put(P + "toonOutlineWidth", toonOutlineWidth);
        // Every colour field goes through putHex, which hex in read parses back in base 16. The
        // int settings that are not colours (cometPalette, shadowResolution, grassBladesStyle,
        // windParticleFilter) go through put instead. Read parses those with num and casts them
        // back to int.
        out.putHex(P + "toonOutlineHex", toonOutlineHex);
        out.put(P + "toonOutlineBlocks", toonOutlineBlocks);
        out.put(P + "toonOutlineDistance", toonOutlineDistance);

        out.section("Sunset");
        out.note("Warms the fog while you face the rising or setting sun.");
        out.put(P + "sunsetFog", sunsetFogStrength);
        out.note("On gives the long, red-walking window newer Minecraft versions use.",
                "Off gives the narrow 1.20 one.");
        out.put(P + "sunsetWide", sunsetWide);

        out.section("Weather tint");
        out.note("Casts the screen cold while weather is falling on you. Only shows",
                "where something actually falls, so a desert stays clear in a storm.");
        out.put(P + "weatherTint", weatherTintEnabled);
        out.note("How heavy the cast gets in a downpour.");
        out.put(P + "weatherTintStrength", weatherTintStrength);
        out.note("Colour for rain, then for snow.");
        out.putHex(P + "rainTintHex", rainTintHex);
        out.putHex(P + "snowTintHex", snowTintHex);

        out.section("Coloured light");
        out.note("Warm light from torches and lava, cold light from the sky after dark.");
        out.put(P + "lightTint", lightTintEnabled);
        out.note("Light around each flame softly breathes, every torch on its own rhythm. Needs Embeddium.");
        out.put(P + "torchFlicker", torchFlicker);
        out.note("Colour of block light, and how far to push it.");
        out.putHex(P + "blockLightHex", blockLightHex);
        out.put(P + "blockLightStrength", blockLightStrength);
        out.note("Colour of night sky light, and how far to push it.");
        out.putHex(P + "skyLightNightHex", skyLightNightHex);
        out.put(P + "skyLightStrength", skyLightStrength);
        out.note("Warm cast on sky light while the sun sits on the horizon.");
        out.put(P + "sunLightTint", sunLightTint);
        out.putHex(P + "sunLightHex", sunLightHex);
        out.put(P + "sunLightStrength", sunLightStrength);

        out.section("Comets");
        out.note("Streaks crossing the night sky. They only show where the stars do.");
        out.put(P + "comets", cometsEnabled);
        out.note("Chance per tick that a new one starts, and how many may fly at once.");
        out.put(P + "cometRate", cometRate);
        out.put(P + "cometMax", cometMax);
        out.note("Flight speed, tail length and brightness.");
        out.put(P + "cometSpeed", cometSpeed);
        out.put(P + "cometTail", cometTail);
        out.put(P + "cometBrightness", cometBrightness);
        out.note("Colour scheme: 0 uses the colour below, 1 warm, 2 cool, 3 white,",
                "4 gives every comet one of the three at random.");
        // cometPalette is written as an int with put. On the next read, num parses it as a double
        // and the cast turns it back into the same whole number, so a saved palette survives the
        // round trip unchanged.
        out.put(P + "cometPalette", cometPalette);
        out.note("Head colour, used when the scheme is 0.");
        out.putHex(P + "cometHex", cometHex);
        out.note("Size of the burning head, and how high above the horizon they start.");
        out.put(P + "cometHeadSize", cometHeadSize);
        out.put(P + "cometAngle", cometAngle);
        out.note("Chance per tick that a whole shower opens instead of a single streak,",
                "and how many fall from one radiant when it does.");
        out.put(P + "cometShowerChance", cometShowerChance);
        out.put(P + "cometShowerSize", cometShowerSize);
        out.note("Shower nights: some nights become a meteor shower with many more shooting stars.",
                "The same nights for everyone in the world. Chance is the share of nights, 0 to 1.");
        out.put(P + "showerNights", showerNights);
        out.put(P + "showerNightChance", showerNightChance);

        out.section("Aurora");
        out.note("Curtains of light over cold biomes on clear nights. The colder the",
                "biome, the higher they climb; in snow they can circle right overhead.");
        out.put(P + "aurora", auroraEnabled);
        out.note("How bright they glow, and how often a night is bright enough to show",
                "them. 1 is how the Auroras mod tuned both.");
        out.put(P + "auroraBrightness", auroraBrightness);
        out.put(P + "auroraFrequency", auroraFrequency);
        out.note("How fast the curtains ripple and drift.");
        out.put(P + "auroraSpeed", auroraSpeed);

        out.section("Sun and moon");
        out.note("Size of each, as a multiple of what Minecraft draws.");
        out.put(P + "sunScale", sunScale);
        out.put(P + "moonScale", moonScale);
        out.note("A soft glow around each. The sun glow warms toward the sunset colour as",
                "the sun drops and fades under cloud; the moon glow follows the moon phase.");
        out.put(P + "skyGlow", skyGlowEnabled);
        out.put(P + "sunGlowStrength", sunGlowStrength);
        out.put(P + "moonGlowStrength", moonGlowStrength);

        out.section("God rays");
        out.note("Shafts of sunlight breaking through clouds, leaves and ridges when you",
                "look toward the sun. Strength is how bright, length how far they reach.");
        out.put(P + "godRays", godRays);
        out.put(P + "godRayStrength", godRayStrength);
        out.put(P + "godRayLength", godRayLength);
        out.note("Soft coloured rings across the screen when you look near the sun. Hidden when the sun is.");
        out.put(P + "lensFlare", lensFlare);
        out.put(P + "lensFlareStrength", lensFlareStrength);
        out.note("Indoors and in caves, faint flat shafts of sunlight from windows, doors",
                "and holes, with dust specks glowing inside them.");
        out.put(P + "indoorSunbeams", indoorSunbeams);
        out.put(P + "waterRays", waterRays);
        out.put(P + "waterRaysStrength", waterRaysStrength);
        out.note("Rippling sunlight patterns on the seabed, plus fine motes drifting in the water.");
        out.put(P + "caustics", caustics);
        out.put(P + "causticsStrength", causticsStrength);

        out.section("Rainbows");
        out.note("A rainbow can open opposite the sun as rain clears in daylight, with a",
                "faint second bow outside it. Chance per shower, and how bright it shines.");
        out.put(P + "rainbows", rainbowsEnabled);
        out.put(P + "rainbowChance", rainbowChance);
        out.put(P + "rainbowBrightness", rainbowBrightness);

        out.section("Lightning flash");
        out.note("Each strike flickers the sky, clouds, fog and daylight a few times,",
                "brightest toward the bolt. Off whenever Hide Lightning Flashes is on.");
        out.put(P + "lightningFlash", lightningFlash);
        out.put(P + "lightningFlashStrength", lightningFlashStrength);

        out.section("Puddles and splashes");
        out.note("Rain gathers into reflective puddles on open ground, with ripples while",
                "it pours, drying out a few minutes after. Splashes burst where drops land.");
        out.put(P + "puddles", puddles);
        out.put(P + "rainSplashes", rainSplashes);
        out.put(P + "puddleAmount", puddleAmount);

        out.section("Colour grade");
        out.note("One gentle pass over the finished picture. Skipped while a shader pack runs.");
        out.put(P + "grade", gradeEnabled);
        out.note("Saturation, where 1 leaves colour alone, and how much soft contrast to add.");
        out.put(P + "gradeSaturation", gradeSaturation);
        out.note("Vibrance lifts dull colours and leaves already vivid ones alone.");
        out.put(P + "gradeVibrance", gradeVibrance);
        out.put(P + "gradeContrast", gradeContrast);
        out.note("Warm above 0, cool below.");
        out.put(P + "gradeWarmth", gradeWarmth);
        out.note("How dark the screen edges get, and how much colour drains from dark areas while you stand in the dark.");
        out.put(P + "gradeVignette", gradeVignette);
        out.put(P + "gradeDarkDesaturation", gradeDarkDesaturation);
        out.note("While you stand somewhere dark (caves, night, no torch nearby), extra vignette",
                "and colour loss over the whole picture. A light within a few blocks undoes it.");
        out.put(P + "gradeDimVignette", gradeDimVignette);
        out.put(P + "gradeDimFade", gradeDimFade);

        out.section("Glow");
        out.note("Bright parts of the picture bleed soft light over their surroundings.",
                "Skipped while a shader pack runs.");
        out.put(P + "bloom", bloomEnabled);
        out.note("How much light spills, how bright a pixel must be to spill any (0 to 1),",
                "and how far it reaches (0 tight, 0.9 a wide haze).");
        out.put(P + "bloomStrength", bloomStrength);
        out.put(P + "bloomThreshold", bloomThreshold);
        out.put(P + "bloomSpread", bloomSpread);

        out.section("Ambient occlusion");
        out.note("Soft shade in corners, under overhangs and where things touch the ground.");
        out.put(P + "ambientOcclusion", ambientOcclusion);
        out.put(P + "ambientOcclusionStrength", ambientOcclusionStrength);
        out.note("Things block the sun near you and cast soft shadows on the ground and walls.");
        out.put(P + "sunShadows", sunShadows);
        out.put(P + "sunShadowStrength", sunShadowStrength);
        out.put(P + "sunShadowSoftness", sunShadowSoftness);
        out.put(P + "shadowResolution", shadowResolution);
        out.note("The colour shadows lean toward, like the cool blue shade on a sunny day. Strength 0 keeps them plain grey.");
        out.putHex(P + "shadowTintHex", shadowTintHex);
        out.put(P + "shadowTint", shadowTint);

        out.section("Cloud colour");
        out.note("How far the clouds dim after dark, and how much of the fog colour",
                "bleeds into them so they sit in the same air as everything else.");
        out.put(P + "cloudNightDarken", cloudNightDarken);
        out.put(P + "cloudFogBlend", cloudFogBlend);

        out.section("Cloud shadows");
        out.note("Shadows of the clouds overhead sliding across the ground in daylight,",
                "cast along the sun so they stretch out in the morning and evening.");
        out.put(P + "cloudShadows", cloudShadows);
        out.put(P + "cloudShadowStrength", cloudShadowStrength);
        out.put(P + "cloudShadowSoftness", cloudShadowSoftness);

        out.section("Haze band");
        out.note("A band of haze standing in the world along the horizon. Replaces the",
                "flat screen band above, which also tinted your hand and the HUD.");
        out.put(P + "hazeBand", hazeBandEnabled);
        out.put(P + "hazeBandStrength", hazeBandStrength);
        // The note text is split into two lines. Each argument becomes its own note line, so this
        // split only shapes how the comment wraps in the file.
        out.note("Where the band sits, in blocks above or below sea level, and how far", "out it stands.");
        out.put(P + "hazeBandBottom", hazeBandBottom);
        out.put(P + "hazeBandMiddle", hazeBandMiddle);
        out.put(P + "hazeBandTop", hazeBandTop);
        out.put(P + "hazeBandRadius", hazeBandRadius);

        out.section("Ground mist");
        out.note("Mist lying in the low ground around you, light at dawn and after rain, thick and low",
                "in swamps when swampMist is on. Height is how far above the valley floor it reaches.");
        out.put(P + "groundMist", groundMist);
        out.put(P + "groundMistDensity", groundMistDensity);
        out.put(P + "swampMist", swampMist);
        out.put(P + "groundMistHeight", groundMistHeight);

        out.section("Air");
        out.note("Drifting motes in biomes that ask for them. Each biome names a vanilla",
                "particle in biomes.json, so nothing new is added to the game.");
        out.put(P + "mist", mistEnabled);
        out.note("Global rate multiplier, how far out they spawn, and the per-tick cap.");
        out.put(P + "mistRate", mistRate);
        out.put(P + "mistRadius", mistRadius);
        out.put(P + "mistPerTick", mistPerTick);
        out.note("How hard the wind pushes them along.");
        out.put(P + "windStrength", windStrength);

        out.section("Heat haze and cold air");
        out.note("Hot places shimmer: deserts and badlands in clear daylight ripple in",
                "the distance, the air near lava wavers, and the Nether does both a little.",
                "Cold places bend light at the edges of the screen, more while it snows.");
        out.put(P + "heatHaze", heatHaze);
        out.put(P + "heatHazeStrength", heatHazeStrength);
        out.put(P + "coldAir", coldAir);
        out.put(P + "coldAirStrength", coldAirStrength);

        out.section("Cave dust and sparkle");
        out.note("Underground, dust drifts through torchlit air, amethyst glints and sculk",
                "breathes out faint teal motes. Amount scales all three.");
        out.put(P + "caveDust", caveDust);
        out.put(P + "caveSparkle", caveSparkle);
        out.put(P + "caveDustAmount", caveDustAmount);
        out.note("Underground, small drops form on damp ceilings under water and in lush and dripstone caves, then fall and ring the water below.");
        out.put(P + "caveDrips", caveDrips);

        out.section("Lava life");
        out.note("Open lava throws embers and ash, now and then pops and spits droplets,",
                "and steams where it meets water.");
        out.put(P + "lavaLife", lavaLife);
        out.put(P + "lavaLifeAmount", lavaLifeAmount);

        out.section("Nether");
        out.note("Soft light shafts hang in the Nether fog, tinted by the biome.");
        out.put(P + "netherRays", netherRays);
        out.put(P + "netherRaysStrength", netherRaysStrength);
        out.note("A glowing haze lies low over the lava seas.");
        out.put(P + "netherMist", netherMist);
        out.put(P + "netherMistDensity", netherMistDensity);
        out.note("Glowing embers float up and hot ash drifts down, coloured by the biome.");
        out.put(P + "netherDust", netherDust);
        out.put(P + "netherDustAmount", netherDustAmount);
        out.note("Now and then a fire-dust storm sweeps through: a thick glowing haze, streaking embers",
                "and a howling wind. Rate 0 means never, 3 means often.");
        out.put(P + "netherStorms", netherStorms);
        out.put(P + "netherStormRate", netherStormRate);
        out.note("Lava gets glowing crust plates that drift with the flow, break up and re-form between bright breathing cracks.",
                "Off keeps the vanilla lava texture.");
        out.put(P + "lavaCrust", lavaCrust);
        out.put(P + "lavaCrustAmount", lavaCrustAmount);
        out.note("How hard the Nether storm hits: fog closeness and how much dust it carries.");
        out.put(P + "netherStormStrength", netherStormStrength);
        out.note("Hand-drawn lava pops, splats, orbs, ripples and wisps replace the vanilla lava particles.");
        out.put(P + "lavaParticles", lavaParticles);
        out.put(P + "lavaParticlesAmount", lavaParticlesAmount);
        out.note("Now and then a lava pool near you bursts and throws glowing blobs that arc, trail embers and splat back.");
        out.put(P + "lavaEruptions", lavaEruptions);
        out.note("Lit Nether portals glow violet and swirl like a pixel whirlpool, with motes spiralling in. Lighting one flashes and bursts, breaking one sheds falling shards. Vanilla portal specks near them are replaced.");
        out.put(P + "netherPortalFx", netherPortalFx);
        out.note("Twigs, pebbles, petals, clover and tiny flowers on the ground, and leaves drifting down from trees.");
        out.put(P + "groundLitter", groundLitter);
        out.put(P + "groundLitterAmount", groundLitterAmount);
        out.put(P + "fallingLeaves", fallingLeaves);
        out.put(P + "fallingLeavesAmount", fallingLeavesAmount);
        out.note("Kicked sticks, pebbles and leaves make a very faint, re-pitched rustle or clack.");
        out.put(P + "litterSounds", litterSounds);
        out.note("Tumbleweeds roll across dry, warm land with the wind, and by the dozen in sandstorms.");
        out.put(P + "tumbleweeds", tumbleweeds);
        out.note("Grass, flowers, crops and leaves move with the wind. Needs Embeddium; skipped under a shader pack.");
        out.put(P + "windSway", windSway);
        out.note("Coloured ore specks glow softly in the dark. Needs Embeddium; toggling rebuilds the chunks.");
        out.put(P + "oreGlow", oreGlow);
        out.put(P + "oreGlowStrength", oreGlowStrength);
        out.note("Veins on crimson and warped stems, wart blocks and shroomlight pulse slowly like breathing. Needs Embeddium.");
        out.put(P + "stemPulse", stemPulse);
        out.note("Thin grass blades on grass blocks near you, swaying in the wind and bending as you walk through.");
        out.put(P + "grassBlades", grassBlades);
        out.note("Grass blade look: 0 short tufts, 1 tall meadow ribbons.");
        out.put(P + "grassBladesStyle", grassBladesStyle);
        out.note("Turquoise shallows and lapping foam where water meets the shore.");
        out.note("Spread the effect updates (shore foam, puddles, litter, lava, birds and the rest) over the frames between game ticks instead of running them all in the tick frame. Same work, smoother frame times.");
        out.put(P + "spreadFxTicks", spreadFxTicks);
        out.put(P + "shoreFoam", shoreFoam);
        out.put(P + "shoreFoamStrength", shoreFoamStrength);
        out.note("Faint foam streaks drift along rivers and flowing water.");
        out.put(P + "riverFoam", riverFoam);
        out.note("Foam rings trail behind swimmers, mobs and boats moving across water.");
        out.put(P + "waterWake", waterWake);
        out.put(P + "waterWakeStrength", waterWakeStrength);
        out.note("Rings spread on the water where rain lands and where things splash, in blocky pixel steps.");
        out.put(P + "ripples", ripples);
        out.put(P + "ripplesAmount", ripplesAmount);
        out.note("Small pixel rings pop up where raindrops land on open water, across all the water you can see. Needs Embeddium.");
        out.put(P + "rainRings", rainRings);
        out.put(P + "rainRingsAmount", rainRingsAmount);
        out.note("Waterfalls churn white foam where they land, throw spray and drift soft mist.");
        out.put(P + "waterfallFoam", waterfallFoam);
        out.put(P + "waterfallFoamAmount", waterfallFoamAmount);
        out.note("Pixel sparkles twinkle on moonlit water at night, thickest on the path toward the moon.");
        out.put(P + "waterSparkles", waterSparkles);
        out.put(P + "waterSparklesAmount", waterSparklesAmount);
        out.note("Water picks up the sky's colour, more strongly the flatter you look across it.");
        out.put(P + "skyReflection", skyReflection);
        out.put(P + "skyReflectionStrength", skyReflectionStrength);
        out.note("Calm water mirrors the trees, hills and sky around it.");
        out.put(P + "waterReflections", waterReflections);
        out.put(P + "waterReflectionStrength", waterReflectionStrength);
        out.note("Fish now and then leap out of lakes and oceans with a splash.");
        out.put(P + "fishJumps", fishJumps);
        out.put(P + "fishJumpsAmount", fishJumpsAmount);
        out.note("Climbing out of water leaves you dripping for a few seconds: drops run down your screen",
                "in first person and fall off your body in third person and on other players.");
        out.put(P + "wetPlayer", wetPlayer);
        out.note("Blinking fireflies drift over grass on warm, clear nights.");
        out.put(P + "fireflies", fireflies);
        out.put(P + "firefliesAmount", firefliesAmount);
        out.note("Breath clouds in the cold, and dust, snow or splashes kicked up by footsteps.");
        out.put(P + "breathPuffs", breathPuffs);
        out.put(P + "footstepPuffs", footstepPuffs);
        out.put(P + "footstepPuffsAmount", footstepPuffsAmount);
        out.note("Butterflies flutter around flowers on clear days.");
        out.put(P + "butterflies", butterflies);
        out.put(P + "butterfliesAmount", butterfliesAmount);
        out.note("Faint pastel wisps of mist float in the open air around you and drift with the wind.");
        out.put(P + "airMist", airMist);
        out.put(P + "airMistAmount", airMistAmount);
        out.note("Flocks of birds cross the sky by day, and songbirds burst out of trees as you walk past.");
        out.put(P + "birds", birds);
        out.put(P + "birdsAmount", birdsAmount);
        out.note("Now and then at dusk a cave mouth near you pours out a swarm of bats that scatter into the sky.");
        out.put(P + "batSwarm", batSwarm);
        // grassBladesDensity is written here without a note of its own, away from grassBlades and
        // grassBladesStyle. As with every put, its position affects only the file layout.
        out.put(P + "grassBladesDensity", grassBladesDensity);
        out.note("A bold sky that follows the sun: deep blue over a cyan horizon by day, magenta over orange at sunrise and sunset.");
        out.put(P + "vividSky", vividSky);
        out.note("Soft sky colours: keeps the biome's own sky by day, violet over a peach horizon at sunrise and sunset.");
        out.put(P + "vividSkySoft", vividSkySoft);
        out.note("Clear air: pushes daytime fog out to the edge of your render distance. Caves, rain and biomes with their own fog keep theirs.");
        out.put(P + "fogClarity", fogClarity);
        out.note("Depth haze: daytime fog starts close and fades on past your render distance, so far land turns pale and soft instead of cutting off.");
        out.put(P + "depthHaze", depthHaze);
        out.note("A pixel starburst around the sun.");
        out.put(P + "sunBurst", sunBurst);
        out.put(P + "sunBurstStrength", sunBurstStrength);
        out.note("Pixel star sky: crisp twinkling stars in several sizes and colours, a soft moon halo,",
                "and an optional Milky Way band. Replaces the plain vanilla star dots.");
        out.put(P + "starSky", starSky);
        out.put(P + "milkyWay", milkyWay);
        out.note("End sky: a drifting violet nebula full of twinkling stars replaces the flat End sky,",
                "and the End's fog takes on its colour.");
        out.put(P + "endSky", endSky);
        out.note("Glowing motes drifting through the air in the End.");
        out.put(P + "endDust", endDust);
        out.put(P + "endDustAmount", endDustAmount);
        out.put(P + "endMist", endMist);
        out.put(P + "endMistAmount", endMistAmount);
        out.put(P + "endShadows", endShadows);
        out.put(P + "endShadowAmount", endShadowAmount);
        out.note("End portals: light rising from an open portal, fireflies round the frame,",
                "and a flash and burst of sparks when an eye goes in.");
        out.put(P + "portalGlow", portalGlow);
        out.note("End fog: a lilac haze that thickens with distance, so far islands fade into purple.",
                "Works in every End biome, tinted by each biome's own fog colour.");
        out.put(P + "endFog", endFog);
        out.put(P + "endFogDensity", endFogDensity);
        out.note("End portal air: soft star motes rise over an open portal inside a faint teal-violet light column,",
                "and a small sparkle goes up when an eye is placed.");
        out.put(P + "endPortalFx", endPortalFx);
        out.note("Underwater bubbles: streams of bubbles rise from the seabed, kelp, seagrass, magma and soul sand,",
                "wobbling as they climb and popping at the surface.");
        out.put(P + "underwaterBubbles", underwaterBubbles);
        out.put(P + "underwaterBubblesAmount", underwaterBubblesAmount);
        out.note("Deep water: the further below the surface you are, the darker and closer the water fog gets,",
                "and sun rays, caustics and silt fade out by about 24 blocks down. Near the surface nothing changes.");
        out.put(P + "deepWater", deepWater);
        out.put(P + "deepWaterDarkness", deepWaterDarkness);
        out.note("Marine snow: slow pale specks sinking through the water around you, more of them the deeper you go.");
        out.put(P + "marineSnow", marineSnow);
        out.put(P + "marineSnowAmount", marineSnowAmount);
        out.note("Deep sounds: every minute or two, a low distant groan or rumble when you are more than 20 blocks under water.");
        out.put(P + "deepSounds", deepSounds);
        out.put(P + "deepSoundsVolume", deepSoundsVolume);
        out.note("Deep dark haze: a cold dark-teal fog in the deep dark and near sculk, with slow teal motes,",
                "and a gentle pulse when a sculk sensor or shrieker goes off nearby.");
        out.put(P + "deepDarkHaze", deepDarkHaze);
        // These two keys land under the Nether heading only because of where the calls sit. Read
        // finds keys by name. Moving these lines changes only where the keys appear in the file,
        // not what is read back.
        out.put(P + "vividSkyStrength", vividSkyStrength);
        out.put(P + "windSwayStrength", windSwayStrength);

        out.section("Living wind");
        out.note("Living wind: calm, breezy and windy days, gust clusters and a rising wind before a storm.",
                "Everything that blows follows it: plants, leaves, litter, rain slant, mist.");
        out.put(P + "livingWind", livingWind);
        out.note("Pre-storm front: in single player the wind builds before rain arrives.");
        out.put(P + "windFront", windFront);
        out.note("Altitude: wind is stronger the higher you climb.");
        out.put(P + "windAltitude", windAltitude);
        out.note("Shelter: plants and sounds feel less wind indoors, in caves and in the lee of walls.");
        out.put(P + "windShelter", windShelter);
        out.note("Particle wind: smoke, dust, ash and spores from vanilla get pushed along.",
                "Filter 0 is smoke and dust only, 1 adds most others, 2 is everything dry.");
        out.put(P + "windParticles", windParticles);
        out.put(P + "windParticleStrength", windParticleStrength);
        out.put(P + "windParticleFilter", windParticleFilter);
        out.note("Wind bits: tiny flecks, leaf and grass scraps torn from foliage in strong wind.");
        out.put(P + "windBits", windBits);
        out.put(P + "windBitsAmount", windBitsAmount);
        out.note("Wind streaks: faint lines that sweep past during gusts.");
        out.put(P + "windStreaks", windStreaks);
        out.note("Wind sounds: a soft re-pitched vanilla wind bed that follows strength, place and shelter.");
        out.put(P + "windSounds", windSounds);
        out.put(P + "windSoundVolume", windSoundVolume);
        out.note("Rustle: walking through plants and leaves makes a soft rustle.");
        out.put(P + "rustleSounds", rustleSounds);

        out.section("Storms");
        out.note("Custom rain: angled streaks that stop at roofs, drip through leaves and splash",
                "where they land. Replaces the vanilla rain sheets; snow is left alone.");
        out.put(P + "stormRain", stormRain);
        out.note("Distant storms: heavy rain, sandstorms and blizzards also fill the middle and far distance",
                "with fewer, larger, softer particles and drifting cards, and the storm fog reaches further.");
        out.put(P + "stormRange", stormRange);
        out.put(P + "stormRainAmount", stormRainAmount);
        out.note("Raindrops land on the screen when you look up into the rain.");
        out.put(P + "lensDrops", lensDrops);
        out.put(P + "lensDropsAmount", lensDropsAmount);
        out.note("Storm sky: a dark rolling cloud deck slides in with the rain, lit from inside by",
                "lightning, with flickers and far rumbles inside the clouds during thunderstorms.");
        out.put(P + "stormClouds", stormClouds);
        out.put(P + "stormCloudsStrength", stormCloudsStrength);
        out.note("Bright bolts: lightning draws as a glowing white bolt with forks that pulses with each flash.");
        out.put(P + "stormBolts", stormBolts);
        out.note("Wet surfaces: open ground and walls darken and pick up a soft sheen while it rains,",
                "drying out over a few minutes after. Roofs and tree cover keep what is below them dry.");
        out.put(P + "wetSurfaces", wetSurfaces);
        out.put(P + "wetSurfacesStrength", wetSurfacesStrength);
        out.note("Storm wind: thunderstorms blow harder, so rain slants further and more leaves",
                "tear loose and tumble past. Everything that sways in the wind feels it.");
        out.put(P + "stormWind", stormWind);
        out.note("Blizzard: in a snowy biome a thunderstorm becomes a whiteout, with dense small flakes",
                "driven sideways by the wind, a pale fog closing in and a quiet howl.");
        out.put(P + "blizzard", blizzard);
        out.put(P + "blizzardStrength", blizzardStrength);
        out.note("Frost: pixel ice crystals creep in from the screen corners as you freeze in powder snow",
                "(replacing the flat vanilla overlay) and lightly in a blizzard, melting away slowly.");
        out.put(P + "screenFrost", screenFrost);
        out.note("Sandstorm: when it rains over a warm biome with no precipitation, thick beige fog,",
                "streams of sand, drifting dust clouds and a dry wind roll in.");
        out.put(P + "sandstorm", sandstorm);
        out.put(P + "sandstormStrength", sandstormStrength);

        out.section("Tuning aids");
        out.note("Shows the biome you are standing in, and whether it has settings.");
        out.put(P + "biomeOverlay", biomeOverlay);
        out.note("Prints one line per visual subsystem saying whether it drew this",
                "frame, skipped itself, or was never reached at all.");
        out.put(P + "debugOverlay", debugOverlay);
    }

    /**
     * Reads fx.<key> as a double. The min and max are handed to Mth.m_14008_ for a missing key and
     * for a parsed value. Text that fails to parse returns def directly and skips that step. Today
     * every def in read lies inside its own min and max, so the three paths agree. A new entry
     * must keep its default inside its bounds for that to stay true.
     */
    private static double num(Properties props, String key, double def, double min, double max) {
        // A Properties built with a defaults table answers from that table before returning null.
        // So "missing" here means missing from both the file and any defaults chained behind it.
        String value = props.getProperty(P + key);
        // A missing key takes the bounds step, but the catch below does not. That matters only if
        // a def is ever placed outside its own min and max.
        if (value == null) return Mth.m_14008_(def, min, max);
        try {
            return Mth.m_14008_(Double.parseDouble(value), min, max);
        } catch (Exception e) {
            // Reached for text that Double.parseDouble rejects, such as "abc", "" or "1,5" written
            // with a comma as the decimal mark. Double.parseDouble itself ignores surrounding
            // whitespace, so " 0.5 " still parses. It also accepts "NaN", "Infinity" and a
            // trailing "d" or "f", as in "0.5f", and those reach the bounds step instead of coming
            // here.
            return def;
        }
    }

    /**
     * Reads fx.<key> as a boolean. Only a missing key gives def. Any value that is present but is
     * not "true" in some letter case reads as false. So "yes", "1", "on" or an empty value all
     * switch off a setting whose default is true, and they do not fall back to def.
     */
    private static boolean bool(Properties props, String key, boolean def) {
        String value = props.getProperty(P + key);
        // Trimming lets "true " with trailing spaces still count as true. Properties.load keeps
        // trailing whitespace, and Boolean.parseBoolean would treat "true " as false.
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }

    /**
     * Reads fx.<key> as a 24-bit RGB colour. A missing key gives def. So does empty text, or
     * anything parseInt cannot read in base 16. Unlike num, there are no bounds to apply: the mask
     * below already keeps every result within 0x000000 to 0xFFFFFF.
     */
    private static int hex(Properties props, String key, int def) {
        String value = props.getProperty(P + key);
        if (value == null) return def;
        // Properties.load strips whitespace before a value but keeps it after. Without this trim,
        // "5A6CB8 " with a trailing space would fail to parse and quietly give def. Trimming first
        // also lets " #5A6CB8" pass the '#' check.
        value = value.trim();
        try {
            // Only one leading '#' is stripped. A "0x" prefix is not accepted, so "0xFF8800"
            // returns def. parseInt needs the digits to fit a signed int, so eight digits work
            // only up to 7FFFFFFF. For example, "7FFF8800" parses and the mask keeps 0xFF8800,
            // while "FFFF8800" overflows and returns def. parseInt also accepts a sign, so "-1"
            // becomes 0xFFFFFF after the mask. The mask always clears every bit above the low 24,
            // so callers never see an alpha byte.
            return Integer.parseInt(value.startsWith("#") ? value.substring(1) : value, 16) & 0xFFFFFF;
        } catch (Exception e) {
            return def;
        }
    }
}
