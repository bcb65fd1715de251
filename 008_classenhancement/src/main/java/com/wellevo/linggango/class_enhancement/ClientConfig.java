/*
 * Declares the client-side settings for the class selection screen as one Forge config spec,
 * grouped into ui_text, layout, colors, animations, effects and transitions sections. The static
 * block runs once, when the class loads. Each push opens a named section, each define registers a
 * key with its default and returns the handle stored in a field, and each pop closes the section.
 * Other code reads values through these handles. SPEC is the finished spec, and it must be
 * registered with Forge before the handles are backed by a loaded file.
 */
package com.wellevo.linggango.class_enhancement;

import net.minecraftforge.common.ForgeConfigSpec;

public class ClientConfig {
    /**
     * Shared builder that every define below writes into. It is initialised before the static
     * block runs because static field initialisers and static blocks execute in source order.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned only at the end of the static block, after every section has been popped, so it
     * contains every key defined in this class.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.ConfigValue<String> CONFIRM_TEXT;
    public static final ForgeConfigSpec.ConfigValue<String> TITLE_TEXT;

    /**
     * Handles returned by defineInRange, each limited to the min and max given in its definition.
     * For example, guiScale is bounded by 0.5 and 2.5 and defaults to 1.0.
     */
    public static final ForgeConfigSpec.DoubleValue GUI_SCALE;
    public static final ForgeConfigSpec.IntValue MIN_BUTTON_WIDTH;
    public static final ForgeConfigSpec.IntValue MAX_BUTTON_WIDTH;
    public static final ForgeConfigSpec.IntValue BUTTON_HEIGHT;
    public static final ForgeConfigSpec.IntValue BUTTON_GAP;
    public static final ForgeConfigSpec.IntValue VISIBLE_ROWS;
    public static final ForgeConfigSpec.IntValue PANEL_WIDTH;

    /**
     * Colours are stored as plain strings with no validator, so the spec accepts any text for
     * these keys; the #RRGGBB form is only described in the section comment.
     */
    public static final ForgeConfigSpec.ConfigValue<String> BG_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> PANEL_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> GOLD_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> TEXT_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> MUTED_COLOR;

    public static final ForgeConfigSpec.DoubleValue FADE_SPEED;
    public static final ForgeConfigSpec.DoubleValue TITLE_REVEAL_SPEED;
    public static final ForgeConfigSpec.DoubleValue SCROLL_SPEED;
    public static final ForgeConfigSpec.DoubleValue PANEL_FADE_SPEED;
    public static final ForgeConfigSpec.DoubleValue SELECTION_FADE_SPEED;

    public static final ForgeConfigSpec.BooleanValue ENABLE_VIGNETTE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PLAYER_PREVIEW;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ITEM_TOOLTIPS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_BUMP_ANIMATION;
    public static final ForgeConfigSpec.DoubleValue VIGNETTE_STRENGTH;

    // Transition settings
    public static final ForgeConfigSpec.BooleanValue SMOOTH_TRANSITION_FROM_DIFFICULTY;
    /**
     * Given in seconds, unlike the per-step speed values above; it accepts 0.2 to 3.0 and defaults
     * to 0.8.
     */
    public static final ForgeConfigSpec.DoubleValue TRANSITION_DURATION;
    public static final ForgeConfigSpec.BooleanValue INHERIT_BACKGROUND_GRADIENT;

