/*
 * Builds the control rows of a client-side atmosphere settings screen, one private method per
 * section, each registering labelled controls through helper calls that take a label, a current
 * value or getter, bounds or a default, a setter lambda and a tooltip. The biome sections read and
 * write the fields of the working biome settings object. The world sections read and write static
 * fields of FxConfig and DynamicFogHandler, so their setters change shared global state directly
 * rather than a per-screen object. Two flags record follow-up work: needsRebuild after an
 * art-style or floating-particle change, and starsDirty after changes that alter whether or how
 * many stars appear.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Forge's distmarker annotation limits this screen class to the client distribution, matching its
 * use of the client Screen base class.
 */
@OnlyIn(Dist.CLIENT)
public class AtmosphereScreen extends Screen {
    // Biome settings being edited on this screen.
    private final AtmosphereConfigManager.AtmosphereSettings working;
    /**
     * Set to true by the floating-bits action in biomeAir and the art-style action in worldStyle;
     * nothing in these section methods sets it back to false.
     */
    private boolean needsRebuild;
    // Set whenever a change requires the star field to be regenerated.
    private boolean starsDirty;

    // === biome ===
    private void biomeSky() {
        // Each colour row pairs a getter and a setter on working, so the row reads the live field
        // instead of a value captured when the section is built; the fifth argument is the per-row
        // default hex value.
        bcolor("Sky Colour",
                () -> working.skyHex, v -> working.skyHex = v, true, 0x99BBFF,
                "Repaints the sky over this biome.");
        // Slider rows receive the field's current value, read once when this method runs, plus a
        // setter lambda; the two floats are the lower and upper bounds, here 0 to 1 shown with a
        // percent suffix.
        bslider("Sky Colour Strength", working.skyTintStr, 0f, 1f, 0, "%",
                v -> working.skyTintStr = v,
                "How much of your sky colour shows.");
        bcolor("Horizon Glow",
                () -> working.hazeHex, v -> working.hazeHex = v, true, 0xBFD4E8,
                "The colour where the sky meets the ground.");
        // Horizon glow allows up to 3 times, while sunset and night strengths below stop at 2
        // times; these bounds are the only limits this screen puts on the values.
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
        // The biome night fog multipliers use the same 0.10 to 3.00 bounds as the world-wide night
        // fog sliders in worldFog, but they write to working rather than to DynamicFogHandler.
        bslider("Night Fog Start", working.nightFogStartMul, 0.10f, 3.00f, 2, "x",
                v -> working.nightFogStartMul = v,
                "Under 1 brings night fog closer to you.");
        bslider("Night Fog End", working.nightFogEndMul, 0.10f, 3.00f, 2, "x",
                v -> working.nightFogEndMul = v,
                "Under 1 shortens how far you see at night.");
    }

    /**
     * Weather and underwater rows for the biome being edited; all of them write only into working.
     */
    private void biomeWeather() {
        bcolor("Rain Fog Colour",
                () -> working.rainFogHex, v -> working.rainFogHex = v, true, 0x8899AA,
                "Fog colour while it is raining here.");
        // The tooltip treats 0 as the neutral value, so the lower bound of this slider is the
        // setting that leaves rain without effect.
        bslider("Rain Fog Amount", working.rainMult, 0f, 2f, 2, "x",
                v -> working.rainMult = v,
                "How much rain thickens the fog. 0 means rain changes nothing.");
        bcolor("Storm Fog Colour",
                () -> working.thunderFogHex, v -> working.thunderFogHex = v, true, 0x445566,
                "Fog colour during a thunderstorm.");
        // The default passed here is the same hex value used for the Water Colour row in
        // biomeBlocks.
        bcolor("Underwater Fog",
                () -> working.waterFogHex, v -> working.waterFogHex = v, true, 0x3F76E4,
                "The colour you see with your head under water.");
        // The biome underwater view tops out at 2.00 times, below the 3 times allowed by the
        // world-wide Underwater View slider in worldBasics.
        bslider("Underwater View", working.waterFogDist, 0.20f, 2.00f, 2, "x",
                v -> working.waterFogDist = v,
                "How far you can see while swimming.");
    }

