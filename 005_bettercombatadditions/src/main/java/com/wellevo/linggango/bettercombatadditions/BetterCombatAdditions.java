/*
 * Adds grip-toggle combat tweaks on top of the Better Combat sounds: a client keybind sends an
 * empty packet, and the server flips the grip state of the main-hand stack through GripManager,
 * unless the item is excluded in the config. While a stack is toggled, hurt events scale its
 * damage and attribute events add a speed modifier plus the configured attribute modifiers, with
 * the direction chosen by GripManager.wasOriginallyTwoHanded. A separate hurt handler multiplies
 * damage on jump crits. Everything reads the static CONFIG, which the constructor loads before
 * registering handlers, so no handler may run before construction.
 */
package com.wellevo.linggango.bettercombatadditions;

import com.wellevo.linggango.bettercombatadditions.crit.JumpCrit;
import com.wellevo.linggango.bettercombatadditions.grip.GripManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(BetterCombatAdditions.MODID)
public class BetterCombatAdditions {

	public static final String MODID = "bettercombatadditions";
	public static final Logger LOGGER = LoggerFactory.getLogger("BetterCombatAdditions");

	public static Config CONFIG;

	/**
	 * Both grip directions share this UUID, so a stack only ever carries one grip speed modifier.
	 */
	private static final UUID SPEED_MODIFIER_UUID = UUID.fromString("bca00000-0000-0000-0000-000000000001");

	private static final ResourceLocation SOUND_ONE_HANDED_ID = new ResourceLocation("bettercombat", "fist_punch");
	private static final ResourceLocation SOUND_TWO_HANDED_ID = new ResourceLocation("bettercombat", "mace_slash");

	/**
	 * Per-direction cache of the speed modifier, keyed by the last multiplier; -1 can never match
	 * a multiplier clamped to at least 0.05, so the first call always builds a modifier.
	 */
	private AttributeModifier cachedOneHandedTwoHandModifier;
	private AttributeModifier cachedTwoHandedOneHandModifier;
	private double lastOneHandedTwoHandMultiplier = -1;
	private double lastTwoHandedOneHandMultiplier = -1;

