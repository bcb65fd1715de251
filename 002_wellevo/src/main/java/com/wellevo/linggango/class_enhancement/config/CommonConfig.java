/*
 * Defines the common Forge config for the class feature: a static initializer fills one builder
 * with general, setup-immunity, animation and integration settings, four built-in class sections
 * and one hundred custom class slots, then builds SPEC. ClassConfig and CustomClassConfig each
 * push their own subsection, define the fields of one class and pop it again, so values sit under
 * paths such as classes.warrior.attributes or custom_classes.custom_7.id. Every list value admits
 * only String elements through STRING_VALIDATOR. Because SPEC is built during static
 * initialization, the number and layout of sections are fixed before any file value is read.
 */
package com.wellevo.linggango.class_enhancement.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraftforge.common.ForgeConfigSpec;

import org.jetbrains.annotations.NotNull;

public class CommonConfig {
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Built once at the end of the static block, after the custom class sections, so it contains
     * every section defined below.
     */
    public static final ForgeConfigSpec SPEC;

    // General Settings
    public static final ForgeConfigSpec.BooleanValue DISABLE_DEFAULT_CLASSES;
    /**
     * Bounded to 1-100 to match the hundred slots that are always created below; its value does
     * not change how many slot sections exist.
     */
    public static final ForgeConfigSpec.IntValue CUSTOM_CLASS_SLOTS;
    public static final ForgeConfigSpec.BooleanValue ALLOW_CLASS_RESELECTION;
    public static final ForgeConfigSpec.IntValue MENU_DELAY_TICKS;
    
    // Invulnerability Stuff
    public static final ForgeConfigSpec.BooleanValue ENABLE_SETUP_IMMUNITY;
    public static final ForgeConfigSpec.BooleanValue PREVENT_SETUP_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue CLEAR_SETUP_FIRE;
    public static final ForgeConfigSpec.BooleanValue RESET_SETUP_FALL;
    public static final ForgeConfigSpec.BooleanValue MAX_SETUP_AIR;
    public static final ForgeConfigSpec.BooleanValue MAX_SETUP_FOOD;
    public static final ForgeConfigSpec.BooleanValue MAX_SETUP_HEALTH;

    //Animation Settings
    public static final ForgeConfigSpec.DoubleValue FADE_IN_SPEED;
    public static final ForgeConfigSpec.DoubleValue FADE_OUT_SPEED;
    public static final ForgeConfigSpec.DoubleValue SCROLL_SMOOTHNESS;
    public static final ForgeConfigSpec.DoubleValue BUTTON_HOVER_SPEED;
    public static final ForgeConfigSpec.IntValue PARTICLE_COUNT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PARTICLES;

    // Cross-mod Integration
    public static final ForgeConfigSpec.BooleanValue WAIT_FOR_DIFFICULTY_SELECTION;
    public static final ForgeConfigSpec.DoubleValue TRANSITION_BLEND_TIME;
    public static final ForgeConfigSpec.BooleanValue SMOOTH_GRADIENT_TRANSITION;

    // Built-in Class Settings
    @NotNull public static final ClassConfig WARRIOR;
    @NotNull public static final ClassConfig RANGER;
    @NotNull public static final ClassConfig TANK;
    @NotNull public static final ClassConfig CIVILIAN;

    // Custom Class Slots
    public static final List<CustomClassConfig> CUSTOM_CLASSES = new ArrayList<>();

    // Accepts only string list entries
    private static final Predicate<Object> STRING_VALIDATOR = e -> e instanceof String;

