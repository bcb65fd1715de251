/*
 * Defines the mod's common Forge configuration: one shared builder collects global options, five
 * built-in difficulty tiers, setup-immunity switches, combat mechanics and a block of custom
 * difficulty slots, and the static initializer then builds SPEC from them. Each public field is a
 * value handle whose get() returns the current config value. Every define call lands under
 * whatever section the builder has open at that moment, so the push and pop calls in the static
 * block set each value's path in the file. Custom slots are nested objects built with the same
 * builder, and each one opens and closes its own subsection.
 */
package com.wellevo.linggango.difficulty_enhancement.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public class CommonConfig {
    /**
     * Shared by the static block and every CustomDifficultyConfig constructor, so the push/pop
     * state it carries decides where each value is stored.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned only at the end of the static block, after every value has been defined, so the
     * built spec contains them all.
     */
    public static final ForgeConfigSpec SPEC;

    // Global Settings
    public static final ForgeConfigSpec.BooleanValue AUTO_SELECT_DIFFICULTY;
    /**
     * Stored as a free-form string and not checked here against the tier IDs or custom slot IDs;
     * the default "normal" matches the built-in Normal section name.
     */
    public static final ForgeConfigSpec.ConfigValue<String> DEFAULT_AUTO_DIFFICULTY;
    /**
     * Each element must be a String, which the validator lambda checks; the default supplier
     * yields a new empty ArrayList.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENTITY_BLACKLIST;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> VENGEFUL_ENTITY_BLACKLIST;
    /**
     * The default lists the five built-in tier IDs, which are the same strings used as section
     * names further down; custom IDs are not included by default.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIFFICULTY_ORDER;
    public static final ForgeConfigSpec.BooleanValue APPLY_TO_BOSSES;
    public static final ForgeConfigSpec.BooleanValue DEBUG_MODE;

    // Cozy
    public static final ForgeConfigSpec.BooleanValue COZY_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> COZY_NAME;
    public static final ForgeConfigSpec.ConfigValue<String> COZY_RECOMMENDATION;
    /**
     * Health and damage multipliers share the range 0.1 to 100.0 in every tier and slot, so they
     * can scale values down but never to zero.
     */
    public static final ForgeConfigSpec.DoubleValue COZY_HP_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue COZY_DMG_MULTIPLIER;
    /**
     * Fall damage multipliers have a lower bound of 0.0, unlike health and damage, so a tier can
     * remove fall damage entirely.
     */
    public static final ForgeConfigSpec.DoubleValue COZY_FALL_DMG_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue ENABLE_COZY_REGEN;
    public static final ForgeConfigSpec.DoubleValue COZY_REGEN_AMOUNT;
    /**
     * Integer between 1 and 1200; Cozy defaults to 100, while custom slots default to 40.
     */
    public static final ForgeConfigSpec.IntValue COZY_REGEN_SPEED;
    public static final ForgeConfigSpec.ConfigValue<String> COZY_BG_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> COZY_ACCENT_COLOR;
    /**
     * Only Cozy defines an underwater breathing option; no other tier or custom slot has an
     * equivalent key.
     */
    public static final ForgeConfigSpec.BooleanValue COZY_UNDERWATER_BREATHING;
    public static final ForgeConfigSpec.BooleanValue COZY_ALLOW_KEEP_INVENTORY;
    /**
     * List of strings, empty by default; the config comment says these run when Cozy is selected,
     * and Normal, Extreme, Torture and Chaos each have their own list.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> COZY_COMMANDS;

    // Normal
    public static final ForgeConfigSpec.BooleanValue NORMAL_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> NORMAL_NAME;
    public static final ForgeConfigSpec.ConfigValue<String> NORMAL_RECOMMENDATION;
    public static final ForgeConfigSpec.DoubleValue NORMAL_HP_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue NORMAL_DMG_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue NORMAL_FALL_DMG_MULTIPLIER;
    public static final ForgeConfigSpec.ConfigValue<String> NORMAL_BG_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> NORMAL_ACCENT_COLOR;
    public static final ForgeConfigSpec.BooleanValue NORMAL_ALLOW_KEEP_INVENTORY;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> NORMAL_COMMANDS;

    // Extreme
    public static final ForgeConfigSpec.BooleanValue EXTREME_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> EXTREME_NAME;
    public static final ForgeConfigSpec.ConfigValue<String> EXTREME_RECOMMENDATION;
    public static final ForgeConfigSpec.DoubleValue EXTREME_HP_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue EXTREME_DMG_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue EXTREME_FALL_DMG_MULTIPLIER;
    public static final ForgeConfigSpec.ConfigValue<String> EXTREME_BG_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> EXTREME_ACCENT_COLOR;
    public static final ForgeConfigSpec.BooleanValue EXTREME_ALLOW_KEEP_INVENTORY;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXTREME_COMMANDS;

    // Torture
    public static final ForgeConfigSpec.BooleanValue TORTURE_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> TORTURE_NAME;
    public static final ForgeConfigSpec.ConfigValue<String> TORTURE_RECOMMENDATION;
    public static final ForgeConfigSpec.DoubleValue TORTURE_HP_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue TORTURE_DMG_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue TORTURE_FALL_DMG_MULTIPLIER;
    /**
     * Lifesteal and exhaustion exist only for Torture, Chaos and the custom slots; Cozy, Normal
     * and Extreme define neither.
     */
    public static final ForgeConfigSpec.DoubleValue TORTURE_LIFESTEAL;
    /**
     * Exhaustion values are capped at 40.0, lower than the 100.0 cap on the other amounts.
     */
    public static final ForgeConfigSpec.DoubleValue TORTURE_EXHAUSTION;
    public static final ForgeConfigSpec.ConfigValue<String> TORTURE_BG_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> TORTURE_ACCENT_COLOR;
    public static final ForgeConfigSpec.BooleanValue TORTURE_ALLOW_KEEP_INVENTORY;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TORTURE_COMMANDS;

    // Chaos
    public static final ForgeConfigSpec.BooleanValue CHAOS_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> CHAOS_NAME;
    public static final ForgeConfigSpec.ConfigValue<String> CHAOS_RECOMMENDATION;
    public static final ForgeConfigSpec.DoubleValue CHAOS_HP_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CHAOS_DMG_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CHAOS_FALL_DMG_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue CHAOS_LIFESTEAL;
    public static final ForgeConfigSpec.DoubleValue CHAOS_EXHAUSTION;
    public static final ForgeConfigSpec.ConfigValue<String> CHAOS_BG_COLOR;
    public static final ForgeConfigSpec.ConfigValue<String> CHAOS_ACCENT_COLOR;
    public static final ForgeConfigSpec.BooleanValue CHAOS_ALLOW_KEEP_INVENTORY;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> CHAOS_COMMANDS;


    // Mechanics
    public static final ForgeConfigSpec.BooleanValue ENABLE_BLEEDING;
    /**
     * Read as a fraction between 0.0 and 1.0; the default 0.1 corresponds to one hit in ten on
     * average if it is rolled against a uniform random value.
     */
    public static final ForgeConfigSpec.DoubleValue BLEEDING_CHANCE;
    /**
     * Integer between 20 and 1200, default 100; crippling uses the same bounds with a default of
     * 200.
     */
    public static final ForgeConfigSpec.IntValue BLEEDING_DURATION;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CRIPPLING;
    public static final ForgeConfigSpec.DoubleValue CRIPPLING_CHANCE;
    public static final ForgeConfigSpec.IntValue CRIPPLING_DURATION;

    // Vengeful AI
    public static final ForgeConfigSpec.BooleanValue ENABLE_VENGEFUL_AI;
    public static final ForgeConfigSpec.DoubleValue VENGEFUL_SPEED;
    public static final ForgeConfigSpec.DoubleValue VENGEFUL_AGGRO_RANGE;
    /**
     * The lower bound is 0, so the cooldown can be switched off completely, unlike the durations
     * above, which are at least 20.
     */
    public static final ForgeConfigSpec.IntValue VENGEFUL_ATTACK_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue VENGEFUL_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue VENGEFUL_AFFECT_BABY_ANIMALS;

    // Setup Immunity
    public static final ForgeConfigSpec.BooleanValue ENABLE_SETUP_IMMUNITY;
    public static final ForgeConfigSpec.BooleanValue PREVENT_SETUP_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue CLEAR_SETUP_FIRE;
    public static final ForgeConfigSpec.BooleanValue RESET_SETUP_FALL;
    public static final ForgeConfigSpec.BooleanValue MAX_SETUP_AIR;
    public static final ForgeConfigSpec.BooleanValue MAX_SETUP_FOOD;
    public static final ForgeConfigSpec.BooleanValue MAX_SETUP_HEALTH;

    // Custom
    public static final ForgeConfigSpec.IntValue CUSTOM_DIFFICULTY_SLOTS;

    /**
     * Filled in the static block with exactly 100 entries, where list index i belongs to the
     * section custom_i.
     */
    public static final List<CustomDifficultyConfig> CUSTOM_DIFFICULTIES = new ArrayList<>();

    /**
     * One custom difficulty slot: each field is a handle into its own subsection, covering text,
     * gameplay numbers, visuals, sounds, traits and commands, with the same ranges as the matching
     * built-in tier options.
     */
    public static class CustomDifficultyConfig {
        public final ForgeConfigSpec.ConfigValue<String> id;
        public final ForgeConfigSpec.ConfigValue<String> name;
        public final ForgeConfigSpec.ConfigValue<String> description;
        public final ForgeConfigSpec.ConfigValue<String> recommendation;

        // Gameplay settings
        public final ForgeConfigSpec.IntValue uiTheme;
        public final ForgeConfigSpec.DoubleValue hpMultiplier;
        public final ForgeConfigSpec.DoubleValue dmgMultiplier;
        public final ForgeConfigSpec.DoubleValue fallDmgMultiplier;
        public final ForgeConfigSpec.BooleanValue enableBleeding;
        public final ForgeConfigSpec.BooleanValue enableCrippling;
        public final ForgeConfigSpec.BooleanValue enableVengefulAi;
        public final ForgeConfigSpec.BooleanValue enableRegen;
        public final ForgeConfigSpec.DoubleValue regenAmount;
        public final ForgeConfigSpec.IntValue regenSpeed;
        public final ForgeConfigSpec.DoubleValue lifestealAmount;
        public final ForgeConfigSpec.DoubleValue exhaustionAmount;
        public final ForgeConfigSpec.BooleanValue allowKeepInventory;

        // Visuals & Sounds
        public final ForgeConfigSpec.ConfigValue<String> bgColor;
        public final ForgeConfigSpec.ConfigValue<String> accentColor;
        public final ForgeConfigSpec.ConfigValue<String> hoverSound;
        public final ForgeConfigSpec.ConfigValue<String> selectSound;
        public final ForgeConfigSpec.ConfigValue<String> confirmSound;

        public final ForgeConfigSpec.ConfigValue<List<? extends String>> traits;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> commands;

        /**
         * Opens the prefix section, defines every key inside it and then closes it, so the builder
         * is left in the same section it started in. The caller must already have the parent
         * section open; in the static block that parent is custom_difficulties.
         */
        public CustomDifficultyConfig(ForgeConfigSpec.Builder b, String prefix) {
            b.push(prefix);
            this.id = b.define("id", "");
            this.name = b.define("name", "Custom");
            this.description = b.define("description", "");
            this.recommendation = b.define("recommendation", "");
            // Integer limited to 0 through 4, default 0.
            this.uiTheme = b.defineInRange("uiTheme", 0, 0, 4);

            this.hpMultiplier = b.defineInRange("hpMultiplier", 1.0, 0.1, 100.0);
            this.dmgMultiplier = b.defineInRange("dmgMultiplier", 1.0, 0.1, 100.0);
            this.fallDmgMultiplier = b.defineInRange("fallDmgMultiplier", 1.0, 0.0, 100.0);
            this.enableBleeding = b.define("enableBleeding", false);
            this.enableCrippling = b.define("enableCrippling", false);
            this.enableVengefulAi = b.define("enableVengefulAi", false);
            this.enableRegen = b.define("enableRegen", false);
            this.regenAmount = b.defineInRange("regenAmount", 1.0, 0.1, 100.0);
            this.regenSpeed = b.defineInRange("regenSpeed", 40, 1, 1200);
            this.lifestealAmount = b.defineInRange("lifestealAmount", 0.0, 0.0, 100.0);
            this.exhaustionAmount = b.defineInRange("exhaustionAmount", 0.0, 0.0, 40.0);
            this.allowKeepInventory = b.define("allowKeepInventory", false);

            // The default colours are the same as Normal's bgColor and accentColor.
            this.bgColor = b.define("bgColor", "#07070F");
            this.accentColor = b.define("accentColor", "#D4A843");
            this.hoverSound = b.define("hoverSound", "");
            this.selectSound = b.define("selectSound", "");
            this.confirmSound = b.define("confirmSound", "");

            // Both lists take String elements only and start empty.
            this.traits = b.defineList("traits", ArrayList::new, o -> o instanceof String);
            this.commands = b.defineList("commands", ArrayList::new, o -> o instanceof String);
            b.pop();
        }

        /**
         * A slot counts as active only when its id is non-empty; every slot's default id is "", so
         * all 100 slots start disabled. For example, id "" gives false and id "mine" gives true.
         * CUSTOM_DIFFICULTY_SLOTS is not checked here.
         */
        public boolean isEnabled() {
            return id.get() != null && !id.get().isEmpty();
        }
    }

    static {
        // Every define call between this push and the matching pop is stored under the general
        // section.
        BUILDER.push("general");
        AUTO_SELECT_DIFFICULTY = BUILDER.comment("Automatically select a difficulty at world start without showing the GUI")
                .define("autoSelectDifficulty", false);
        DEFAULT_AUTO_DIFFICULTY = BUILDER.comment("The default difficulty ID to auto-select if autoSelectDifficulty is true")
                .define("defaultAutoDifficulty", "normal");
        ENTITY_BLACKLIST = BUILDER.defineList("entityBlacklist", ArrayList::new, o -> o instanceof String);
        VENGEFUL_ENTITY_BLACKLIST = BUILDER.defineList("vengefulEntityBlacklist", ArrayList::new, o -> o instanceof String);
        // The default comes from List.of, so it is an immutable list of the five built-in IDs, and
        // each element must pass the String check.
        DIFFICULTY_ORDER = BUILDER.defineList("difficultyOrder", List.of("cozy", "normal", "extreme", "torture", "chaos"), o -> o instanceof String);
        APPLY_TO_BOSSES = BUILDER.define("applyToBosses", true);
        DEBUG_MODE = BUILDER.define("debugMode", false);
        BUILDER.pop();

        // The tier sections reuse the same key names (enabled, name, hpMultiplier and so on), and
        // only the surrounding push keeps them apart. A define moved outside its push/pop pair
        // would end up in a different section.
        BUILDER.push("cozy");
        COZY_ENABLED = BUILDER.define("enabled", true);
        COZY_NAME = BUILDER.define("name", "Cozy");
        COZY_RECOMMENDATION = BUILDER.define("recommendation", "For people that wants things easier.");
        COZY_HP_MULTIPLIER = BUILDER.defineInRange("hpMultiplier", 0.75, 0.1, 100.0);
        COZY_DMG_MULTIPLIER = BUILDER.defineInRange("dmgMultiplier", 0.75, 0.1, 100.0);
        COZY_FALL_DMG_MULTIPLIER = BUILDER.defineInRange("fallDmgMultiplier", 0.5, 0.0, 100.0);
        ENABLE_COZY_REGEN = BUILDER.define("enableRegen", true);
        COZY_REGEN_AMOUNT = BUILDER.defineInRange("regenAmount", 1.0, 0.1, 100.0);
        COZY_REGEN_SPEED = BUILDER.defineInRange("regenSpeed", 100, 1, 1200);
        COZY_BG_COLOR = BUILDER.define("bgColor", "#050B14");
        COZY_ACCENT_COLOR = BUILDER.define("accentColor", "#55FFFF");
        COZY_UNDERWATER_BREATHING = BUILDER.define("underwaterBreathing", true);
        COZY_ALLOW_KEEP_INVENTORY = BUILDER.define("allowKeepInventory", true);
        COZY_COMMANDS = BUILDER.comment("Commands to execute when Cozy difficulty is selected.")
                .defineList("commands", ArrayList::new, o -> o instanceof String);
        BUILDER.pop();

        // Normal has no regen, lifesteal or exhaustion options; its multipliers default to 1.0.
        BUILDER.push("normal");
        NORMAL_ENABLED = BUILDER.define("enabled", true);
        NORMAL_NAME = BUILDER.define("name", "Normal");
        NORMAL_RECOMMENDATION = BUILDER.define("recommendation", "Standard vanilla experience.");
        NORMAL_HP_MULTIPLIER = BUILDER.defineInRange("hpMultiplier", 1.0, 0.1, 100.0);
        NORMAL_DMG_MULTIPLIER = BUILDER.defineInRange("dmgMultiplier", 1.0, 0.1, 100.0);
        NORMAL_FALL_DMG_MULTIPLIER = BUILDER.defineInRange("fallDmgMultiplier", 1.0, 0.0, 100.0);
        NORMAL_BG_COLOR = BUILDER.define("bgColor", "#07070F");
        NORMAL_ACCENT_COLOR = BUILDER.define("accentColor", "#D4A843");
        NORMAL_ALLOW_KEEP_INVENTORY = BUILDER.define("allowKeepInventory", true);
        NORMAL_COMMANDS = BUILDER.comment("Commands to execute when Normal difficulty is selected.")
                .defineList("commands", ArrayList::new, o -> o instanceof String);
        BUILDER.pop();

        // Extreme defines allowKeepInventory before accentColor. This only changes the order in
        // which the keys are registered; the handles are unaffected.
        BUILDER.push("extreme");
        EXTREME_ENABLED = BUILDER.define("enabled", true);
        EXTREME_NAME = BUILDER.define("name", "Extreme");
        EXTREME_RECOMMENDATION = BUILDER.define("recommendation", "For skilled players. Mobs smack hard.");
        EXTREME_HP_MULTIPLIER = BUILDER.defineInRange("hpMultiplier", 1.5, 0.1, 100.0);
        EXTREME_DMG_MULTIPLIER = BUILDER.defineInRange("dmgMultiplier", 1.5, 0.1, 100.0);
        EXTREME_FALL_DMG_MULTIPLIER = BUILDER.defineInRange("fallDmgMultiplier", 1.25, 0.0, 100.0);
        EXTREME_BG_COLOR = BUILDER.define("bgColor", "#140A05");
        EXTREME_ALLOW_KEEP_INVENTORY = BUILDER.define("allowKeepInventory", true);
        EXTREME_ACCENT_COLOR = BUILDER.define("accentColor", "#FF8833");
        EXTREME_COMMANDS = BUILDER.comment("Commands to execute when Extreme difficulty is selected.")
                .defineList("commands", ArrayList::new, o -> o instanceof String);
        BUILDER.pop();

        // Torture is the first tier to define lifesteal and exhaustion, with defaults of 1.0 and
        // 0.5.
        BUILDER.push("torture");
        TORTURE_ENABLED = BUILDER.define("enabled", true);
        TORTURE_NAME = BUILDER.define("name", "Torture");
        TORTURE_RECOMMENDATION = BUILDER.define("recommendation", "Suffering.");
        TORTURE_HP_MULTIPLIER = BUILDER.defineInRange("hpMultiplier", 2.0, 0.1, 100.0);
        TORTURE_DMG_MULTIPLIER = BUILDER.defineInRange("dmgMultiplier", 2.0, 0.1, 100.0);
        TORTURE_FALL_DMG_MULTIPLIER = BUILDER.defineInRange("fallDmgMultiplier", 1.5, 0.0, 100.0);
        TORTURE_LIFESTEAL = BUILDER.defineInRange("lifestealAmount", 1.0, 0.0, 100.0);
        TORTURE_EXHAUSTION = BUILDER.defineInRange("exhaustionAmount", 0.5, 0.0, 40.0);
        TORTURE_BG_COLOR = BUILDER.define("bgColor", "#1A0505");
        TORTURE_ALLOW_KEEP_INVENTORY = BUILDER.define("allowKeepInventory", true);
        TORTURE_ACCENT_COLOR = BUILDER.define("accentColor", "#FF3333");
        TORTURE_COMMANDS = BUILDER.comment("Commands to execute when Torture difficulty is selected.")
                .defineList("commands", ArrayList::new, o -> o instanceof String);
        BUILDER.pop();

        // Chaos doubles Torture's lifesteal and exhaustion defaults to 2.0 and 1.0, and uses 3.0
        // for its health and damage multipliers.
        BUILDER.push("chaos");
        CHAOS_ENABLED = BUILDER.define("enabled", true);
        CHAOS_NAME = BUILDER.define("name", "Chaos");
        CHAOS_RECOMMENDATION = BUILDER.define("recommendation", "Certain death.");
        CHAOS_HP_MULTIPLIER = BUILDER.defineInRange("hpMultiplier", 3.0, 0.1, 100.0);
        CHAOS_DMG_MULTIPLIER = BUILDER.defineInRange("dmgMultiplier", 3.0, 0.1, 100.0);
        CHAOS_FALL_DMG_MULTIPLIER = BUILDER.defineInRange("fallDmgMultiplier", 2.0, 0.0, 100.0);
        CHAOS_LIFESTEAL = BUILDER.defineInRange("lifestealAmount", 2.0, 0.0, 100.0);
        CHAOS_EXHAUSTION = BUILDER.defineInRange("exhaustionAmount", 1.0, 0.0, 40.0);
        CHAOS_BG_COLOR = BUILDER.define("bgColor", "#000000");
        CHAOS_ALLOW_KEEP_INVENTORY = BUILDER.define("allowKeepInventory", true);
        CHAOS_ACCENT_COLOR = BUILDER.define("accentColor", "#FF0000");
        CHAOS_COMMANDS = BUILDER.comment("Commands to execute when Chaos difficulty is selected.")
                .defineList("commands", ArrayList::new, o -> o instanceof String);
        BUILDER.pop();


        // The section name contains spaces and is used as written, so these keys sit under
        // "invulnerability stuff".
        BUILDER.push("invulnerability stuff");
        ENABLE_SETUP_IMMUNITY = BUILDER.comment("Enable invulnerability for players while they're choosing their difficulty").define("enableSetupImmunity",
                true);
        PREVENT_SETUP_DAMAGE = BUILDER.comment("Prevent incoming damage during the difficulty selection.").define("preventSetupDamage", true);
        CLEAR_SETUP_FIRE = BUILDER.comment("Regularly extinguish players.").define("clearSetupFire", true);
        RESET_SETUP_FALL = BUILDER.comment("Reset accumulated fall distance.").define("resetSetupFall", true);
        MAX_SETUP_AIR = BUILDER.comment("Regularly max out player oxygen level.").define("maxSetupAir", true);
        MAX_SETUP_FOOD = BUILDER.comment("Keep food level maxed out.").define("maxSetupFood", true);
        MAX_SETUP_HEALTH = BUILDER.comment("Keep player health max.").define("maxSetupHealth", true);
        BUILDER.pop();

        // Bleeding, crippling and the vengeful AI settings all share this one mechanics section.
        BUILDER.push("mechanics");
        ENABLE_BLEEDING = BUILDER.define("enableBleeding", true);
        BLEEDING_CHANCE = BUILDER.defineInRange("bleedingChance", 0.1, 0.0, 1.0);
        BLEEDING_DURATION = BUILDER.defineInRange("bleedingDuration", 100, 20, 1200);
        ENABLE_CRIPPLING = BUILDER.define("enableCrippling", true);
        CRIPPLING_CHANCE = BUILDER.defineInRange("cripplingChance", 0.05, 0.0, 1.0);
        CRIPPLING_DURATION = BUILDER.defineInRange("cripplingDuration", 200, 20, 1200);
        ENABLE_VENGEFUL_AI = BUILDER.define("enableVengefulAI", true);
        // Speed ranges from 0.1 to 3.0 and aggro range from 4.0 to 64.0; damage ranges from 0.5 to
        // 20.0.
        VENGEFUL_SPEED = BUILDER.defineInRange("vengefulSpeed", 1.25, 0.1, 3.0);
        VENGEFUL_AGGRO_RANGE = BUILDER.defineInRange("vengefulAggroRange", 16.0, 4.0, 64.0);
        VENGEFUL_ATTACK_COOLDOWN = BUILDER.defineInRange("vengefulAttackCooldown", 20, 0, 100);
        VENGEFUL_DAMAGE = BUILDER.defineInRange("vengefulDamage", 2.0, 0.5, 20.0);
        VENGEFUL_AFFECT_BABY_ANIMALS = BUILDER.define("vengefulAffectBabyAnimals", false);
        BUILDER.pop();

        BUILDER.push("custom_difficulties");
        // The upper bound of 100 matches the loop below, so this value can never exceed the number
        // of registered slots.
        CUSTOM_DIFFICULTY_SLOTS = BUILDER.defineInRange("customDifficultySlots", 10, 1, 100);

        // All 100 slots are always registered so the spec layout stays fixed
        for (int i = 0; i < 100; i++) {
            // Each prefix becomes its own subsection; with i = 3, for example, the slot's id is
            // stored at custom_difficulties.custom_3.id. The constructor pushes and pops that
            // subsection itself.
            CUSTOM_DIFFICULTIES.add(new CustomDifficultyConfig(BUILDER, "custom_" + i));
        }
        BUILDER.pop();

        // Must stay the last step: the spec is built only once every value above has been
        // registered on the builder.
        SPEC = BUILDER.build();
    }

}
