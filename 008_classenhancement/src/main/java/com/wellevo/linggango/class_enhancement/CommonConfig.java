/*
 * Declares the common settings as a second Forge config spec, covering general options, GUI
 * animation values, cross-mod integration, four built-in class definitions and a fixed block of
 * custom class slots. The static block fills the shared builder in order. Each built-in class is
 * added through ClassConfig, which opens a section named after the class, defines its keys and
 * closes it again, and each custom slot is added through CustomClassConfig in the same way. SPEC
 * is built last, so every nested section must be closed by then. Callers read class data through
 * the public handle fields on these objects.
 */
package com.wellevo.linggango.class_enhancement;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

import org.jetbrains.annotations.NotNull;

public class CommonConfig {
    /**
     * Shared builder filled by the static block and passed to every ClassConfig and
     * CustomClassConfig constructor, which add their keys under whatever section the builder is
     * currently in.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue DISABLE_DEFAULT_CLASSES;
    /**
     * The range of 1 to 100 matches the 100 custom slot sections always defined in the static
     * block, so any accepted value refers to slots that exist in the spec.
     */
    public static final ForgeConfigSpec.IntValue CUSTOM_CLASS_SLOTS;
    public static final ForgeConfigSpec.BooleanValue ALLOW_CLASS_RESELECTION;
    public static final ForgeConfigSpec.IntValue MENU_DELAY_TICKS;

    public static final ForgeConfigSpec.DoubleValue FADE_IN_SPEED;
    public static final ForgeConfigSpec.DoubleValue FADE_OUT_SPEED;
    public static final ForgeConfigSpec.DoubleValue SCROLL_SMOOTHNESS;
    public static final ForgeConfigSpec.DoubleValue BUTTON_HOVER_SPEED;
    public static final ForgeConfigSpec.IntValue PARTICLE_COUNT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PARTICLES;

    public static final ForgeConfigSpec.BooleanValue WAIT_FOR_DIFFICULTY_SELECTION;
    public static final ForgeConfigSpec.DoubleValue TRANSITION_BLEND_TIME;
    public static final ForgeConfigSpec.BooleanValue SMOOTH_GRADIENT_TRANSITION;

    /**
     * The built-in classes are assigned once, in the static block inside the classes section; the
     * annotation records that each one is set by the end of class initialisation.
     */
    @NotNull
    public static final ClassConfig WARRIOR;
    @NotNull
    public static final ClassConfig RANGER;
    @NotNull
    public static final ClassConfig TANK;
    @NotNull
    public static final ClassConfig CIVILIAN;

    /**
     * Filled with exactly 100 entries at class load, in slot order custom_0 to custom_99, whatever
     * customClassSlots holds. No config values can be loaded yet while the static block is still
     * building the spec.
     */
    public static final List<CustomClassConfig> CUSTOM_CLASSES = new ArrayList<>();