	private static final String PROTOCOL_VERSION = "1";
	/**
	 * Only peers reporting exactly version "1" are accepted on either side.
	 */
	public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, "main"), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

	public BetterCombatAdditions() {
		CONFIG = Config.load();
		MinecraftForge.EVENT_BUS.register(this);

		int id = 0;
		// Ids come from registration order, so client and server must register messages in this
		// same sequence.
		CHANNEL.registerMessage(id++, GripTogglePacket.class, GripTogglePacket::encode, GripTogglePacket::new, GripTogglePacket::handle);
	}

	@SubscribeEvent
	public void onJumpCrit(LivingHurtEvent event) {
		if (!CONFIG.enableJumpCrit) return;

		DamageSource source = event.getSource();
		if (source == null || !(source.m_7640_() instanceof Player player)) return;
		if (player.m_9236_().f_46443_) return;

		// Multiplies with onLivingHurt's grip factor, so handler order does not matter: 8 damage
		// with a 1.5 crit and a 0.5 grip gives 6 either way.
		if (JumpCrit.isJumpCrit(player, event.getEntity())) {
			event.setAmount((float) (event.getAmount() * CONFIG.jumpCritDamageMultiplier));

			if (CONFIG.playCritSound) {
				player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
						SoundEvents.f_12313_, SoundSource.PLAYERS, 1.0F, 1.0F);
			}
		}
	}

	@SubscribeEvent
	public void onLivingHurt(LivingHurtEvent event) {
		if (!CONFIG.enableDamageModifiers) return;

		if (event.getSource() == null || !(event.getSource().m_7640_() instanceof Player player)) {
			return;
		}

		ItemStack stack = player.m_21205_();
		// Untoggled stacks keep vanilla damage; only toggled grips get a multiplier.
		if (!GripManager.isToggled(stack)) {
			return;
		}

		boolean originallyTwoHanded = GripManager.wasOriginallyTwoHanded(stack);
		double multiplier = originallyTwoHanded
				? CONFIG.oneHandedTwoHandWeaponDamageMultiplier
				: CONFIG.twoHandedOneHandWeaponDamageMultiplier;

		event.setAmount((float) (event.getAmount() * multiplier));
	}

	@SubscribeEvent
	public void onItemAttributeModifiers(ItemAttributeModifierEvent event) {
		// Off-hand and armor slots are ignored, so a toggled stack only gains modifiers while held
		// in the main hand.
		if (event.getSlotType() != EquipmentSlot.MAINHAND) {
			return;
		}

		ItemStack stack = event.getItemStack();
		if (!GripManager.isToggled(stack)) {
			return;
		}

		boolean originallyTwoHanded = GripManager.wasOriginallyTwoHanded(stack);

		if (CONFIG.enableSpeedModifiers) {
			AttributeModifier modifier = getSpeedModifier(originallyTwoHanded);
			if (modifier != null) {
				event.addModifier(Attributes.f_22283_, modifier);
			}
		}

		if (CONFIG.enableAttributeModifiers) {
			applyConfiguredModifiers(event, originallyTwoHanded);
		}
	}

	private void applyConfiguredModifiers(ItemAttributeModifierEvent event, boolean originallyTwoHanded) {
		List<Config.AttributeEntry> entries = originallyTwoHanded
				? CONFIG.oneHandedTwoHandModifiers
				: CONFIG.twoHandedOneHandModifiers;

		// A null or empty list simply adds nothing.
		if (entries == null || entries.isEmpty()) return;

		String direction = originallyTwoHanded ? "2h1h" : "1h2h";

		for (int i = 0; i < entries.size(); i++) {
			Config.AttributeEntry entry = entries.get(i);
			// Zero amounts are skipped because they would add a modifier with no effect.
			if (entry == null || entry.attribute == null || entry.amount == 0) continue;

			ResourceLocation id = ResourceLocation.m_135820_(entry.attribute);
			// A null result is logged as an invalid id and the entry is skipped rather than
			// failing the whole event.
			if (id == null) {
				LOGGER.warn("Invalid attribute id '{}' in grip config, skipping", entry.attribute);
				continue;
			}

			Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(id);
			if (attribute == null) {
				LOGGER.warn("Unknown attribute '{}' in grip config, skipping", entry.attribute);
				continue;
			}

			AttributeModifier.Operation op = parseOperation(entry.operation);

			// A name-based UUID from direction, attribute string and list index stays the same on
			// every event, so the same modifier is replaced rather than stacked; reordering the
			// config list changes the UUIDs, and two entries for one attribute get distinct ones.
			UUID uuid = UUID.nameUUIDFromBytes(("BCA:" + direction + ":" + entry.attribute + ":" + i).getBytes(StandardCharsets.UTF_8));
			event.addModifier(attribute, new AttributeModifier(uuid, "BCA Grip " + direction, entry.amount, op));
		}
	}

	/**
	 * Matching ignores case and surrounding spaces; null, "addition" and any unrecognised text all
	 * fall back to ADDITION.
	 */
	private static AttributeModifier.Operation parseOperation(String op) {
		if (op == null) return AttributeModifier.Operation.ADDITION;
		return switch (op.toLowerCase().trim()) {
			case "multiply_base" -> AttributeModifier.Operation.MULTIPLY_BASE;
			case "multiply_total" -> AttributeModifier.Operation.MULTIPLY_TOTAL;
			default -> AttributeModifier.Operation.ADDITION;
		};
	}

	private AttributeModifier getSpeedModifier(boolean originallyTwoHanded) {
		double rawMult = originallyTwoHanded
				? CONFIG.oneHandedTwoHandWeaponSpeedMultiplier
				: CONFIG.twoHandedOneHandWeaponSpeedMultiplier;

		// MULTIPLY_TOTAL scales by 1 + amount, so a multiplier of 0.6 gives amount -0.4; the 0.05
		// floor caps the amount at -0.95 so speed never reaches zero or below.
		double multiplier = Math.max(0.05, rawMult);
		double amount = multiplier - 1.0;

		// A multiplier of exactly 1.0 would change nothing, so no modifier is added.
		if (amount == 0) {
			return null;
		}

		if (originallyTwoHanded) {
			AttributeModifier mod = cachedOneHandedTwoHandModifier;
			if (mod == null || lastOneHandedTwoHandMultiplier != multiplier) {
				mod = new AttributeModifier(
						SPEED_MODIFIER_UUID,
						"BCA Grip Speed",
						amount,
						AttributeModifier.Operation.MULTIPLY_TOTAL
				);
				cachedOneHandedTwoHandModifier = mod;
				lastOneHandedTwoHandMultiplier = multiplier;
			}
			return mod;
		} else {
			AttributeModifier mod = cachedTwoHandedOneHandModifier;
			if (mod == null || lastTwoHandedOneHandMultiplier != multiplier) {
				mod = new AttributeModifier(
						SPEED_MODIFIER_UUID,
						"BCA Grip Speed",
						amount,
						AttributeModifier.Operation.MULTIPLY_TOTAL
				);
				cachedTwoHandedOneHandModifier = mod;
				lastTwoHandedOneHandMultiplier = multiplier;
			}
			return mod;
		}
	}

	/**
	 * Plays the grip swap sound at the player's location.
	 * Uses the resource location so it works without a hard dependency.
	 */
	private static void playGripSound(ServerPlayer player, ResourceLocation soundId) {
		SoundEvent sound = BuiltInRegistries.f_256894_.m_7745_(soundId);
		// When the id is not registered, the code falls back to SoundEvent.m_262824_ with the same
		// id instead of skipping the sound.
		if (sound == null) {
			sound = SoundEvent.m_262824_(soundId);
		}
		player.m_9236_().m_6263_(null,
				player.m_20185_(), player.m_20186_(), player.m_20189_(),
				sound, SoundSource.PLAYERS, 1.0F, 1.0F);
	}

	/**
	 * Carries no payload; its arrival alone means "toggle my main-hand grip".
	 */
	public static class GripTogglePacket {

		public GripTogglePacket() {}

		public GripTogglePacket(FriendlyByteBuf buffer) {
		}

		public void encode(FriendlyByteBuf buffer) {
		}

		public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			// The body runs as queued work rather than directly in the handler; the packet is
			// still marked handled right away.
			context.enqueueWork(() -> {
				ServerPlayer player = context.getSender();
				if (player == null) return;

				ItemStack stack = player.m_21205_();
				if (stack.m_41619_()) return;

				// Exclusion is only checked when toggling on, so an excluded item that is already
				// toggled can still be switched back.
				if (!GripManager.isToggled(stack)) {
					ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
					if (CONFIG.isItemExcluded(itemId.toString())) {
						player.m_5661_(Component.m_237113_("§cThis weapon cannot be toggled!"), true);
						return;
					}
				}

				GripManager.Result result = GripManager.toggle(stack);
				switch (result) {
					// Any result other than the two listed plays no sound.
					case NOW_TWO_HANDED -> playGripSound(player, SOUND_TWO_HANDED_ID);
					case NOW_ONE_HANDED -> playGripSound(player, SOUND_ONE_HANDED_ID);
					default -> {}
				}
			});
			context.setPacketHandled(true);
		}
	}

	@Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class ClientModEvents {

		public static KeyMapping gripKey;

		@SubscribeEvent
		public static void registerKeys(RegisterKeyMappingsEvent event) {
			gripKey = new KeyMapping("key.bettercombatadditions.toggle_grip",
					GLFW.GLFW_KEY_R, "key.categories.gameplay");
			event.register(gripKey);
		}
	}

	@Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
	public static class ClientForgeEvents {

		// Sends a grip toggle packet for each queued press of the keybind.
		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			// Only the END phase is handled, so presses are drained once per tick.
			if (event.phase != TickEvent.Phase.END) return;
			// The key is null until registerKeys has run.
			if (ClientModEvents.gripKey == null) return;

			while (ClientModEvents.gripKey.m_90859_()) {
				CHANNEL.sendToServer(new GripTogglePacket());
			}
		}
	}
}
