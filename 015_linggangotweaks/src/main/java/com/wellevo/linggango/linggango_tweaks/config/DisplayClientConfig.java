/*
 * Builds one client spec with two sections, enchant_outline and quest_notices, plus a top-level
 * tutorials key. The static fields are the live handles that other code reads.
 */
package com.wellevo.linggango.linggango_tweaks.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Client display options: the enchant outline, the quest notice cards and the tutorial guides. */
public final class DisplayClientConfig {
    /**
     * This is built only after every value below has been defined, so any key added after the
     * build call would be missing from it.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * This is private, so it is read only through enchantOutline().
     */
    private static final ForgeConfigSpec.BooleanValue ENCHANT_OUTLINE;
    public static final ForgeConfigSpec.ConfigValue<String> ENCHANT_OUTLINE_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> ENCHANT_OUTLINE_TOTEM_COLOR;
    public static final ForgeConfigSpec.BooleanValue ENCHANT_OUTLINE_RGB;
    public static final ForgeConfigSpec.DoubleValue ENCHANT_OUTLINE_RGB_SPEED;
    public static final ForgeConfigSpec.IntValue ENCHANT_OUTLINE_THICKNESS;
    public static final ForgeConfigSpec.BooleanValue ENCHANT_OUTLINE_ONLY_ME;
    public static final ForgeConfigSpec.BooleanValue ENCHANT_OUTLINE_DURABILITY_ALERT;

    public static final ForgeConfigSpec.BooleanValue QUEST_NOTICE_COMPLETED;
    public static final ForgeConfigSpec.BooleanValue QUEST_NOTICE_REWARD;
    public static final ForgeConfigSpec.BooleanValue QUEST_NOTICE_UNLOCKED;
    public static final ForgeConfigSpec.BooleanValue QUEST_NOTICE_CHAPTER;
    public static final ForgeConfigSpec.BooleanValue QUEST_NOTICE_SOUND;
    public static final ForgeConfigSpec.IntValue QUEST_NOTICE_NUDGE_MINUTES;

    public static final ForgeConfigSpec.BooleanValue TUTORIALS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Keys between push and pop are nested, for example enchant_outline.color.
        b.push("enchant_outline");
        ENCHANT_OUTLINE = b.comment("Outline enchanted items and totems held in first and third person.").define("enabled", true);
        // Both colour keys are checked by isColor, so a value must be exactly # followed by six
        // hex digits.
        ENCHANT_OUTLINE_COLOR = b.comment("Outline colour of enchanted items, as #RRGGBB.").define("color", "#B46BFF", DisplayClientConfig::isColor);
        ENCHANT_OUTLINE_TOTEM_COLOR = b.comment("Outline colour of totems, as #RRGGBB.").define("totem_color", "#FFD24A", DisplayClientConfig::isColor);
        ENCHANT_OUTLINE_RGB = b.comment("Cycle the outline through every hue instead of the colours above.").define("rgb", false);
        // This is bounded from 0.0 to 1.0 with a default of 0.5. The thickness below is an integer
        // from 1 to 5 with a default of 3.
        ENCHANT_OUTLINE_RGB_SPEED = b.comment("Speed of the hue cycle.").defineInRange("rgb_speed", 0.5, 0.0, 1.0);
        ENCHANT_OUTLINE_THICKNESS = b.comment("Outline thickness, 1 (thin) to 5 (thick).").defineInRange("thickness", 3, 1, 5);
        ENCHANT_OUTLINE_ONLY_ME = b.comment("Only outline the items you hold yourself.").define("only_me", false);
        ENCHANT_OUTLINE_DURABILITY_ALERT = b.comment("Pulse the outline red when the item is about to break.").define("durability_alert", true);
        b.pop();

        b.push("quest_notices");
        QUEST_NOTICE_COMPLETED = b.comment("Show a card when a quest is completed.").define("completed", true);
        QUEST_NOTICE_REWARD = b.comment("Say on the card when a reward is waiting.").define("reward", true);
        QUEST_NOTICE_UNLOCKED = b.comment("Say on the card how many quests were unlocked.").define("unlocked", true);
        QUEST_NOTICE_CHAPTER = b.comment("Show a card when a chapter is completed.").define("chapter", true);
        QUEST_NOTICE_SOUND = b.comment("Play a soft chime with a card.").define("sound", true);
        QUEST_NOTICE_NUDGE_MINUTES = b.comment("Minutes between reminders of unclaimed rewards; 0 turns them off.").defineInRange("nudge_minutes", 10, 0, 30);
        b.pop();

        // This is defined after the last pop, so it sits at the top level of the file.
        TUTORIALS = b.comment("Tutorial guides: the inventory tour, tooltip guides and the stage cards.").define("tutorials", true);
        SPEC = b.build();
    }

    private DisplayClientConfig() {
    }

    /** Whether the enchant outline is drawn at all. */
    public static boolean enchantOutline() {
        return ENCHANT_OUTLINE.get();
    }

    /**
     * For example, "#B46BFF" passes, while "#FFF", "B46BFF" and non-String values fail.
     */
    private static boolean isColor(Object value) {
        return value instanceof String s && s.matches("#[0-9A-Fa-f]{6}");
    }
}
