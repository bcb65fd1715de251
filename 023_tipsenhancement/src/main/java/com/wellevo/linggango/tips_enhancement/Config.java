/*
 * Declares the client-side settings for tip rendering and builds their Forge spec once, when the
 * class loads. The static block runs the Client constructor against a fresh builder, which defines
 * every key in four named sections and keeps one handle per key. The resulting spec and the Client
 * holder are stored together. TipsEnhancement registers the spec as the client config, and the
 * handlers read current values through the handles with get().
 */
package com.wellevo.linggango.tips_enhancement;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class Config {
    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;

    static {
        // configure calls Client::new with the builder, then builds the spec from everything
        // defined during that call. This keeps the handles in Client and the spec describing the
        // same keys, so Client must define every key before its constructor returns.
        Pair<Client, ForgeConfigSpec> specPair = new ForgeConfigSpec.Builder()
                .configure(Client::new);
        CLIENT_SPEC = specPair.getRight();
        CLIENT = specPair.getLeft();
    }

    /**
     * Holds one value handle per key; the fields are final, and handlers call get() on a handle to
     * read the value currently loaded from the config file.
     */
    public static class Client {
        // GUI toggle settings
        public final ForgeConfigSpec.BooleanValue enablePauseTips;
        public final ForgeConfigSpec.BooleanValue enableInventoryTips;
        public final ForgeConfigSpec.BooleanValue enableLoadingTips;
        public final ForgeConfigSpec.BooleanValue enableCuriosTips;

        // Tip content settings
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> tipsList;
        public final ForgeConfigSpec.ConfigValue<String> defaultTipTitle;

        // Visual settings
        public final ForgeConfigSpec.ConfigValue<String> titleColor;
        public final ForgeConfigSpec.ConfigValue<String> accentColor;
        public final ForgeConfigSpec.ConfigValue<String> backgroundColor;
        public final ForgeConfigSpec.BooleanValue showAccentLine;

        // Tip cycle timing
        public final ForgeConfigSpec.IntValue cycleSpeed;

        // Layout & animation styles
        public final ForgeConfigSpec.IntValue tipLayout;
        public final ForgeConfigSpec.IntValue tipAnimation;
        public final ForgeConfigSpec.IntValue animationDuration;
        public final ForgeConfigSpec.BooleanValue showProgressBar;
        public final ForgeConfigSpec.BooleanValue textShadow;

        // Typewriter & box shadow
        public final ForgeConfigSpec.BooleanValue enableTypewriter;
        public final ForgeConfigSpec.IntValue typewriterSpeed;
        public final ForgeConfigSpec.BooleanValue typewriterCursor;
        public final ForgeConfigSpec.BooleanValue enableBoxShadow;

        // Floating movement
        public final ForgeConfigSpec.BooleanValue enableFloatingBob;

        // Position settings
        public final ForgeConfigSpec.IntValue pauseTipYOffset;
        public final ForgeConfigSpec.IntValue inventoryTipYOffset;
        public final ForgeConfigSpec.IntValue loadingTipYOffset;
        public final ForgeConfigSpec.IntValue curiosTipYOffset;

        /**
         * Every push opens a named section and the matching pop closes it; a missing pop would
         * nest all following keys under the wrong section.
         */
        public Client(ForgeConfigSpec.Builder builder) {
            builder.push("Toggles");
            enablePauseTips = builder.define("enablePauseTips", true);
            enableInventoryTips = builder.define("enableInventoryTips", true);
            enableLoadingTips = builder.define("enableLoadingTips", true);
            enableCuriosTips = builder.define("enableCuriosTips", true);
            builder.pop();

            builder.push("Tips");
            // The validator only checks that each element is a String, so any text is accepted and
            // non-string elements are rejected; the single default entry contains a pipe
            // character.
            tipsList = builder.defineList("tipsList",
                    List.of("Tips|Add your tips in the configuration file"),
                    obj -> obj instanceof String);
            defaultTipTitle = builder.define("defaultTipTitle", "Tips");
            builder.pop();

            builder.push("GUI");
            // Colours are plain strings with no format check here; the defaults are six hex digits
            // with no leading hash.
            titleColor = builder.define("titleColor", "FFD700");
            accentColor = builder.define("accentColor", "DAA520");
            backgroundColor = builder.define("backgroundColor", "111111");
            showAccentLine = builder.define("showAccentLine", false);
            // defineInRange bounds are inclusive, so cycleSpeed accepts 1 through 300, with 10 as
            // the default.
            cycleSpeed = builder.defineInRange("cycleSpeed", 10, 1, 300);

            // The comment lines are written above the key in the config file; the number picks a
            // style from 1 to 10, with 7 (Stone) as the default.
            tipLayout = builder.comment(
                    "Layout style:",
                    "1 = Default",
                    "2 = Minimal (no box, shadowed text on a soft scrim)",
                    "3 = Capsule",
                    "4 = Banner (full-width strip with accent lines)",
                    "5 = Card (drop shadow and accent edge)",
                    "6 = Tooltip (vanilla item-tooltip style)",
                    "7 = Stone",
                    "8 = Glass (frosted translucent panel)",
                    "9 = Terraria (blue rounded panel with gold trim)",
                    "10 = Dark Coffee GUI Style")
                    .defineInRange("tipLayout", 7, 1, 10);

            // Same pattern as tipLayout: 1 to 9, with 5 (Slide & Tilt) as the default.
            tipAnimation = builder.comment(
                    "Animation style:",
                    "1 = Static",
                    "2 = Fade",
                    "3 = Rise",
                    "4 = Zoom",
                    "5 = Slide & Tilt",
                    "6 = Typewriter (text reveals character by character)",
                    "7 = Drop & Bounce",
                    "8 = Flip (vertical unfold with overshoot)",
                    "9 = Glide (soft rise with overshoot)")
                    .defineInRange("tipAnimation", 5, 1, 9);

            animationDuration = builder.comment("Enter/exit animation duration in milliseconds")
                    .defineInRange("animationDuration", 500, 100, 2000);
            showProgressBar = builder.comment("Thin accent bar showing time until the next tip")
                    .define("showProgressBar", true);
            textShadow = builder.comment("Draw tip text with a drop shadow (Minimal layout always uses it)")
                    .define("textShadow", false);

            enableTypewriter = builder.comment("Typewriter text reveal on every tip, regardless of animation style")
                    .define("enableTypewriter", true);
            // At the stated unit, the default of 18 ms per character reveals a 40-character tip in
            // 720 ms, and the 100 ms maximum takes 4 seconds.
            typewriterSpeed = builder.comment("Typewriter speed in milliseconds per character")
                    .defineInRange("typewriterSpeed", 18, 1, 100);
            typewriterCursor = builder.comment("Show a blinking cursor while the typewriter is revealing text")
                    .define("typewriterCursor", true);
            enableBoxShadow = builder.comment("Drop shadow behind the tip panel on every layout")
                    .define("enableBoxShadow", true);
            enableFloatingBob = builder.comment("Floating bobbing motion").define("enableFloatingBob", false);

            builder.pop();

            builder.push("Positions");
            // The curios and loading handlers pass their offset as the last argument to
            // TipManager.renderTip; all four offsets share the inclusive range 0 to 1000.
            pauseTipYOffset = builder.defineInRange("pauseTipYOffset", 160, 0, 1000);
            inventoryTipYOffset = builder.defineInRange("inventoryTipYOffset", 350, 0, 1000);
            loadingTipYOffset = builder.defineInRange("loadingTipYOffset", 45, 0, 1000);
            curiosTipYOffset = builder.defineInRange("curiosTipYOffset", 350, 0, 1000);
            builder.pop();
        }
    }
}
