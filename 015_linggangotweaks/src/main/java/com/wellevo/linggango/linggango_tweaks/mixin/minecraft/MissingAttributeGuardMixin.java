/*
 * Makes AttributeMap value lookups fall back to an attribute's default instead of throwing when
 * the entity's supplier lacks that attribute.
 */
package com.wellevo.linggango.linggango_tweaks.mixin.minecraft;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * <p>When the supplier lacks the requested attribute, returns the attribute's default
 * value instead of letting the supplier lookup throw.
 */
@Mixin(AttributeMap.class)
public abstract class MissingAttributeGuardMixin {
    /**
     * require = 0 lets the game load even if no matching supplier call is found in getValue.
     */
    @WrapOperation(method = "getValue", require = 0,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/ai/attributes/AttributeSupplier;getValue(Lnet/minecraft/world/entity/ai/attributes/Attribute;)D"))
    private double linggango$defaultForMissing(AttributeSupplier supplier, Attribute attribute,
                                               Operation<Double> original) {
        // Presence is checked first, so the original lookup only runs for attributes the supplier
        // holds; any other attribute yields its own default value.
        return supplier.m_22258_(attribute) ? original.call(supplier, attribute) : attribute.m_22082_();
    }
}
