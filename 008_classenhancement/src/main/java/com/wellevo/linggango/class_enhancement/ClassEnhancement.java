/*
 * Defines a Forge mod that gives each player one class, a bundle of attribute modifiers, starting
 * gear and commands, chosen from a menu and kept in per-world saved data. The class list starts
 * from hard-coded defaults and is rebuilt from the common config once it loads, both feeding the
 * shared CLASSES list and CLASS_MAP. On login the server reapplies the stored class and, if none
 * is stored, queues a delayed packet that opens the menu on the client. The client answers with a
 * ClassSelectionPacket, whose handler records the choice, equips the kit, reapplies modifiers and
 * runs the class commands. Three packet types on one channel carry these messages between server
 * and client.
 */
package com.wellevo.linggango.class_enhancement;

import com.wellevo.linggango.class_enhancement.client.ClientAccess;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Mod("class_enhancement")
@Mod.EventBusSubscriber(modid = "class_enhancement", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClassEnhancement {
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Both version predicates test equality with PROTOCOL_VERSION, so a peer whose channel reports
     * any other version string is rejected on either side.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("class_enhancement", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Maps player UUID to the number of server ticks left before the class menu is sent; entries
     * are added on login and consumed by onServerTick or dropped on logout.
     */
    private static final Map<UUID, Integer> classMenuQueue = new HashMap<>();
    /**
     * Chat messages keyed by class id, filled only by rebuildClassesFromConfig, so while only
     * populateDefaults has run no selection message is shown.
     */
    private static final Map<String, MutableComponent> CLASS_SELECTION_MESSAGES = new HashMap<>();

    public ClassEnhancement() {
        // The common file holds the class definitions and the client file holds GUI text and
        // scale; each spec is built in its class's static block before registration here.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC, "class_enhancement.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "class_enhancement_client.toml");
        FMLJavaModLoadingContext.get().getModEventBus().addListener((final ModConfigEvent.Loading e) -> {
            // Identity comparison against CommonConfig.SPEC keeps loading of the client file from
            // rebuilding the class list.
            if (e.getConfig().getSpec() == CommonConfig.SPEC) rebuildClassesFromConfig();
        });
    }

    /**
     * Client-side GUI options; the values are read elsewhere, since nothing in this class reads
     * them.
     */
    public static class ClientConfig {
        public static final ForgeConfigSpec SPEC;
        public static final ForgeConfigSpec.ConfigValue<String> CONFIRM_TEXT;
        public static final ForgeConfigSpec.ConfigValue<Double> GUI_SCALE;

        static {
            ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
            b.comment("UI Text Configuration").push("ui");
            CONFIRM_TEXT = b.comment("Text displayed on the Confirm button.").define("confirmButtonText", "CONFIRM SELECTION");
            // Defined without a range, so any double stored in the file is accepted.
            GUI_SCALE = b.comment("Scale modifier for the Class Selection GUI (1.0 = Default size, 1.5 = 50% larger).").define("guiScale", 1.0D);
            b.pop();
            SPEC = b.build();
        }
    }

    /**
     * All class definitions live in one spec: general switches, four built-in class sections and
     * 100 custom slots.
     */
    public static class CommonConfig {
        public static final ForgeConfigSpec SPEC;
        public static final ForgeConfigSpec.ConfigValue<Boolean> DISABLE_DEFAULT_CLASSES;
        public static final ForgeConfigSpec.ConfigValue<Integer> CUSTOM_CLASS_SLOTS;

        public static final ClassConfig WARRIOR;
        public static final ClassConfig RANGER;
        public static final ClassConfig TANK;
        public static final ClassConfig CIVILIAN;

        public static final List<CustomClassConfig> CUSTOM_CLASSES = new ArrayList<>();

        static {
            ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
            b.comment("General Settings").push("general");
            DISABLE_DEFAULT_CLASSES = b.comment("If true, disables the built-in classes (Warrior, Ranger, Tank, Civilian) so only custom classes are available.").define("disableDefaultClasses", false);
            // Bounds 1 to 100 match the 100 slot sections always defined below;
            // rebuildClassesFromConfig loads only the first N of them.
            CUSTOM_CLASS_SLOTS = b.comment("Number of custom class slots (1-100). Restart required.").defineInRange("customClassSlots", 10, 1, 100);
            b.pop();

            b.comment("Built-In Class Settings.").push("classes");
            WARRIOR = new ClassConfig(b, "warrior", "Knight", "Born to swing a sword.", List.of("&a+2 Damage", "&a+2 Health", "&c-20% Speed"), List.of("minecraft:generic.attack_damage=2.0", "minecraft:generic.max_health=2.0", "minecraft:generic.movement_speed=-0.20:multiply_base"), "minecraft:stone_sword=1", "minecraft:shield=1", List.of(), List.of(), List.of());
            RANGER = new ClassConfig(b, "ranger", "Ranged", "You are quick with your movements, sharp with your shots.", List.of("&a+20% Speed", "&c-2 Health"), List.of("minecraft:generic.movement_speed=0.20:multiply_base", "minecraft:generic.max_health=-2.0"), "minecraft:bow=1", "", List.of(), List.of("minecraft:arrow=32"), List.of());
            TANK = new ClassConfig(b, "tank", "Tank", "Born slightly larger than average, you are able to take more damage.", List.of("&a+10 Health", "&c-15% Speed"), List.of("minecraft:generic.max_health=10.0", "minecraft:generic.movement_speed=-0.15:multiply_base", "minecraft:generic.knockback_resistance=0.5"), "", "", List.of("minecraft:iron_chestplate=1"), List.of(), List.of());
            CIVILIAN = new ClassConfig(b, "none", "Civilian", "No stat changes. You were born without any talent at all.", List.of("&7No stat changes."), List.of(), "", "", List.of(), List.of("minecraft:bread=5"), List.of());
            b.pop();

            b.comment("Custom Class Slots. Configure your own classes below. Set 'id' to enable a slot. Only the first N slots (set by customClassSlots) will be loaded.").push("custom_classes");
            // All 100 slots are defined regardless of customClassSlots, so the file layout stays
            // fixed and changing the slot count only changes how many are read.
            for (int i = 0; i < 100; i++) {
                CUSTOM_CLASSES.add(new CustomClassConfig(b, "custom_" + i));
            }
            b.pop();

            SPEC = b.build();
        }

        /**
         * Lists are validated only as strings; their entry formats are parsed later by
         * parseItemStack and parseAttributeEntry, which drop malformed entries instead of failing.
         */
        public static class ClassConfig {
            public final ForgeConfigSpec.ConfigValue<String> name, description, mainHand, offHand;
            public final ForgeConfigSpec.ConfigValue<List<? extends String>> stats, attributes, armor, items, commands;

            /**
             * Pushes the given section name, so the keys end up under classes.<section> in the
             * file; the section name is separate from the class id that buildFromConfig is given.
             */
            ClassConfig(@NotNull ForgeConfigSpec.Builder b, String section, String defName, String defDesc, List<String> defStats, List<String> defAttrs, String defMain, String defOff, List<String> defArmor, List<String> defItems, List<String> defCommands) {
                b.push(section);
                name = b.comment("Display name shown in GUI.").define("name", defName);
                description = b.comment("Lore text. Supports '&' color codes.").define("description", defDesc);
                stats = b.comment("Cosmetic stat lines.").defineList("stats", defStats, e -> e instanceof String);
                attributes = b.comment("Stat modifiers.").defineList("attributes", defAttrs, e -> e instanceof String);
                mainHand = b.comment("Item to equip in Main Hand. Format: modid:item{nbt}=count").define("main_hand", defMain);
                offHand = b.comment("Item to equip in Off Hand. Format: modid:item{nbt}=count").define("off_hand", defOff);
                armor = b.comment("Items to equip in Armor slots. Format: modid:item{nbt}=count").defineList("armor", defArmor, e -> e instanceof String);
                items = b.comment("Items to place in Inventory. Format: modid:item{nbt}=count").defineList("items", defItems, e -> e instanceof String);
                commands = b.comment("Commands to execute when this class is selected. Use %player% for player name.").defineList("commands", defCommands, e -> e instanceof String);
                b.pop();
            }
        }

        /**
         * Differs from ClassConfig by carrying its own id and icon; an empty id, the default,
         * leaves the slot unused.
         */
        public static class CustomClassConfig {
            public final ForgeConfigSpec.ConfigValue<String> id, name, description, mainHand, offHand, icon;
            public final ForgeConfigSpec.ConfigValue<List<? extends String>> stats, attributes, armor, items, commands;

            CustomClassConfig(@NotNull ForgeConfigSpec.Builder b, String section) {
                b.push(section);
                id = b.comment("Unique internal ID. Leave empty to disable.").define("id", "");
                name = b.comment("Display name shown in GUI.").define("name", "New Class");
                description = b.comment("Lore text shown in the panel.").define("description", "A custom path.");
                stats = b.comment("Cosmetic stat summary lines.").defineList("stats", List.of("&a+20% Speed", "&c-2 Health"), e -> e instanceof String);
                attributes = b.comment("Mechanical modifiers.").defineList("attributes", new ArrayList<>(), e -> e instanceof String);
                mainHand = b.comment("Main hand item.").define("main_hand", "");
                offHand = b.comment("Off hand item.").define("off_hand", "");
                armor = b.comment("Armor items.").defineList("armor", new ArrayList<>(), e -> e instanceof String);
                items = b.comment("Starting items.").defineList("items", new ArrayList<>(), e -> e instanceof String);
                icon = b.comment("Item ID for the class icon.").define("icon", "minecraft:paper");
                commands = b.comment("Commands to execute when this class is selected. Use %player% for player name.").defineList("commands", new ArrayList<>(), e -> e instanceof String);
                b.pop();
            }
        }
    }

    /**
     * Runtime form of a class, built either by populateDefaults or from config, and shared
     * read-only by every player who holds that class.
     */
    public static class PlayerClass {
        public final String id, displayName, description, statsInfo;
        public final ItemStack icon;
        /**
         * Each value is {amount, operation ordinal}; keying by attribute means a second entry for
         * the same attribute replaces the first, while insertion order is kept for application.
         */
        public final LinkedHashMap<Attribute, double[]> attributeEntries = new LinkedHashMap<>();
        public final List<String> commands = new ArrayList<>();

        /**
         * Defaults to ItemStack.f_41583_, which the m_41619_ checks in getAllItems and the
         * selection handler treat as no item to equip.
         */
        public ItemStack mainHandItem = ItemStack.f_41583_;
        public ItemStack offHandItem = ItemStack.f_41583_;
        public final List<ItemStack> armorItems = new ArrayList<>();
        public final List<ItemStack> inventoryItems = new ArrayList<>();

        public PlayerClass(String id, String name, ItemStack icon, String desc, String stats) {
            this.id = id;
            this.displayName = name;
            this.icon = icon;
            this.description = desc;
            this.statsInfo = stats;
        }

        /**
         * Returns this so calls can be chained; the operation is stored by ordinal and turned back
         * into an Operation by indexing Operation.values() in applyClassAttributes.
         */
        @NotNull
        public PlayerClass addAttribute(Attribute attr, double value, AttributeModifier.@NotNull Operation op) {
            attributeEntries.put(attr, new double[]{value, op.ordinal()});
            return this;
        }

        @NotNull
        public PlayerClass setMainHand(ItemStack stack) { this.mainHandItem = stack; return this; }

        @NotNull
        public PlayerClass setOffHand(ItemStack stack) { this.offHandItem = stack; return this; }

        /**
         * Stacks that fail to parse come back as ItemStack.f_41583_ and are dropped here by the
         * m_41619_ check rather than stored.
         */
        @NotNull
        public PlayerClass addArmor(@NotNull ItemStack stack) { if (!stack.m_41619_()) armorItems.add(stack); return this; }

        @NotNull
        public PlayerClass addItem(@NotNull ItemStack stack) { if (!stack.m_41619_()) inventoryItems.add(stack); return this; }

        /**
         * Null or whitespace-only commands are skipped so blank config list entries never reach
         * the command dispatcher.
         */
        @NotNull
        public PlayerClass addCommand(@Nullable String command) { if (command != null && !command.trim().isEmpty()) commands.add(command); return this; }

        /**
         * Builds a new list each call, in the order main hand, off hand, armor, inventory,
         * skipping hand slots that hold no item.
         */
        @NotNull
        public List<ItemStack> getAllItems() {
            List<ItemStack> all = new ArrayList<>();
            if (!mainHandItem.m_41619_()) all.add(mainHandItem);
            if (!offHandItem.m_41619_()) all.add(offHandItem);
            all.addAll(armorItems);
            all.addAll(inventoryItems);
            return all;
        }
    }

    /**
     * CLASSES keeps registration order for listing, while CLASS_MAP gives lookup by id; register
     * is the only method here that adds to both, which keeps them in step.
     */
    public static final List<PlayerClass> CLASSES = new ArrayList<>();
    public static final Map<String, PlayerClass> CLASS_MAP = new HashMap<>();

    static {
        // Message ids 0 to 2 are bound to these types in this order; both sides must register the
        // same ids for the packets to decode as the right type.
        INSTANCE.registerMessage(0, ClassSelectionPacket.class, ClassSelectionPacket::encode, ClassSelectionPacket::decode, ClassSelectionPacket::handle, Optional.empty());
        INSTANCE.registerMessage(1, OpenClassMenuPacket.class, OpenClassMenuPacket::encode, OpenClassMenuPacket::decode, OpenClassMenuPacket::handle, Optional.empty());
        INSTANCE.registerMessage(2, ClientClassSyncPacket.class, ClientClassSyncPacket::encode, ClientClassSyncPacket::decode, ClientClassSyncPacket::handle, Optional.empty());
        // Runs after CLASSES and CLASS_MAP are initialized, since static initializers execute in
        // source order and both lists are declared above this block.
        populateDefaults();
    }

    /**
     * Hard-coded fallback used until the common config loads; it clears both collections first, so
     * calling it again does not leave earlier entries behind.
     */
    public static void populateDefaults() {
        CLASSES.clear(); CLASS_MAP.clear();
        PlayerClass warrior = new PlayerClass("warrior", "Knight", new ItemStack(Items.f_42383_), "Born to swing a sword.", "§a+2 Damage\n§a+2 Health\n§c-20% Speed")
                .addAttribute(Attributes.f_22281_, 2.0, AttributeModifier.Operation.ADDITION).addAttribute(Attributes.f_22279_, -0.2, AttributeModifier.Operation.MULTIPLY_BASE).addAttribute(Attributes.f_22276_, 2.0, AttributeModifier.Operation.ADDITION).setMainHand(new ItemStack(Items.f_42425_)).setOffHand(new ItemStack(Items.f_42740_));
        register(warrior);

        PlayerClass ranger = new PlayerClass("ranger", "Ranged", new ItemStack(Items.f_42411_), "You are quick with your movements, sharp with your shots.", "§a+20% Speed\n§c-2 Health")
                .addAttribute(Attributes.f_22279_, 0.2, AttributeModifier.Operation.MULTIPLY_BASE).addAttribute(Attributes.f_22276_, -2.0, AttributeModifier.Operation.ADDITION).setMainHand(new ItemStack(Items.f_42411_)).addItem(new ItemStack(Items.f_42412_, 32));
        register(ranger);

        PlayerClass tank = new PlayerClass("tanker", "Tank", new ItemStack(Items.f_42469_), "Born slightly larger than average, you are able to take more damage.", "§a+10 Health\n§a+2 Damage\n§a+50% Knockback Resistance\n§c-15% Speed")
                .addAttribute(Attributes.f_22276_, 10.0, AttributeModifier.Operation.ADDITION).addAttribute(Attributes.f_22281_, 2.0, AttributeModifier.Operation.ADDITION).addAttribute(Attributes.f_22279_, -0.15, AttributeModifier.Operation.MULTIPLY_BASE).addAttribute(Attributes.f_22278_, 0.5, AttributeModifier.Operation.ADDITION).addArmor(new ItemStack(Items.f_42469_));
        register(tank);

        PlayerClass civ = new PlayerClass("none", "Civilian", new ItemStack(Items.f_42406_), "No stat changes. You were born without any talent at all.", "§7No stat changes.")
                .addItem(new ItemStack(Items.f_42406_, 5));
        register(civ);
    }

    /**
     * The first class with a given id wins and later duplicates are silently ignored, e.g. a
     * custom slot with id "warrior" is skipped while the built-ins are enabled.
     */
    public static void register(@NotNull PlayerClass c) {
        if (!CLASS_MAP.containsKey(c.id)) { CLASSES.add(c); CLASS_MAP.put(c.id, c); }
    }

    /**
     * Rebuilds everything from scratch: built-ins first unless disabled, then custom slots, then
     * the per-class chat messages, so built-in ids take precedence over custom ones through
     * register.
     */
    public static void rebuildClassesFromConfig() {
        CLASSES.clear(); CLASS_MAP.clear();
        if (!CommonConfig.DISABLE_DEFAULT_CLASSES.get()) {
            buildFromConfig("warrior", CommonConfig.WARRIOR, Items.f_42383_);
            buildFromConfig("ranger", CommonConfig.RANGER, Items.f_42411_);
            buildFromConfig("tanker", CommonConfig.TANK, Items.f_42469_);
            buildFromConfig("none", CommonConfig.CIVILIAN, Items.f_42406_);
        }
        // Load all configured custom classes (up to the limit set by the user)
        int slots = CommonConfig.CUSTOM_CLASS_SLOTS.get();
        // Bounded by both the configured slot count and the list size, so even an out-of-range
        // value cannot index past the 100 defined slots.
        for (int i = 0; i < slots && i < CommonConfig.CUSTOM_CLASSES.size(); i++) {
            parseAndRegisterCustomClass(CommonConfig.CUSTOM_CLASSES.get(i));
        }
        // Rebuilt after the class list is final, so each message names the display name that
        // actually won registration.
        CLASS_SELECTION_MESSAGES.clear();
        for (PlayerClass pc : CLASSES) CLASS_SELECTION_MESSAGES.put(pc.id, Component.m_237113_("Class selected: " + pc.displayName).m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Builds a built-in class from its config section; the class id comes from the caller, not
     * from the config section.
     */
    public static void buildFromConfig(String id, CommonConfig.@NotNull ClassConfig cfg, Item fallbackIcon) {
        String name = color(cfg.name.get());
        String desc = color(cfg.description.get());
        String stats = cfg.stats.get().stream().map(ClassEnhancement::color).collect(Collectors.joining("\n"));
        ItemStack main = parseItemStack(cfg.mainHand.get());
        ItemStack off = parseItemStack(cfg.offHand.get());
        // The icon is the main-hand item when one parses, otherwise the given fallback; e.g. the
        // warrior's default "minecraft:stone_sword=1" makes that item the icon.
        Item iconItem = fallbackIcon;
        if (!main.m_41619_()) {
            iconItem = main.m_41720_();
        }
        PlayerClass pc = new PlayerClass(id, name, new ItemStack(iconItem), desc, stats);
        pc.setMainHand(main); pc.setOffHand(off);
        cfg.armor.get().forEach(s -> pc.addArmor(parseItemStack(s)));
        cfg.items.get().forEach(s -> pc.addItem(parseItemStack(s)));
        cfg.commands.get().forEach(pc::addCommand);
        cfg.attributes.get().forEach(s -> parseAttributeEntry(s, pc));
        register(pc);
    }

    /**
     * Any exception, such as an invalid resource location in the icon field, aborts just this slot
     * with a stderr message while the other slots still load.
     */
    private static void parseAndRegisterCustomClass(CommonConfig.@NotNull CustomClassConfig cfg) {
        try {
            String id = cfg.id.get();
            // Skip if no ID is set
            if (id == null || id.isEmpty()) return;

            String name = color(cfg.name.get());
            String desc = color(cfg.description.get());
            String stats = cfg.stats.get().stream().map(ClassEnhancement::color).collect(Collectors.joining("\n"));
            // Unlike the built-ins, the icon is taken from the icon setting and never from the
            // main-hand item.
            Item iconItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation(cfg.icon.get()));
            // An unknown id or a lookup that returns Items.f_41852_ falls back to Items.f_42516_
            // so the GUI always has an icon item.
            if (iconItem == null || iconItem == Items.f_41852_) iconItem = Items.f_42516_;
            PlayerClass pc = new PlayerClass(id, name, new ItemStack(iconItem), desc, stats);
            pc.setMainHand(parseItemStack(cfg.mainHand.get())); pc.setOffHand(parseItemStack(cfg.offHand.get()));
            cfg.armor.get().forEach(s -> pc.addArmor(parseItemStack(s)));
            cfg.items.get().forEach(s -> pc.addItem(parseItemStack(s)));
            cfg.commands.get().forEach(pc::addCommand);
            cfg.attributes.get().forEach(s -> parseAttributeEntry(s, pc));
            register(pc);
        } catch (Exception e) { System.err.println("[ClassEnhancement] Failed to parse custom class: " + e.getMessage()); }
    }

    /**
     * Parses "attribute=value[:operation]", e.g.
     * "minecraft:generic.movement_speed=-0.20:multiply_base" gives key
     * minecraft:generic.movement_speed, value -0.2 and MULTIPLY_BASE; a missing '=' or an
     * unreadable number drops the entry.
     */
    public static void parseAttributeEntry(@NotNull String entry, @NotNull PlayerClass pc) {
        int eq = entry.indexOf('='); if (eq < 0) return;
        String key = entry.substring(0, eq).trim(); String rest = entry.substring(eq + 1).trim();
        // Splits only the part after '=', so the colon inside the namespaced attribute key never
        // reaches this split.
        String[] vp = rest.split(":");
        double value; try { value = Double.parseDouble(vp[0].trim()); } catch (Exception e) { return; }
        AttributeModifier.Operation op = AttributeModifier.Operation.ADDITION;
        // Any suffix other than the two multiply names, including a typo, leaves the operation as
        // ADDITION.
        if (vp.length >= 2) switch (vp[1].trim().toLowerCase()) {
            case "multiply_base" -> op = AttributeModifier.Operation.MULTIPLY_BASE;
            case "multiply_total" -> op = AttributeModifier.Operation.MULTIPLY_TOTAL;
        }
        // An unregistered key yields null and a malformed key throws from ResourceLocation; both
        // just skip the entry.
        try { Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(key)); if (attr != null) pc.addAttribute(attr, value, op); } catch (Exception ignored) {}
    }

    /**
     * Parses "modid:item{nbt}=count" and returns ItemStack.f_41583_ for null, blank, unknown or
     * unparseable input, so callers never see null.
     */
    @NotNull
    public static ItemStack parseItemStack(@Nullable String entry) {
        if (entry == null || entry.trim().isEmpty()) return ItemStack.f_41583_;
        try {
            // Uses the last '=' so only the final segment is taken as the count; e.g.
            // "minecraft:arrow=32" gives item "minecraft:arrow" and count 32, and "minecraft:bow"
            // with no '=' gives count 1.
            int eqIndex = entry.lastIndexOf('=');
            String itemPart = (eqIndex == -1) ? entry : entry.substring(0, eqIndex).trim();
            String countPart = (eqIndex == -1) ? "1" : entry.substring(eqIndex + 1).trim();
            // A non-numeric count such as "=abc" silently falls back to 1 instead of rejecting the
            // entry.
            int count = 1; try { count = Integer.parseInt(countPart); } catch (NumberFormatException ignored) {}
            // Everything from the first '{' to the end of the item part is handed to TagParser as
            // the tag text; the id is the trimmed text before it.
            int nbtStart = itemPart.indexOf('{');
            String itemId = (nbtStart == -1) ? itemPart : itemPart.substring(0, nbtStart).trim();
            net.minecraft.world.item.Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
            // Unregistered ids and Items.f_41852_ both count as no item.
            if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;
            ItemStack stack = new ItemStack(item, count);
            // A bad tag only logs to stderr; the stack is still returned with its item and count
            // but no tag.
            if (nbtStart != -1) {
                try {
                    String nbtString = itemPart.substring(nbtStart);
                    net.minecraft.nbt.CompoundTag tag = TagParser.m_129359_(nbtString);
                    stack.m_41751_(tag);
                } catch (Exception e) {
                    System.err.println("Failed to parse NBT: " + entry + " -> " + e.getMessage());
                }
            }
            return stack;
        } catch (Exception e) { return ItemStack.f_41583_; }
    }

    /**
     * Replaces every '&', not just those before a colour code, e.g. "&a+2 Health" becomes "§a+2
     * Health" and "A & B" becomes "A § B".
     */
    @NotNull
    public static String color(@NotNull String s) { return s.replace("&", "§"); }

    /**
     * Stores player UUID to class id in one compound named "playerClasses", written with UUID
     * strings as keys.
     */
    public static class ClassSavedData extends SavedData {
        @NotNull public Map<UUID, String> playerClasses = new HashMap<>();
        /**
         * Keys that are not valid UUID strings are skipped one by one, so a single bad entry does
         * not discard the rest of the map.
         */
        @NotNull public static ClassSavedData load(@NotNull CompoundTag nbt) {
            ClassSavedData d = new ClassSavedData(); CompoundTag t = nbt.m_128469_("playerClasses");
            for (String k : t.m_128431_()) try { d.playerClasses.put(UUID.fromString(k), t.m_128461_(k)); } catch (Exception ignored) {}
            return d;
        }
        @NotNull
        @Override public CompoundTag m_7176_(@NotNull CompoundTag nbt) {
            CompoundTag t = new CompoundTag(); playerClasses.forEach((u, c) -> t.m_128359_(u.toString(), c));
            nbt.m_128365_("playerClasses", t); return nbt;
        }
        /**
         * Always resolves through the level's server and its m_129783_ level, so the same stored
         * map is returned whichever ServerLevel is passed.
         */
        @NotNull public static ClassSavedData get(@NotNull ServerLevel level) {
            return level.m_7654_().m_129783_().m_8895_().m_164861_(ClassSavedData::load, ClassSavedData::new, "class_enhancement_data");
        }
    }

    /**
     * Modifiers and the client sync are applied on every login before the menu check, so returning
     * players get their class state back without seeing the menu.
     */
    @SubscribeEvent public static void onPlayerLogin(PlayerEvent.@NotNull PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer player)) return;
        applyClassAttributes(player);
        ServerLevel level = player.m_284548_();
        // Only the saved-data map decides whether a player has a class; the persistent setup stage
        // is consulted only when this is false.
        boolean hasClass = ClassSavedData.get(level).playerClasses.containsKey(player.m_20148_());
        if (!hasClass) {
            CompoundTag tag = player.getPersistentData().m_128469_("PlayerPersisted");
            int setupStage = tag.m_128451_("linggango_setup_stage");
            // Without the difficulty_enhancement mod the menu is always queued; with it, the menu
            // waits until that setup stage is at least 1.
            boolean shouldQueueClassMenu = !ModList.get().isLoaded("difficulty_enhancement") || setupStage >= 1;
            // A 40-tick delay; re-logging before it runs overwrites the entry, which restarts the
            // countdown instead of queueing two menus.
            if (shouldQueueClassMenu) classMenuQueue.put(player.m_20148_(), 40);
        }
    }

    /**
     * Dropping the entry stops a pending menu from being looked up for a player who has left.
     */
    @SubscribeEvent public static void onPlayerLogout(PlayerEvent.@NotNull PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            classMenuQueue.remove(player.m_20148_());
        }
    }

    /**
     * Counts down queued menus once per tick, at END phase only, so each entry loses exactly one
     * per server tick.
     */
    @SubscribeEvent public static void onServerTick(TickEvent.@NotNull ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || classMenuQueue.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // removeIf lets entries be updated or removed while iterating; e.g. an entry at 40 reaches
        // 0 on the 40th tick, sends the packet and is removed.
        classMenuQueue.entrySet().removeIf(entry -> {
            int remaining = entry.getValue() - 1;
            // The entry is removed even if the player cannot be found, so an absent player is
            // never retried.
            if (remaining <= 0) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                if (player != null) INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new OpenClassMenuPacket(false));
                return true;
            } else { entry.setValue(remaining); return false; }
        });
    }

    /**
     * Re-runs the same modifier and sync logic as login for the respawned player entity.
     */
    @SubscribeEvent public static void onPlayerRespawn(PlayerEvent.@NotNull PlayerRespawnEvent e) { applyClassAttributes(e.getEntity()); }

    /**
     * Name-based UUID from "class_enhancement:<classId>:<attribute key>", so the same class and
     * attribute always yield the same id across restarts and removal can find modifiers added in
     * earlier sessions.
     */
    @NotNull
    private static UUID modifierUUID(String classId, @NotNull Attribute attr) {
        ResourceLocation attrKey = ForgeRegistries.ATTRIBUTES.getKey(attr);
        String namespace = "class_enhancement:" + classId + ":" + (attrKey != null ? attrKey.toString() : attr.m_22087_());
        return UUID.nameUUIDFromBytes(namespace.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sends the stored class id, or "" when none, to the client, strips this mod's modifiers for
     * every known class, then adds those of the stored class.
     */
    private static void applyClassAttributes(@NotNull Player player) {
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        String classId = ClassSavedData.get(sl).playerClasses.get(player.m_20148_());
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player), new ClientClassSyncPacket(classId != null ? classId : ""));
        // Removing the modifiers of all registered classes, not only the current one, clears those
        // left by a previous class after a re-pick and keeps repeated logins and respawns from
        // stacking copies.
        for (PlayerClass pc : CLASSES) for (Attribute attr : pc.attributeEntries.keySet()) {
            AttributeInstance inst = player.m_21051_(attr); if (inst != null) inst.m_22120_(modifierUUID(pc.id, attr));
        }
        // An id that was saved but is no longer registered, e.g. after a config change removed it,
        // leaves the player with no class modifiers.
        if (classId == null || !CLASS_MAP.containsKey(classId)) return;
        PlayerClass pc = CLASS_MAP.get(classId);
        pc.attributeEntries.forEach((attr, data) -> {
            AttributeInstance inst = player.m_21051_(attr); if (inst != null)
                inst.m_22118_(new AttributeModifier(modifierUUID(pc.id, attr), "Class Modifier", data[0], AttributeModifier.Operation.values()[(int) data[1]]));
        });
        // Clamps health when the new maximum is lower; e.g. the ranger's -2 takes a default 20
        // maximum to 18, so a player at 20 health is set to 18.
        if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
    }

    /**
     * Each command runs from the player's own source, adjusted by m_81325_(2) and m_81324_, with
     * %player% replaced by the player's name.
     */
    private static void executeClassCommands(@NotNull ServerPlayer player, @NotNull PlayerClass pc) {
        if (pc.commands.isEmpty()) return;
        try {
            MinecraftServer server = player.m_20194_(); if (server == null) return;
            Commands commandManager = server.m_129892_();
            // Each command has its own try, so one failing command is logged and the remaining
            // ones still run.
            for (String cmd : pc.commands) {
                try {
                    String processedCmd = cmd.replace("%player%", player.m_7755_().getString());
                    commandManager.m_230957_(player.m_20203_().m_81325_(2).m_81324_(), processedCmd);
                } catch (Exception e) { System.err.println("[ClassEnhancement] Failed to execute command '" + cmd + "': " + e.getMessage()); }
            }
        } catch (Exception e) { System.err.println("[ClassEnhancement] Error executing class commands: " + e.getMessage()); }
    }

    /**
     * Registers /classenhancement for sources passing m_6761_(2); it opens the menu with force set
     * for the executing player.
     */
    @SubscribeEvent public static void onRegisterCommands(@NotNull RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("classenhancement")
                .requires(source -> source.m_6761_(2))
                .executes(c -> {
                    Entity sourceEntity = c.getSource().m_81373_();
                    // A non-player source such as the console sends nothing but the command still
                    // returns 1.
                    if (sourceEntity instanceof ServerPlayer p)
                        INSTANCE.send(PacketDistributor.PLAYER.with(() -> p), new OpenClassMenuPacket(true));
                    return 1;
                }));
    }

    /**
     * Server-to-client request to open the class menu; the force flag is true from the command and
     * false from the login queue, and is passed unchanged to ClientAccess.
     */
    public static class OpenClassMenuPacket {
        private final boolean force;
        public OpenClassMenuPacket(boolean f) { this.force = f; }
        public static void encode(@NotNull OpenClassMenuPacket m, @NotNull FriendlyByteBuf b) { b.writeBoolean(m.force); }
        @NotNull public static OpenClassMenuPacket decode(@NotNull FriendlyByteBuf b) { return new OpenClassMenuPacket(b.readBoolean()); }
        public static void handle(@NotNull OpenClassMenuPacket m, @NotNull Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            // Work is queued to the main thread, and DistExecutor keeps the client-only
            // ClientAccess call from running on a dedicated server.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientAccess.openClassScreen(m.force)));
            ctx.setPacketHandled(true);
        }
    }

    /**
     * Server-to-client message carrying the player's class id, with "" when no class is stored,
     * sent on login, respawn and after a selection.
     */
    public static class ClientClassSyncPacket {
        private final String classId;
        public ClientClassSyncPacket(String id) { this.classId = id; }
        public static void encode(@NotNull ClientClassSyncPacket m, @NotNull FriendlyByteBuf b) { b.m_130070_(m.classId); }
        @NotNull public static ClientClassSyncPacket decode(@NotNull FriendlyByteBuf b) { return new ClientClassSyncPacket(b.m_130277_()); }
        public static void handle(@NotNull ClientClassSyncPacket m, @NotNull Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientAccess.syncClassId(m.classId)));
            c.get().setPacketHandled(true);
        }
    }

    /**
     * Client-to-server choice of class; the id is taken as sent and stored even if it names no
     * registered class.
     */
    public static class ClassSelectionPacket {
        private final String classId;
        public ClassSelectionPacket(String id) { this.classId = id; }
        public static void encode(@NotNull ClassSelectionPacket m, @NotNull FriendlyByteBuf b) { b.m_130070_(m.classId); }
        @NotNull public static ClassSelectionPacket decode(@NotNull FriendlyByteBuf b) { return new ClassSelectionPacket(b.m_130277_()); }
        /**
         * Runs the whole selection on the server thread via enqueueWork, since it touches saved
         * data, the inventory and attributes.
         */
        public static void handle(@NotNull ClassSelectionPacket m, @NotNull Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> {
                ServerPlayer sender = ctx.getSender();
                if (sender == null) return;
                ClassSavedData data = ClassSavedData.get(sender.m_284548_());
                boolean alreadyHasClass = data.playerClasses.containsKey(sender.m_20148_());
                // First picks are always accepted; a player who already has a class may pick again
                // only when m_20310_(2) passes, otherwise the packet is ignored.
                if (alreadyHasClass && !sender.m_20310_(2)) return;

                // m_77762_ is called right after the put so the changed map is written out with
                // the world's saved data.
                data.playerClasses.put(sender.m_20148_(), m.classId); data.m_77762_();
                // Stage 2 marks setup as finished for the stage check in onPlayerLogin, which then
                // needs the saved-data map only.
                CompoundTag persistentData = sender.getPersistentData().m_128469_("PlayerPersisted");
                persistentData.m_128405_("linggango_setup_stage", 2);
                // Writing the compound back under the same key keeps the stage even when
                // "PlayerPersisted" did not exist and was read as a new tag.
                sender.getPersistentData().m_128365_("PlayerPersisted", persistentData);

                INSTANCE.send(PacketDistributor.PLAYER.with(() -> sender), new ClientClassSyncPacket(m.classId));
                // The choice is saved and synced before this lookup, so an unknown id is recorded
                // but gives no kit, commands or message.
                PlayerClass pc = CLASS_MAP.get(m.classId); if (pc == null) return;

                if (!pc.mainHandItem.m_41619_()) {
                    // A copy of the item already held is moved to the inventory, or dropped if it
                    // does not fit, after the slot is replaced, so it can't merge into its own slot.
                    ItemStack current = sender.m_6844_(EquipmentSlot.MAINHAND).m_41777_();
                    sender.m_8061_(EquipmentSlot.MAINHAND, pc.mainHandItem.m_41777_());
                    if (!current.m_41619_() && !sender.m_150109_().m_36054_(current)) sender.m_36176_(current, false);
                }
                if (!pc.offHandItem.m_41619_()) {
                    ItemStack current = sender.m_6844_(EquipmentSlot.OFFHAND).m_41777_();
                    sender.m_8061_(EquipmentSlot.OFFHAND, pc.offHandItem.m_41777_());
                    if (!current.m_41619_() && !sender.m_150109_().m_36054_(current)) sender.m_36176_(current, false);
                }
                // Each armor stack goes to the slot that m_147233_ reports for it; anything whose
                // slot is not of ARMOR type is added to the inventory instead.
                for (ItemStack armor : pc.armorItems) {
                    EquipmentSlot slot = LivingEntity.m_147233_(armor);
                    if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                        // Unlike the hand slots, the current piece is not copied and is moved to
                        // the inventory before the slot is replaced.
                        ItemStack current = sender.m_6844_(slot);
                        if (!current.m_41619_() && !sender.m_150109_().m_36054_(current)) sender.m_36176_(current, false);
                        sender.m_8061_(slot, armor.m_41777_());
                    } else {
                        // Each attempt gets its own copy, so a partially inserted stack never
                        // changes the class template, and what does not fit is dropped.
                        if (!sender.m_150109_().m_36054_(armor.m_41777_())) sender.m_36176_(armor.m_41777_(), false);
                    }
                }
                // Copies every template stack so players never share or change the ItemStack held
                // by the PlayerClass.
                for (ItemStack s : pc.inventoryItems) { ItemStack toAdd = s.m_41777_(); if (!sender.m_150109_().m_36054_(toAdd)) sender.m_36176_(toAdd, false); }
                // Runs after all items are placed, so attributes and the health clamp are applied
                // on top of the finished kit.
                sender.f_36095_.m_38946_(); applyClassAttributes(sender);
                executeClassCommands(sender, pc); // Execute class commands
                // The map is filled only after a config rebuild, so before that no chat message is
                // sent.
                MutableComponent message = CLASS_SELECTION_MESSAGES.get(m.classId);
                if (message != null) sender.m_213846_(message);
                // Played through the level with a null player argument at the sender's position,
                // using the PLAYERS sound source.
                sender.m_9236_().m_5594_(null, sender.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);
            });
            ctx.setPacketHandled(true);
        }
    }
}
