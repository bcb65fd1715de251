/*
 * Declares the client-side Forge config for the class selection screen: a static initializer
 * defines text, layout, color, animation, effect and transition values into one builder, section
 * by section, and builds SPEC from them once. Each push opens a named section and the matching pop
 * closes it, so every define lands under the section open at that moment, for example
 * layout.guiScale. Colors are kept as plain strings, and parseColor turns such a string into an
 * int color, returning the caller's fallback when it cannot be read.
 */
package com.wellevo.linggango.class_enhancement.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.jetbrains.annotations.Nullable;

public class ClientConfig {
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned once at the end of the static block, after every section is popped, so it holds all
     * the values defined below.
     */
    public static final ForgeConfigSpec SPEC;

    // Text
    public static final ForgeConfigSpec.ConfigValue<String> CONFIRM_TEXT;
    public static final ForgeConfigSpec.ConfigValue<String> TITLE_TEXT;

    // GUI layout & scaling
    public static final ForgeConfigSpec.DoubleValue GUI_SCALE;
    public static final ForgeConfigSpec.IntValue MIN_BUTTON_WIDTH;
    public static final ForgeConfigSpec.IntValue MAX_BUTTON_WIDTH;
    public static final ForgeConfigSpec.IntValue BUTTON_HEIGHT;
    public static final ForgeConfigSpec.IntValue BUTTON_GAP;
    public static final ForgeConfigSpec.IntValue VISIBLE_ROWS;
    public static final ForgeConfigSpec.IntValue PANEL_WIDTH;

    // Colors
    public static final ForgeConfigSpec.ConfigValue<String> BG_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> PANEL_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> GOLD_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> TEXT_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> MUTED_COLOR;

    // Animation speeds
    public static final ForgeConfigSpec.DoubleValue FADE_SPEED;
    public static final ForgeConfigSpec.DoubleValue TITLE_REVEAL_SPEED;
    public static final ForgeConfigSpec.DoubleValue SCROLL_SPEED;
    public static final ForgeConfigSpec.DoubleValue PANEL_FADE_SPEED;
    public static final ForgeConfigSpec.DoubleValue SELECTION_FADE_SPEED;

    // Effects
    public static final ForgeConfigSpec.BooleanValue ENABLE_VIGNETTE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PLAYER_PREVIEW;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ITEM_TOOLTIPS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_BUMP_ANIMATION;
    public static final ForgeConfigSpec.DoubleValue VIGNETTE_STRENGTH;

    // Cross-mod integration
    public static final ForgeConfigSpec.BooleanValue SMOOTH_TRANSITION_FROM_DIFFICULTY;
    public static final ForgeConfigSpec.DoubleValue TRANSITION_DURATION;
    public static final ForgeConfigSpec.BooleanValue INHERIT_BACKGROUND_GRADIENT;

