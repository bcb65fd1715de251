/*
 * Declares every setting of the difficulty selection screen and collects them into one Forge
 * config spec, built once when the class is first loaded. Static field initializers run before the
 * static block, so BUILDER already exists when the block starts. The block then walks twelve
 * sections: each opens with push, defines its values and closes with pop, and the last step calls
 * build to produce SPEC. The public fields are handles that other code reads, while the spec fixes
 * the saved file layout, the defaults and the allowed ranges. Nothing in this class registers SPEC
 * with the mod loader.
 */
package com.wellevo.linggango.difficulty_enhancement.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-side configuration for the Difficulty Selection Screen.
 * Uses ForgeConfigSpec so settings save and persist.
 *
 * Contains tunable settings for:
 * - Animation speeds and timings
 * - Visual effect intensities
 * - Layout dimensions
 * - Color customization
 * - UI scaling
 */
public class ClientConfig {

    /**
     * Shared, mutable builder that records each define call in the order it is made. It is
     * initialized here rather than inside the static block, and Java runs field initializers in
     * textual order before the block below, so it is ready when the block starts. The order of
     * push, define and pop calls on it decides the table and key paths in the saved file.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Blank final, so the compiler requires the static block to assign it exactly once. That
     * happens only after every section has been defined and popped, so the built spec contains all
     * of the values above.
     */
    public static final ForgeConfigSpec SPEC;

    // ════════════════════════════════════════════════════════════════════════
    // LAYOUT SETTINGS
    // ════════════════════════════════════════════════════════════════════════

    public static final ForgeConfigSpec.DoubleValue GUI_SCALE;
    /**
     * Integer settings are typed IntValue because defineInRange is overloaded on the literal
     * types. For example, defineInRange("buttonWidth", 200, 100, 500) picks the int overload.
     * Writing 200.0 would select the double overload, return a DoubleValue and fail to compile
     * against this field.
     */
    public static final ForgeConfigSpec.IntValue BUTTON_WIDTH;
    public static final ForgeConfigSpec.IntValue BUTTON_HEIGHT;
    public static final ForgeConfigSpec.IntValue BUTTON_GAP;
    public static final ForgeConfigSpec.IntValue VISIBLE_ROWS;
    public static final ForgeConfigSpec.IntValue PANEL_PADDING;
    public static final ForgeConfigSpec.IntValue TITLE_OFFSET_Y;

    // ════════════════════════════════════════════════════════════════════════
    // ANIMATION SETTINGS
    // ════════════════════════════════════════════════════════════════════════

    public static final ForgeConfigSpec.DoubleValue FADE_IN_SPEED;
    /**
     * Like every field here, this is a blank final. Removing its assignment in the static block,
     * or assigning it twice, is a compile error.
     */
    public static final ForgeConfigSpec.DoubleValue FADE_OUT_SPEED;
    public static final ForgeConfigSpec.DoubleValue SCROLL_SPEED;
    public static final ForgeConfigSpec.DoubleValue HOVER_TRANSITION_SPEED;
    public static final ForgeConfigSpec.DoubleValue DESCRIPTION_FADE_SPEED;
    public static final ForgeConfigSpec.DoubleValue TITLE_REVEAL_SPEED;
    public static final ForgeConfigSpec.DoubleValue BUTTON_SCALE_SPEED;

    // ════════════════════════════════════════════════════════════════════════
    // PARTICLE SETTINGS
    // ════════════════════════════════════════════════════════════════════════

    public static final ForgeConfigSpec.BooleanValue ENABLE_PARTICLES;
    /**
     * Range checks for these particle values live in the defineInRange calls below, not on the
     * fields themselves.
     */
    public static final ForgeConfigSpec.IntValue MAX_PARTICLES;
    public static final ForgeConfigSpec.DoubleValue PARTICLE_SPAWN_RATE;
    public static final ForgeConfigSpec.DoubleValue PARTICLE_WIND_STRENGTH;
    public static final ForgeConfigSpec.IntValue PARTICLE_BASE_LIFETIME;

