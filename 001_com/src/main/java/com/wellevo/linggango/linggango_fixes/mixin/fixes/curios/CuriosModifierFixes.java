package com.wellevo.linggango.linggango_fixes.mixin.fixes.curios;

import com.google.common.collect.Multimap;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotAttribute;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.common.event.CuriosEventHandler;
import top.theillusivec4.curios.mixin.CuriosImplMixinHooks;

/**
 * Keeps curio attribute modifiers in sync with the equipped items.
 * <p>
 * Every curios tick, each equipped stack's modifiers from
 * {@code CuriosApi.getAttributeModifiers} are compared (by operation and
 * amount) with the modifier currently applied under the same UUID; a missing
 * or differing one is removed and applied again. Slot attributes are
 * refreshed on the target slot handler, all other attributes on the entity's
 * attribute map.
 * <p>
 * The UUID and slot-attribute caches are also replaced with thread-safe maps.
 */
public final class CuriosModifierFixes {

	private CuriosModifierFixes() {}

	@Mixin(value = CuriosEventHandler.class, remap = false)
	public static abstract class ReapplyMixin {

		/**
		 * Runs inside the curios tick lambda, just before its own getCurios call.
		 */
		@Inject(method = "lambda$tick$34", at = @At(value = "INVOKE",
			target = "Ltop/theillusivec4/curios/api/type/capability/ICuriosItemHandler;getCurios()Ljava/util/Map;"))
		private static void lf$reapplyModifiers(LivingEntity livingEntity, ICuriosItemHandler curiosHandler, CallbackInfo ci) {
			Map<String, ICurioStacksHandler> curios = curiosHandler.getCurios();
			AttributeMap attributeMap = livingEntity.m_21204_();
			curios.forEach((id, stacksHandler) -> {
				IDynamicStackHandler stackHandler = stacksHandler.getStacks();
				for (int i = 0; i < stacksHandler.getSlots(); i++) {
					ItemStack stack = stackHandler.getStackInSlot(i);
					if (stack.m_41619_())
						continue;
					NonNullList<Boolean> renders = stacksHandler.getRenders();
					// The size check keeps a render list shorter than the slot count from
					// throwing. Such slots count as not rendered.
					SlotContext slotContext = new SlotContext(id, livingEntity, i, false,
						renders.size() > i && renders.get(i));
					// Modifiers are built with this slot's UUID, which is also the key used to
					// look up the recorded one.
					UUID uuid = CuriosApi.getSlotUuid(slotContext);
					Multimap<Attribute, AttributeModifier> modifiers =
						CuriosApi.getAttributeModifiers(slotContext, uuid, stack);
					modifiers.forEach((attribute, modifier) -> {
						if ((Object) attribute instanceof SlotAttribute slotAttribute) {
							// refresh the recorded transient modifier for the slot it grants
							ICurioStacksHandler slotHandler = curios.get(slotAttribute.getIdentifier());
							// A slot attribute for a slot type this entity does not have is
							// ignored.
							if (slotHandler == null)
								return;
							AttributeModifier recorded = slotHandler.getModifiers().get(modifier.m_22209_());
							if (same(recorded, modifier))
								return;
							// Removing first makes the changed modifier replace the recorded one
							// under that UUID, not sit beside it.
							slotHandler.removeModifier(modifier.m_22209_());
							slotHandler.addTransientModifier(modifier);
						} else {
							AttributeInstance instance = attributeMap.m_22146_(attribute);
							// Attributes absent from the entity's map are skipped, not created.
							if (instance == null)
								return;
							AttributeModifier recorded = instance.m_22111_(modifier.m_22209_());
							if (same(recorded, modifier))
								return;
							instance.m_22120_(modifier.m_22209_());
							instance.m_22118_(modifier);
						}
					});
				}
			});
		}

		// compares amount and operation, not just the UUID
		private static boolean same(AttributeModifier a, AttributeModifier b) {
			// A missing recorded modifier counts as different, so it gets applied. Amounts are
			// compared exactly.
			return a != null && a.m_22218_() == b.m_22218_() && a.m_22217_() == b.m_22217_();
		}
	}

	@SuppressWarnings("deprecation")
	@Mixin(value = CuriosImplMixinHooks.class, remap = false)
	public static abstract class SlotUuidCacheMixin {

		@Shadow @Final @Mutable private static Map<String, UUID> UUIDS;

		// replace the cache with a thread-safe map
		@Inject(method = "<clinit>", at = @At("RETURN"))
		private static void lf$concurrent(CallbackInfo ci) {
			// This runs after the original static initializer, so any entries it stored are
			// discarded. The new map also rejects null keys and values.
			UUIDS = new ConcurrentHashMap<>();
		}
	}

	@Mixin(value = SlotAttribute.class, remap = false)
	public static abstract class SlotAttributeCacheMixin {

		@Shadow @Final @Mutable private static Map<String, SlotAttribute> SLOT_ATTRIBUTES;

		// replace the cache with a thread-safe map
		@Inject(method = "<clinit>", at = @At("RETURN"))
		private static void lf$concurrent(CallbackInfo ci) {
			// Runs after the static initializer, so entries stored during it are lost. Null keys
			// and values are rejected.
			SLOT_ATTRIBUTES = new ConcurrentHashMap<>();
		}
	}
}