    static {
        // The header lines become the comment of the ui_text section; the two text values defined
        // next default to translation keys and sit at ui_text.confirmButtonText and
        // ui_text.titleText.
        BUILDER.comment(
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
                "  CLASS ENHANCEMENT CLIENT CONFIG",
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
        ).push("ui_text");
        // Text

        CONFIRM_TEXT = BUILDER
                .comment("Text displayed on the Confirm button (Supports translation keys or custom text)")
                .define("confirmButtonText", "gui.linggango.class_enhancement.confirm");

        TITLE_TEXT = BUILDER
                .comment("Main title text (Supports translation keys or custom text)")
                .define("titleText", "gui.linggango.class_enhancement.title");

        // Each push is matched by a pop before the next section opens, so the sections sit side by
        // side instead of nesting inside one another.
        BUILDER.pop();

        // ========== GUI LAYOUT & SCALING ==========
        BUILDER.comment("GUI Layout & Scaling")
                .push("layout");

        // QUICK SETTING: Change this to resize the entire GUI
        // 1.0 = default, 2.0 = double size, 0.75 = 3/4 size
        GUI_SCALE = BUILDER
                .comment("Scale modifier for the entire GUI (1.0 = default, 1.5 = 50% larger)")
                .defineInRange("guiScale", 1.0, 0.5, 2.5);

        // Button dimensions
        MIN_BUTTON_WIDTH = BUILDER
                .comment("Minimum button width in pixels")
                .defineInRange("minButtonWidth", 135, 80, 300);

        // defineInRange makes Forge check a loaded value against its bounds; minButtonWidth and
        // maxButtonWidth are each checked only against their own range, and those ranges overlap.
        MAX_BUTTON_WIDTH = BUILDER
                .comment("Maximum button width in pixels")
                .defineInRange("maxButtonWidth", 220, 100, 400);

        BUTTON_HEIGHT = BUILDER
                .comment("Button height in pixels")
                .defineInRange("buttonHeight", 28, 20, 50);

        BUTTON_GAP = BUILDER
                .comment("Vertical gap between buttons")
                .defineInRange("buttonGap", 34, 25, 60);

        // Visible rows count
        VISIBLE_ROWS = BUILDER
                .comment("Number of visible button rows at once")
                .defineInRange("visibleRows", 5, 3, 10);

        PANEL_WIDTH = BUILDER
                .comment("Width of the information panel")
                .defineInRange("panelWidth", 180, 150, 300);

        BUILDER.pop();

        // ========== COLORS ==========
        BUILDER.comment("Color Customization (Hex format: #RRGGBB)")
                .push("colors");

        // No validator is attached to the color strings, so any text is accepted when the file
        // loads; a value such as "#GG0000" only shows up as the fallback that parseColor returns.
        BG_COLOR = BUILDER
                .comment("Background color")
                .define("backgroundColor", "#080812");

        PANEL_COLOR = BUILDER
                .comment("Panel background color")
                .define("panelColor", "#11111F");

        GOLD_COLOR = BUILDER
                .comment("Accent gold color")
                .define("goldColor", "#D4A843");

        TEXT_COLOR = BUILDER
                .comment("Main text color")
                .define("textColor", "#DEDEEC");

        MUTED_COLOR = BUILDER
                .comment("Muted text color")
                .define("mutedColor", "#7878A8");

        BUILDER.pop();

        // ========== ANIMATION SPEEDS ==========
        BUILDER.comment("Animation Settings")
                .push("animations");

        FADE_SPEED = BUILDER
                .comment("Overall fade speed (higher = faster)")
                .defineInRange("fadeSpeed", 0.09, 0.01, 0.5);

        TITLE_REVEAL_SPEED = BUILDER
                .comment("Title reveal animation speed")
                .defineInRange("titleRevealSpeed", 0.014, 0.005, 0.05);

        SCROLL_SPEED = BUILDER
                .comment("Scroll animation smoothness (higher = more responsive)")
                .defineInRange("scrollSpeed", 0.3, 0.1, 0.8);

        PANEL_FADE_SPEED = BUILDER
                .comment("Panel fade in/out speed")
                .defineInRange("panelFadeSpeed", 0.12, 0.05, 0.5);

        SELECTION_FADE_SPEED = BUILDER
                .comment("Selection highlight fade speed")
                .defineInRange("selectionFadeSpeed", 0.12, 0.05, 0.5);

        BUILDER.pop();

        // ========== EFFECTS ==========
        BUILDER.comment("Visual Effects")
                .push("effects");

        ENABLE_VIGNETTE = BUILDER
                .comment("Enable vignette effect around screen edges")
                .define("enableVignette", true);

        VIGNETTE_STRENGTH = BUILDER
                .comment("Strength of vignette effect (0.0 = none, 1.0 = full)")
                .defineInRange("vignetteStrength", 0.65, 0.0, 1.0);

        ENABLE_PLAYER_PREVIEW = BUILDER
                .comment("Show 3D player preview with equipment")
                .define("enablePlayerPreview", true);

        ENABLE_ITEM_TOOLTIPS = BUILDER
                .comment("Show item tooltips when hovering over starting equipment")
                .define("enableItemTooltips", true);

        ENABLE_BUMP_ANIMATION = BUILDER
                .comment("Enable subtle bump animation to indicate scrollable panel")
                .define("enableBumpAnimation", true);

        BUILDER.pop();

        // ========== CROSS-MOD INTEGRATION ==========
        BUILDER.comment("Cross-Mod Transition Settings")
                .push("transitions");

        SMOOTH_TRANSITION_FROM_DIFFICULTY = BUILDER
                .comment("Enable smooth transition from difficulty selection screen")
                .define("smoothTransitionFromDifficulty", true);

        TRANSITION_DURATION = BUILDER
                .comment("Duration of transition animation in seconds")
                .defineInRange("transitionDuration", 0.8, 0.2, 3.0);

        INHERIT_BACKGROUND_GRADIENT = BUILDER
                .comment("Inherit background color gradient from difficulty screen")
                .define("inheritBackgroundGradient", true);

        BUILDER.pop();

        // Built only after the final pop, so no section is left open when the spec is made.
        SPEC = BUILDER.build();
    }

    /**
     * Parses a hex color string into an integer color value.
     * Supports: "#RRGGBB", "0xRRGGBB", "RRGGBB"
     * Returns fallback instead of throwing on invalid input.
     */
    public static int parseColor(@Nullable String hex, int fallback) {
        // A null string, like any other string that cannot be read, yields fallback rather than an
        // exception.
        if (hex == null) return fallback;

        // Inline trim — no substring allocation
        int len = hex.length();
        // start and end bound the trimmed text: characters at or below a space, including tabs and
        // line breaks, are skipped at both ends as String.trim does, so "  #D4A843 " (length 10)
        // gives start 2 and end 9 without making a new string.
        int start = 0, end = len;
        while (start < len && hex.charAt(start) <= ' ') start++;
        while (end > start && hex.charAt(end - 1) <= ' ') end--;
        // Empty or all-whitespace input leaves start equal to end and falls back.
        if (start >= end) return fallback;

        // Skip prefix by adjusting start, pass ranges directly to parseLong
        if (hex.charAt(start) == '#') {
            // A leading # is dropped by moving start past it; in the example above start becomes
            // 3.
            start++;
        } else if (start + 1 < end && hex.charAt(start) == '0' && (hex.charAt(start + 1) == 'x' || hex.charAt(start + 1) == 'X')) {
            // A 0x or 0X prefix is skipped only when both characters lie inside the trimmed range,
            // so a lone "0" is still parsed as the digit zero.
            start += 2;
        }
        // A bare prefix such as "#" or "0x" leaves nothing to parse and returns fallback.
        if (start >= end) return fallback;

        // Long.parseLong reads only the range from start to end in base 16 and the cast keeps the
        // low 32 bits: "#D4A843" gives 0xD4A843, which is 13936707, while an eight-digit value
        // such as "FF112233" keeps its top byte and so becomes a negative int.
        try {
            // Parse directly from the original string region — zero allocation
            return (int) Long.parseLong(hex, start, end, 16);
        } catch (Exception e) {
            // Non-hex characters, or a number too large for a long, make parseLong throw, and that
            // is turned into fallback here; "#GG0000" ends this way.
            return fallback;
        }
    }
}