    static {
        // Opens the ui_text section and writes the banner lines as its comment in the generated
        // file.
        BUILDER.comment(
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
                "  CLASS ENHANCEMENT CLIENT CONFIG",
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
        ).push("ui_text");

        CONFIRM_TEXT = BUILDER.comment("Text displayed on the Confirm button")
                .define("confirmButtonText", "CONFIRM SELECTION");

        TITLE_TEXT = BUILDER.comment("Main title text")
                .define("titleText", "CLASS ENHANCEMENT");

        // Every push in this block is matched by a pop before the next section starts. An
        // unbalanced pair would nest the later keys under the wrong path.
        BUILDER.pop();

        BUILDER.comment("GUI Layout & Scaling").push("layout");

        GUI_SCALE = BUILDER.comment("Scale modifier for the entire GUI (1.0 = default, 1.5 = 50% larger)")
                .defineInRange("guiScale", 1.0, 0.5, 2.5);

        MIN_BUTTON_WIDTH = BUILDER.comment("Minimum button width in pixels")
                .defineInRange("minButtonWidth", 135, 80, 300);

        // The two width ranges overlap and are checked independently, so a file may hold
        // minButtonWidth 300 with maxButtonWidth 100; nothing in the spec ties one to the other.
        MAX_BUTTON_WIDTH = BUILDER.comment("Maximum button width in pixels")
                .defineInRange("maxButtonWidth", 220, 100, 400);

        BUTTON_HEIGHT = BUILDER.comment("Button height in pixels")
                .defineInRange("buttonHeight", 28, 20, 50);

        BUTTON_GAP = BUILDER.comment("Vertical gap between buttons")
                .defineInRange("buttonGap", 34, 25, 60);

        VISIBLE_ROWS = BUILDER.comment("Number of visible button rows at once")
                .defineInRange("visibleRows", 5, 3, 10);

        PANEL_WIDTH = BUILDER.comment("Width of the information panel")
                .defineInRange("panelWidth", 180, 150, 300);

        BUILDER.pop();

        BUILDER.comment("Color Customization (Hex format: #RRGGBB)").push("colors");

        BG_COLOR = BUILDER.comment("Background color")
                .define("backgroundColor", "#07070F");

        PANEL_COLOR = BUILDER.comment("Panel background color")
                .define("panelColor", "#0C0C1C");

        GOLD_COLOR = BUILDER.comment("Accent gold color")
                .define("goldColor", "#D4A843");

        TEXT_COLOR = BUILDER.comment("Main text color")
                .define("textColor", "#DDDDEE");

        MUTED_COLOR = BUILDER.comment("Muted text color")
                .define("mutedColor", "#7777AA");

        BUILDER.pop();

        BUILDER.comment("Animation Settings").push("animations");

        FADE_SPEED = BUILDER.comment("Overall fade speed (higher = faster)")
                .defineInRange("fadeSpeed", 0.09, 0.01, 0.5);

        TITLE_REVEAL_SPEED = BUILDER.comment("Title reveal animation speed")
                .defineInRange("titleRevealSpeed", 0.014, 0.005, 0.05);

        SCROLL_SPEED = BUILDER.comment("Scroll animation smoothness (higher = more responsive)")
                .defineInRange("scrollSpeed", 0.30, 0.1, 0.8);

        PANEL_FADE_SPEED = BUILDER.comment("Panel fade in/out speed")
                .defineInRange("panelFadeSpeed", 0.12, 0.05, 0.5);

        SELECTION_FADE_SPEED = BUILDER.comment("Selection highlight fade speed")
                .defineInRange("selectionFadeSpeed", 0.12, 0.05, 0.5);

        BUILDER.pop();

        BUILDER.comment("Visual Effects").push("effects");

        ENABLE_VIGNETTE = BUILDER.comment("Enable vignette effect around screen edges")
                .define("enableVignette", true);

        // Defined as its own key and not tied to enableVignette; it accepts 0.0 to 1.0 and
        // defaults to 0.65.
        VIGNETTE_STRENGTH = BUILDER.comment("Strength of vignette effect (0.0 = none, 1.0 = full)")
                .defineInRange("vignetteStrength", 0.65, 0.0, 1.0);

        ENABLE_PLAYER_PREVIEW = BUILDER.comment("Show 3D player preview with equipment")
                .define("enablePlayerPreview", true);

        ENABLE_ITEM_TOOLTIPS = BUILDER.comment("Show item tooltips when hovering over starting equipment")
                .define("enableItemTooltips", true);

        ENABLE_BUMP_ANIMATION = BUILDER.comment("Enable subtle bump animation to indicate scrollable panel")
                .define("enableBumpAnimation", true);

        BUILDER.pop();

        // Section for cross-mod transitions
        BUILDER.comment("Cross-Mod Transition Settings").push("transitions");

        // These keys sit under the transitions path, so the key in the file is
        // transitions.smoothTransitionFromDifficulty.
        SMOOTH_TRANSITION_FROM_DIFFICULTY = BUILDER.comment("Enable smooth transition from difficulty selection screen")
                .define("smoothTransitionFromDifficulty", true);

        TRANSITION_DURATION = BUILDER.comment("Duration of transition animation in seconds")
                .defineInRange("transitionDuration", 0.8, 0.2, 3.0);

        INHERIT_BACKGROUND_GRADIENT = BUILDER.comment("Inherit background color gradient from difficulty screen")
                .define("inheritBackgroundGradient", true);

        BUILDER.pop();

        // Builds the spec from everything defined above; a define made after this line would not
        // be part of SPEC.
        SPEC = BUILDER.build();
    }
}