    // ════════════════════════════════════════════════════════════════════════
    // VISUAL EFFECT SETTINGS
    // ════════════════════════════════════════════════════════════════════════

    public static final ForgeConfigSpec.BooleanValue ENABLE_VIGNETTE;
    public static final ForgeConfigSpec.DoubleValue VIGNETTE_STRENGTH;
    public static final ForgeConfigSpec.BooleanValue ENABLE_GRADIENT_TINT;
    public static final ForgeConfigSpec.DoubleValue GRADIENT_TINT_STRENGTH;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SCREEN_SHAKE;
    public static final ForgeConfigSpec.DoubleValue SCREEN_SHAKE_INTENSITY;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ZOOM_ON_HOVER;
    public static final ForgeConfigSpec.DoubleValue ZOOM_AMOUNT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_FLOATING_ANIMATION;
    public static final ForgeConfigSpec.DoubleValue FLOATING_AMPLITUDE;

    // ════════════════════════════════════════════════════════════════════════
    // CONFIRMATION TIMER SETTINGS
    // ════════════════════════════════════════════════════════════════════════

    public static final ForgeConfigSpec.IntValue NORMAL_CONFIRM_TIME;
    public static final ForgeConfigSpec.IntValue SPECIAL_CONFIRM_TIME;
    public static final ForgeConfigSpec.BooleanValue SHOW_COUNTDOWN;
    public static final ForgeConfigSpec.BooleanValue ENABLE_HEARTBEAT_EFFECT;
    public static final ForgeConfigSpec.DoubleValue HEARTBEAT_INTENSITY;

    // ════════════════════════════════════════════════════════════════════════
    // DESCRIPTION PANEL SETTINGS
    // ════════════════════════════════════════════════════════════════════════

    public static final ForgeConfigSpec.IntValue MAX_PANEL_WIDTH;
    public static final ForgeConfigSpec.IntValue MIN_PANEL_HEIGHT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_TYPEWRITER_EFFECT;
    public static final ForgeConfigSpec.IntValue TYPEWRITER_SPEED_MS;
    public static final ForgeConfigSpec.BooleanValue AUTO_SCALE_TEXT;
    public static final ForgeConfigSpec.DoubleValue MIN_TEXT_SCALE;

    // ════════════════════════════════════════════════════════════════════════
    // TRANSITION SETTINGS
    // ════════════════════════════════════════════════════════════════════════

    public static final ForgeConfigSpec.BooleanValue SMOOTH_TRANSITION_TO_CLASS;
    public static final ForgeConfigSpec.DoubleValue TRANSITION_DURATION;
    public static final ForgeConfigSpec.BooleanValue SHARE_BACKGROUND_WITH_CLASS;
    /**
     * Typed ConfigValue<String> because the easing is defined with plain define and a string
     * default, so no enum or allowed-value list is attached.
     */
    public static final ForgeConfigSpec.ConfigValue<String> TRANSITION_EASING;

    // ════════════════════════════════════════════════════════════════════════
    // COLOR SETTINGS (Hex colors as configurable strings)
    // ════════════════════════════════════════════════════════════════════════

    public static final ForgeConfigSpec.ConfigValue<String> BACKGROUND_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> PANEL_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> TEXT_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> MUTED_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> TITLE_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> SCROLLBAR_COLOR;

    // ════════════════════════════════════════════════════════════════════════
    // BOTTOM MESSAGE SETTINGS
    // ════════════════════════════════════════════════════════════════════════

