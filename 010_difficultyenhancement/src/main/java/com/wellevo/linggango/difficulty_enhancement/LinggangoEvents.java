package com.wellevo.linggango.difficulty_enhancement;

import com.wellevo.linggango.difficulty_enhancement.client.ClientEvents;
import com.wellevo.linggango.difficulty_enhancement.config.CommonConfig;
import com.wellevo.linggango.difficulty_enhancement.events.DifficultySetupEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main event handler for the Difficulty Enhancement mod.
 *
 * This class is responsible for:
 * <ul>
 *   <li>Registering and managing difficulty tiers</li>
 *   <li>Handling entity stat modifications based on difficulty</li>
 *   <li>Applying status effects (bleeding, crippled) to players</li>
 *   <li>Managing vengeful AI triggers for animals and villagers</li>
 *   <li>Controlling regeneration and special effects</li>
 *   <li>Processing combat interactions with difficulty-appropriate responses</li>
 * </ul>
 *
 * <p>Public API for addons:</p>
 * <pre>
 * // Register a new difficulty
 * LinggangoEvents.register(new DifficultyDef.Builder("custom")
 *     .name("Custom Mode")
 *     .hpMultiplier(1.5)
 *     .build());
 *
 * // Get current difficulty
 * LinggangoEvents.DifficultyDef current = LinggangoEvents.getCurrentDifficulty(level);
 *
 * // Unlock chaos difficulty (server-side only)
 * LinggangoEvents.unlockChaos(serverLevel);
 * </pre>
 *
 * @see DifficultyDef
 * @see CommonConfig
 */
