/*
 * Builds a set of player classes from config, stores each player's chosen class id in per-world
 * saved data, and keeps clients in step over one network channel. The path runs like this. A
 * common-config event calls rebuildClassesFromConfig, which refills CLASSES, CLASS_MAP and the
 * selection messages together. On login the server sends every class definition, applies the saved
 * class's attribute modifiers, and queues a delayed menu for players with no class. A client's
 * ClassSelectionPacket then passes availability checks and reaches selectClass, which saves the
 * choice, gives the kit, reapplies attributes, runs the class commands and posts class_api events.
 */
package com.wellevo.linggango.class_enhancement;

import com.wellevo.linggango.class_api.ClassApi;
import com.wellevo.linggango.class_api.ClassDefinition;
import com.wellevo.linggango.class_api.event.ClassAvailabilityEvent;
import com.wellevo.linggango.class_api.event.ClassChangeEvent;
import com.wellevo.linggango.class_api.event.ClassKitEvent;
import com.wellevo.linggango.class_enhancement.client.ClientAccess;
import com.wellevo.linggango.class_enhancement.config.ClientConfig;
import com.wellevo.linggango.class_enhancement.config.CommonConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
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
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Mod(value = "class_enhancement")
@Mod.EventBusSubscriber(modid = "class_enhancement", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClassEnhancement {

	/**
	 * Both acceptance predicates require the peer's version string to equal this one exactly, so a
	 * peer with any other string is refused on either side.
	 */
	private static final String PROTOCOL_VERSION = "3";
	public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
			new ResourceLocation("class_enhancement", "main"),
			() -> PROTOCOL_VERSION,
			version -> PROTOCOL_VERSION.equals(version),
			version -> PROTOCOL_VERSION.equals(version)
	);

	/**
	 * Holds the ticks left before the menu packet goes to each player. onPlayerLogin fills it,
	 * onServerTick counts it down and removes entries, and onPlayerLogout drops them.
	 */
	@NotNull
	private static final Map<UUID, Integer> classMenuQueue = new ConcurrentHashMap<>();
	/**
	 * Key inside the "PlayerPersisted" compound. Login treats a value of 1 or more as permission
	 * to show the menu while waiting for difficulty, and selectClass writes 2.
	 */
	private static final String TAG_SETUP_COMPLETE = "linggango_setup_stage";
	/**
	 * CLASSES keeps registration order, which is the order sent to clients, and CLASS_MAP gives id
	 * lookup. register adds to both, and the rebuild clears both, so they always hold the same
	 * classes.
	 */
	public static final List<PlayerClass> CLASSES;
	public static final Map<String, PlayerClass> CLASS_MAP;

	static {
		// The discriminators are handed out 0 to 3 in the order of these calls, so reordering the
		// lines changes the wire ids each side expects.
		int id = 0;
		INSTANCE.registerMessage(id++, ClassSelectionPacket.class, ClassSelectionPacket::encode, ClassSelectionPacket::decode, ClassSelectionPacket::handle, Optional.empty());
		INSTANCE.registerMessage(id++, OpenClassMenuPacket.class, OpenClassMenuPacket::encode, OpenClassMenuPacket::decode, OpenClassMenuPacket::handle, Optional.empty());
		INSTANCE.registerMessage(id++, ClientClassSyncPacket.class, ClientClassSyncPacket::encode, ClientClassSyncPacket::decode, ClientClassSyncPacket::handle, Optional.empty());
		INSTANCE.registerMessage(id++, SyncClassesPacket.class, SyncClassesPacket::encode, SyncClassesPacket::decode, SyncClassesPacket::handle, Optional.empty());
		CLASSES = java.util.Collections.synchronizedList(new ArrayList<>());
		CLASS_MAP = new java.util.concurrent.ConcurrentHashMap<>();
	}

	/**
	 * Classes exist only after the common config loads or reloads, because the listener rebuilds
	 * only when the event's spec is CommonConfig.SPEC and ignores client-config events.
	 */
	public ClassEnhancement() {
		ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC, "class_enhancement.toml");
		ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "class_enhancement_client.toml");

		FMLJavaModLoadingContext.get().getModEventBus().addListener((net.minecraftforge.fml.event.config.ModConfigEvent e) -> {
			if (e.getConfig().getSpec() == CommonConfig.SPEC) rebuildClassesFromConfig();
		});
		// class_api answers from these classes.
		ClassApi.install(new ClassApiProvider());
	}

	/**
	 * One class definition. The server builds it from config, and the client rebuilds the same
	 * type from SyncClassesPacket.decode.
	 */
	public static class PlayerClass {
		public final String id, displayName, description, statsInfo;
		public final ItemStack icon;
		/**
		 * Each value is a two-element array of amount and operation ordinal. Keying by attribute
		 * means a second entry for the same attribute replaces the first, and the linked map keeps
		 * config order for encoding.
		 */
		public final LinkedHashMap<Attribute, double[]> attributeEntries = new LinkedHashMap<>();
		public final List<String> commands = new ArrayList<>();
		/**
		 * The hand slots start at ItemStack.f_41583_ rather than null, so later code tests them
		 * with m_41619_ instead of checking for null.
		 */
		public ItemStack mainHandItem = ItemStack.f_41583_;
		public ItemStack offHandItem = ItemStack.f_41583_;
		public final List<ItemStack> armorItems = new ArrayList<>(), inventoryItems = new ArrayList<>();

		public PlayerClass(String id, String name, ItemStack icon, String desc, String stats) {
			this.id = id;
			this.displayName = name;
			this.icon = icon;
			this.description = desc;
			this.statsInfo = stats;
		}

		public void addAttribute(Attribute attr, double value, @NotNull AttributeModifier.Operation op) {
			// The ordinal is stored as a double and read back with OPERATIONS[(int) data[1]]. For
			// example, MULTIPLY_BASE has ordinal 1, so it is stored as 1.0.
			attributeEntries.put(attr, new double[]{value, op.ordinal()});
		}

		public void setMainHand(ItemStack stack) { this.mainHandItem = stack; }
		public void setOffHand(ItemStack stack) { this.offHandItem = stack; }
		/**
		 * Stacks for which m_41619_ is true are dropped, so a failed parseItemStack result never
		 * lands in the kit lists.
		 */
		public void addArmor(@NotNull ItemStack stack) { if(!stack.m_41619_()) armorItems.add(stack); }
		public void addItem(@NotNull ItemStack stack) { if(!stack.m_41619_()) inventoryItems.add(stack); }
		/**
		 * Null or whitespace-only commands are skipped, while accepted commands are kept
		 * untrimmed; executeClassCommands trims them later.
		 */
		public void addCommand(@Nullable String command) {
			if (command != null && !command.trim().isEmpty()) {
				commands.add(command);
			}
		}
		@NotNull
		public List<ItemStack> getAllItems() {
			List<ItemStack> all = new ArrayList<>();
			if(!mainHandItem.m_41619_()) all.add(mainHandItem);
			if(!offHandItem.m_41619_()) all.add(offHandItem);
			all.addAll(armorItems);
			all.addAll(inventoryItems);
			return all;
		}
	}

	/**
	 * Synchronized so overlapping config events cannot interleave their clears and adds. Defaults
	 * register first in a fixed order, then custom entries. Because register keeps the first id, a
	 * custom class with id "warrior" is ignored while the default warrior is enabled.
	 */
	public static synchronized void rebuildClassesFromConfig() {
		CLASSES.clear();
		CLASS_MAP.clear();
		if (!CommonConfig.DISABLE_DEFAULT_CLASSES.get()) {
			if (CommonConfig.WARRIOR.enabled.get()) buildFromConfig("warrior", CommonConfig.WARRIOR, Items.f_42383_);
			if (CommonConfig.RANGER.enabled.get()) buildFromConfig("ranger", CommonConfig.RANGER, Items.f_42411_);
			if (CommonConfig.TANK.enabled.get()) buildFromConfig("tanker", CommonConfig.TANK, Items.f_42469_);
			if (CommonConfig.CIVILIAN.enabled.get()) buildFromConfig("none", CommonConfig.CIVILIAN, Items.f_42406_);
		}

		// Only the first min(slots, list size) custom entries are read. With slots 3 and five
		// entries, entries 0 to 2 are parsed; with slots 0, none are.
		int slots = CommonConfig.CUSTOM_CLASS_SLOTS.get();
		for (int i = 0; i < slots && i < CommonConfig.CUSTOM_CLASSES.size(); i++) {
			parseAndRegisterCustomClass(CommonConfig.CUSTOM_CLASSES.get(i));
		}

		// Rebuilt after all classes are registered, so every id in CLASSES has a green message
		// built from its displayName.
		CLASS_SELECTION_MESSAGES.clear();
		for (PlayerClass pc : CLASSES) {
			CLASS_SELECTION_MESSAGES.put(pc.id, Component.m_237113_("Class selected: ").m_7220_(Component.m_237115_(pc.displayName)).m_130940_(ChatFormatting.GREEN));
		}
	}

	/**
	 * First registration of an id wins, and later duplicates are silently ignored.
	 */
	public static void register(@NotNull PlayerClass c) {
		if (!CLASS_MAP.containsKey(c.id)) {
			CLASSES.add(c);
			CLASS_MAP.put(c.id, c);
		}
	}

	/**
	 * The icon follows the main-hand item when that parses to a stack for which m_41619_ is false,
	 * and otherwise uses fallbackIcon. A main hand of "minecraft:bow" gives a bow icon, while a
	 * blank or unknown main hand gives the fallback.
	 */
	public static void buildFromConfig(String id, CommonConfig.@NotNull ClassConfig cfg, Item fallbackIcon) {
		String name = color(cfg.name.get());
		String desc = color(cfg.description.get());
		String stats = cfg.stats.get().stream().map(ClassEnhancement::color).collect(Collectors.joining("\n"));
		ItemStack main = parseItemStack(cfg.mainHand.get());
		ItemStack off = parseItemStack(cfg.offHand.get());
		Item iconItem = fallbackIcon;
		if (!main.m_41619_()) iconItem = main.m_41720_();
		PlayerClass pc = new PlayerClass(id, name, new ItemStack(iconItem), desc, stats);
		pc.setMainHand(main); pc.setOffHand(off);
		cfg.armor.get().forEach(s -> pc.addArmor(parseItemStack(s)));
		cfg.items.get().forEach(s -> pc.addItem(parseItemStack(s)));
		cfg.commands.get().forEach(pc::addCommand);
		cfg.attributes.get().forEach(s -> parseAttributeEntry(s, pc));
		register(pc);
	}

	/**
	 * Unlike default classes, the icon comes from cfg.icon, falling back to Items.f_42516_ when
	 * the lookup returns null or Items.f_41852_. Any exception, such as a malformed icon location,
	 * logs a message and skips only this class.
	 */
	private static void parseAndRegisterCustomClass(CommonConfig.@NotNull CustomClassConfig cfg) {
		try {
			String id = cfg.id.get();
			if (id == null || id.isEmpty()) return;
			String name = color(cfg.name.get());
			String desc = color(cfg.description.get());
			String stats = cfg.stats.get().stream().map(ClassEnhancement::color).collect(Collectors.joining("\n"));
			Item iconItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation(cfg.icon.get()));
			if (iconItem == null || iconItem == Items.f_41852_) iconItem = Items.f_42516_;
			PlayerClass pc = new PlayerClass(id, name, new ItemStack(iconItem), desc, stats);
			pc.setMainHand(parseItemStack(cfg.mainHand.get()));
			pc.setOffHand(parseItemStack(cfg.offHand.get()));
			cfg.armor.get().forEach(s -> pc.addArmor(parseItemStack(s)));
			cfg.items.get().forEach(s -> pc.addItem(parseItemStack(s)));
			cfg.commands.get().forEach(pc::addCommand);
			cfg.attributes.get().forEach(s -> parseAttributeEntry(s, pc));
			register(pc);
		} catch (Exception e) {
			System.err.println("[ClassEnhancement] Failed to parse custom class: " + e.getMessage());
		}
	}

	/**
	 * Expects "key=value[:operation]". "minecraft:generic.max_health=4:multiply_base" splits at
	 * '=' first, so the key keeps its own colon, and gives 4.0 with MULTIPLY_BASE. A missing '=',
	 * an unparsable number or an unknown attribute adds nothing, and any other operation text
	 * means ADDITION.
	 */
	public static void parseAttributeEntry(@NotNull String entry, @NotNull PlayerClass pc) {
		int eq = entry.indexOf('=');
		if (eq < 0) return;
		String key = entry.substring(0, eq).trim();
		String rest = entry.substring(eq + 1).trim();
		String[] vp = rest.split(":");
		double value;
		try { value = Double.parseDouble(vp[0].trim()); } catch (Exception e) { return; }
		AttributeModifier.Operation op = AttributeModifier.Operation.ADDITION;
		if (vp.length >= 2) {
			switch (vp[1].trim().toLowerCase()) {
				case "multiply_base" -> op = AttributeModifier.Operation.MULTIPLY_BASE;
				case "multiply_total" -> op = AttributeModifier.Operation.MULTIPLY_TOTAL;
			}
		}
		try {
			Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(key));
			if (attr != null) pc.addAttribute(attr, value, op);
		} catch (Exception ignored) {}
	}

	@NotNull
	public static ItemStack parseItemStack(@Nullable String entry) {
		if (entry == null || entry.trim().isEmpty()) return ItemStack.f_41583_;
		try {
			// Splitting at the last '=' means text before it, including any NBT, stays in the item
			// part.
			int eqIndex = entry.lastIndexOf('=');
			String itemPart = eqIndex == -1 ? entry : entry.substring(0, eqIndex).trim();
			String countPart = eqIndex == -1 ? "1" : entry.substring(eqIndex + 1).trim();
			int count = 1;
			try { count = Integer.parseInt(countPart); } catch (NumberFormatException ignored) {}
			int nbtStart = itemPart.indexOf('{');
			String itemId = nbtStart == -1 ? itemPart : itemPart.substring(0, nbtStart).trim();
			Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
			if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;
			ItemStack stack = new ItemStack(item, count);
			if (nbtStart != -1) {
				try {
					String nbtString = itemPart.substring(nbtStart);
					CompoundTag tag = TagParser.m_129359_(nbtString);
					stack.m_41751_(tag);
				} catch (Exception e) {
					System.err.println("Failed to parse NBT: " + entry + " -> " + e.getMessage());
				}
			}
			return stack;
		} catch (Exception e) { return ItemStack.f_41583_; }
	}

	@NotNull
	public static String color(@NotNull String s) { return s.replace("&", "§"); }

	/**
	 * Filled only by rebuildClassesFromConfig and read by selectClass, which sends no message when
	 * an id is absent.
	 */
	private static final java.util.Map<String, MutableComponent> CLASS_SELECTION_MESSAGES = new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * Stores one map from player UUID to class id under the "playerClasses" compound. selectClass
	 * calls m_77762_ after each change to it.
	 */
	public static class ClassSavedData extends SavedData {
		@NotNull
		public Map<UUID, String> playerClasses = new java.util.concurrent.ConcurrentHashMap<>();

		@NotNull
		public static ClassSavedData load(@NotNull CompoundTag nbt) {
			ClassSavedData d = new ClassSavedData();
			// Keys that UUID.fromString rejects are skipped, so one bad entry does not stop the
			// rest from loading.
			CompoundTag t = nbt.m_128469_("playerClasses");
			for (String k : t.m_128431_()) {
				try {
					d.playerClasses.put(UUID.fromString(k), t.m_128461_(k));
				} catch (Exception ignored) {}
			}
			return d;
		}

		@NotNull
		public CompoundTag m_7176_(@NotNull CompoundTag nbt) {
			CompoundTag t = new CompoundTag();
			playerClasses.forEach((u, c) -> t.m_128359_(u.toString(), c));
			nbt.m_128365_("playerClasses", t);
			return nbt;
		}

		@NotNull
		public static ClassSavedData get(@NotNull ServerLevel level) {
			// Passes load, the no-argument constructor and the name "class_enhancement_data", so
			// every caller shares the instance stored under that name.
			return level.m_7654_().m_129783_().m_8895_().m_164861_(ClassSavedData::load, ClassSavedData::new, "class_enhancement_data");
		}
	}

	/**
	 * Sends a copy of the class list before anything else so the client has definitions before any
	 * menu opens. applyClassAttributes also sends the saved class id. The menu is queued only for
	 * players with no saved class.
	 */
	@SubscribeEvent
	public static void onPlayerLogin(net.minecraftforge.event.entity.player.PlayerEvent.@NotNull PlayerLoggedInEvent e) {
		if (!(e.getEntity() instanceof ServerPlayer player)) return;
		INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new SyncClassesPacket(new ArrayList<>(CLASSES)));
		applyClassAttributes(player);

		ServerLevel level = player.m_284548_();
		boolean hasClass = ClassSavedData.get(level).playerClasses.containsKey(player.m_20148_());

		if (!hasClass) {
			CompoundTag tag = player.getPersistentData().m_128469_("PlayerPersisted");
			int setupStage = tag.m_128451_(TAG_SETUP_COMPLETE);

			boolean waitForDifficulty = CommonConfig.SPEC.isLoaded() && CommonConfig.WAIT_FOR_DIFFICULTY_SELECTION.get();
			// The menu is queued when difficulty_enhancement is absent, when waiting is off, or
			// when the setup stage is at least 1. With the mod loaded, waiting on and stage 0,
			// nothing is queued.
			boolean shouldQueueClassMenu = !ModList.get().isLoaded("difficulty_enhancement") || !waitForDifficulty || setupStage >= 1;

			if (shouldQueueClassMenu) {
				// Falls back to 40 ticks when the common config has not loaded.
				int delay = CommonConfig.SPEC.isLoaded() ? CommonConfig.MENU_DELAY_TICKS.get() : 40;
				classMenuQueue.put(player.m_20148_(), delay);
			}
		}
	}

	@SubscribeEvent
	public static void onPlayerLogout(net.minecraftforge.event.entity.player.PlayerEvent.@NotNull PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			classMenuQueue.remove(player.m_20148_());
		}
	}

	/**
	 * Counts down once per tick at phase END only. A delay of 40 reaches 0 on the 40th tick, and a
	 * delay of 0 or 1 fires on the first tick. The entry is removed whether or not the player is
	 * still online.
	 */
	@SubscribeEvent
	public static void onServerTick(net.minecraftforge.event.TickEvent.@NotNull ServerTickEvent event) {
		if (event.phase != net.minecraftforge.event.TickEvent.Phase.END || classMenuQueue.isEmpty()) return;
		MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
		if (server == null) return;
		// The ConcurrentHashMap entry-set iterator allows both remove and setValue while looping.
		Iterator<Map.Entry<UUID, Integer>> iterator = classMenuQueue.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, Integer> entry = iterator.next();
			int remaining = entry.getValue() - 1;
			if (remaining <= 0) {
				ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
				if (player != null) {
					INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new OpenClassMenuPacket(false));
				}
				iterator.remove();
			} else {
				entry.setValue(remaining);
			}
		}
	}

	@SubscribeEvent
	public static void onPlayerRespawn(net.minecraftforge.event.entity.player.PlayerEvent.@NotNull PlayerRespawnEvent e) {
		applyClassAttributes(e.getEntity());
	}

	/**
	 * Builds a name-based UUID from "class_enhancement:<classId>:<attribute key>", for example
	 * "class_enhancement:warrior:minecraft:generic.attack_damage". The same class and attribute
	 * therefore always get the same modifier UUID. m_22087_ is used when the attribute has no
	 * registry key.
	 */
	@NotNull
	private static UUID modifierUUID(String classId, @NotNull Attribute attr) {
		ResourceLocation attrKey = ForgeRegistries.ATTRIBUTES.getKey(attr);
		String namespace = "class_enhancement:" + classId + ":" + (attrKey != null ? attrKey.toString() : attr.m_22087_());
		return UUID.nameUUIDFromBytes(namespace.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Indexed by the ordinals stored in attributeEntries and sent over the wire.
	 */
	static final AttributeModifier.Operation[] OPERATIONS = AttributeModifier.Operation.values();

	/**
	 * Works only when the player's level is a ServerLevel. It sends the saved id, or "" for none,
	 * to the client. It then strips every modifier named "Class Modifier", whichever class added
	 * it, before adding the current class's modifiers, so repeated calls do not stack.
	 */
	static void applyClassAttributes(@NotNull Player player) {
		if (!(player.m_9236_() instanceof ServerLevel sl)) return;
		String classId = ClassSavedData.get(sl).playerClasses.get(player.m_20148_());
		INSTANCE.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player), new ClientClassSyncPacket(classId != null ? classId : ""));
		// Keeps the health fraction so it can be restored after max health changes. For example,
		// 10 of 20 is 0.5, and a new maximum of 24 then gives 12. A non-positive maximum uses 1.0
		// to avoid dividing by zero.
		float healthPercentage = player.m_21233_() > 0 ? Math.min(1.0f, player.m_21223_() / player.m_21233_()) : 1.0f;
		try {
			for (AttributeInstance inst : player.m_21204_().m_22170_()) {
				// Modifiers are collected first and removed afterwards, so the modifier collection
				// is not changed while it is being iterated.
				List<AttributeModifier> toRemove = null;
				for (AttributeModifier mod : inst.m_22122_()) {
					if ("Class Modifier".equals(mod.m_22214_())) {
						if (toRemove == null) toRemove = new ArrayList<>();
						toRemove.add(mod);
					}
				}
				if (toRemove != null) {
					for (AttributeModifier m : toRemove) {
						inst.m_22130_(m);
					}
				}
			}
		} catch (Exception e) {
			System.err.println("[ClassEnhancement] Error during class modifier cleanup: " + e.getMessage());
		}
		// An id saved for a class that is no longer in CLASS_MAP leaves the player with no class
		// modifiers and unchanged health, and the saved id stays.
		if (classId != null && CLASS_MAP.containsKey(classId)) {
			PlayerClass pc = CLASS_MAP.get(classId);
			pc.attributeEntries.forEach((attr, data) -> {
				AttributeInstance inst = player.m_21051_(attr);
				if (inst != null) {
					inst.m_22118_(new AttributeModifier(modifierUUID(pc.id, attr), "Class Modifier", data[0], OPERATIONS[(int) data[1]]));
				}
			});
			player.m_21153_(player.m_21233_() * healthPercentage);
		}
	}

	/**
	 * Each command gets %player% replaced by the profile name, a leading "/" removed, and is run
	 * through the server dispatcher with a source built from the player via m_81325_(4). A failing
	 * command is logged and the rest still run.
	 */
	private static void executeClassCommands(@NotNull ServerPlayer player, @NotNull PlayerClass pc) {
		if (pc.commands.isEmpty()) return;
		try {
			MinecraftServer server = player.m_20194_();
			if (server == null) return;
			Commands commandManager = server.m_129892_();
			CommandDispatcher<CommandSourceStack> dispatcher = commandManager.m_82094_();
			for (String cmd : pc.commands) {
				try {
					String processedCmd = cmd.replace("%player%", player.m_36316_().getName()).trim();
					if (processedCmd.startsWith("/")) processedCmd = processedCmd.substring(1);
					CommandSourceStack stack = player.m_20203_().m_81325_(4).m_81324_();
					ParseResults<CommandSourceStack> parseResults = dispatcher.parse(processedCmd, stack);
					dispatcher.execute(parseResults);
				} catch (CommandSyntaxException se) {
					System.err.println("[ClassEnhancement] Syntax error in command '" + cmd + "': " + se.getMessage());
				} catch (Exception e) {
					System.err.println("[ClassEnhancement] Failed to execute command '" + cmd + "': " + e.getMessage());
				}
			}
		} catch (Exception e) {
			System.err.println("[ClassEnhancement] Error executing class commands: " + e.getMessage());
		}
	}

	/**
	 * Registers "classenhancement" behind m_6761_(2). It sends a forced menu to the executing
	 * player, and does nothing for sources that are not players, though it still returns 1.
	 */
	@SubscribeEvent
	public static void onRegisterCommands(@NotNull RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.m_82127_("classenhancement").requires(source -> source.m_6761_(2)).executes(c -> {
			net.minecraft.world.entity.Entity entity = c.getSource().m_81373_();
			if (entity instanceof ServerPlayer p) INSTANCE.send(PacketDistributor.PLAYER.with(() -> p), new OpenClassMenuPacket(true));
			return 1;
		}));
	}

	/**
	 * Carries one boolean. It is false when sent from the login queue and true when sent from the
	 * command; ClientAccess.openClassScreen receives it.
	 */
	public static class OpenClassMenuPacket {
		private final boolean force;

		public OpenClassMenuPacket(boolean force) {
			this.force = force;
		}

		public static void encode(@NotNull OpenClassMenuPacket m, @NotNull FriendlyByteBuf b) {
			b.writeBoolean(m.force);
		}

		@NotNull
		public static OpenClassMenuPacket decode(@NotNull FriendlyByteBuf b) {
			return new OpenClassMenuPacket(b.readBoolean());
		}

		public static void handle(@NotNull OpenClassMenuPacket m, @NotNull java.util.function.Supplier<NetworkEvent.Context> c) {
			NetworkEvent.Context ctx = c.get();
			// DistExecutor runs the screen call only on the client distribution, so the queued
			// work does nothing on a dedicated server.
			ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientAccess.openClassScreen(m.force)));
			ctx.setPacketHandled(true);
		}
	}

	/**
	 * Sends the player's class id to the client, where an empty string means no class.
	 */
	public static class ClientClassSyncPacket {
		private final String classId;

		public ClientClassSyncPacket(String id) {
			this.classId = id;
		}

		public static void encode(@NotNull ClientClassSyncPacket m, @NotNull FriendlyByteBuf b) {
			b.m_130070_(m.classId);
		}

		@NotNull
		public static ClientClassSyncPacket decode(@NotNull FriendlyByteBuf b) {
			return new ClientClassSyncPacket(b.m_130277_());
		}

		public static void handle(@NotNull ClientClassSyncPacket m, @NotNull java.util.function.Supplier<NetworkEvent.Context> c) {
			c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientAccess.syncClassId(m.classId)));
			c.get().setPacketHandled(true);
		}
	}

	/**
	 * Sent by the client to request a class. The handler refuses silently when there is no sender
	 * or the id is unknown, then checks the reselection rules and class_api availability before
	 * selectClass.
	 */
	public static class ClassSelectionPacket {
		private final String classId;

		public ClassSelectionPacket(String id) {
			this.classId = id;
		}

		public static void encode(@NotNull ClassSelectionPacket m, @NotNull FriendlyByteBuf b) {
			b.m_130070_(m.classId);
		}

		@NotNull
		public static ClassSelectionPacket decode(@NotNull FriendlyByteBuf b) {
			return new ClassSelectionPacket(b.m_130277_());
		}

		public static void handle(@NotNull ClassSelectionPacket m, @NotNull java.util.function.Supplier<NetworkEvent.Context> c) {
			NetworkEvent.Context ctx = c.get();
			ctx.enqueueWork(() -> {
				ServerPlayer sender = ctx.getSender();
				if (sender == null) return;
				PlayerClass pc = CLASS_MAP.get(m.classId);
				if (pc == null) return;
				ClassSavedData data = ClassSavedData.get(sender.m_284548_());
				boolean alreadyHasClass = data.playerClasses.containsKey(sender.m_20148_());
				boolean reselectionAllowed = CommonConfig.SPEC.isLoaded() && CommonConfig.ALLOW_CLASS_RESELECTION.get();
				// A first choice always passes. A player who already has a class passes only if
				// m_20310_(2) is true or reselection is enabled in a loaded config.
				if (alreadyHasClass && !sender.m_20310_(2) && !reselectionAllowed) return;
				// A class that a class_api listener locks or hides for this player is refused.
				ClassAvailabilityEvent offer = ClassApiProvider.offer(sender, pc);
				if (offer.locked() || offer.hidden()) {
					offer.lockReason().ifPresent(sender::m_213846_);
					return;
				}
				selectClass(sender, pc, ClassChangeEvent.Cause.SELECTION, true);
			});
			ctx.setPacketHandled(true);
		}

		/**
		 * Saves the class, equips its kit (when giveKit), applies its attributes, runs its commands and
		 * tells the player. A cancelled class_api ClassChangeEvent.Pre stops the change.
		 */
		static boolean selectClass(ServerPlayer sender, PlayerClass pc, ClassChangeEvent.Cause cause, boolean giveKit) {
			// previous is empty when the player has no saved class. A cancelled Pre event returns
			// false before any saved data, tag or inventory changes.
			ClassSavedData data = ClassSavedData.get(sender.m_284548_());
			Optional<ClassDefinition> previous = ClassApiProvider.definition(data.playerClasses.get(sender.m_20148_()));
			ClassDefinition next = ClassApiProvider.definition(pc);
			if (MinecraftForge.EVENT_BUS.post(new ClassChangeEvent.Pre(sender, previous, Optional.of(next), cause))) return false;
			data.playerClasses.put(sender.m_20148_(), pc.id);
			data.m_77762_();

			// Writing the compound back keeps the stage change even when the read returned a
			// compound not yet stored in the parent.
			CompoundTag persistentData = sender.getPersistentData().m_128469_("PlayerPersisted");
			persistentData.m_128405_(TAG_SETUP_COMPLETE, 2);
			sender.getPersistentData().m_128365_("PlayerPersisted", persistentData);

			INSTANCE.send(PacketDistributor.PLAYER.with(() -> sender), new ClientClassSyncPacket(pc.id));
			// The kit event is posted only when giveKit is true. Cancelling it skips every kit
			// item, but attributes, commands and the message still follow.
			ClassKitEvent kit = new ClassKitEvent(sender, next);
			if (giveKit && !MinecraftForge.EVENT_BUS.post(kit)) {
				if (!pc.mainHandItem.m_41619_()) {
					// The held item is copied before the kit item replaces it. The copy is then
					// offered to the inventory with m_36054_, and when that returns false it goes
					// to m_36176_.
					ItemStack current = sender.m_6844_(net.minecraft.world.entity.EquipmentSlot.MAINHAND).m_41777_();
					sender.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, pc.mainHandItem.m_41777_());
					if (!current.m_41619_() && !sender.m_150109_().m_36054_(current)) sender.m_36176_(current, false);
				}
				if (!pc.offHandItem.m_41619_()) {
					ItemStack current = sender.m_6844_(net.minecraft.world.entity.EquipmentSlot.OFFHAND).m_41777_();
					sender.m_8061_(net.minecraft.world.entity.EquipmentSlot.OFFHAND, pc.offHandItem.m_41777_());
					if (!current.m_41619_() && !sender.m_150109_().m_36054_(current)) sender.m_36176_(current, false);
				}
				for (ItemStack armor : pc.armorItems) {
					// Armor uses the slot m_147233_ reports. A piece whose slot type is not ARMOR
					// is handled like an inventory item, and a displaced armor piece is moved out
					// before the new one is set.
					net.minecraft.world.entity.EquipmentSlot slot = net.minecraft.world.entity.LivingEntity.m_147233_(armor);
					if (slot.m_20743_() == net.minecraft.world.entity.EquipmentSlot.Type.ARMOR) {
						ItemStack current = sender.m_6844_(slot);
						if (!current.m_41619_() && !sender.m_150109_().m_36054_(current)) sender.m_36176_(current, false);
						sender.m_8061_(slot, armor.m_41777_());
					} else {
						if (!sender.m_150109_().m_36054_(armor.m_41777_())) sender.m_36176_(armor.m_41777_(), false);
					}
				}
				for (ItemStack s : pc.inventoryItems) {
					ItemStack toAdd = s.m_41777_();
					if (!sender.m_150109_().m_36054_(toAdd)) sender.m_36176_(toAdd, false);
				}
				// Extra items from kit listeners are added as given, without the copy used for the
				// class's own stacks.
				for (ItemStack extra : kit.extraItems()) {
					if (!sender.m_150109_().m_36054_(extra)) sender.m_36176_(extra, false);
				}
			}
			sender.f_36095_.m_38946_();

			// Must run after the id is saved, because applyClassAttributes reads the class from
			// saved data. The commands, message, sound and Post event come after it.
			applyClassAttributes(sender);
			executeClassCommands(sender, pc);

			var message = CLASS_SELECTION_MESSAGES.get(pc.id);
			if (message != null) sender.m_213846_(message);
			sender.m_9236_().m_5594_(null, sender.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);
			MinecraftForge.EVENT_BUS.post(new ClassChangeEvent.Post(sender, previous, Optional.of(next), cause));
			return true;
		}
	}

	/**
	 * Sends the full class list to the client. encode and decode must read and write fields in the
	 * same order: a count, then for each class four strings, the icon, the attributes as key,
	 * double and int, both hands, counted armor, counted items and counted commands.
	 */
	public static class SyncClassesPacket {
		private final List<PlayerClass> classes;

		public SyncClassesPacket(List<PlayerClass> classes) {
			this.classes = classes;
		}

		public static void encode(@NotNull SyncClassesPacket m, @NotNull FriendlyByteBuf b) {
			b.writeInt(m.classes.size());
			for (PlayerClass pc : m.classes) {
				b.m_130070_(pc.id);
				b.m_130070_(pc.displayName);
				b.m_130070_(pc.description);
				b.m_130070_(pc.statsInfo);
				b.m_130055_(pc.icon);
				b.writeInt(pc.attributeEntries.size());
				pc.attributeEntries.forEach((attr, data) -> {
					// requireNonNull makes encoding throw for an attribute without a registry key.
					b.m_130085_(Objects.requireNonNull(ForgeRegistries.ATTRIBUTES.getKey(attr)));
					b.writeDouble(data[0]);
					b.writeInt((int) data[1]);
				});
				b.m_130055_(pc.mainHandItem);
				b.m_130055_(pc.offHandItem);
				b.writeInt(pc.armorItems.size());
				for (ItemStack armor : pc.armorItems) {
					b.m_130055_(armor);
				}
				b.writeInt(pc.inventoryItems.size());
				for (ItemStack item : pc.inventoryItems) {
					b.m_130055_(item);
				}
				b.writeInt(pc.commands.size());
				for (String cmd : pc.commands) {
					b.m_130070_(cmd);
				}
			}
		}

		@NotNull
		public static SyncClassesPacket decode(@NotNull FriendlyByteBuf b) {
			List<PlayerClass> list = new ArrayList<>();
			int size = b.readInt();
			for (int i = 0; i < size; i++) {
				String id = b.m_130277_();
				String displayName = b.m_130277_();
				String description = b.m_130277_();
				String statsInfo = b.m_130277_();
				ItemStack icon = b.m_130267_();
				PlayerClass pc = new PlayerClass(id, displayName, icon, description, statsInfo);
				int attrSize = b.readInt();
				for (int j = 0; j < attrSize; j++) {
					ResourceLocation attrId = b.m_130281_();
					double val = b.readDouble();
					int opOrdinal = b.readInt();
					// An attribute unknown to the client is skipped, but its three fields have
					// already been read, so the stream stays aligned. The ordinal is used directly
					// as an index into OPERATIONS.
					Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(attrId);
					if (attr != null) pc.addAttribute(attr, val, OPERATIONS[opOrdinal]);
				}
				pc.setMainHand(b.m_130267_());
				pc.setOffHand(b.m_130267_());
				int armorSize = b.readInt();
				for (int j = 0; j < armorSize; j++) {
					// addArmor and addItem drop stacks for which m_41619_ is true, so the decoded
					// lists can be shorter than the counts sent.
					pc.addArmor(b.m_130267_());
				}
				int invSize = b.readInt();
				for (int j = 0; j < invSize; j++) {
					pc.addItem(b.m_130267_());
				}
				int commandSize = b.readInt();
				for (int j = 0; j < commandSize; j++) {
					pc.addCommand(b.m_130277_());
				}
				list.add(pc);
			}
			return new SyncClassesPacket(list);
		}

		public static void handle(@NotNull SyncClassesPacket m, @NotNull java.util.function.Supplier<NetworkEvent.Context> c) {
			NetworkEvent.Context ctx = c.get();
			// Passes the decoded list to ClientAccess.syncClasses, and only on the client
			// distribution.
			ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientAccess.syncClasses(m.classes)));
			ctx.setPacketHandled(true);
		}
	}
}
