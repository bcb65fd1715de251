/*
 * Builds the world pages of the atmosphere settings screen. Each page method registers rows
 * through the slider, toggle, colour and action helpers. Every row pairs a read of a static field
 * in FxConfig, StoryCloudConfig or DynamicFogHandler with a lambda that writes the new value
 * straight back into that same field. The pages share no state except needsRebuild. Only the comet
 * palette button sets it, so that the page is rebuilt after the palette changes.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.StoryCloudConfig;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.StoryClouds;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Settings screen for the atmosphere effects. Each world page adds its rows of sliders, toggles,
 * colour pickers and action buttons.
 */
@OnlyIn(Dist.CLIENT)
public class AtmosphereScreen extends Screen {

    /**
     * Option names for the comet palette. The index into this array is stored in
     * FxConfig.cometPalette, so the order of the entries is the meaning of the stored number. The
     * cycle button wraps using this array's length, but its display read uses a fixed upper bound
     * of 4, which matches the five entries here.
     */
    private static final String[] COMET_PALETTES = {"Your Colour", "Warm", "Cool", "White", "Mixed"};

    /** Set when a change needs the page rebuilt. */
    private boolean needsRebuild;

    /**
     * Comet page. Shooting star rows come first, then meteor showers, then shower nights. Each
     * setter assigns the slider or toggle value directly, except shower size, which is rounded.
     */
    private void worldComets() {
        toggle("Shooting Stars", () -> FxConfig.cometsEnabled, v -> FxConfig.cometsEnabled = v,
                "Streaks of light crossing the night sky.");
        slider("How Often", (float) FxConfig.cometRate, 0f, .2f, 3, "",
                v -> FxConfig.cometRate = v, "Chance of a shooting star appearing. Higher means more.");
        // The value goes into cometMax exactly as the slider gives it, across 1 to 16. Unlike
        // shower size, it is not rounded here.
        slider("At Once", (float) FxConfig.cometMax, 1f, 16f, 0, "",
                v -> FxConfig.cometMax = v, "How many shooting stars can share the sky.");
        slider("Shooting Star Speed", (float) FxConfig.cometSpeed, .1f, 5f, 2, "x",
                v -> FxConfig.cometSpeed = v, "How fast they fly across.");
        slider("Tail Length", (float) FxConfig.cometTail, .1f, 5f, 2, "x",
                v -> FxConfig.cometTail = v, "How long the trail behind them is.");
        slider("Shooting Star Brightness", (float) FxConfig.cometBrightness, 0f, 2f, 2, "x",
                v -> FxConfig.cometBrightness = v, "How brightly they glow.");

        // The label and the value text are suppliers, so they are read again each time the button
        // is shown. The stored index passes through Mth.m_14045_ with bounds 0 and 4 before it
        // indexes COMET_PALETTES.
        action(() -> "Shooting Star Colours", () -> COMET_PALETTES[Mth.m_14045_(FxConfig.cometPalette, 0, 4)], () -> {
            // Steps to the next palette and wraps at the array length. With five entries, 2 goes
            // to 3 and 4 wraps to 0.
            FxConfig.cometPalette = (FxConfig.cometPalette + 1) % COMET_PALETTES.length;
            // This is the only place in these page methods that sets needsRebuild. It marks the
            // page for a rebuild after a palette change.
            needsRebuild = true;
        }, "Ready-made colour schemes. Mixed gives every streak a different one.");
        // The default passed here is the starting streak colour. The tooltip ties it to the Your
        // Colour palette, which is index 0 of COMET_PALETTES.
        color("Shooting Star Colour", () -> FxConfig.cometHex, v -> FxConfig.cometHex = v, false,
                16773840, "The colour of the streak, used when the scheme above is Your Colour.");
        slider("Shooting Star Head", (float) FxConfig.cometHeadSize, 0.2f, 4f, 2, "x",
                v -> FxConfig.cometHeadSize = v, "Size of the burning head at the front.");
        slider("Shooting Star Height", (float) FxConfig.cometAngle, 0f, 90f, 0, "°",
                v -> FxConfig.cometAngle = v, "How high above the horizon they start.");

        // The range is tiny, 0 to 0.02, compared with the other sliders, so it gets the largest
        // precision argument of 4. The tooltip itself warns to keep the value small.
        slider("Meteor Shower Chance", (float) FxConfig.cometShowerChance, 0f, .02f, 4, "",
                v -> FxConfig.cometShowerChance = v,
                "Chance per tick of a whole shower opening instead of one streak. Keep it small.");
        // Math.round turns the slider value into a whole count before it is stored. For example,
        // 7.6 is stored as 8, so a shower always has an integer size from 3 to 16.
        slider("Meteor Shower Size", (float) FxConfig.cometShowerSize, 3f, 16f, 0, "",
                v -> FxConfig.cometShowerSize = Math.round(v),
                "How many fall together, all radiating from the same point in the sky.");
        toggle("Shower Nights", () -> FxConfig.showerNights, v -> FxConfig.showerNights = v,
                "Some nights become meteor showers.");
        // The 0 to 1 range is stored as a fraction; only the "%" suffix shows it as a percentage.
        // Nothing here checks the Shower Nights toggle, so this chance is saved even while shower
        // nights are off.
        slider("Shower Night Chance", (float) FxConfig.showerNightChance, 0f, 1f, 0, "%",
                v -> FxConfig.showerNightChance = v, "How many nights become shower nights.");
    }