@Mod("difficulty_enhancement")
@Mod.EventBusSubscriber(modid = "difficulty_enhancement", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LinggangoEvents {

    /** Logger instance for debug and error output */
    private static final Logger LOGGER = LoggerFactory.getLogger("DifficultyEnhancement");

    /** Mod ID constant for registry lookups */
    private static final String MOD_ID = "difficulty_enhancement";

    /** Client-side cached difficulty ID */
    private static volatile String clientSideDifficulty = "normal";

    /** Server-side authoritative difficulty ID */
    public static volatile String serverSideDifficulty = "normal";

    /** Client-side chaos unlock flag */
    public static volatile boolean clientChaosUnlocked = false;

    /** UUID for health modifier attribute */
    private static final UUID HP_MODIFIER_ID = UUID.fromString("f6463920-53b4-4e20-928e-092523232323");

    /** Amplifier for slowness effect when crippled (3rd level = index 2) */
    private static final int CRIPPLE_SLOW_AMPLIFIER = 2;

    /** Amplifier for weakness effect when crippled (2nd level = index 1) */
    private static final int CRIPPLE_WEAK_AMPLIFIER = 1;

    /** Amplifier for bleeding effect (1st level = index 0) */
    private static final int BLEED_AMPLIFIER = 0;

    /** Message displayed when player is crippled */
    private static final Component MSG_CRIPPLED = Component.m_237113_("You're Crippled!").m_130940_(ChatFormatting.DARK_RED);

    /** Message displayed when player is bleeding */
    private static final Component MSG_BLEEDING = Component.m_237113_("You're Bleeding!").m_130940_(ChatFormatting.RED);

    /** List of all registered difficulty tiers */
    public static final List<DifficultyDef> DIFFICULTIES = Collections.synchronizedList(new ArrayList<>());

    /** Fast lookup map for difficulty definitions by ID */
    public static final Map<String, DifficultyDef> DIFFICULTY_MAP = new ConcurrentHashMap<>();

    /** Registry for addon-registered difficulties (persists across rebuilds) */
    private static final Map<String, DifficultyDef> ADDON_REGISTRY = new LinkedHashMap<>();

    /** Cached set of entity types blacklisted from stat modifications */
    private static volatile @NotNull Set<EntityType<?>> entityBlacklistTypes = new HashSet<>();

    /** Cached set of entity types blacklisted from vengeful AI */
    private static volatile @NotNull Set<EntityType<?>> vengefulBlacklistTypes = new HashSet<>();

    /** Network protocol version */
    private static final String PROTOCOL_VERSION = "3";

    /**
     * Immutable difficulty definition containing all gameplay modifiers.
     * Use the Builder class to create instances.
     */
    public static class DifficultyDef {
        /** Unique identifier for this difficulty */
        public final @NotNull String id;

        /** Display name shown to players */
        public final @NotNull String name;

        /** Description text explaining the difficulty */
        public final @NotNull String description;

        /** Recommendation text for new players */
        public final @NotNull String recommendation;

        /** UI theme ID (0=Normal, 1=Cozy, 2=Extreme, 3=Torture, 4=Chaos), clamped to 0..4 */
        public final int uiTheme;

        /** Health multiplier applied to mob health */
        public final double hpMultiplier;

        /** Damage multiplier applied to mob attacks */
        public final double dmgMultiplier;

        /** Fall damage multiplier for player */
        public final float fallDmgMultiplier;

        /** Whether players can bleed from mob attacks */
        public final boolean enableBleeding;

        /** Whether players can be crippled */
        public final boolean enableCrippling;

        /** Whether attacked animals and villagers retaliate against players */
        public final boolean enableVengefulAI;

        /** Whether auto-regeneration is enabled */
        public final boolean enableRegen;

        /** Health amount per regeneration tick */
        public final float regenAmount;

        /** Ticks between regeneration ticks */
        public final int regenSpeed;

        /** Lifesteal amount */
        public final float lifestealAmount;

        /** Exhaustion added to the player per hit from a living attacker */
        public final float exhaustionAmount;

        /** Whether keep inventory is allowed */
        public final boolean allowKeepInventory;

        /** Background color for difficulty selection UI */
        public final @NotNull String bgColorHex;

        /** Accent/border color for difficulty selection UI */
        public final @NotNull String accentColorHex;

        /** Sound event ID for hover state */
        public final @NotNull String hoverSound;

        /** Sound event ID for selection state */
        public final @NotNull String selectSound;

        /** Sound event ID for confirmation */
        public final @NotNull String confirmSound;

        /** List of visual/gameplay trait identifiers */
        public final @NotNull List<String> traits;

        /** List of commands executed when this difficulty is selected */
        public final @NotNull List<String> commands;

        /**
         * Constructs a DifficultyDef from a Builder.
         *
         * @param b the builder to extract values from
         */
        public DifficultyDef(@NotNull Builder b) {
            this.id = Objects.requireNonNull(b.id, "Difficulty ID cannot be null");
            this.name = b.name != null ? b.name : b.id;
            this.description = b.description != null ? b.description : "";
            this.recommendation = b.recommendation != null ? b.recommendation : "";
            this.uiTheme = Math.max(0, Math.min(4, b.uiTheme));
            this.hpMultiplier = b.hpMultiplier;
            this.dmgMultiplier = b.dmgMultiplier;
            this.fallDmgMultiplier = b.fallDmgMultiplier;
            this.enableBleeding = b.enableBleeding;
            this.enableCrippling = b.enableCrippling;
            this.enableVengefulAI = b.enableVengefulAI;
            this.enableRegen = b.enableRegen;
            this.regenAmount = b.regenAmount;
            this.regenSpeed = b.regenSpeed;
            this.lifestealAmount = b.lifestealAmount;
            this.exhaustionAmount = b.exhaustionAmount;
            this.allowKeepInventory = b.allowKeepInventory;
            this.bgColorHex = b.bgColorHex != null ? b.bgColorHex : "#07070F";
            this.accentColorHex = b.accentColorHex != null ? b.accentColorHex : "#D4A843";
            this.hoverSound = b.hoverSound != null ? b.hoverSound : "";
            this.selectSound = b.selectSound != null ? b.selectSound : "";
            this.confirmSound = b.confirmSound != null ? b.confirmSound : "";
            this.traits = b.traits != null ? List.copyOf(b.traits) : List.of();
            this.commands = b.commands != null ? List.copyOf(b.commands) : List.of();
        }

        /**
         * Builder class for constructing DifficultyDef instances.
         */
        public static class Builder {
            private final String id;
            private String name;
            private String description;
            private String recommendation;
            private int uiTheme = 0;
            private double hpMultiplier = 1.0;
            private double dmgMultiplier = 1.0;
            private float fallDmgMultiplier = 1.0f;
            private boolean enableBleeding = false;
            private boolean enableCrippling = false;
            private boolean enableVengefulAI = false;
            private boolean enableRegen = false;
            private boolean allowKeepInventory = false;
            private float regenAmount = 0.5f;
            private float lifestealAmount = 0.0f;
            private float exhaustionAmount = 0.0f;
            private int regenSpeed = 40;
            private String bgColorHex, accentColorHex;
            private String hoverSound, selectSound, confirmSound;
            private List<String> traits, commands;

            /**
             * Creates a new builder for a difficulty with the given ID.
             *
             * @param id unique identifier for the difficulty
             */
            public Builder(String id) { this.id = id; }

            @NotNull public Builder name(String v) { this.name = v; return this; }
            @NotNull public Builder description(String v) { this.description = v; return this; }
            @NotNull public Builder recommendation(String v) { this.recommendation = v; return this; }
            @NotNull public Builder uiTheme(int v) { this.uiTheme = v; return this; }
            @NotNull public Builder hpMultiplier(double v) { this.hpMultiplier = v; return this; }
            @NotNull public Builder dmgMultiplier(double v) { this.dmgMultiplier = v; return this; }
            @NotNull public Builder fallDmgMultiplier(float v) { this.fallDmgMultiplier = v; return this; }
            @NotNull public Builder enableBleeding(boolean v) { this.enableBleeding = v; return this; }
            @NotNull public Builder enableCrippling(boolean v) { this.enableCrippling = v; return this; }
            @NotNull public Builder enableVengefulAI(boolean v) { this.enableVengefulAI = v; return this; }
            @NotNull public Builder enableRegen(boolean v) { this.enableRegen = v; return this; }
            @NotNull public Builder regenAmount(float v) { this.regenAmount = v; return this; }
            @NotNull public Builder regenSpeed(int v) { this.regenSpeed = v; return this; }
            @NotNull public Builder lifestealAmount(float v) { this.lifestealAmount = v; return this; }
            @NotNull public Builder exhaustionAmount(float v) { this.exhaustionAmount = v; return this; }
            @NotNull public Builder allowKeepInventory(boolean v) { this.allowKeepInventory = v; return this; }
            @NotNull public Builder bgColorHex(String v) { this.bgColorHex = v; return this; }
            @NotNull public Builder accentColorHex(String v) { this.accentColorHex = v; return this; }
            @NotNull public Builder hoverSound(String v) { this.hoverSound = v; return this; }
            @NotNull public Builder selectSound(String v) { this.selectSound = v; return this; }
            @NotNull public Builder confirmSound(String v) { this.confirmSound = v; return this; }
            @NotNull public Builder traits(List<String> v) { this.traits = v; return this; }
            @NotNull public Builder commands(List<String> v) { this.commands = v; return this; }

            /**
             * Builds the immutable DifficultyDef instance.
             *
             * @return the constructed difficulty definition
             */
            @NotNull
            public DifficultyDef build() { return new DifficultyDef(this); }
        }
    }

    /**
     * Constructor - registers configuration handlers.
     */
    public LinggangoEvents() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientEvents::registerClientConfig);
    }

    /**
     * Ensures difficulties are built before use.
     * Only rebuilds while the list is empty and the config is loaded.
     */
    public static void ensureDifficultiesBuilt() {
        if (DIFFICULTIES.isEmpty() && CommonConfig.SPEC.isLoaded()) {
            rebuildDifficulties();
        }
    }

    /**
     * Rebuilds all difficulty definitions from config.
     * Called on config load/reload and when difficulties need refresh.
     * Thread-safe with synchronized access.
     */
    public static synchronized void rebuildDifficulties() {
        List<DifficultyDef> built = new ArrayList<>();
        Map<String, DifficultyDef> builtMap = new LinkedHashMap<>();

        // Parse entity blacklists into fast-lookup sets
        entityBlacklistTypes = CommonConfig.ENTITY_BLACKLIST.get().stream()
                .map(ResourceLocation::m_135820_)
                .filter(Objects::nonNull)
                .map(ForgeRegistries.ENTITY_TYPES::getValue)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        vengefulBlacklistTypes = CommonConfig.VENGEFUL_ENTITY_BLACKLIST.get().stream()
                .map(ResourceLocation::m_135820_)
                .filter(Objects::nonNull)
                .map(ForgeRegistries.ENTITY_TYPES::getValue)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        // Register cozy difficulty if enabled
        if (CommonConfig.COZY_ENABLED.get()) {
            registerInto(built, builtMap, new DifficultyDef.Builder("cozy")
                    .name(CommonConfig.COZY_NAME.get())
                    .description("Relaxing and easy.")
                    .recommendation(CommonConfig.COZY_RECOMMENDATION.get())
                    .uiTheme(1)
                    .hpMultiplier(CommonConfig.COZY_HP_MULTIPLIER.get())
                    .dmgMultiplier(CommonConfig.COZY_DMG_MULTIPLIER.get())
                    .fallDmgMultiplier(CommonConfig.COZY_FALL_DMG_MULTIPLIER.get().floatValue())
                    .enableRegen(CommonConfig.ENABLE_COZY_REGEN.get())
                    .regenAmount(CommonConfig.COZY_REGEN_AMOUNT.get().floatValue())
                    .regenSpeed(CommonConfig.COZY_REGEN_SPEED.get())
                    .allowKeepInventory(CommonConfig.COZY_ALLOW_KEEP_INVENTORY.get())
                    .bgColorHex(CommonConfig.COZY_BG_COLOR.get())
                    .accentColorHex(CommonConfig.COZY_ACCENT_COLOR.get())
                    .commands(new ArrayList<>(CommonConfig.COZY_COMMANDS.get()))
                    .build());
        }

        // Register normal difficulty if enabled
        if (CommonConfig.NORMAL_ENABLED.get()) {
            registerInto(built, builtMap, new DifficultyDef.Builder("normal")
                    .name(CommonConfig.NORMAL_NAME.get())
                    .description("Standard balanced experience.")
                    .recommendation(CommonConfig.NORMAL_RECOMMENDATION.get())
                    .uiTheme(0)
                    .hpMultiplier(CommonConfig.NORMAL_HP_MULTIPLIER.get())
                    .dmgMultiplier(CommonConfig.NORMAL_DMG_MULTIPLIER.get())
                    .fallDmgMultiplier(CommonConfig.NORMAL_FALL_DMG_MULTIPLIER.get().floatValue())
                    .allowKeepInventory(CommonConfig.NORMAL_ALLOW_KEEP_INVENTORY.get())
                    .bgColorHex(CommonConfig.NORMAL_BG_COLOR.get())
                    .accentColorHex(CommonConfig.NORMAL_ACCENT_COLOR.get())
                    .commands(new ArrayList<>(CommonConfig.NORMAL_COMMANDS.get()))
                    .build());
        }

        // Register extreme difficulty if enabled
        if (CommonConfig.EXTREME_ENABLED.get()) {
            registerInto(built, builtMap, new DifficultyDef.Builder("extreme")
                    .name(CommonConfig.EXTREME_NAME.get())
                    .description("Hardcore survival. Mobs are deadly.")
                    .recommendation(CommonConfig.EXTREME_RECOMMENDATION.get())
                    .uiTheme(2)
                    .hpMultiplier(CommonConfig.EXTREME_HP_MULTIPLIER.get())
                    .dmgMultiplier(CommonConfig.EXTREME_DMG_MULTIPLIER.get())
                    .fallDmgMultiplier(CommonConfig.EXTREME_FALL_DMG_MULTIPLIER.get().floatValue())
                    .enableVengefulAI(CommonConfig.ENABLE_VENGEFUL_AI.get())
                    .allowKeepInventory(CommonConfig.EXTREME_ALLOW_KEEP_INVENTORY.get())
                    .bgColorHex(CommonConfig.EXTREME_BG_COLOR.get())
                    .accentColorHex(CommonConfig.EXTREME_ACCENT_COLOR.get())
                    .commands(new ArrayList<>(CommonConfig.EXTREME_COMMANDS.get()))
                    .build());
        }

        // Register torture difficulty if enabled
        if (CommonConfig.TORTURE_ENABLED.get()) {
            registerInto(built, builtMap, new DifficultyDef.Builder("torture")
                    .name(CommonConfig.TORTURE_NAME.get())
                    .description("Absolute suffering.")
                    .recommendation(CommonConfig.TORTURE_RECOMMENDATION.get())
                    .uiTheme(3)
                    .hpMultiplier(CommonConfig.TORTURE_HP_MULTIPLIER.get())
                    .dmgMultiplier(CommonConfig.TORTURE_DMG_MULTIPLIER.get())
                    .fallDmgMultiplier(CommonConfig.TORTURE_FALL_DMG_MULTIPLIER.get().floatValue())
                    .enableBleeding(CommonConfig.ENABLE_BLEEDING.get())
                    .enableCrippling(CommonConfig.ENABLE_CRIPPLING.get())
                    .enableVengefulAI(CommonConfig.ENABLE_VENGEFUL_AI.get())
                    .lifestealAmount(CommonConfig.TORTURE_LIFESTEAL.get().floatValue())
                    .exhaustionAmount(CommonConfig.TORTURE_EXHAUSTION.get().floatValue())
                    .allowKeepInventory(CommonConfig.TORTURE_ALLOW_KEEP_INVENTORY.get())
                    .bgColorHex(CommonConfig.TORTURE_BG_COLOR.get())
                    .accentColorHex(CommonConfig.TORTURE_ACCENT_COLOR.get())
                    .commands(new ArrayList<>(CommonConfig.TORTURE_COMMANDS.get()))
                    .build());
        }

        // Register chaos difficulty if enabled AND linggango_tweaks is loaded
        if (CommonConfig.CHAOS_ENABLED.get() && ModList.get().isLoaded("linggango_tweaks")) {
            registerInto(built, builtMap, new DifficultyDef.Builder("chaos")
                    .name(CommonConfig.CHAOS_NAME.get())
                    .description("Beyond mortal comprehension.")
                    .recommendation(CommonConfig.CHAOS_RECOMMENDATION.get())
                    .uiTheme(4)
                    .hpMultiplier(CommonConfig.CHAOS_HP_MULTIPLIER.get())
                    .dmgMultiplier(CommonConfig.CHAOS_DMG_MULTIPLIER.get())
                    .fallDmgMultiplier(CommonConfig.CHAOS_FALL_DMG_MULTIPLIER.get().floatValue())
                    .enableBleeding(true)
                    .enableCrippling(true)
                    .enableVengefulAI(true)
                    .lifestealAmount(CommonConfig.CHAOS_LIFESTEAL.get().floatValue())
                    .exhaustionAmount(CommonConfig.CHAOS_EXHAUSTION.get().floatValue())
                    .allowKeepInventory(CommonConfig.CHAOS_ALLOW_KEEP_INVENTORY.get())
                    .bgColorHex(CommonConfig.CHAOS_BG_COLOR.get())
                    .accentColorHex(CommonConfig.CHAOS_ACCENT_COLOR.get())
                    .commands(new ArrayList<>(CommonConfig.CHAOS_COMMANDS.get()))
                    .build());
        }

        // Register custom difficulties from config
        int slots = CommonConfig.CUSTOM_DIFFICULTY_SLOTS.get();
        for (int i = 0; i < slots && i < CommonConfig.CUSTOM_DIFFICULTIES.size(); i++) {
            CommonConfig.CustomDifficultyConfig cfg = CommonConfig.CUSTOM_DIFFICULTIES.get(i);
            if (cfg.isEnabled()) {
                registerInto(built, builtMap, new DifficultyDef.Builder(cfg.id.get())
                        .name(cfg.name.get())
                        .description(cfg.description.get().replace("\\n", "\n"))
                        .recommendation(cfg.recommendation.get())
                        .uiTheme(cfg.uiTheme.get())
                        .hpMultiplier(cfg.hpMultiplier.get())
                        .dmgMultiplier(cfg.dmgMultiplier.get())
                        .fallDmgMultiplier(cfg.fallDmgMultiplier.get().floatValue())
                        .enableBleeding(cfg.enableBleeding.get())
                        .enableCrippling(cfg.enableCrippling.get())
                        .enableVengefulAI(cfg.enableVengefulAi.get())
                        .enableRegen(cfg.enableRegen.get())
                        .regenAmount(cfg.regenAmount.get().floatValue())
                        .regenSpeed(cfg.regenSpeed.get())
                        .lifestealAmount(cfg.lifestealAmount.get().floatValue())
                        .exhaustionAmount(cfg.exhaustionAmount.get().floatValue())
                        .allowKeepInventory(cfg.allowKeepInventory.get())
                        .bgColorHex(cfg.bgColor.get())
                        .accentColorHex(cfg.accentColor.get())
                        .hoverSound(cfg.hoverSound.get())
                        .selectSound(cfg.selectSound.get())
                        .confirmSound(cfg.confirmSound.get())
                        .traits(new ArrayList<>(cfg.traits.get()))
                        .commands(new ArrayList<>(cfg.commands.get()))
                        .build());
            }
        }

        // Re-register addon difficulties (survives config reload)
        ADDON_REGISTRY.values().forEach(d -> registerInto(built, builtMap, d));

        // Sort difficulties by configured order
        final List<String> order = new ArrayList<>(CommonConfig.DIFFICULTY_ORDER.get());
        if (!order.contains("chaos") && ModList.get().isLoaded("linggango_tweaks")) order.add("chaos");
        built.sort(Comparator.comparingInt(d -> {
            int idx = order.indexOf(d.id);
            return idx == -1 ? Integer.MAX_VALUE : idx;
        }));

        DIFFICULTY_MAP.putAll(builtMap);
        DIFFICULTY_MAP.keySet().retainAll(builtMap.keySet());
        synchronized (DIFFICULTIES) {
            DIFFICULTIES.clear();
            DIFFICULTIES.addAll(built);
        }

        logDebug("Rebuilt difficulties. Total: " + DIFFICULTIES.size());
    }

    /**
     * Registers a custom difficulty definition.
     *
     * <p>This method is intended for addon mods to register new difficulties.
     * Calling this with an existing ID will replace the previous definition.</p>
     *
     * @param diff the difficulty definition to register
     */
    public static void register(@NotNull DifficultyDef diff) {
        ADDON_REGISTRY.put(diff.id, diff);
        registerInternal(diff);
    }

    /**
     * Internal registration helper that adds/updates difficulty in maps.
     *
     * @param diff the difficulty to register
     */
    private static void registerInternal(@NotNull DifficultyDef diff) {
        registerInto(DIFFICULTIES, DIFFICULTY_MAP, diff);
    }

    private static void registerInto(@NotNull List<DifficultyDef> list, @NotNull Map<String, DifficultyDef> map, @NotNull DifficultyDef diff) {
        if (map.containsKey(diff.id)) {
            // Replace existing entry
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(diff.id)) {
                    list.set(i, diff);
                    break;
                }
            }
        } else {
            list.add(diff);
        }
        map.put(diff.id, diff);
    }

    /**
     * Retrieves a difficulty definition by ID.
     *
     * @param id the difficulty ID
     * @return the difficulty definition, a fallback if not found, or null if none are registered
     */
    @Nullable
    public static DifficultyDef getDifficultyDef(String id) {
        ensureDifficultiesBuilt();
        DifficultyDef def = DIFFICULTY_MAP.get(id);
        if (def != null) return def;

        // Fall back to normal if available
        def = DIFFICULTY_MAP.get("normal");
        if (def != null) return def;

        // Last resort: return first available
        return DIFFICULTIES.isEmpty() ? null : DIFFICULTIES.get(0);
    }

    /**
     * Gets the current active difficulty for a level.
     *
     * <p>On client-side, returns the cached difficulty from server sync.
     * On server-side, returns the server-side difficulty ID.</p>
     *
     * @param level the level to get difficulty for
     * @return the current difficulty definition, or null if unavailable
     */
    @Nullable
    public static DifficultyDef getCurrentDifficulty(@NotNull Level level) {
        ensureDifficultiesBuilt();
        if (level.m_5776_()) {
            return getDifficultyDef(clientSideDifficulty);
        } else {
            return getDifficultyDef(serverSideDifficulty);
        }
    }

    /**
     * Checks if the chaos difficulty is unlocked for a level.
     *
     * @param level the level to check
     * @return true if chaos is unlocked
     */
    public static boolean isChaosUnlocked(@NotNull Level level) {
        if (level.m_5776_()) {
            return clientChaosUnlocked;
        } else {
            if (level instanceof ServerLevel sl) {
                ServerLevel overworld = sl.m_7654_().m_129880_(Level.f_46428_);
                if (overworld != null) {
                    return DifficultySavedData.get(overworld).chaosUnlocked;
                }
            }
            return false;
        }
    }

    /**
     * Unlocks the chaos difficulty for the server.
     *
     * <p>This should only be called server-side. Syncs the unlock to all
     * connected players.</p>
     *
     * @param level the server level context
     */
    public static void unlockChaos(@NotNull ServerLevel level) {
        ServerLevel overworld = level.m_7654_().m_129880_(Level.f_46428_);
        if (overworld == null) return;

        DifficultySavedData data = DifficultySavedData.get(overworld);
        if (!data.chaosUnlocked) {
            data.chaosUnlocked = true;
            data.m_77762_();
            INSTANCE.send(PacketDistributor.ALL.noArg(), new DifficultyPacket(data.difficultyId, true));
            logDebug("Chaos difficulty unlocked!");
        }
    }

    /** Network channel for mod packet communication */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MOD_ID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    static {
        INSTANCE.registerMessage(0, DifficultyPacket.class,
                DifficultyPacket::encode, DifficultyPacket::decode, DifficultyPacket::handle, Optional.empty());
        INSTANCE.registerMessage(1, OpenMenuPacket.class,
                OpenMenuPacket::encode, OpenMenuPacket::decode, OpenMenuPacket::handle, Optional.empty());
    }

    /**
     * Saved data for persistent per-level difficulty storage.
     */
    public static class DifficultySavedData extends SavedData {
        /** Current difficulty ID */
        public String difficultyId = "normal";

        /** Whether initial difficulty setup has been completed */
        public boolean setupComplete = false;

        /** Whether chaos difficulty has been unlocked */
        public boolean chaosUnlocked = false;

        /**
         * Loads difficulty data from NBT.
         *
         * @param nbt the NBT compound to load from
         * @return the loaded saved data
         */
        @NotNull
        public static DifficultySavedData load(@NotNull CompoundTag nbt) {
            DifficultySavedData data = new DifficultySavedData();
            if (nbt.m_128441_("difficultyId")) {
                data.difficultyId = nbt.m_128461_("difficultyId");
                serverSideDifficulty = data.difficultyId;
            }
            if (nbt.m_128441_("setupComplete")) data.setupComplete = nbt.m_128471_("setupComplete");
            if (nbt.m_128441_("chaosUnlocked")) data.chaosUnlocked = nbt.m_128471_("chaosUnlocked");
            return data;
        }

        /**
         * Saves difficulty data to NBT.
         *
         * @param nbt the NBT compound to save to
         * @return the compound with data added
         */
        @NotNull
        @Override
        public CompoundTag m_7176_(@NotNull CompoundTag nbt) {
            nbt.m_128359_("difficultyId", this.difficultyId);
            nbt.m_128379_("setupComplete", this.setupComplete);
            nbt.m_128379_("chaosUnlocked", this.chaosUnlocked);
            return nbt;
        }

        /**
         * Gets or creates the saved data for a level.
         *
         * @param level the level to get data from
         * @return the difficulty saved data
         */
        @NotNull
        public static DifficultySavedData get(@NotNull ServerLevel level) {
            DifficultySavedData data = level.m_8895_().m_164861_(
                    DifficultySavedData::load, DifficultySavedData::new, "difficulty_enhancement_data");
            serverSideDifficulty = data.difficultyId;
            return data;
        }
    }

    /**
     * Mod bus event handlers for configuration and attributes.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ModBusEvents {

        /**
         * Handles config load events.
         */
        @SubscribeEvent
        public static void onConfigLoad(final ModConfigEvent.@NotNull Loading event) {
            if (event.getConfig().getSpec() == CommonConfig.SPEC) rebuildDifficulties();
        }

        /**
         * Handles config reload events.
         */
        @SubscribeEvent
        public static void onConfigReload(final ModConfigEvent.@NotNull Reloading event) {
            if (event.getConfig().getSpec() == CommonConfig.SPEC) rebuildDifficulties();
        }

        /**
         * Adds an attack damage attribute to animals and villagers.
         */
        @SubscribeEvent
        public static void onAttributeModification(@NotNull EntityAttributeModificationEvent event) {
            for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
                try {
                    Class<?> entityClass = type.m_142225_();
                    if (Animal.class.isAssignableFrom(entityClass) || AbstractVillager.class.isAssignableFrom(entityClass)) {
                        @SuppressWarnings("unchecked")
                        EntityType<? extends LivingEntity> livingType = (EntityType<? extends LivingEntity>) type;
                        if (!event.has(livingType, Attributes.f_22281_)) {
                            event.add(livingType, Attributes.f_22281_, 2.0D);
                        }
                    }
                } catch (Exception ignored) {
                    // Skip entity types whose attributes cannot be modified
                }
            }
        }
    }

    /**
     * Checks if a player is allowed to change difficulty settings.
     *
     * Permission is granted if:
     * - Player has permission level 2
     * - Player is the single-player owner
     *
     * @param player the player to check
     * @return true if the player can manage difficulty
     */
    private static boolean canManageDifficulty(@NotNull ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        if (player.m_20310_(2)) return true;
        return server.m_7779_(player.m_36316_());
    }

    /**
     * Handles player login to sync difficulty state.
     *
     * @param event the player login event
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerLogin(final PlayerEvent.@NotNull PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncDifficultyToPlayer(player);
    }

    /**
     * Handles player respawn to sync difficulty state.
     *
     * @param event the player respawn event
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerRespawn(final PlayerEvent.@NotNull PlayerRespawnEvent event) {
        ensureDifficultiesBuilt();
        if (event.getEntity() instanceof ServerPlayer player) syncDifficultyToPlayer(player);
    }

    /**
     * Syncs current difficulty state to a player.
     *
     * <p>Handles:
     * - Initial difficulty setup completion
     * - Setup stage tracking in the player's persisted data
     * - Chaos unlock via advancement check
     * - Difficulty packet send to client</p>
     *
     * @param player the player to sync to
     */
    private static void syncDifficultyToPlayer(@NotNull ServerPlayer player) {
        ServerLevel overworld = Objects.requireNonNull(player.m_20194_()).m_129880_(Level.f_46428_);
        if (overworld == null) return;

        DifficultySavedData data = DifficultySavedData.get(overworld);
        boolean hasChaos = hasChaos(player, data);

        // Mark the player as past setup once world setup is complete
        if (data.setupComplete) {
            CompoundTag persistentData = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
            if (persistentData.m_128451_("linggango_setup_stage") < 1) {
                persistentData.m_128405_("linggango_setup_stage", 1);
                player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persistentData);
            }
        }

        // Auto-select difficulty or prompt player
        if (!data.setupComplete) {
            CompoundTag persistentData = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
            if (CommonConfig.AUTO_SELECT_DIFFICULTY.get()) {
                data.difficultyId = CommonConfig.DEFAULT_AUTO_DIFFICULTY.get();
                serverSideDifficulty = data.difficultyId;
                data.setupComplete = true;
                data.m_77762_();
                persistentData.m_128405_("linggango_setup_stage", 1);
                player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persistentData);
                DifficultyDef def = getDifficultyDef(data.difficultyId);
                if (def != null && !def.commands.isEmpty()) DifficultyPacket.executeCommands(player, def.commands);
                logDebug("Auto-selected difficulty: " + data.difficultyId + " for " + player.m_7755_().getString());
            } else {
                persistentData.m_128405_("linggango_setup_stage", 0);
                player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persistentData);
            }
        }

        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new DifficultyPacket(data.difficultyId, hasChaos));
        if (!data.setupComplete) INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new OpenMenuPacket());
    }

    /**
     * Whether a player sees chaos as unlocked: unlocked for the world, or the player completed the
     * advancement.
     */
    private static boolean hasChaos(@NotNull ServerPlayer player, @NotNull DifficultySavedData data) {
        Advancement adv = Objects.requireNonNull(player.m_20194_()).m_129889_()
                .m_136041_(new ResourceLocation("armageddon_mod", "the_shadow_keeper"));
        return data.chaosUnlocked || (adv != null && player.m_8960_().m_135996_(adv).m_8193_());
    }

    /**
     * Registers the /difficultyenhancement command.
     *
     * @param event the command registration event
     */
    @SubscribeEvent
    public static void onRegisterCommands(@NotNull RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("difficultyenhancement")
                .requires(source -> {
                    Entity sourceEntity = source.m_81373_();
                    return sourceEntity instanceof ServerPlayer player && canManageDifficulty(player);
                })
                .executes(context -> {
                    Entity entity = context.getSource().m_81373_();
                    if (entity instanceof ServerPlayer player) {
                        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new OpenMenuPacket());
                    }
                    return 1;
                })
        );
    }

    /**
     * Handles entity joining level for stat modifications.
     *
     * @param event the entity join event
     */
    @SubscribeEvent
    public static void onEntityJoin(@NotNull EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (event.loadedFromDisk()) return;
        if (event.getEntity() instanceof LivingEntity entity) {
            applyDifficultyStats(entity);
        }
    }

    /**
     * Checks if an entity is a boss that should be excluded by default.
     *
     * @param entity the entity to check
     * @return true if the entity is a boss type
     */
    private static boolean isBossEntity(@NotNull LivingEntity entity) {
        EntityType<?> type = entity.m_6095_();
        return type == EntityType.f_20565_ || type == EntityType.f_20496_ || type == EntityType.f_20563_;
    }

    /**
     * Applies difficulty-based health modifications to an entity.
     *
     * <p>Uses an attribute modifier with a fixed UUID to avoid stacking.
     * Preserves health percentage during modification.</p>
     *
     * <p>Excluded entities:
     * - Players
     * - Blacklisted entity types
     * - One always-excluded entity type
     * - Bosses (unless APPLY_TO_BOSSES is true)</p>
     *
     * @param entity the entity to modify
     */
    private static void applyDifficultyStats(LivingEntity entity) {
        if (!CommonConfig.SPEC.isLoaded()) return;
        if (entity instanceof Player) return;
        if (entityBlacklistTypes.contains(entity.m_6095_())) return;
        if (entity.m_6095_() == EntityType.f_20565_) return;
        if (!CommonConfig.APPLY_TO_BOSSES.get() && isBossEntity(entity)) return;

        DifficultyDef diff = getCurrentDifficulty(entity.m_9236_());
        if (diff == null) return;

        AttributeInstance healthAttribute = entity.m_21051_(Attributes.f_22276_);
        if (healthAttribute == null) return;

        AttributeModifier existing = healthAttribute.m_22111_(HP_MODIFIER_ID);
        double desiredAmount = diff.hpMultiplier - 1.0;

        // Skip if already at correct value
        if (existing != null && Math.abs(existing.m_22218_() - desiredAmount) < 0.0001) return;

        // Preserve health percentage during modifier change
        float healthPercentage = entity.m_21233_() > 0 ? entity.m_21223_() / entity.m_21233_() : 1.0f;
        healthAttribute.m_22120_(HP_MODIFIER_ID);

        if (Math.abs(desiredAmount) > 0.001) {
            healthAttribute.m_22118_(new AttributeModifier(HP_MODIFIER_ID, "Difficulty HP Adjustment", desiredAmount, AttributeModifier.Operation.MULTIPLY_BASE));
        }
        entity.m_21153_(entity.m_21233_() * healthPercentage);
    }

    /**
     * Checks if vengeful AI is active for a mob in the current difficulty.
     *
     * @param mob the mob to check
     * @return true if vengeful AI is enabled and applicable
     */
    public static boolean isVengefulActive(PathfinderMob mob) {
        if (!CommonConfig.SPEC.isLoaded()) return false;
        if (vengefulBlacklistTypes.contains(mob.m_6095_())) return false;
        if (mob instanceof Animal animal && animal.m_6162_() && !CommonConfig.VENGEFUL_AFFECT_BABY_ANIMALS.get()) return false;
        DifficultyDef diff = getCurrentDifficulty(mob.m_9236_());
        return diff != null && diff.enableVengefulAI;
    }

    /**
     * Handles ticking effects (regen, underwater breathing).
     *
     * @param event the living tick event
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.@NotNull LivingTickEvent event) {
        if (!CommonConfig.SPEC.isLoaded()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;

        DifficultyDef diff = getCurrentDifficulty(player.m_9236_());
        if (diff == null) return;

        // Cozy underwater breathing perk
        if (player.f_19797_ % 10 == 0 && diff.uiTheme == 1 && CommonConfig.COZY_UNDERWATER_BREATHING.get()) {
            if (player.m_204029_(FluidTags.f_13131_) && player.m_20146_() < player.m_6062_()) {
                player.m_20301_(Math.min(player.m_20146_() + 4, player.m_6062_()));
            }
        }

        // Regeneration effect
        if (diff.enableRegen && player.m_21223_() < player.m_21233_()) {
            int regenSpeed = diff.regenSpeed;
            if (regenSpeed > 0 && player.f_19797_ % regenSpeed == 0) {
                player.m_5634_(diff.regenAmount);
            }
        }
    }

    /**
     * Handles damage application with difficulty modifications.
     *
     * <p>Processes:</p>
     * <ul>
     *   <li>Player fall damage multipliers and crippling effects</li>
     *   <li>Damage multipliers</li>
     *   <li>Hunger exhaustion</li>
     *   <li>Bleeding effect from mob attacks</li>
     *   <li>Crippling effect from mob attacks</li>
     *   <li>Vengeful AI triggers</li>
     * </ul>
     *
     * @param event the damage event
     */
    @SubscribeEvent
    public static void onLivingHurt(@NotNull LivingHurtEvent event) {
        if (!CommonConfig.SPEC.isLoaded()) return;
        LivingEntity victim = event.getEntity();
        if (victim instanceof Player player && DifficultySetupEventHandler.isPlayerInDifficultySetup(player)) return;

        DifficultyDef diff = getCurrentDifficulty(victim.m_9236_());
        if (diff == null) return;

        // On normal difficulty only player, animal and villager victims are handled
        if (diff.id.equals("normal") && !(victim instanceof Player) && !(victim instanceof Animal) && !(victim instanceof AbstractVillager)) return;

        if (victim instanceof Player player) handlePlayerDamage(event, player, diff);
        if ((victim instanceof Animal || victim instanceof AbstractVillager) && event.getSource().m_7639_() instanceof Player attacker) {
            handleVengefulTrigger(victim, attacker, diff);
        }
    }

    /**
     * Handles player damage and applies difficulty modifications.
     *
     * @param event the damage event
     * @param player the player taking damage
     * @param diff current difficulty definition
     */
    private static void handlePlayerDamage(@NotNull LivingHurtEvent event, @NotNull Player player, @NotNull DifficultyDef diff) {
        // Handle fall damage
        if (event.getSource().m_276093_(DamageTypes.f_268671_)) {
            float totalFallDamage = event.getAmount() * diff.fallDmgMultiplier;
            event.setAmount(totalFallDamage);

            if (diff.enableCrippling) {
                // Threshold based on Feather Falling level
                int ffLevel = EnchantmentHelper.m_44836_(Enchantments.f_44967_, player);
                float threshold = switch (ffLevel) {
                    case 0 -> 5.0f;
                    case 1 -> 10.0f;
                    case 2 -> 14.0f;
                    case 3 -> 18.0f;
                    default -> 999.0f;
                };
                if (totalFallDamage > threshold && ffLevel < 4) {
                    applyCrippleEffect(player, CommonConfig.CRIPPLING_DURATION.get());
                    player.m_5661_(MSG_CRIPPLED, true);
                }
            }
        }

        // Handle attacker-based damage
        if (event.getSource().m_7639_() instanceof LivingEntity) {
            event.setAmount(event.getAmount() * (float) diff.dmgMultiplier);
            if (diff.exhaustionAmount > 0) {
                player.m_36324_().m_38703_(diff.exhaustionAmount);
            }

            ThreadLocalRandom rand = ThreadLocalRandom.current();
            if (diff.enableBleeding && rand.nextFloat() < CommonConfig.BLEEDING_CHANCE.get()) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19615_, CommonConfig.BLEEDING_DURATION.get(), BLEED_AMPLIFIER));
                player.m_5661_(MSG_BLEEDING, true);
            }
            if (diff.enableCrippling && rand.nextFloat() < CommonConfig.CRIPPLING_CHANCE.get()) {
                applyCrippleEffect(player, CommonConfig.CRIPPLING_DURATION.get() / 2);
                player.m_5661_(MSG_CRIPPLED, true);
            }
        }
    }

    /**
     * Applies the crippled debuff to an entity.
     *
     * @param entity the entity to cripple
     * @param duration the debuff duration in ticks
     */
    public static void applyCrippleEffect(@NotNull LivingEntity entity, int duration) {
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, CRIPPLE_SLOW_AMPLIFIER));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, CRIPPLE_WEAK_AMPLIFIER));
    }

    /**
     * Makes an attacked animal or villager retaliate against the attacker.
     *
     * <p>When an animal or villager is attacked by a player in vengeful mode,
     * up to three nearby mobs of the same type will also target the attacker.</p>
     *
     * @param victim the mob that was attacked
     * @param attacker the player who attacked
     * @param diff the current difficulty definition
     */
    private static void handleVengefulTrigger(@NotNull LivingEntity victim, @NotNull Player attacker, @NotNull DifficultyDef diff) {
        if (!diff.enableVengefulAI) return;
        if (attacker.m_7500_() || attacker.m_5833_()) return;

        victim.m_6703_(attacker);
        if (victim instanceof Mob mob) mob.m_6710_(attacker);

        // Alert nearby mobs of the same type
        victim.m_9236_().m_45976_(victim.getClass(), victim.m_20191_().m_82400_(6.0)).stream()
                .filter(nearby -> nearby != victim && nearby.m_6095_() == victim.m_6095_())
                .filter(nearby -> nearby instanceof Mob)
                .limit(3)
                .forEach(nearby -> ((Mob) nearby).m_6710_(attacker));
    }

    /**
     * Packet containing current difficulty state for client sync.
     */
    public static class DifficultyPacket {
        private final @NotNull String diffId;
        private final boolean chaosUnlocked;
        private final boolean keepInventory;

        /**
         * Creates a difficulty packet with default keepInventory.
         *
         * @param diffId the difficulty ID
         * @param chaosUnlocked whether chaos is unlocked
         */
        public DifficultyPacket(@Nullable String diffId, boolean chaosUnlocked) {
            this(diffId, chaosUnlocked, false);
        }

        /**
         * Creates a difficulty packet with keepInventory.
         *
         * @param diffId the difficulty ID
         * @param chaosUnlocked whether chaos is unlocked
         * @param keepInventory whether keep inventory is enabled
         */
        public DifficultyPacket(@Nullable String diffId, boolean chaosUnlocked, boolean keepInventory) {
            this.diffId = diffId != null ? diffId : "normal";
            this.chaosUnlocked = chaosUnlocked;
            this.keepInventory = keepInventory;
        }

        /**
         * Encodes packet to buffer.
         *
         * @param msg the packet to encode
         * @param buf the buffer to write to
         */
        public static void encode(@NotNull DifficultyPacket msg, @NotNull FriendlyByteBuf buf) {
            buf.m_130070_(msg.diffId);
            buf.writeBoolean(msg.chaosUnlocked);
            buf.writeBoolean(msg.keepInventory);
        }

        /**
         * Decodes packet from buffer.
         *
         * @param buf the buffer to read from
         * @return the decoded packet
         */
        @NotNull
        public static DifficultyPacket decode(@NotNull FriendlyByteBuf buf) {
            return new DifficultyPacket(buf.m_130136_(256), buf.readBoolean(), buf.readBoolean());
        }

        /**
         * Handles packet on server or client.
         *
         * <p>Server-side: Updates difficulty, executes commands, broadcasts to all players.</p>
         * <p>Client-side: Updates local difficulty cache.</p>
         *
         * @param msg the packet to handle
         * @param ctx the network context
         */
        public static void handle(@NotNull DifficultyPacket msg, @NotNull Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ensureDifficultiesBuilt();
                if (ctx.get().getDirection().getReceptionSide().isServer()) {
                    handleServerSide(msg, ctx.get().getSender());
                } else {
                    clientSideDifficulty = msg.diffId;
                    clientChaosUnlocked = msg.chaosUnlocked;
                }
            });
            ctx.get().setPacketHandled(true);
        }

        /**
         * Server-side packet handling.
         *
         * @param msg the packet
         * @param sender the player who sent the packet
         */
        private static void handleServerSide(@NotNull DifficultyPacket msg, @Nullable ServerPlayer sender) {
            if (sender == null) return;
            ServerLevel overworld = Objects.requireNonNull(sender.m_20194_()).m_129880_(Level.f_46428_);
            if (overworld == null) return;

            DifficultySavedData data = DifficultySavedData.get(overworld);
            CompoundTag persistentData = sender.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);

            // Mark the sender as past setup
            if (persistentData.m_128451_("linggango_setup_stage") < 1) {
                persistentData.m_128405_("linggango_setup_stage", 1);
                sender.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persistentData);
            }

            if (!data.setupComplete || canManageDifficulty(sender)) {
                data.difficultyId = msg.diffId;
                serverSideDifficulty = msg.diffId;
                data.setupComplete = true;
                data.m_77762_();
                overworld.m_7654_().m_129900_().m_46170_(GameRules.f_46133_).m_46246_(msg.keepInventory, overworld.m_7654_());
                for (ServerPlayer player : overworld.m_7654_().m_6846_().m_11314_()) {
                    INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new DifficultyPacket(msg.diffId, hasChaos(player, data)));
                }
                sender.m_284548_().m_45976_(LivingEntity.class, sender.m_20191_().m_82400_(64.0)).forEach(LinggangoEvents::applyDifficultyStats);
                DifficultyDef def = getDifficultyDef(msg.diffId);
                if (def != null && !def.commands.isEmpty()) executeCommands(sender, def.commands);
                logDebug("Player " + sender.m_7755_().getString() + " set difficulty to: " + msg.diffId);
            }
        }

        /**
         * Executes difficulty-specific commands.
         *
         * @param player the player to execute as
         * @param commands the command strings to execute
         */
        public static void executeCommands(@NotNull ServerPlayer player, @NotNull List<String> commands) {
            MinecraftServer server = player.m_20194_();
            if (server == null) return;
            Commands commandManager = server.m_129892_();
            for (String cmd : commands) {
                if (cmd == null || cmd.trim().isEmpty()) continue;
                try {
                    String processedCmd = cmd.replace("%player%", player.m_7755_().getString()).trim();
                    commandManager.m_230957_(player.m_20203_().m_81325_(4).m_81324_(), processedCmd);
                } catch (Exception e) {
                    LOGGER.error("Failed to execute command '{}': {}", cmd, e.getMessage());
                }
            }
        }
    }

    /**
     * Packet to trigger opening the difficulty selection screen on the client.
     */
    public static class OpenMenuPacket {
        /** Placeholder byte written to the buffer */
        private final byte dummy;

        /**
         * Creates an open menu packet.
         */
        public OpenMenuPacket() {
            this.dummy = 0;
        }

        /**
         * Encodes packet to buffer.
         *
         * @param msg the packet to encode
         * @param buf the buffer to write to
         */
        public static void encode(@NotNull OpenMenuPacket msg, @NotNull FriendlyByteBuf buf) {
            buf.writeByte(msg.dummy);
        }

        /**
         * Decodes packet from buffer.
         *
         * @param buf the buffer to read from
         * @return the decoded packet
         */
        @NotNull
        public static OpenMenuPacket decode(@NotNull FriendlyByteBuf buf) {
            buf.readByte();
            return new OpenMenuPacket();
        }

        /**
         * Handles packet on client.
         *
         * @param msg the packet to handle
         * @param ctx the network context
         */
        public static void handle(OpenMenuPacket msg, @NotNull Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ensureDifficultiesBuilt();
                if (ctx.get().getDirection().getReceptionSide().isClient()) {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientEvents::queueDifficultyScreen);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Logs a debug message if debug mode is enabled.
     *
     * @param message the message to log
     */
    private static void logDebug(String message) {
        if (CommonConfig.SPEC.isLoaded() && CommonConfig.DEBUG_MODE.get()) {
            LOGGER.info("[DEBUG] {}", message);
        }
    }
}
