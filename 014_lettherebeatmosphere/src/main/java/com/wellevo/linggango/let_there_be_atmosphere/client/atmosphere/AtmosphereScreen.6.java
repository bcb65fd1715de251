/*
 * Lays out the world settings of the Atmosphere screen as groups of controls, with one private
 * method per topic: air, plants, wind, wildlife, waves, underwater, water and glow. Each method
 * makes a run of toggle, slider, action and color calls. Each call pairs a label and a hint with a
 * lambda that writes one static field in FxConfig or DynamicFogHandler, so a change lands by plain
 * assignment. Changes that need more than a field write do extra work: blade style sets
 * needsRebuild, the colour sliders and Recolour Blocks set vegDirty, and the ore and stem toggles
 * call GlowTag.refresh(). The cycling buttons read their labels from the three static arrays, so
 * each stored index has to stay inside its array.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.GlowTag;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The Atmosphere settings screen. It writes straight into FxConfig and
 * DynamicFogHandler.
 */
@OnlyIn(Dist.CLIENT)
public class AtmosphereScreen extends Screen {

    /** set when a change needs the grass blades rebuilt. */
    private boolean needsRebuild;
    /** set when a change needs block colours recomputed. */
    private boolean vegDirty;

    /**
     * Air and environment particle settings: specks, heat haze, cold air, cave effects, lava and
     * deep dark haze. How Close is the only slider here whose lower bound is above zero, so it
     * cannot set a radius under 4.
     */
    private void worldAir() {
        // A toggle is given a reader lambda rather than a value, so the field can be read again
        // whenever needed, while each slider below receives the field's value once, cast to float,
        // at the moment this method runs.
        toggle("Floating Bits", () -> FxConfig.mistEnabled, v -> FxConfig.mistEnabled = v,
                "Little specks drifting through the air around you.");
        // The slider call carries the starting value, then the lower and upper bounds, an integer,
        // a suffix string, the writer lambda and the hint. Here the range 0 to 4 with suffix "x"
        // marks a multiplier.
        slider("How Many Bits", (float) FxConfig.mistRate, 0f, 4f, 2, "x",
                v -> FxConfig.mistRate = v, "More means a busier, dustier feel.");
        slider("How Close", (float) FxConfig.mistRadius, 4f, 48f, 0, " blocks",
                v -> FxConfig.mistRadius = v, "How far from you they can appear.");
        // The empty suffix leaves this count without a unit, unlike the "x" multipliers around it.
        slider("Per Tick Limit", (float) FxConfig.mistPerTick, 0f, 32f, 0, "",
                v -> FxConfig.mistPerTick = v, "Cap on new specks each tick. Lower is lighter on your PC.");
        slider("Wind", (float) FxConfig.windStrength, 0f, 4f, 2, "x",
                v -> FxConfig.windStrength = v, "How hard the specks get blown sideways.");
        // Heat Haze and Cold Air each pair an on/off toggle with a 0 to 2 strength slider, and the
        // slider's writer sets its field whether or not the toggle is on.
        toggle("Heat Haze", () -> FxConfig.heatHaze, v -> FxConfig.heatHaze = v, "Shimmer over deserts and lava.");
        slider("Haze Strength", (float) FxConfig.heatHazeStrength, 0f, 2f, 2, "x",
                v -> FxConfig.heatHazeStrength = v, "How far the shimmer bends the view.");
        toggle("Cold Air", () -> FxConfig.coldAir, v -> FxConfig.coldAir = v,
                "Snowy places bend the light at the edges of your view, more while it snows.");
        slider("Cold Strength", (float) FxConfig.coldAirStrength, 0f, 2f, 2, "x",
                v -> FxConfig.coldAirStrength = v, "How strong that bending is.");
        // The three cave toggles share a single amount slider, caveDustAmount, and the drips
        // toggle has no amount of its own.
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
     * Ground and vegetation settings. The first controls write FxConfig. From Recolour Blocks on,
     * every control writes a DynamicFogHandler field and also sets vegDirty, so block colours are
     * marked for recomputing after any colour change.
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
        // Density runs from 0 to 1 with a "%" suffix, so the stored value stays a fraction between
        // 0 and 1 rather than a number up to 100.
        slider("Blade Density", (float) FxConfig.grassBladesDensity, 0f, 1f, 0, "%",
                v -> FxConfig.grassBladesDensity = v, "How many blades grow on each grass block.");
        // Action takes both its label and its value as lambdas. The value lambda indexes
        // BLADE_STYLES with grassBladesStyle after passing it through Mth.m_14045_ with 0 and
        // length - 1, the first and last valid indices of the array.
        action(() -> "Blade Style", () -> BLADE_STYLES[Mth.m_14045_(FxConfig.grassBladesStyle, 0, BLADE_STYLES.length - 1)],
                () -> {
                    // Modulo makes the index wrap: with two styles, 0 becomes 1 and 1 becomes 0.
                    FxConfig.grassBladesStyle = (FxConfig.grassBladesStyle + 1) % BLADE_STYLES.length;
                    // The writer only raises needsRebuild. No rebuild happens inside this lambda.
                    needsRebuild = true;
                }, "Short tufts, or tall swaying meadow ribbons.");
        toggle("Wind Sway", () -> FxConfig.windSway, v -> FxConfig.windSway = v,
                "Plants move with the wind. Needs Embeddium.");
        // This slider writes windSwayStrength on its own, independent of the windSway toggle
        // above.
        slider("Sway Strength", (float) FxConfig.windSwayStrength, 0f, 2f, 2, "x",
                v -> FxConfig.windSwayStrength = v, "How far plants bend in the wind.");
        // Unlike the FxConfig toggles, this one writes DynamicFogHandler.biomeColorsEnabled and
        // flags vegDirty, because switching recolouring on or off changes block colours.
        toggle("Recolour Blocks", () -> DynamicFogHandler.biomeColorsEnabled, v -> {
            DynamicFogHandler.biomeColorsEnabled = v;
            vegDirty = true;
        }, "Lets biomes override the colour of grass, leaves and water.");
        // Saturation and brightness range from 0 to 2, so 1 sits in the middle of the slider.
        slider("Plant Richness", (float) DynamicFogHandler.vegSaturation, 0f, 2f, 2, "x", v -> {
            DynamicFogHandler.vegSaturation = v;
            vegDirty = true;
        }, "Above 1 makes grass and leaves more colourful.");
        slider("Plant Brightness", (float) DynamicFogHandler.vegBrightness, 0f, 2f, 2, "x", v -> {
            DynamicFogHandler.vegBrightness = v;
            vegDirty = true;
        }, "Lightens or darkens grass and leaves.");
        // Sunny Foliage and Patchy Greens are 0 to 1 fractions with a "%" suffix rather than "x"
        // multipliers, but they set vegDirty the same way.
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
     * Wind settings. The first toggles shape how the wind behaves, and the later ones add
     * particles, bits, streaks and sounds. Each slider writes its own field, not the toggle it
     * follows.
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
        // Particle Push and Particle Filter below both refine this toggle's effect, but each
        // writes a separate field.
        toggle("Particle Wind", () -> FxConfig.windParticles, v -> FxConfig.windParticles = v,
                "Wind carries smoke, dust and spores.");
        slider("Particle Push", (float) FxConfig.windParticleStrength, 0f, 3f, 2, "x",
                v -> FxConfig.windParticleStrength = v, "How far the wind carries them.");
        // The filter uses the same wrap as Blade Style: with three filters the index steps 0, 1, 2
        // and then back to 0. Unlike Blade Style, this writer sets no flag.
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
     * Wildlife and footstep settings. Butterflies, Birds and Fireflies each have a 0 to 3 amount
     * slider, Footstep Amount stops at 2, and Bat Swarms, Breath Clouds and Tumbleweeds have no
     * slider.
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
     * Water surface effects. Every toggle except River Currents is followed by its own slider. The
     * strength sliders and the waterfall foam amount run to 2, and the ripple and rain ring
     * amounts run to 3.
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
     * Underwater settings. Each of the six toggles is followed by exactly one slider for that
     * effect.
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
        // Darkness tops out at 1.5 rather than 2, the same cap that worldGlow uses for occlusion
        // and shadow strength.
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
     * Water appearance settings. The FxConfig controls come first. The last two sliders write
     * DynamicFogHandler water colour fields and set vegDirty, so water colour changes go through
     * the same flag as grass and leaves.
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
        // Jumping Fish has a 0 to 3 amount slider, while Dripping Wet below is a bare toggle.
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
     * Lighting settings: glow, ambient occlusion, sun shadows, shadow colour, and the ore and stem
     * effects.
     */
    private void worldGlow() {
        toggle("Glow", () -> FxConfig.bloomEnabled, v -> FxConfig.bloomEnabled = v,
                "Bright things glow softly.");
        slider("Glow Strength", (float) FxConfig.bloomStrength, 0f, 2f, 2, "x",
                v -> FxConfig.bloomStrength = v, "How much light spills out.");
        // Threshold is a 0 to 1 fraction, stored as is despite the "%" suffix.
        slider("Glow Threshold", (float) FxConfig.bloomThreshold, 0f, 1f, 0, "%",
                v -> FxConfig.bloomThreshold = v, "How bright something must be to glow.");
        // Spread stops at 0.9, below the full 1 that the other "%" sliders reach.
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
        // Three steps wrap like the other cycles: Full at index 2 steps back to Quarter at 0. No
        // flag or refresh is set here.
        action(() -> "Shadow Resolution", () -> SHADOW_RESOLUTIONS[Mth.m_14045_(FxConfig.shadowResolution, 0, SHADOW_RESOLUTIONS.length - 1)],
                () -> FxConfig.shadowResolution = (FxConfig.shadowResolution + 1) % SHADOW_RESOLUTIONS.length,
                "How sharp shadows, shade, mist and puddles are. Full is sharpest and costs the most.");
        // The colour control takes a reader and a writer for shadowTintHex, plus false and the
        // integer 0x5A6CB8, which are passed unchanged before the hint.
        color("Shadow Colour", () -> FxConfig.shadowTintHex, v -> FxConfig.shadowTintHex = v,
                false, 0x5A6CB8, "Colour shadows lean toward.");
        // Colour and strength are separate fields, so picking a colour above has no visible effect
        // while shadowTint stays at 0.
        slider("Shadow Colour Strength", (float) FxConfig.shadowTint, 0f, 1f, 0, "%",
                v -> FxConfig.shadowTint = v, "How much shadows take that colour. 0 keeps them plain grey.");
        // The flag is assigned before GlowTag.refresh() runs, so the refresh happens after oreGlow
        // already holds the new value. The strength slider below calls no refresh and only writes
        // oreGlowStrength.
        toggle("Ore Glow", () -> FxConfig.oreGlow, v -> {
            FxConfig.oreGlow = v;
            GlowTag.refresh();
        }, "Ores glow in the dark. Needs Embeddium.");
        slider("Ore Glow Strength", (float) FxConfig.oreGlowStrength, 0f, 2f, 2, "x",
                v -> FxConfig.oreGlowStrength = v, "How brightly ore specks glow.");
        // Stem Pulse keeps the same order as Ore Glow: write the flag, then call
        // GlowTag.refresh(). It is the only other control in this code that calls it.
        toggle("Stem Pulse", () -> FxConfig.stemPulse, v -> {
            FxConfig.stemPulse = v;
            GlowTag.refresh();
        }, "Nether stems pulse slowly. Needs Embeddium.");
    }


    /** labels for the grass blade styles, indexed by FxConfig.grassBladesStyle. */
    private static final String[] BLADE_STYLES = {"Short Tufts", "Tall Meadow"};
    /** labels for the shadow resolution steps, indexed by FxConfig.shadowResolution. */
    private static final String[] SHADOW_RESOLUTIONS = {"Quarter", "Half", "Full"};
    /** labels for the wind particle filters, indexed by FxConfig.windParticleFilter. */
    private static final String[] WIND_FILTERS = {"Smoke & Dust", "Most Things", "Everything Dry"};

}