    /**
     * Aurora page. There is one on or off flag and three multipliers, all written directly to
     * FxConfig.
     */
    private void worldAurora() {
        toggle("Northern Lights", () -> FxConfig.auroraEnabled, v -> FxConfig.auroraEnabled = v,
                "Northern lights over cold biomes on clear nights.");
        slider("Aurora Brightness", (float) FxConfig.auroraBrightness, 0f, 2f, 2, "x",
                v -> FxConfig.auroraBrightness = v, "How brightly the curtains glow.");
        // The range is 0.25 to 4, so the multiplier can make aurora nights up to four times more
        // or four times fewer than at 1x.
        slider("Aurora Nights", (float) FxConfig.auroraFrequency, .25f, 4f, 2, "x",
                v -> FxConfig.auroraFrequency = v,
                "How often a night is bright enough to show them. Higher means more nights.");
        slider("Aurora Speed", (float) FxConfig.auroraSpeed, .1f, 4f, 2, "x",
                v -> FxConfig.auroraSpeed = v, "How fast the curtains ripple and drift.");
    }

    /**
     * Cloud page. It mixes fields from three holders: draw range and fog from DynamicFogHandler,
     * darkening, blending and shadows from FxConfig, and the storybook layers from
     * StoryCloudConfig.
     */
    private void worldClouds() {
        // cloudRangeChunks is passed without the float cast the other rows use. Its setter rounds,
        // so a slider value of 31.6 is stored as 32 chunks, always within 8 to 64.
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
        // The lower bound is 0.02, not 0, so softness can never reach exactly zero from this
        // slider.
        slider("Shadow Softness", (float) FxConfig.cloudShadowSoftness, .02f, 1f, 0, "%",
                v -> FxConfig.cloudShadowSoftness = v,
                "Low gives blocky shadows that match the clouds, high gives soft blobs.");

        // The setter writes only secondLayer. The dependency on Storybook Clouds that the tooltip
        // describes is not enforced on this page.
        toggle("Second Storybook Layer", () -> StoryCloudConfig.secondLayer,
                v -> StoryCloudConfig.secondLayer = v,
                "Adds another bank of fluffy clouds above the first. Needs Storybook Clouds on.");
        // The range runs from -64 to 128 blocks. Because negative values are allowed, the second
        // bank can be placed below the first despite the tooltip's wording.
        slider("Storybook Layer Height", (float) StoryCloudConfig.secondOffset, -64f, 128f, 0, " blocks",
                v -> StoryCloudConfig.secondOffset = v, "How far above the first bank it sits.");
        // Coverage is kept between 0.05 and 0.95, so the bank is never fully empty or fully solid
        // from this slider.
        slider("Storybook Layer Coverage", (float) StoryCloudConfig.secondCoverage, .05f, .95f, 0, "%",
                v -> StoryCloudConfig.secondCoverage = v, "How much of the sky the second bank fills.");

        // This is the only setter on these pages that does more than assign a field. It stores the
        // flag first, then calls StoryClouds.invalidate. The puff size, height and coverage
        // setters below only write their fields.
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
     * Page for the finer storybook cloud settings. Every row writes a StoryCloudConfig field
     * directly.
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
        // This is the only colour row here that passes true as its boolean argument; every other
        // colour row passes false.
        color("Cloud Colour", () -> StoryCloudConfig.tintHex, v -> StoryCloudConfig.tintHex = v, true,
                16777215, "Paint the clouds a colour of your own.");
        slider("Cloud Colour Strength", (float) StoryCloudConfig.tintStrength, 0f, 1f, 0, "%",
                v -> StoryCloudConfig.tintStrength = v, "How much of that colour shows.");
        slider("Fade Into Fog", (float) StoryCloudConfig.fogFade, 0f, 1f, 0, "%",
                v -> StoryCloudConfig.fogFade = v,
                "How much distant clouds take on the fog colour as they fade out.");
        slider("See-Through", (float) StoryCloudConfig.alpha, .1f, 1f, 0, "%",
                v -> StoryCloudConfig.alpha = v, "Lower makes clouds thinner and wispier.");
        // Both soft bottom and soft top stop at 0.95, so neither fade can reach 1.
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
        // The 0 to 3 multiplier uses two decimals. The tooltip treats 0 as sharp outlines.
        slider("Soft Edges", (float) StoryCloudConfig.softEdges, 0f, 3f, 2, "x",
                v -> StoryCloudConfig.softEdges = v,
                "Blurs cloud outlines into the sky. 0 keeps them sharp.");
    }