    static {
        BUILDER.comment(
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
                "  CLASS ENHANCEMENT CONFIGURATION",
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"
        ).push("general");

        DISABLE_DEFAULT_CLASSES = BUILDER.comment("If true, disables the built-in classes (Warrior, Ranger, Tank, Civilian)")
                .define("disableDefaultClasses", false);

        CUSTOM_CLASS_SLOTS = BUILDER.comment("Number of custom class slots (1-100). Restart required.")
                .defineInRange("customClassSlots", 10, 1, 100);

        ALLOW_CLASS_RESELECTION = BUILDER.comment("Allow players to change their class after initial selection (OPs can always change)")
                .define("allowClassReselection", false);

        MENU_DELAY_TICKS = BUILDER.comment("Delay before opening class selection menu on login (in ticks, 20 = 1 second)")
                .defineInRange("menuDelayTicks", 40, 0, 200);

        BUILDER.pop();

        BUILDER.comment("Animation & Visual Settings").push("animations");

        FADE_IN_SPEED = BUILDER.comment("Speed of fade-in animations (higher = faster, 0.01-1.0)")
                .defineInRange("fadeInSpeed", 0.09, 0.01, 1.0);

        FADE_OUT_SPEED = BUILDER.comment("Speed of fade-out animations (higher = faster, 0.01-1.0)")
                .defineInRange("fadeOutSpeed", 0.12, 0.01, 1.0);

        SCROLL_SMOOTHNESS = BUILDER.comment("Smoothness of scrolling (higher = smoother but slower, 0.1-0.5)")
                .defineInRange("scrollSmoothness", 0.30, 0.1, 0.5);

        BUTTON_HOVER_SPEED = BUILDER.comment("Speed of button hover animations (0.01-0.5)")
                .defineInRange("buttonHoverSpeed", 0.22, 0.01, 0.5);

        ENABLE_PARTICLES = BUILDER.comment("Enable particle effects in the GUI")
                .define("enableParticles", true);

        PARTICLE_COUNT = BUILDER.comment("Maximum number of particles (0-500)")
                .defineInRange("particleCount", 100, 0, 500);

        BUILDER.pop();

        // Section for cross-mod integration
        BUILDER.comment("Cross-Mod Integration Settings").push("integration");

        WAIT_FOR_DIFFICULTY_SELECTION = BUILDER.comment("Wait for Difficulty Enhancement mod selection before opening (if installed)")
                .define("waitForDifficultySelection", true);

        TRANSITION_BLEND_TIME = BUILDER.comment("Time to blend between difficulty and class selection screens (in seconds)")
                .defineInRange("transitionBlendTime", 0.8, 0.1, 3.0);

        SMOOTH_GRADIENT_TRANSITION = BUILDER.comment("Enable smooth gradient transition between screens")
                .define("smoothGradientTransition", true);

        BUILDER.pop();

        BUILDER.comment("Built-In Class Settings").push("classes");

        // Each built-in class lands under classes.<section>. The attribute defaults mix entries
        // with an operation suffix, such as movement_speed=-0.20:multiply_base, and entries
        // without one, such as attack_damage=2.0.
        WARRIOR = new ClassConfig(BUILDER, "warrior", "Knight", "Born to swing a sword.",
                List.of("&a+2 Damage", "&a+2 Health", "&c-20% Speed"),
                List.of("minecraft:generic.attack_damage=2.0", "minecraft:generic.max_health=2.0", "minecraft:generic.movement_speed=-0.20:multiply_base"),
                "minecraft:stone_sword=1", "minecraft:shield=1", List.of(), List.of(), List.of(), true);

        // The ranger's arrows are given through the items list as minecraft:arrow=32, not through
        // a hand slot.
        RANGER = new ClassConfig(BUILDER, "ranger", "Ranged", "You are quick with your movements, sharp with your shots.",
                List.of("&a+20% Speed", "&c-2 Health"),
                List.of("minecraft:generic.movement_speed=0.20:multiply_base", "minecraft:generic.max_health=-2.0"),
                "minecraft:bow=1", "", List.of(), List.of("minecraft:arrow=32"), List.of(), true);

        TANK = new ClassConfig(BUILDER, "tank", "Tank", "Born slightly larger than average, you are able to take more damage.",
                List.of("&a+10 Health", "&c-15% Speed"),
                List.of("minecraft:generic.max_health=10.0", "minecraft:generic.movement_speed=-0.15:multiply_base", "minecraft:generic.knockback_resistance=0.5"),
                "", "", List.of("minecraft:iron_chestplate=1"), List.of(), List.of(), true);

        // The civilian class uses the section name none rather than civilian, so its keys are
        // classes.none.name and so on, even though the field is called CIVILIAN.
        CIVILIAN = new ClassConfig(BUILDER, "none", "Civilian", "No stat changes. You were born without any talent at all.",
                List.of("&7No stat changes."), List.of(), "", "", List.of(), List.of("minecraft:bread=5"), List.of(), true);

        BUILDER.pop();

        // The comment lines are passed as separate strings and written as consecutive comment
        // lines above the custom_classes section.
        BUILDER.comment("Custom Class Slots", "Configure your own classes below. Set 'id' to enable a slot.", "Only the first N slots (set by customClassSlots) will be loaded.").push("custom_classes");

        // The loop bound is fixed at 100, the top of the customClassSlots range, so the file
        // always contains every slot section whatever that setting holds.
        for (int i = 0; i < 100; i++) {
            CUSTOM_CLASSES.add(new CustomClassConfig(BUILDER, "custom_" + i));
        }

        BUILDER.pop();

        // Built only after the custom_classes section is popped, so every key from the class and
        // slot objects is included.
        SPEC = BUILDER.build();
    }