    public static final ForgeConfigSpec.BooleanValue SHOW_BOTTOM_MESSAGE;
    /**
     * The wildcard type matches what defineList returns, so the assignment below compiles without
     * a cast. Readers receive a list whose elements are declared only as some subtype of String.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CUSTOM_MESSAGES;
    public static final ForgeConfigSpec.DoubleValue BOTTOM_MESSAGE_OPACITY;

    // ════════════════════════════════════════════════════════════════════════
    // CRIPPLE EFFECT SETTINGS
    // ════════════════════════════════════════════════════════════════════════

    public static final ForgeConfigSpec.BooleanValue ENABLE_CRIPPLE_OVERLAY;
    public static final ForgeConfigSpec.DoubleValue CRIPPLE_OVERLAY_INTENSITY;
    public static final ForgeConfigSpec.DoubleValue CRIPPLE_PULSE_SPEED;

    // ════════════════════════════════════════════════════════════════════════
    // SOUND SETTINGS
    // ════════════════════════════════════════════════════════════════════════

    public static final ForgeConfigSpec.DoubleValue UI_SOUND_VOLUME;
    public static final ForgeConfigSpec.BooleanValue ENABLE_HOVER_SOUNDS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SELECT_SOUNDS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CONFIRM_SOUNDS;

    // ════════════════════════════════════════════════════════════════════════
    // ACCESSIBILITY SETTINGS
    // ════════════════════════════════════════════════════════════════════════

    public static final ForgeConfigSpec.BooleanValue REDUCE_MOTION;
    public static final ForgeConfigSpec.BooleanValue HIGH_CONTRAST_MODE;
    public static final ForgeConfigSpec.DoubleValue TEXT_SIZE_MULTIPLIER;

    static {
        // ════════════════════════════════════════════════════════════════════
        // LAYOUT SETTINGS
        // ════════════════════════════════════════════════════════════════════
        BUILDER.comment(new String[]{
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
                "  DIFFICULTY ENHANCEMENT CLIENT CONFIG",
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
                "",
                "Visual and UI settings for the difficulty selection screen"
        }).push("layout");

        // The section pushed just above puts this value under the layout table. Its key path is
        // therefore layout.guiScale, with default 1.0 and allowed range 0.5 to 3.0. Forge replaces
        // an out-of-range value found in the file with the default when the spec checks the file.
        // Renaming the key string orphans any value users already saved under the old name.
        GUI_SCALE = BUILDER
                .comment("Global GUI scale multiplier (1.0 = default)")
                .defineInRange("guiScale", 1.0, 0.5, 3.0);

        // Three int literals select the IntValue overload. The width may go from 100 to 500
        // pixels, with 200 by default.
        BUTTON_WIDTH = BUILDER
                .comment("Width of difficulty buttons in pixels")
                .defineInRange("buttonWidth", 200, 100, 500);

        BUTTON_HEIGHT = BUILDER
                .comment("Height of difficulty buttons in pixels")
                .defineInRange("buttonHeight", 28, 16, 60);

        // The default gap of 30 is larger than the default button height of 28. The two ranges are
        // independent: 16 to 80 for the gap and 16 to 60 for the height.
        BUTTON_GAP = BUILDER
                .comment("Vertical gap between buttons in pixels")
                .defineInRange("buttonGap", 30, 16, 80);

        // The minimum of 2 means at least two rows are always declared visible. The spec itself
        // enforces no relation between this value and the number of buttons.
        VISIBLE_ROWS = BUILDER
                .comment("Number of visible button rows before scrolling")
                .defineInRange("visibleRows", 4, 2, 10);

        PANEL_PADDING = BUILDER
                .comment("Padding inside the description panel")
                .defineInRange("panelPadding", 15, 5, 40);

        TITLE_OFFSET_Y = BUILDER
                .comment("Vertical offset for the title from the button list")
                .defineInRange("titleOffsetY", 35, 10, 100);

        // Returns the builder to the root level so the next push opens a sibling table. Without
        // this pop, animations and every later section would nest under layout, and all their key
        // paths would change.
        BUILDER.pop();

        // ════════════════════════════════════════════════════════════════════
        // ANIMATION SETTINGS
        // ════════════════════════════════════════════════════════════════════
        BUILDER.comment(new String[]{
                "Animation Settings",
                "Control the speed and smoothness of UI animations"
        }).push("animations");

        // Fade-in and fade-out share the lower bound 0.01, which keeps them above zero. Their
        // defaults differ slightly: 0.05 for fade-in and 0.04 for fade-out.
        FADE_IN_SPEED = BUILDER
                .comment("Screen fade-in speed (higher = faster)")
                .defineInRange("fadeInSpeed", 0.05, 0.01, 1.0);

        FADE_OUT_SPEED = BUILDER
                .comment("Screen fade-out speed (higher = faster)")
                .defineInRange("fadeOutSpeed", 0.04, 0.01, 1.0);

        SCROLL_SPEED = BUILDER
                .comment("Scroll smoothing factor (higher = more responsive)")
                .defineInRange("scrollSpeed", 0.4, 0.05, 1.0);

        HOVER_TRANSITION_SPEED = BUILDER
                .comment("Button hover transition speed")
                .defineInRange("hoverTransitionSpeed", 0.06, 0.01, 0.5);

        DESCRIPTION_FADE_SPEED = BUILDER
                .comment("Description text fade transition speed")
                .defineInRange("descriptionFadeSpeed", 0.06, 0.01, 0.5);

        // This range, 0.001 to 0.1, is much narrower than the other animation speeds, and its
        // default of 0.008 sits near the bottom of it.
        TITLE_REVEAL_SPEED = BUILDER
                .comment("Title typewriter reveal speed")
                .defineInRange("titleRevealSpeed", 0.008, 0.001, 0.1);

        BUTTON_SCALE_SPEED = BUILDER
                .comment("Button scale animation speed")
                .defineInRange("buttonScaleSpeed", 0.28, 0.05, 1.0);

        BUILDER.pop();

        // ════════════════════════════════════════════════════════════════════
        // PARTICLE SETTINGS
        // ════════════════════════════════════════════════════════════════════
        BUILDER.comment(new String[]{
                "Particle Effects",
                "Configure background particle effects"
        }).push("particles");

        // Boolean settings use define with a boolean default, which produces a BooleanValue with
        // no range.
        ENABLE_PARTICLES = BUILDER
                .comment("Enable background particle effects")
                .define("enableParticles", true);

        // The range allows 0, so a file can keep particles enabled while capping their count at
        // zero. The upper bound is 2000.
        MAX_PARTICLES = BUILDER
                .comment("Maximum number of particles on screen")
                .defineInRange("maxParticles", 250, 0, 2000);

        // A rate of 0.0 lies inside the range. As the comment text says, 0 means no spawning, and
        // 5.0 is the largest multiplier the spec accepts.
        PARTICLE_SPAWN_RATE = BUILDER
                .comment("Particle spawn rate multiplier (0 = none, 1 = normal)")
                .defineInRange("particleSpawnRate", 1.0, 0.0, 5.0);

        PARTICLE_WIND_STRENGTH = BUILDER
                .comment("Strength of wind effect on particles")
                .defineInRange("particleWindStrength", 1.8, 0.0, 10.0);

        // Measured in ticks. The default of 80 ticks is 4 seconds at 20 ticks per second, and the
        // allowed 20 to 400 ticks spans 1 to 20 seconds.
        PARTICLE_BASE_LIFETIME = BUILDER
                .comment("Base lifetime of particles in ticks")
                .defineInRange("particleBaseLifetime", 80, 20, 400);

        BUILDER.pop();

        // ════════════════════════════════════════════════════════════════════
        // VISUAL EFFECT SETTINGS
        // ════════════════════════════════════════════════════════════════════
        BUILDER.comment(new String[]{
                "Visual Effects",
                "Toggle and configure various visual enhancements"
        }).push("effects");

        ENABLE_VIGNETTE = BUILDER
                .comment("Enable vignette darkening around screen edges")
                .define("enableVignette", true);

        VIGNETTE_STRENGTH = BUILDER
                .comment("Vignette darkness intensity (0.0 - 1.0)")
                .defineInRange("vignetteStrength", 0.65, 0.0, 1.0);

        ENABLE_GRADIENT_TINT = BUILDER
                .comment("Tint background based on hovered difficulty")
                .define("enableGradientTint", true);

        // Capped at 0.5 instead of 1.0. A file value of 0.8 is therefore outside the range and
        // gets corrected.
        GRADIENT_TINT_STRENGTH = BUILDER
                .comment("Maximum opacity of the gradient tint")
                .defineInRange("gradientTintStrength", 0.15, 0.0, 0.5);

        ENABLE_SCREEN_SHAKE = BUILDER
                .comment("Enable screen shake for intense difficulties")
                .define("enableScreenShake", true);

        SCREEN_SHAKE_INTENSITY = BUILDER
                .comment("Screen shake intensity multiplier")
                .defineInRange("screenShakeIntensity", 1.0, 0.0, 3.0);

        ENABLE_ZOOM_ON_HOVER = BUILDER
                .comment("Enable subtle zoom when hovering intense difficulties")
                .define("enableZoomOnHover", true);

        // Range 0.0 to 0.1 with a default of 0.03.
        ZOOM_AMOUNT = BUILDER
                .comment("Maximum zoom amount (1.0 = no zoom)")
                .defineInRange("zoomAmount", 0.03, 0.0, 0.1);

        ENABLE_FLOATING_ANIMATION = BUILDER
                .comment("Enable gentle floating animation for UI elements")
                .define("enableFloatingAnimation", true);

        // Measured in pixels, from 0.0 to 10.0. A value of 0.0 passes the range check, so a file
        // can set no floating movement while the toggle above stays true.
        FLOATING_AMPLITUDE = BUILDER
                .comment("Amplitude of the floating animation in pixels")
                .defineInRange("floatingAmplitude", 2.8, 0.0, 10.0);

        BUILDER.pop();

        // ════════════════════════════════════════════════════════════════════
        // CONFIRMATION TIMER SETTINGS
        // ════════════════════════════════════════════════════════════════════
        BUILDER.comment(new String[]{
                "Selection Confirmation",
                "Settings for the selection confirmation timer"
        }).push("confirmation");

        // Measured in ticks, where 20 ticks make one second. The default of 35 is 1.75 seconds,
        // and the range of 5 to 200 is 0.25 to 10 seconds.
        NORMAL_CONFIRM_TIME = BUILDER
                .comment("Confirmation time for normal difficulties (ticks, 20 = 1 second)")
                .defineInRange("normalConfirmTime", 35, 5, 200);

        // Separate from the normal timer. The default of 80 ticks is 4 seconds, and up to 300
        // ticks, or 15 seconds, is accepted. The spec does not require this value to exceed the
        // normal confirm time.
        SPECIAL_CONFIRM_TIME = BUILDER
                .comment("Confirmation time for torture/chaos difficulties (ticks)")
                .defineInRange("specialConfirmTime", 80, 10, 300);

        SHOW_COUNTDOWN = BUILDER
                .comment("Show visual countdown during confirmation")
                .define("showCountdown", true);

        ENABLE_HEARTBEAT_EFFECT = BUILDER
                .comment("Enable heartbeat flash effect during selection")
                .define("enableHeartbeatEffect", true);

        HEARTBEAT_INTENSITY = BUILDER
                .comment("Intensity of the heartbeat flash effect")
                .defineInRange("heartbeatIntensity", 0.5, 0.0, 1.0);

        BUILDER.pop();

        // ════════════════════════════════════════════════════════════════════
        // DESCRIPTION PANEL SETTINGS
        // ════════════════════════════════════════════════════════════════════
        BUILDER.comment(new String[]{
                "Description Panel",
                "Configure the difficulty description panel"
        }).push("description_panel");

        // The width range is 150 to 800, with a default of 340. The panel minimum height below has
        // its own range of 20 to 100.
        MAX_PANEL_WIDTH = BUILDER
                .comment("Maximum width of the description panel")
                .defineInRange("maxPanelWidth", 340, 150, 800);

        MIN_PANEL_HEIGHT = BUILDER
                .comment("Minimum height of the description panel")
                .defineInRange("minPanelHeight", 30, 20, 100);

        ENABLE_TYPEWRITER_EFFECT = BUILDER
                .comment("Enable typewriter effect for description text")
                .define("enableTypewriterEffect", true);

        // Measured in milliseconds per character, unlike the tick-based timers. At the default of
        // 10 ms, a 120-character description takes 1.2 seconds to appear. The allowed 1 to 100 ms
        // makes that same text take 0.12 to 12 seconds.
        TYPEWRITER_SPEED_MS = BUILDER
                .comment("Typewriter speed in milliseconds per character")
                .defineInRange("typewriterSpeedMs", 10, 1, 100);

        AUTO_SCALE_TEXT = BUILDER
                .comment("Automatically scale text to fit the panel")
                .define("autoScaleText", true);

        // Lower bound for auto-scaled text, from 0.3 to 1.0. A value of 1.0 gives auto-scaling no
        // room to shrink.
        MIN_TEXT_SCALE = BUILDER
                .comment("Minimum text scale when auto-scaling")
                .defineInRange("minTextScale", 0.6, 0.3, 1.0);

        BUILDER.pop();

        // ════════════════════════════════════════════════════════════════════
        // TRANSITION SETTINGS
        // ════════════════════════════════════════════════════════════════════
        BUILDER.comment(new String[]{
                "Cross-Mod Transitions",
                "Settings for transitions to other mod screens"
        }).push("transitions");

        SMOOTH_TRANSITION_TO_CLASS = BUILDER
                .comment("Enable smooth transition to class selection screen")
                .define("smoothTransitionToClass", true);

        // Measured in seconds as a double, not in ticks. The default of 0.8 seconds equals 16
        // ticks, and the range is 0.1 to 5.0 seconds.
        TRANSITION_DURATION = BUILDER
                .comment("Transition duration in seconds")
                .defineInRange("transitionDuration", 0.8, 0.1, 5.0);

        SHARE_BACKGROUND_WITH_CLASS = BUILDER
                .comment("Share background state with class selection screen")
                .define("shareBackgroundWithClass", true);

        // Stored as free text. The spec accepts any string here, and the four names in the comment
        // text are never checked, so code reading this value has to handle unknown names itself.
        TRANSITION_EASING = BUILDER
                .comment("Easing function: linear, easeIn, easeOut, easeInOut")
                .define("transitionEasing", "easeInOut");

        BUILDER.pop();

        // ════════════════════════════════════════════════════════════════════
        // COLOR SETTINGS
        // ════════════════════════════════════════════════════════════════════
        BUILDER.comment(new String[]{
                "Color Customization",
                "All colors in hex format: #RRGGBB"
        }).push("colors");

        // Plain define with a string default attaches no format check. The spec stores whatever
        // string the file holds, and any parsing into a color happens in the code that reads it.
        BACKGROUND_COLOR = BUILDER
                .comment("Main background color")
                .define("backgroundColor", "#080812");

        PANEL_COLOR = BUILDER
                .comment("Description panel background color")
                .define("panelColor", "#11111F");

        TEXT_COLOR = BUILDER
                .comment("Main text color")
                .define("textColor", "#DEDEEC");

        MUTED_COLOR = BUILDER
                .comment("Muted/secondary text color")
                .define("mutedColor", "#7878A8");

        TITLE_COLOR = BUILDER
                .comment("Title text color (before hover effects)")
                .define("titleColor", "#D4A843");

        SCROLLBAR_COLOR = BUILDER
                .comment("Scrollbar color")
                .define("scrollbarColor", "#6A5221");

        BUILDER.pop();

        // ════════════════════════════════════════════════════════════════════
        // BOTTOM MESSAGE SETTINGS
        // ════════════════════════════════════════════════════════════════════
        BUILDER.comment(new String[]{
                "Bottom Message Banner",
                "Configure the random message shown at the bottom"
        }).push("bottom_message");

        SHOW_BOTTOM_MESSAGE = BUILDER
                .comment("Show random message at the bottom of the screen")
                .define("showBottomMessage", true);

        // The default is a new empty list. The validator accepts only String elements, so
        // non-string entries in the file fail the spec check. An empty list is valid, and the
        // comment text leaves the fallback to defaults to whoever reads it.
        CUSTOM_MESSAGES = BUILDER
                .comment("Custom messages to display (leave empty for defaults)")
                .defineList("customMessages", new ArrayList<>(), obj -> obj instanceof String);

        // Opacity from 0.0 to 1.0. At 0.0 the message is enabled but fully transparent.
        BOTTOM_MESSAGE_OPACITY = BUILDER
                .comment("Opacity of the bottom message")
                .defineInRange("bottomMessageOpacity", 0.4, 0.0, 1.0);

        BUILDER.pop();

        // ════════════════════════════════════════════════════════════════════
        // CRIPPLE EFFECT SETTINGS
        // ════════════════════════════════════════════════════════════════════
        BUILDER.comment(new String[]{
                "Cripple Effect Overlay",
                "Configure the visual overlay when crippled"
        }).push("cripple_overlay");

        ENABLE_CRIPPLE_OVERLAY = BUILDER
                .comment("Enable red vignette overlay when crippled")
                .define("enableCrippleOverlay", true);

        // Capped at 0.3, with a default of 0.05.
        CRIPPLE_OVERLAY_INTENSITY = BUILDER
                .comment("Base intensity of the cripple overlay")
                .defineInRange("crippleOverlayIntensity", 0.05, 0.0, 0.3);

        // The narrowest range in the file: 0.0005 to 0.01, with a default of 0.002. The lower
        // bound is above zero, so the pulse speed can never be set to 0.
        CRIPPLE_PULSE_SPEED = BUILDER
                .comment("Speed of the pulsing effect (higher = faster)")
                .defineInRange("cripplePulseSpeed", 0.002, 0.0005, 0.01);

        BUILDER.pop();

        // ════════════════════════════════════════════════════════════════════
        // SOUND SETTINGS
        // ════════════════════════════════════════════════════════════════════
        BUILDER.comment(new String[]{
                "Sound Settings",
                "Configure UI sound effects"
        }).push("sounds");

        // The range goes up to 2.0, so this multiplier can exceed 1.0 and double the base volume.
        // At 0.0 the sound toggles below stay on but are silent.
        UI_SOUND_VOLUME = BUILDER
                .comment("Master volume for UI sounds")
                .defineInRange("uiSoundVolume", 1.0, 0.0, 2.0);

        ENABLE_HOVER_SOUNDS = BUILDER
                .comment("Play sounds when hovering over buttons")
                .define("enableHoverSounds", true);

        ENABLE_SELECT_SOUNDS = BUILDER
                .comment("Play sounds when selecting a difficulty")
                .define("enableSelectSounds", true);

        ENABLE_CONFIRM_SOUNDS = BUILDER
                .comment("Play sounds when confirming selection")
                .define("enableConfirmSounds", true);

        BUILDER.pop();

        // ════════════════════════════════════════════════════════════════════
        // ACCESSIBILITY SETTINGS
        // ════════════════════════════════════════════════════════════════════
        BUILDER.comment(new String[]{
                "Accessibility Options",
                "Settings to improve accessibility"
        }).push("accessibility");

        // Both accessibility toggles default to false, so they take effect only when the file sets
        // them to true.
        REDUCE_MOTION = BUILDER
                .comment("Reduce or disable animations for motion sensitivity")
                .define("reduceMotion", false);

        HIGH_CONTRAST_MODE = BUILDER
                .comment("Enable high contrast colors for better visibility")
                .define("highContrastMode", false);

        // The range is 0.5 to 2.0 and sits alongside MIN_TEXT_SCALE. The spec does not combine the
        // two values.
        TEXT_SIZE_MULTIPLIER = BUILDER
                .comment("Text size multiplier for better readability")
                .defineInRange("textSizeMultiplier", 1.0, 0.5, 2.0);

        BUILDER.pop();

        // Runs after the last pop, so no section is left open. Values defined on BUILDER after
        // this call would not be part of SPEC.
        SPEC = BUILDER.build();
    }
}