    /**
     * Block and vegetation colours go through veg, which unlike bcolor takes no boolean flag
     * before the default hex value.
     */
    private void biomeBlocks() {
        veg("Grass Colour",
                () -> working.grassHex, v -> working.grassHex = v, 0x7FB238,
                "Recolours grass blocks and plants here.");
        veg("Leaf Colour",
                () -> working.foliageHex, v -> working.foliageHex = v, 0x59AE30,
                "Recolours tree leaves and vines here.");
        veg("Water Colour",
                () -> working.waterHex, v -> working.waterHex = v, 0x3F76E4,
                "Recolours the surface of water here.");
        // Overall Tint keeps the same bcolor form as the sky and weather colours, with the flag
        // set to true like every other biome colour row.
        bcolor("Overall Tint",
                () -> working.ambientHex, v -> working.ambientHex = v, true, 0x808080,
                "A colour gently mixed into everything here.");
        // Colour Richness and Brightness are the only biome sliders whose range crosses zero, so 0
        // sits inside the range and, per the tooltips, negative values wash out or darken.
        bslider("Colour Richness", working.satBoost, -0.5f, 1f, 2, "",
                v -> working.satBoost = v,
                "Above 0 makes colours punchier. Below 0 washes them out.");
        bslider("Brightness", working.brightness, -0.5f, 0.5f, 2, "",
                v -> working.brightness = v,
                "Lightens or darkens the whole biome.");
    }

    /**
     * A single action row for the particle type plus one slider for its rate, both acting on
     * working.
     */
    private void biomeAir() {
        // The label supplier is constant while particleValue supplies the displayed value, so the
        // value text is read again from the current mistParticle after each click.
        action(() -> "Floating Bits", this::particleValue, () -> {
            // markEdited runs before the field is mutated, so the edit is recorded before the new
            // particle is stored.
            markEdited();
            // nextParticle is given the current value and its result replaces it, so repeated
            // clicks step through particles starting from whatever is stored now.
            working.mistParticle = nextParticle(working.mistParticle);
            // The particle type change also requests a rebuild, unlike the slider and colour rows
            // of the biome sections, none of which set this flag.
            needsRebuild = true;
        }, "Little things drifting past, like ash, snow or petals.");
        // The tooltip gives 0 as the off setting, which is this slider's lower bound; the upper
        // bound is 4 times.
        bslider("How Many Bits", working.mistRate, 0f, 4f, 2, "x",
                v -> working.mistRate = v,
                "How many float around you. 0 turns them off.");
    }

    // === world: style ===

    private void worldStyle() {
        // The value supplier reads FxConfig.pixelArt on every call, so the shown text becomes
        // Pixel or Smooth to match the flag after each toggle.
        action(() -> "Art Style",
                () -> FxConfig.pixelArt ? "Pixel" : "Smooth", () -> {
                    // Flipping the static flag changes the art style for every reader of FxConfig
                    // at once, and the following line requests a rebuild.
                    FxConfig.pixelArt = !FxConfig.pixelArt;
                    needsRebuild = true;
                },
                "Pixel: chunky effects that match the blocks. Smooth: soft and blended.");
        // Toggle rows take a getter and a setter on a static field, the same pattern as the colour
        // rows, with no bounds or default.
        toggle("Toon Outlines",
                () -> FxConfig.toonOutlines, v -> FxConfig.toonOutlines = v,
                "A dark line around mobs, players and the edges of the world, like a cartoon.");
        // World sliders cast the static field to float for the initial value, and the setter
        // lambda assigns the slider's value straight back to the same field.
        slider("Outline Darkness", (float) FxConfig.toonOutlineStrength, 0f, 1f, 0, "%",
                v -> FxConfig.toonOutlineStrength = v, "How dark the lines are.");
        slider("Outline Thickness", (float) FxConfig.toonOutlineWidth, 0.5f, 3f, 1, "x",
                v -> FxConfig.toonOutlineWidth = v, "Line width.");
        // This colour row passes false and a default of 0, unlike the biome colour rows, which all
        // pass true and a nonzero default.
        color("Outline Colour",
                () -> FxConfig.toonOutlineHex, v -> FxConfig.toonOutlineHex = v, false, 0,
                "Ink colour. Brown or navy feels softer.");
        toggle("Block Edges",
                () -> FxConfig.toonOutlineBlocks, v -> FxConfig.toonOutlineBlocks = v,
                "Also ink block corners. Off gives cleaner leaves.");
        // Outline Reach is expressed in blocks, from 16 to 160, with 0 as the integer argument
        // after the bounds.
        slider("Outline Reach", (float) FxConfig.toonOutlineDistance, 16f, 160f, 0, " blocks",
                v -> FxConfig.toonOutlineDistance = v,
                "How far away lines are still drawn. They fade out toward it.");
    }

    // === world: fog ===

