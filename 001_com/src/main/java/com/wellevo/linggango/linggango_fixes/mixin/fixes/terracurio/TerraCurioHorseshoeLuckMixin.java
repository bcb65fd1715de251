/*
 * Injects at the head of getAttributeModifiers in nine horseshoe curio classes and cancels, so the
 * targets' own modifier-building code never runs. The handler returns a new immutable multimap
 * holding one ADDITION modifier. The modifier's amount is read from the config on every call, so a
 * changed value takes effect the next time Curios queries the item. No state is kept between
 * calls.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.terracurio;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.item.curio.movement.AmberHorseshoeBalloon;
import org.confluence.mod.item.curio.movement.BlueHorseshoeBalloon;
import org.confluence.mod.item.curio.movement.BundleOfHorseshoeBalloons;
import org.confluence.mod.item.curio.movement.GreenHorseshoeBalloon;
import org.confluence.mod.item.curio.movement.LuckyHorseshoe;
import org.confluence.mod.item.curio.movement.ObsidianHorseshoe;
import org.confluence.mod.item.curio.movement.PinkHorseshoeBalloon;
import org.confluence.mod.item.curio.movement.WhiteHorseshoeBalloon;
import org.confluence.mod.item.curio.movement.YellowHorseshoeBalloon;
import org.confluence.mod.misc.ModConfigs;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Replaces the attribute modifiers of every horseshoe curio with a single luck
 * modifier of {@code ModConfigs.LUCKY_HORSESHOE}, built with the UUID Curios
 * passes in for the slot, so each equipped horseshoe gets its own modifier.
 */
@Mixin(
        value = {
                LuckyHorseshoe.class,
                ObsidianHorseshoe.class,
                AmberHorseshoeBalloon.class,
                BlueHorseshoeBalloon.class,
                GreenHorseshoeBalloon.class,
                PinkHorseshoeBalloon.class,
                WhiteHorseshoeBalloon.class,
                YellowHorseshoeBalloon.class,
                BundleOfHorseshoeBalloons.class
        },
        remap = false
)
public abstract class TerraCurioHorseshoeLuckMixin {

    // The handler's parameters copy the target method's parameters, followed by the returnable
    // callback. Each of the nine classes must declare getAttributeModifiers with this signature
    // for the injection to match it.
    @Inject(method = "getAttributeModifiers", at = @At("HEAD"), cancellable = true)
    private void lf$perSlotLuckModifier(SlotContext slotContext, UUID uuid,
                                        ItemStack stack,
                                        CallbackInfoReturnable<Multimap<Attribute, AttributeModifier>> cir) {
        // Keying the modifier by the uuid Curios passes in gives two horseshoes in two slots two
        // separate modifiers, so their amounts add up. For example, a config value of 1.0 with two
        // horseshoes equipped gives +2.0 in total.
        cir.setReturnValue(ImmutableMultimap.of(
                Attributes.f_22286_,
                new AttributeModifier(
                        uuid,
                        "Horseshoe Luck",
                        ModConfigs.LUCKY_HORSESHOE.get(),
                        AttributeModifier.Operation.ADDITION
                )
        ));
    }
}
