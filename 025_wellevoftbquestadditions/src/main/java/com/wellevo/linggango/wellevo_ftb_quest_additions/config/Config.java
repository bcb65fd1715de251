/*
 * Builds the mod's common Forge configuration once, in the static initializer, and exposes each
 * option as a public static handle that other code reads at runtime. The builder is walked through
 * four sections (quest_description, search_styling, visuals, performance): each is opened with
 * push, filled with defines, and closed with pop. Every define returns the handle stored in the
 * matching field. After the last section the spec is built into COMMON_SPEC, and register passes
 * it to Forge, which then loads the file and fills the handles. Colors, alignment and animation
 * style are stored as plain strings with no pattern or allowed-values list in this spec, so the
 * code that reads them does the parsing.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.config;

import java.util.Arrays;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class Config {
    /**
     * Assigned only after every section has been popped, as the last statement of the static
     * block. Any access to the class therefore runs the whole build first, so register never sees
     * it unset.
     */
    public static final ForgeConfigSpec COMMON_SPEC;

    // Quest Description
    public static final ForgeConfigSpec.BooleanValue QUEST_DESC_AUTO_CENTER;
    public static final ForgeConfigSpec.BooleanValue DISABLE_QUEST_SUBTITLE;
    public static final ForgeConfigSpec.BooleanValue FIX_CENTERING_SYMBOLS;
    /**
     * The wildcard element type matches what defineListAllowEmpty returns. An empty list is a
     * valid stored value, and no entry is dropped for being a duplicate.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SNOWEE_WHITELIST;

    // Search Styling
    public static final ForgeConfigSpec.ConfigValue<String> SEARCH_SPOT_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> SEARCH_BAR_BG_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> SEARCH_BAR_BORDER_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> SEARCH_BAR_TEXT_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> SEARCH_BAR_ALIGNMENT;
    public static final ForgeConfigSpec.BooleanValue PIN_SEARCH_BAR;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SEARCH_BAR;

    // Visuals
    public static final ForgeConfigSpec.BooleanValue ENABLE_PROGRESS_RING;
    public static final ForgeConfigSpec.ConfigValue<String> PROGRESS_RING_COLOR;
    public static final ForgeConfigSpec.BooleanValue ENABLE_READY_GLOW;
    public static final ForgeConfigSpec.ConfigValue<String> READY_GLOW_COLOR;
    public static final ForgeConfigSpec.BooleanValue CURVED_DEPENDENCY_LINES;
    public static final ForgeConfigSpec.BooleanValue DEPENDENCY_ARROWS;
    public static final ForgeConfigSpec.BooleanValue HOVER_GROW_ANIMATION;
    public static final ForgeConfigSpec.BooleanValue QUEST_OPEN_ANIMATION;
    public static final ForgeConfigSpec.BooleanValue SMOOTH_PAN;
    public static final ForgeConfigSpec.BooleanValue SMOOTH_ZOOM;
    public static final ForgeConfigSpec.BooleanValue SIDEBAR_SLIDE_ANIMATION;
    public static final ForgeConfigSpec.BooleanValue SIDEBAR_HOVER_ANIMATION;
    public static final ForgeConfigSpec.BooleanValue SIDEBAR_SMOOTH_SCROLL;
    public static final ForgeConfigSpec.BooleanValue SIDEBAR_EXPAND_ANIMATION;
    public static final ForgeConfigSpec.BooleanValue QUEST_CLOSE_ANIMATION;
    public static final ForgeConfigSpec.BooleanValue SMOOTH_DRAG;
    /**
     * Declared here but defined after QUEST_ANIMATION_STYLE in the static block. The order of the
     * define calls, not the order of these fields, decides the order of entries in the written
     * file.
     */
    public static final ForgeConfigSpec.DoubleValue ANIMATION_SPEED;
    public static final ForgeConfigSpec.ConfigValue<String> QUEST_ANIMATION_STYLE;
    public static final ForgeConfigSpec.BooleanValue HIDE_COMPLETED_DEPENDENCY_LINES;

    // Performance
    public static final ForgeConfigSpec.BooleanValue CACHE_QUEST_VISIBILITY;
    public static final ForgeConfigSpec.BooleanValue CULL_OFFSCREEN_DEPENDENCY_LINES;
    public static final ForgeConfigSpec.BooleanValue ASYNC_PROGRESS_SAVE;
    public static final ForgeConfigSpec.BooleanValue DEFER_TASK_DETECTION;
    public static final ForgeConfigSpec.BooleanValue FIX_PROGRESS_RESET_SPAM;

    static {
        // A local builder that exists only for this block. Its push and pop calls act as a path
        // stack that prefixes every key defined while a section is open.
        ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

        // Opens the first section, so the following keys become paths such as
        // quest_description.auto_center_text. The pop at the end of the group returns to the top
        // level so the next section is a sibling rather than nested inside this one.
        BUILDER.push("quest_description");
        // Each comment call holds its lines for the next define only, so every option carries its
        // own description block in the file.
        QUEST_DESC_AUTO_CENTER = BUILDER
                .comment("Auto-center all quest description text including headings.",
                         "Can be toggled per-quest in-game with Shift+O while the quest panel is open.",
                         "Default: false (left-aligned)")
                .define("auto_center_text", false);
        DISABLE_QUEST_SUBTITLE = BUILDER
                .comment("Disable rendering of quest subtitles in the View Quest Panel.",
                         "Default: false")
                .define("disable_quest_subtitle", false);
        // Defaults to true, unlike the two options above it, so the symbol conversion is active
        // unless a user turns it off.
        FIX_CENTERING_SYMBOLS = BUILDER
                .comment("Convert legacy formatting symbols (like &e, &l) to native section formatting (\u00a7e, \u00a7l) for centering calculations.",
                         "This ensures that formatting codes are not measured as actual, physical characters by the font renderer.",
                         "Default: true")
                .define("fix_centering_symbols", true);
        // The path is given as a one-element list, so the key is a single segment under
        // quest_description. The supplier builds the two-entry default when the key is missing.
        // The validator accepts any element that is a String, so the tag syntax in the comment is
        // not checked here.
        SNOWEE_WHITELIST = BUILDER
                .comment("A list of Snowee's Text Animator tags to ignore from blockquote parsing.",
                         "Match types:",
                         "1. EXACT match (e.g. '<glitch>' matches '<glitch>' literally)",
                         "2. PREFIX match (e.g. '<glitch >' matches any tag starting with '<glitch' and ending with '>')")
                .defineListAllowEmpty(List.of("snowee_whitelist"),
                        () -> Arrays.asList("<glitch>", "<glitch >"),
                        o -> o instanceof String);
        // Closes quest_description. Without it, search_styling would be pushed as a child of this
        // section and its keys would move.
        BUILDER.pop();

        BUILDER.push("search_styling");
        // Because the default is a String, the spec only requires a string value. Whether it is
        // six-digit RGB like #38BDF8 or eight-digit ARGB like #8838BDF8 is up to whatever parses
        // it.
        SEARCH_SPOT_COLOR = BUILDER
                .comment("The spotlight/highlight color around matching quests (HEX format, e.g., #38BDF8 or #8838BDF8).",
                         "Default: #38BDF8")
                .define("search_spot_color", "#38BDF8");
        SEARCH_BAR_BG_COLOR = BUILDER
                .comment("The background color of the chapter panel search bar (HEX format, e.g., #1E1F22 or #881E1F22).",
                         "Default: #1E1F22")
                .define("search_bar_background_color", "#1E1F22");
        SEARCH_BAR_BORDER_COLOR = BUILDER
                .comment("The border color of the chapter panel search bar (HEX format, e.g., #3A3C43).",
                         "Default: #3A3C43")
                .define("search_bar_border_color", "#3A3C43");
        // The comment says this may be left empty. An empty string is still a String, so the spec
        // accepts it and the reader decides what it means.
        SEARCH_BAR_TEXT_COLOR = BUILDER
                .comment("The text color of the chapter panel search bar (HEX format, e.g., #E3E5E8, or leave empty for default color).",
                         "Default: #E3E5E8")
                .define("search_bar_text_color", "#E3E5E8");
        // The allowed values top and bottom appear only in the comment text. Any other string, for
        // example "middle", still passes the spec's type check.
        SEARCH_BAR_ALIGNMENT = BUILDER
                .comment("The vertical position of the search bar in the chapter list panel.",
                         "Allowed values: top, bottom",
                         "Default: top")
                .define("search_bar_alignment", "top");
        PIN_SEARCH_BAR = BUILDER
                .comment("Whether the search bar should stay pinned at the top/bottom of the panel while scrolling, or scroll along with the list.",
                         "Default: true")
                .define("pin_search_bar", true);
        // Marked beta in its comment yet defaults to true, so the search bar and its highlights
        // start enabled for a fresh config.
        ENABLE_SEARCH_BAR = BUILDER
                .comment("[BETA] Enable the search bar and matching quest highlights in the chapter panel.",
                         "WARNING: The pinned alignment behaves like an experimental overlay and can cause rendering overlaps/clipping when scrolling.",
                         "Default: true")
                .define("enable_search_bar", true);
        BUILDER.pop();

        // Opens the largest section. Toggles, two color strings, a style string and the speed
        // multiplier all land under the visuals prefix.
        BUILDER.push("visuals");
        ENABLE_PROGRESS_RING = BUILDER
                .comment("Draw a circular progress indicator on the bottom-left corner of started (but incomplete) quests,",
                         "showing task completion percentage.",
                         "Default: true")
                .define("enable_progress_ring", true);
        // Uses the same default hex value as search_spot_color, so both highlights match until one
        // is changed.
        PROGRESS_RING_COLOR = BUILDER
                .comment("The color of the quest progress ring (HEX format, e.g., #38BDF8).",
                         "Default: #38BDF8")
                .define("progress_ring_color", "#38BDF8");
        ENABLE_READY_GLOW = BUILDER
                .comment("Quests whose dependencies are complete (and are ready to be started) get a soft pulsing glow.",
                         "Default: true")
                .define("enable_ready_glow", true);
        READY_GLOW_COLOR = BUILDER
                .comment("The color of the ready-to-start glow (HEX format, e.g., #FFD966).",
                         "Default: #FFD966")
                .define("ready_glow_color", "#FFD966");
        CURVED_DEPENDENCY_LINES = BUILDER
                .comment("Render dependency lines as smooth curves instead of straight lines.",
                         "Default: true")
                .define("curved_dependency_lines", true);
        // The comment ties this to curved_dependency_lines, but the spec stores the two booleans
        // independently and does not enforce the dependency.
        DEPENDENCY_ARROWS = BUILDER
                .comment("Draw a direction arrow on dependency lines, pointing from the dependency towards the dependent quest.",
                         "Only applies when curved_dependency_lines is enabled.",
                         "Default: true")
                .define("dependency_arrows", true);
        HOVER_GROW_ANIMATION = BUILDER
                .comment("Quest buttons smoothly grow slightly when hovered.",
                         "Default: true")
                .define("hover_grow_animation", true);
        QUEST_OPEN_ANIMATION = BUILDER
                .comment("The quest view panel plays a short scale-in animation when opened.",
                         "Default: true")
                .define("quest_open_animation", true);
        SMOOTH_PAN = BUILDER
                .comment("Camera jumps (autofocus, search jump, opening a quest by link) glide smoothly instead of snapping.",
                         "Default: true")
                .define("smooth_pan", true);
        SMOOTH_ZOOM = BUILDER
                .comment("Zooming in/out animates smoothly instead of stepping instantly.",
                         "Default: true")
                .define("smooth_zoom", true);
        SIDEBAR_SLIDE_ANIMATION = BUILDER
                .comment("The chapter sidebar slides in/out smoothly instead of appearing instantly.",
                         "Default: true")
                .define("sidebar_slide_animation", true);
        SIDEBAR_HOVER_ANIMATION = BUILDER
                .comment("Chapter entries in the sidebar nudge right and fade in a highlight when hovered.",
                         "Default: true")
                .define("sidebar_hover_animation", true);
        SIDEBAR_SMOOTH_SCROLL = BUILDER
                .comment("Mouse wheel scrolling in the chapter sidebar glides smoothly instead of stepping.",
                         "Default: true")
                .define("sidebar_smooth_scroll", true);
        SIDEBAR_EXPAND_ANIMATION = BUILDER
                .comment("Chapter groups and tree-view children smoothly slide into place when expanded/collapsed.",
                         "Default: true")
                .define("sidebar_expand_animation", true);
        QUEST_CLOSE_ANIMATION = BUILDER
                .comment("The quest view panel plays a short scale-out animation when closed.",
                         "Default: true")
                .define("quest_close_animation", true);
        SMOOTH_DRAG = BUILDER
                .comment("Dragging the quest map follows the mouse with slight inertia (ice-skating feel).",
                         "Default: true")
                .define("smooth_drag", true);
        // Stored as a free string whose documented choices are zoom and slide. Any other text
        // passes this spec unchanged.
        QUEST_ANIMATION_STYLE = BUILDER
                .comment("Style of the quest view open/close animation.",
                         "zoom  = big zoom in/out (text may look slightly distorted mid-animation)",
                         "slide = gentle scale with a vertical slide (text stays crisp)",
                         "Default: zoom")
                .define("quest_animation_style", "zoom");
        // defineInRange limits the stored double to 0.1 through 3.0, and values outside that range
        // fail the spec's validation. The default of 0.7 makes animations slower than the 1.0
        // baseline the comment describes.
        ANIMATION_SPEED = BUILDER
                .comment("Global speed multiplier for all animations added by this mod.",
                         "1.0 = normal, lower = slower/longer animations, higher = faster/snappier.",
                         "Default: 0.7")
                .defineInRange("animation_speed", 0.7D, 0.1D, 3.0D);
        // Defaults to false, so all dependency lines keep drawing until a user opts into hiding
        // completed pairs.
        HIDE_COMPLETED_DEPENDENCY_LINES = BUILDER
                .comment("Hide dependency lines between two already-completed quests to declutter the map.",
                         "Lines reappear while hovering either quest or while viewing one of them.",
                         "Default: false")
                .define("hide_completed_dependency_lines", false);
        BUILDER.pop();

        // Opens the last section. Its options switch on behavior changes rather than looks, with
        // all but one defaulting to true.
        BUILDER.push("performance");
        CACHE_QUEST_VISIBILITY = BUILDER
                .comment("Cache some results on the client for one tick (50ms).",
                         "FTB Quests recomputes whole dependency graph",
                         "several times per quest per frame; on large modpack chapters this is a major FPS cost!",
                         "Default: true")
                .define("cache_quest_visibility", true);
        // The only performance option that defaults to false.
        CULL_OFFSCREEN_DEPENDENCY_LINES = BUILDER
                .comment("Skip rendering dependency lines that are entirely outside the visible quest map area.",
                         "FTB Quests normally draws every line in the chapter every frame, even far off-screen. THIS FEATURE IS BUGGY RN. ILL FIX IT SUM TIME.",
                         "Default: false")
                .define("cull_offscreen_dependency_lines", false);
        // The comment claims progress data is snapshotted on the server thread before the
        // background write. That guarantee lives in whatever code checks this flag, not in the
        // spec.
        ASYNC_PROGRESS_SAVE = BUILDER
                .comment("Write team progress files (.snbt) on a background thread instead of the server thread.",
                         "FTB Quests serializes and writes every team's progress synchronously during world",
                         "saves, which causes autosave to lag on servers with many teams or big quest books.",
                         "Data is snapshotted on the server thread first, so this should be safe to enable.",
                         "Default: true")
                .define("async_progress_save", true);
        DEFER_TASK_DETECTION = BUILDER
                .comment("When a task completes, FTB Quests scans your entire inventory.",
                         "scan per player on the next server tick, instead of one immediate scan per player per task.",
                         "Prevents the freeze when many item tasks complete at once (quest chains, progress commands).",
                         "Default: true")
                .define("defer_task_detection", true);
        FIX_PROGRESS_RESET_SPAM = BUILDER
                .comment("Fix an FTB Quests bug where resetting progress of a quest that was never started/completed",
                         "still marks team data, clears all progress caches and broadcasts reset packets",
                         "to every online team member (making bulk progress resets much slower than needed).",
                         "Default: true")
                .define("fix_progress_reset_spam", true);
        BUILDER.pop();

        // build turns the accumulated paths, defaults, comments and validators into the spec. Any
        // define added after this line would not be part of it.
        COMMON_SPEC = BUILDER.build();
    }

    /**
     * Registers the spec as a COMMON config, which Forge loads on both client and dedicated
     * server. The handles only hold file values once Forge has loaded it, so calling get on them
     * before that fails.
     */
    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, COMMON_SPEC);
    }
}