    private void worldBasics() {
        // The first row of the fog section is the master switch; all rows here edit
        // DynamicFogHandler statics except the last, which edits FxConfig.
        toggle("Everything",
                () -> DynamicFogHandler.masterEnabled, v -> DynamicFogHandler.masterEnabled = v,
                "The master switch. Off makes the game look like the mod is not installed.");
        // Biome Fog is a separate flag from the master switch, so both flags are stored
        // independently and each toggle flips only its own field.
        toggle("Biome Fog",
                () -> DynamicFogHandler.dynamicFogEnabled, v -> DynamicFogHandler.dynamicFogEnabled = v,
                "Let each biome have its own fog colour and reach.");
        toggle("Deep Cave Fog",
                () -> DynamicFogHandler.voidFogEnabled, v -> DynamicFogHandler.voidFogEnabled = v,
                "Closes the view in when you go far underground.");
        toggle("Underwater Fog",
                () -> DynamicFogHandler.waterFogEnabled, v -> DynamicFogHandler.waterFogEnabled = v,
                "Let each biome set its own underwater colour.");
        // The world-wide underwater view runs from 0.2 to 3 times, a wider range than the
        // per-biome slider.
        slider("Underwater View", (float) DynamicFogHandler.waterFogDistance, 0.2f, 3f, 2, "x",
                v -> DynamicFogHandler.waterFogDistance = v,
                "How far you can see while swimming, everywhere.");
        // Show Biome Name lives in FxConfig even though it is listed among the fog basics.
        toggle("Show Biome Name",
                () -> FxConfig.biomeOverlay, v -> FxConfig.biomeOverlay = v,
                "Prints the biome you are standing in on screen. Handy while tuning.");
    }

    /**
     * Fog tuning for the whole world; every slider here writes to FxConfig or DynamicFogHandler
     * statics and none sets needsRebuild.
     */
    private void worldFog() {
        // Clear Air and Depth Haze both span 0 to 1 with a percent suffix, the same shape as the
        // colour-follow sliders further down.
        slider("Clear Air", (float) FxConfig.fogClarity, 0f, 1f, 0, "%",
                v -> FxConfig.fogClarity = v, "Pushes day fog to the edge. Caves, rain and tuned biomes keep theirs.");
        slider("Depth Haze", (float) FxConfig.depthHaze, 0f, 1f, 0, "%",
                v -> FxConfig.depthHaze = v,
                "Day fog starts close and fades on past your render distance, so far land goes pale and soft.");
        // Default Fog Colour passes false and a nonzero default, the only world colour row with a
        // nonzero default.
        color("Default Fog Colour",
                () -> DynamicFogHandler.defaultFogHex, v -> DynamicFogHandler.defaultFogHex = v,
                false, 0x88BFEA, "Fog colour for biomes you have not tuned.");
        slider("Follow Biome Colour", (float) DynamicFogHandler.biomeTintStrength, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.biomeTintStrength = v, "How much the fog copies the biome colour.");
        slider("Follow Sky Colour", (float) DynamicFogHandler.skyFogBlendStrength, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.skyFogBlendStrength = v, "How much the fog matches the sky above.");
        slider("Colour Richness", (float) DynamicFogHandler.fogColorVivid, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.fogColorVivid = v, "Higher makes fog colours bolder instead of grey.");
        // Fog Starts At is bounded to 0.02 through 0.65 of render distance, per its tooltip, while
        // Fog Ends At below is bounded to 0.30 through 1.00.
        slider("Fog Starts At", (float) DynamicFogHandler.fogStartMultiplier, 0.02f, 0.65f, 0, "%",
                v -> DynamicFogHandler.fogStartMultiplier = v, "Where fog begins, as a share of your render distance.");
        // The end slider uses the multiplier suffix rather than percent even though its tooltip
        // also describes a share of render distance.
        slider("Fog Ends At", (float) DynamicFogHandler.skyFogEnd, 0.30f, 1.00f, 2, "x",
                v -> DynamicFogHandler.skyFogEnd = v, "Where the view is fully hidden, as a share of render distance.");
        slider("Fog Thickness", (float) DynamicFogHandler.fogDensity, 0.2f, 5f, 2, "x",
                v -> DynamicFogHandler.fogDensity = v, "Higher makes fog heavier everywhere.");
        slider("Close-Up Haze", (float) DynamicFogHandler.nearHazeStrength, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.nearHazeStrength = v, "A soft mist right in front of you.");
        // These night multipliers are the global counterparts of the biome night fog sliders and
        // share their 0.10 to 3.00 bounds.
        slider("Night Fog Start", (float) DynamicFogHandler.nightFogStartMul, 0.10f, 3.00f, 2, "x",
                v -> DynamicFogHandler.nightFogStartMul = v, "Under 1 brings night fog closer.");
        slider("Night Fog End", (float) DynamicFogHandler.nightFogEndMul, 0.10f, 3.00f, 2, "x",
                v -> DynamicFogHandler.nightFogEndMul = v, "Under 1 shortens how far you see at night.");
        slider("Cave Fog", (float) DynamicFogHandler.caveFogScale, 0.1f, 2f, 2, "x",
                v -> DynamicFogHandler.caveFogScale = v, "How thick fog gets underground.");
        // Cave View Floor is given in blocks from 1 to 256 and, per its tooltip, limits how close
        // cave fog may bring the view.
        slider("Cave View Floor", (float) DynamicFogHandler.caveFogMinEnd, 1f, 256f, 0, " blocks",
                v -> DynamicFogHandler.caveFogMinEnd = v, "The closest cave fog may ever squeeze your view.");
        slider("Fog Edge Softness", (float) DynamicFogHandler.chunkBorderFogSoftness, 0f, 0.35f, 2, "",
                v -> DynamicFogHandler.chunkBorderFogSoftness = v,
                "How gradually the fog thickens toward the edge of the world.");
        // The two fade-speed sliders are the only rows on this screen passing 3 after the bounds,
        // matching their small range of 0.001 to 0.10.
        slider("Colour Fade Speed", (float) DynamicFogHandler.fogTransitionSpeed, 0.001f, 0.10f, 3, "",
                v -> DynamicFogHandler.fogTransitionSpeed = v,
                "How fast fog colour catches up in a new biome.");
        slider("Distance Fade Speed", (float) DynamicFogHandler.distanceTransitionSpeed, 0.001f, 0.10f, 3, "",
                v -> DynamicFogHandler.distanceTransitionSpeed = v,
                "How fast fog reach catches up in a new biome.");
    }