    /**
     * Weather page. Rows follow this order: fog and storm darkening from DynamicFogHandler, then
     * the wet-screen tint, rainbows, lightning flash, and puddles and splashes from FxConfig.
     */
    private void worldWeather() {
        // The minimum is 0.01 rather than 0, so rain fog density stays above zero.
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
        // The rain and snow colours are separate fields. Tint Strength above applies to whichever
        // one is in use.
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
        // This toggle only switches splashes on or off. How many appear comes from the shared
        // Puddle Amount slider below.
        toggle("Rain Splashes", () -> FxConfig.rainSplashes, v -> FxConfig.rainSplashes = v,
                "Little splashes burst where raindrops land.");
        // One slider drives both: how much ground the puddles cover and how many splashes there are.
        slider("Puddle Amount", (float) FxConfig.puddleAmount, 0f, 2f, 2, "x",
                v -> FxConfig.puddleAmount = v, "How much ground the puddles cover, and how many splashes.");
    }

    /**
     * Storm page. It has toggles with matching strength sliders for rain, screen drops, storm
     * clouds, wet surfaces, blizzard and sandstorm, plus plain toggles for bolts, wind, frost and
     * distant storms.
     */
    private void worldStorms() {
        toggle("Custom Rain", () -> FxConfig.stormRain, v -> FxConfig.stormRain = v,
                "Rain that stops at roofs and splashes. Replaces vanilla rain.");
        // Rain amount, like the other 0 to 2 "x" sliders here, treats 1 as the middle of its
        // range, so values above 1 make the rain heavier.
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
        // Frost has only a toggle, with no matching strength slider on this page.
        toggle("Frost", () -> FxConfig.screenFrost, v -> FxConfig.screenFrost = v,
                "Frost on the screen when you freeze.");

        toggle("Sandstorm", () -> FxConfig.sandstorm, v -> FxConfig.sandstorm = v,
                "Rain over deserts becomes a sandstorm.");
        slider("Sandstorm Strength", (float) FxConfig.sandstormStrength, 0f, 2f, 2, "x",
                v -> FxConfig.sandstormStrength = v, "How thick the sand and the fog get.");
        // Distant storms is a plain on or off flag, stored in FxConfig.stormRange.
        toggle("Distant Storms", () -> FxConfig.stormRange, v -> FxConfig.stormRange = v,
                "Storms also fill the far distance.");
    }