    static {
        // General section
        BUILDER.comment(
                "CLASS ENHANCEMENT CONFIGURATION"
        ).push("general");

        DISABLE_DEFAULT_CLASSES = BUILDER
                .comment(
                        "If true, disables the built-in classes (Warrior, Ranger, Tank, Civilian)"
                )
                .define("disableDefaultClasses", false);

        CUSTOM_CLASS_SLOTS = BUILDER
                .comment(
                        "Number of custom class slots (1-100). Restart required."
                )
                .defineInRange("customClassSlots", 10, 1, 100);

        ALLOW_CLASS_RESELECTION = BUILDER
                .comment(
                        "Allow players to change their class after they have already selected it. (OPs can always change)"
                )
                .define("allowClassReselection", false);

        // Using the 20-ticks-per-second rate from its comment, the default of 40 is two seconds
        // and the maximum of 200 is ten seconds.
        MENU_DELAY_TICKS = BUILDER
                .comment(
                        "Delay before opening class selection menu on login (in ticks, 20 = 1 second)"
                )
                .defineInRange("menuDelayTicks", 40, 0, 200);

        BUILDER.pop();

        // The section key is used exactly as written, space included, so the seven toggles below
        // are read under "invulnerability stuff".
        BUILDER.push("invulnerability stuff");
        ENABLE_SETUP_IMMUNITY = BUILDER.comment(
                "Enable invulnerability for players.").define("enableSetupImmunity", true);
        PREVENT_SETUP_DAMAGE = BUILDER.comment(
                "Prevent incoming damage.").define("preventSetupDamage", true);
        CLEAR_SETUP_FIRE = BUILDER.comment(
                "Regularly extinguish players.").define("clearSetupFire", true);
        RESET_SETUP_FALL = BUILDER.comment(
                "Reset accumulated fall distance.").define("resetSetupFall", true);

        MAX_SETUP_AIR = BUILDER.comment(
                "Regularly max out player oxygen level.").define("maxSetupAir", true);

        MAX_SETUP_FOOD = BUILDER.comment(
                "Keep food level maxed out.").define("maxSetupFood", true);

        MAX_SETUP_HEALTH = BUILDER.comment(
                "Keep player health maxed out.").define("maxSetupHealth", true);
        BUILDER.pop();
        // Animations section
        BUILDER.comment(
                "Animation & Visual Settings"
        ).push("animations");

        FADE_IN_SPEED = BUILDER
                .comment("Speed of fade-in animations (higher = faster, 0.01-1.0)")
                .defineInRange("fadeInSpeed", 0.09, 0.01, 1.0);

        FADE_OUT_SPEED = BUILDER
                .comment("Speed of fade-out animations (higher = faster, 0.01-1.0)")
                .defineInRange("fadeOutSpeed", 0.12, 0.01, 1.0);

        SCROLL_SMOOTHNESS = BUILDER
                .comment("Smoothness of scrolling (higher = smoother but slower, 0.1-0.5)")
                .defineInRange("scrollSmoothness", 0.3, 0.1, 0.5);

        BUTTON_HOVER_SPEED = BUILDER
                .comment("Speed of button hover animations (0.01-0.5)")
                .defineInRange("buttonHoverSpeed", 0.22, 0.01, 0.5);

        ENABLE_PARTICLES = BUILDER
                .comment("Enable particle effects in the GUI")
                .define("enableParticles", true);

        PARTICLE_COUNT = BUILDER
                .comment("Maximum number of particles (0-500)")
                .defineInRange("particleCount", 100, 0, 500);

        BUILDER.pop();

        // Integration section
        BUILDER.comment(
                "Cross-Mod Integration Settings"
        ).push("integration");

        WAIT_FOR_DIFFICULTY_SELECTION = BUILDER
                .comment("Wait for Difficulty Enhancement mod selection before opening (if installed)")
                .define("waitForDifficultySelection", true);

        TRANSITION_BLEND_TIME = BUILDER
                .comment("Time to blend between difficulty and class selection screens (in seconds)")
                .defineInRange("transitionBlendTime", 0.8, 0.1, 3.0);

        SMOOTH_GRADIENT_TRANSITION = BUILDER
                .comment("Enable smooth gradient transition between screens")
                .define("smoothGradientTransition", true);

        BUILDER.pop();

        // Built-in classes section
        BUILDER.comment(
                "Built-In Class Settings"
        ).push("classes");

        // Arguments follow the constructor's order: section, name key, description key, stat
        // lines, attribute modifiers, main hand, off hand, armor, inventory items, commands and
        // enabled; here stone_sword=1 goes to the main hand and shield=1 to the off hand.
        WARRIOR = new ClassConfig(
                BUILDER, "warrior",
                "class.linggango.class_enhancement.warrior.name",
                "class.linggango.class_enhancement.warrior.desc",
                List.of("&a+2 Damage", "&a+2 Health", "&c-20% Speed"),
                List.of(
                        "minecraft:generic.attack_damage=2.0",
                        "minecraft:generic.max_health=2.0",
                        "minecraft:generic.movement_speed=-0.20:multiply_base"
                ),
                "minecraft:stone_sword=1",
                "minecraft:shield=1",
                List.of(),
                List.of(),
                List.of(),
                true
        );

        // An empty string leaves a hand slot without a default item, as with the ranger's off
        // hand; its 32 arrows are listed as inventory items, not armor.
        RANGER = new ClassConfig(
                BUILDER, "ranger",
                "class.linggango.class_enhancement.ranger.name",
                "class.linggango.class_enhancement.ranger.desc",
                List.of("&a+20% Speed", "&c-2 Health"),
                List.of(
                        "minecraft:generic.movement_speed=0.20:multiply_base",
                        "minecraft:generic.max_health=-2.0"
                ),
                "minecraft:bow=1",
                "",
                List.of(),
                List.of("minecraft:arrow=32"),
                List.of(),
                true
        );

        // The tank has no hand items and lists its iron chestplate under armor; its
        // knockback_resistance entry has no :operation part, unlike the speed entry above it.
        TANK = new ClassConfig(
                BUILDER, "tank",
                "class.linggango.class_enhancement.tank.name",
                "class.linggango.class_enhancement.tank.desc",
                List.of("&a+10 Health", "&c-15% Speed"),
                List.of(
                        "minecraft:generic.max_health=10.0",
                        "minecraft:generic.movement_speed=-0.15:multiply_base",
                        "minecraft:generic.knockback_resistance=0.5"
                ),
                "",
                "",
                List.of("minecraft:iron_chestplate=1"),
                List.of(),
                List.of(),
                true
        );

        // The civilian's section key is "none", so its values live under classes.none rather than
        // classes.civilian; it has no attributes and only five bread as items.
        CIVILIAN = new ClassConfig(
                BUILDER, "none",
                "class.linggango.class_enhancement.civilian.name",
                "class.linggango.class_enhancement.civilian.desc",
                List.of("&7No stat changes."),
                List.of(),
                "", "", List.of(),
                List.of("minecraft:bread=5"),
                List.of(),
                true
        );

        BUILDER.pop();

        // Custom class slots section (fixed upper bound of 100 slots)
        BUILDER.comment(
                "Custom Class Slots",
                "Configure your own classes below. Set 'id' to enable a slot.",
                "Only the first N slots (set by customClassSlots) will be loaded."
        ).push("custom_classes");

        // Exactly 100 CustomClassConfig objects are added to CUSTOM_CLASSES in order, whatever
        // customClassSlots says, so list index i always holds section custom_i.
        for (int i = 0; i < 100; i++) {
            CUSTOM_CLASSES.add(new CustomClassConfig(BUILDER, "custom_" + i));
        }

        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    // ========== CONFIG CLASSES ==========

    public static class ClassConfig {
        /**
         * Each ConfigValue handle returns the value currently loaded from the file through get,
         * not the constructor default passed in below.
         */
        public final ForgeConfigSpec.ConfigValue<String> name;
        public final ForgeConfigSpec.ConfigValue<String> description;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> stats;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> attributes;
        public final ForgeConfigSpec.ConfigValue<String> mainHand;
        public final ForgeConfigSpec.ConfigValue<String> offHand;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> armor;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> items;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> commands;
        public final ForgeConfigSpec.BooleanValue enabled;

        /**
         * Package-private, so instances are made inside the config package; it pushes section
         * under whatever section is open when called and pops exactly once at the end, so the
         * caller must already be inside the intended parent section.
         */
        ClassConfig(ForgeConfigSpec.@NotNull Builder builder, String section, String defName, String defDesc,
                     List<String> defStats, List<String> defAttrs, String defMain, String defOff,
                     List<String> defArmor, List<String> defItems, List<String> defCommands, boolean defEnabled) {

            builder.push(section);

            enabled = builder
                    .comment("Enable this class")
                    .define("enabled", defEnabled);

            name = builder
                    .comment("Display name shown in GUI. (Supports translation keys)")
                    .define("name", defName);

            description = builder
                    .comment("Lore text. (Supports translation keys & color codes).")
                    .define("description", defDesc);

            // STRING_VALIDATOR is checked against each element of this and the other list values,
            // so a list entry that is not a string fails validation.
            stats = builder
                    .comment("Cosmetic stat lines.")
                    .defineList("stats", defStats, STRING_VALIDATOR);

            // The defaults take the form attribute=value with an optional :operation suffix, for
            // example minecraft:generic.movement_speed=-0.20:multiply_base.
            attributes = builder
                    .comment("Stat modifiers (format: attribute=value:operation).")
                    .defineList("attributes", defAttrs, STRING_VALIDATOR);

            // Hand items are single strings while armor and inventory are lists, so one class can
            // give several armor pieces but only one item per hand.
            mainHand = builder
                    .comment("Item to equip in Main Hand. Format: modid:item{nbt}=count")
                    .define("main_hand", defMain);

            offHand = builder
                    .comment("Item to equip in Off Hand. Format: modid:item{nbt}=count")
                    .define("off_hand", defOff);

            armor = builder
                    .comment("Items to equip in Armor slots. Format: modid:item{nbt}=count")
                    .defineList("armor", defArmor, STRING_VALIDATOR);

            items = builder
                    .comment("Items to place in Inventory. Format: modid:item{nbt}=count")
                    .defineList("items", defItems, STRING_VALIDATOR);

            commands = builder
                    .comment("Commands to execute when this class is selected. Use %player% for player name.")
                    .defineList("commands", defCommands, STRING_VALIDATOR);

            // This single pop matches the push at the top, returning the builder to the classes
            // section for the next built-in class.
            builder.pop();
        }
    }

    /**
     * Differs from ClassConfig by adding id and icon and dropping enabled; every default is fixed,
     * so all unused slots carry the same default name, description, stats and icon.
     */
    public static class CustomClassConfig {
        public final ForgeConfigSpec.ConfigValue<String> id;
        public final ForgeConfigSpec.ConfigValue<String> name;
        public final ForgeConfigSpec.ConfigValue<String> description;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> stats;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> attributes;
        public final ForgeConfigSpec.ConfigValue<String> mainHand;
        public final ForgeConfigSpec.ConfigValue<String> offHand;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> armor;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> items;
        public final ForgeConfigSpec.ConfigValue<String> icon;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> commands;

        CustomClassConfig(ForgeConfigSpec.@NotNull Builder builder, String section) {
            // Pushes one subsection, custom_0 through custom_99; its pop at the end must stay
            // paired with this push, or later slots would nest inside this one.
            builder.push(section);

            // Because the default is empty, a freshly generated file has every one of the hundred
            // slots unset.
            id = builder
                    .comment("Unique internal ID. Leave empty to disable.")
                    .define("id", "");

            name = builder
                    .comment("Display name shown in GUI. (Supports translation keys)")
                    .define("name", "class.linggango.class_enhancement.custom.name");

            description = builder
                    .comment("Lore text shown in the panel. (Supports translation keys)")
                    .define("description", "class.linggango.class_enhancement.custom.desc");

            // Unlike the other lists, stats has a non-empty default, so even an unused slot
            // carries the two sample lines.
            stats = builder
                    .comment("Cosmetic stat summary lines.")
                    .defineList("stats", List.of("&a+20% Speed", "&c-2 Health"), STRING_VALIDATOR);

            attributes = builder
                    .comment("Mechanical modifiers (format: attribute=value:operation).")
                    .defineList("attributes", Collections.emptyList(), STRING_VALIDATOR);

            mainHand = builder
                    .comment("Main hand item.")
                    .define("main_hand", "");

            offHand = builder
                    .comment("Off hand item.")
                    .define("off_hand", "");

            armor = builder
                    .comment("Armor items.")
                    .defineList("armor", Collections.emptyList(), STRING_VALIDATOR);

            items = builder
                    .comment("Starting items.")
                    .defineList("items", Collections.emptyList(), STRING_VALIDATOR);

            // icon holds an item id as text, defaulting to minecraft:paper; the built-in
            // ClassConfig has no such field.
            icon = builder
                    .comment("Item ID for the class icon.")
                    .define("icon", "minecraft:paper");

            commands = builder
                    .comment("Commands to execute when this class is selected. Use %player% for player name.")
                    .defineList("commands", Collections.emptyList(), STRING_VALIDATOR);

            // Closes the slot's subsection so the next CustomClassConfig opens beside it under
            // custom_classes.
            builder.pop();
        }
    }
}