    // === world: atmospherics ===

    private void worldRays() {
        // God rays and lens flare each have an on/off toggle followed by a strength slider bounded
        // at 0 to 2 times.
        toggle("God Rays", () -> FxConfig.godRays, v -> FxConfig.godRays = v,
                "Sun shafts through clouds, trees and hills.");
        slider("Ray Brightness", (float) FxConfig.godRayStrength, 0f, 2f, 2, "x",
                v -> FxConfig.godRayStrength = v, "How bright the shafts are.");
        slider("Ray Length", (float) FxConfig.godRayLength, 0f, 1f, 0, "%",
                v -> FxConfig.godRayLength = v, "How far from the sun the shafts reach across the screen.");
        // The tooltip says the flare is shown only in the Smooth style, which is the state of
        // FxConfig.pixelArt set by the Art Style row.
        toggle("Lens Flare", () -> FxConfig.lensFlare, v -> FxConfig.lensFlare = v,
                "Coloured rings near the sun. Smooth style only.");
        slider("Flare Brightness", (float) FxConfig.lensFlareStrength, 0f, 2f, 2, "x",
                v -> FxConfig.lensFlareStrength = v, "How bright the rings are.");
        toggle("Indoor Sunbeams", () -> FxConfig.indoorSunbeams, v -> FxConfig.indoorSunbeams = v,
                "Sunbeams through windows and cave holes.");
    }