    /**
     * Colour grade page. One master toggle is followed by sliders for saturation, vibrance,
     * contrast, warmth, vignette and the three darkness effects.
     */
    private void worldGrade() {
        toggle("Colour Grade", () -> FxConfig.gradeEnabled, v -> FxConfig.gradeEnabled = v,
                "One gentle pass over the whole picture. Skipped while a shader pack runs.");
        // Per the tooltip, 1 is the neutral point for saturation. The 0 to 2 range can remove
        // colour fully or double it.
        slider("Saturation", (float) FxConfig.gradeSaturation, 0f, 2f, 2, "x",
                v -> FxConfig.gradeSaturation = v, "How colourful everything is. 1 leaves it alone.");
        slider("Vibrance", (float) FxConfig.gradeVibrance, 0f, 1f, 0, "%",
                v -> FxConfig.gradeVibrance = v, "Lifts dull colours, leaves vivid ones alone.");
        slider("Soft Contrast", (float) FxConfig.gradeContrast, 0f, 1f, 0, "%",
                v -> FxConfig.gradeContrast = v, "Deepens shadows and lifts highlights a little.");
        // This is the only signed slider on the grade page. Its range is -1 to 1 with no suffix,
        // and the sign picks warm or cool.
        slider("Warmth", (float) FxConfig.gradeWarmth, -1f, 1f, 2, "",
                v -> FxConfig.gradeWarmth = v, "Warmer above 0, cooler below.");
        slider("Vignette", (float) FxConfig.gradeVignette, 0f, 1f, 0, "%",
                v -> FxConfig.gradeVignette = v, "Darkens the edges of the screen.");

        // The three rows from here on are separate fields, each from 0 to 1. Each one handles a
        // different effect in the dark: colour draining, extra vignette and colour fade.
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
     * Light colour page. Each light source has a colour row followed by a strength slider:
     * torchlight, moonlight and sunrise light. Torch flicker is a plain toggle.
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
        // Moonlight writes FxConfig.skyLightNightHex, while its strength slider writes
        // FxConfig.skyLightStrength, a field whose name has no "Night" part.
        color("Moonlight Colour", () -> FxConfig.skyLightNightHex, v -> FxConfig.skyLightNightHex = v, false,
                8026879, "The colour of light from the night sky.");
        slider("Moonlight Strength", (float) FxConfig.skyLightStrength, 0f, 1f, 0, "%",
                v -> FxConfig.skyLightStrength = v, "How much of that colour shows.");
        // Sunrise light has its own toggle, colour and strength, separate from the Coloured Light
        // toggle above.
        toggle("Sunrise Light", () -> FxConfig.sunLightTint, v -> FxConfig.sunLightTint = v,
                "Warms everything the sky lights while the sun sits on the horizon.");
        color("Sunrise Light Colour", () -> FxConfig.sunLightHex, v -> FxConfig.sunLightHex = v, false,
                16758645, "The colour of that low sunlight.");
        slider("Sunrise Light Strength", (float) FxConfig.sunLightStrength, 0f, 1f, 0, "%",
                v -> FxConfig.sunLightStrength = v, "How much of that colour shows.");
    }

}