    /**
     * Holds the handles for one built-in class. The fields are final and set once in the
     * constructor, and each handle reads its current value from the classes.<section> path when it
     * is queried.
     */
    public static class ClassConfig {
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
         * Pushes the class section, defines the enabled flag first and the remaining keys after
         * it, then pops. This leaves the builder at the same depth it had when passed in. The def*
         * arguments become the defaults written to a fresh file.
         */
        ClassConfig(ForgeConfigSpec.@NotNull Builder b, String section, String defName, String defDesc,
                    List<String> defStats, List<String> defAttrs, String defMain, String defOff,
                    List<String> defArmor, List<String> defItems, List<String> defCommands, boolean defEnabled) {
            b.push(section);
            this.enabled = b.comment("Enable this class").define("enabled", defEnabled);
            this.name = b.comment("Display name shown in GUI.").define("name", defName);
            this.description = b.comment("Lore text. Supports '&' color codes.").define("description", defDesc);
            // Every list key uses a validator that accepts only String elements, so a list in the
            // file with a non-string entry fails validation for that key.
            this.stats = b.comment("Cosmetic stat lines.").defineList("stats", defStats, e -> e instanceof String);
            this.attributes = b.comment("Stat modifiers (format: attribute=value:operation).").defineList("attributes", defAttrs, e -> e instanceof String);
            // The hand, armor and item keys use snake_case names such as main_hand, unlike the
            // camelCase keys elsewhere, so edits to the file must match these exact names.
            this.mainHand = b.comment("Item to equip in Main Hand. Format: modid:item{nbt}=count").define("main_hand", defMain);
            this.offHand = b.comment("Item to equip in Off Hand. Format: modid:item{nbt}=count").define("off_hand", defOff);
            this.armor = b.comment("Items to equip in Armor slots. Format: modid:item{nbt}=count").defineList("armor", defArmor, e -> e instanceof String);
            this.items = b.comment("Items to place in Inventory. Format: modid:item{nbt}=count").defineList("items", defItems, e -> e instanceof String);
            this.commands = b.comment("Commands to execute when this class is selected. Use %player% for player name.").defineList("commands", defCommands, e -> e instanceof String);
            b.pop();
        }
    }

    /**
     * Same layout as ClassConfig plus an id key and an icon key, but with no enabled flag and with
     * one set of defaults shared by every slot.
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

        /**
         * The section argument is the slot name built in the static block, such as custom_3. Every
         * slot gets identical defaults, so slots differ only once a user edits them.
         */
        CustomClassConfig(ForgeConfigSpec.@NotNull Builder b, String section) {
            b.push(section);
            this.id = b.comment("Unique internal ID. Leave empty to disable.").define("id", "");
            this.name = b.comment("Display name shown in GUI.").define("name", "New Class");
            this.description = b.comment("Lore text shown in the panel.").define("description", "A custom path.");
            this.stats = b.comment("Cosmetic stat summary lines.").defineList("stats", List.of("&a+20% Speed", "&c-2 Health"), e -> e instanceof String);
            // Each list default is a new ArrayList per slot rather than one shared instance, while
            // stats uses List.of with the same two example lines in every slot.
            this.attributes = b.comment("Mechanical modifiers (format: attribute=value:operation).").defineList("attributes", new ArrayList<>(), e -> e instanceof String);
            this.mainHand = b.comment("Main hand item.").define("main_hand", "");
            this.offHand = b.comment("Off hand item.").define("off_hand", "");
            this.armor = b.comment("Armor items.").defineList("armor", new ArrayList<>(), e -> e instanceof String);
            this.items = b.comment("Starting items.").defineList("items", new ArrayList<>(), e -> e instanceof String);
            // Only the custom slots define an icon key, defaulting to minecraft:paper; the
            // built-in classes have no such key.
            this.icon = b.comment("Item ID for the class icon.").define("icon", "minecraft:paper");
            this.commands = b.comment("Commands to execute when this class is selected. Use %player% for player name.").defineList("commands", new ArrayList<>(), e -> e instanceof String);
            b.pop();
        }
    }
}