    /**
     * Sky colour, sun and moon size and glow controls, all writing FxConfig statics.
     */
    private void worldSunMoon() {
        toggle("Vivid Sky",
                () -> FxConfig.vividSky, v -> FxConfig.vividSky = v,
                "Bold sky colours that follow the sun.");
        // Like Art Style, this action flips a static flag and reads it back for its displayed
        // text, but it does not set needsRebuild.
        action(() -> "Sky Colours",
                () -> FxConfig.vividSkySoft ? "Soft" : "Vivid", () -> {
                    // The action only inverts the flag, so clicking twice returns to the starting
                    // mode.
                    FxConfig.vividSkySoft = !FxConfig.vividSkySoft;
                }, "Vivid: cyan days, magenta sunsets. Soft: the biome's own sky by day, violet over peach at sunset.");
        slider("Vivid Sky Strength", (float) FxConfig.vividSkyStrength, 0f, 1f, 0, "%",
                v -> FxConfig.vividSkyStrength = v,
                "How far the sky moves toward those colours from the biome's own.");
        // Sun and moon scale sliders below both span 0.1 to 5 times.
        toggle("Sun Rays", () -> FxConfig.sunBurst, v -> FxConfig.sunBurst = v,
                "A pixel starburst around the sun, warmer at sunrise and sunset.");
        slider("Sun Ray Brightness", (float) FxConfig.sunBurstStrength, 0f, 2f, 2, "x",
                v -> FxConfig.sunBurstStrength = v, "How bright the starburst is.");
        slider("Sun Size", (float) FxConfig.sunScale, 0.1f, 5f, 2, "x",
                v -> FxConfig.sunScale = v, "Makes the sun bigger or smaller.");
        slider("Moon Size", (float) FxConfig.moonScale, 0.1f, 5f, 2, "x",
                v -> FxConfig.moonScale = v, "Makes the moon bigger or smaller.");
        // Sunset Colour In Fog allows up to 1.5 times, a different upper bound from the other 2
        // times strength sliders here.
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
        // Two separate haze effects: the screen glow is stored in DynamicFogHandler, while the
        // haze layer and mist settings are stored in FxConfig.
        toggle("Screen Glow",
                () -> DynamicFogHandler.hazeOverlayEnabled, v -> DynamicFogHandler.hazeOverlayEnabled = v,
                "A soft band of colour across the horizon.");
        slider("Screen Glow Strength", (float) DynamicFogHandler.hazeOverlayStrength, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.hazeOverlayStrength = v, "How strong that band is.");
        // The haze layer has its own enable flag, separate from Screen Glow, and four block-based
        // sliders for its shape and reach.
        toggle("Haze Layer",
                () -> FxConfig.hazeBandEnabled, v -> FxConfig.hazeBandEnabled = v,
                "A layer of haze sitting out in the world, like real distance haze.");
        slider("Haze Strength", (float) FxConfig.hazeBandStrength, 0f, 2f, 2, "x",
                v -> FxConfig.hazeBandStrength = v, "How thick the haze layer is.");
        // Bottom, peak and top heights are relative to the player, per the tooltips, each with its
        // own bounds in blocks.
        slider("Haze Bottom", (float) FxConfig.hazeBandBottom, -64f, 32f, 0, " blocks",
                v -> FxConfig.hazeBandBottom = v, "Height where the haze starts, relative to you.");
        slider("Haze Peak", (float) FxConfig.hazeBandMiddle, -48f, 48f, 0, " blocks",
                v -> FxConfig.hazeBandMiddle = v, "Height where the haze is thickest.");
        slider("Haze Top", (float) FxConfig.hazeBandTop, -32f, 192f, 0, " blocks",
                v -> FxConfig.hazeBandTop = v, "Height where the haze fades out.");
        // Haze Distance spans 48 to 512 blocks.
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
        // The star toggles and count sliders set starsDirty inside their setters, right after
        // writing the static field, so every change to them is flagged.
        toggle("Stars", () -> DynamicFogHandler.starsEnabled, v -> {
            DynamicFogHandler.starsEnabled = v;
            starsDirty = true;
        }, "Show stars at night.");
        // Star amount is stored on a 0 to 1000 scale with a percent suffix, so a stored 100 is the
        // value the tooltip calls normal and 1000 is ten times that.
        slider("How Many Stars", (float) DynamicFogHandler.starAmount, 0f, 1000f, 0, "%", v -> {
            DynamicFogHandler.starAmount = v;
            starsDirty = true;
        }, "100% is normal. Higher fills the sky.");
        // Brightness and twinkle setters write the field without setting starsDirty, so these
        // changes do not request star regeneration.
        slider("Star Brightness",
                (float) DynamicFogHandler.starBrightness, 0f, 2f, 2, "x",
                v -> DynamicFogHandler.starBrightness = v,
                "How brightly the stars shine.");
        slider("Star Twinkle",
                (float) DynamicFogHandler.starTwinkle, 0f, 1f, 0, "%",
                v -> DynamicFogHandler.starTwinkle = v,
                "How much the stars flicker.");
        // The daytime star settings repeat the night set: the enable and amount rows set
        // starsDirty, and the brightness and twinkle rows do not.
        toggle("Stars By Day", () -> DynamicFogHandler.dayStarsEnabled, v -> {
            DynamicFogHandler.dayStarsEnabled = v;
            starsDirty = true;
        }, "Keeps stars in the sky during the day. Good for alien worlds.");
        // Day star amount uses the same 0 to 1000 percent scale as the night amount.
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
        // Switching the pixel star sky also sets starsDirty, like the other star toggles.
        toggle("Pixel Star Sky", () -> FxConfig.starSky, v -> {
            FxConfig.starSky = v;
            starsDirty = true;
        }, "Pixel stars in many sizes and colours.");
        // Milky Way writes its flag without touching starsDirty, and its tooltip ties it to Pixel
        // Star Sky, though this row itself does not check that flag.
        toggle("Milky Way", () -> FxConfig.milkyWay, v -> FxConfig.milkyWay = v,
                "A soft band of dust and denser stars across the night sky. Needs Pixel Star Sky.");
    }
}
