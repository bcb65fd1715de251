/*
 * Stops a set of Terramity bauble equip and unequip procedures from doing anything. Each listed
 * class has a static execute(Entity), and the injected handler cancels it at its head, so none of
 * its body runs. Nothing else changes and no state is kept. Callers still call execute; it simply
 * returns at once.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.terramity;

import net.mcreator.terramity.procedures.AmbrosiaBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.AmbrosiaBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.AntiGravityBeltBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.AntiGravityBeltBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.CelestialBrewBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.CelestialBrewBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.ChthonicNectarBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.ChthonicNectarBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.GoldMedalBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.GoldMedalBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.HolyHeartNecklaceBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.HolyHeartNecklaceBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.HoneyNecklaceBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.HoneyNecklaceBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.NyxsNecklaceBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.NyxsNecklaceBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.PurityPendantBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.PurityPendantBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.RadiantHoneyBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.RadiantHoneyBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.SolarSafeguardPendantBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.SolarSafeguardPendantBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.SpringBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.SpringBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.StepHeightEquipProcedure;
import net.mcreator.terramity.procedures.StepHeightUnequipProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Equip and unequip procedures are listed in matching pairs, thirteen pairs in all. Keep a pair
 * together when editing, so that an item's equip and unequip are either both run or both skipped.
 * remap is false because these are mod classes, and their names must not be looked up in the
 * Minecraft mappings. Every listed class must have an execute that takes only an Entity, or the
 * injection cannot match it.
 */
@Mixin(value = {
        AmbrosiaBaubleIsEquippedProcedure.class,
        AmbrosiaBaubleIsUnequippedProcedure.class,
        AntiGravityBeltBaubleIsEquippedProcedure.class,
        AntiGravityBeltBaubleIsUnequippedProcedure.class,
        CelestialBrewBaubleIsEquippedProcedure.class,
        CelestialBrewBaubleIsUnequippedProcedure.class,
        ChthonicNectarBaubleIsEquippedProcedure.class,
        ChthonicNectarBaubleIsUnequippedProcedure.class,
        GoldMedalBaubleIsEquippedProcedure.class,
        GoldMedalBaubleIsUnequippedProcedure.class,
        HolyHeartNecklaceBaubleIsEquippedProcedure.class,
        HolyHeartNecklaceBaubleIsUnequippedProcedure.class,
        HoneyNecklaceBaubleIsEquippedProcedure.class,
        HoneyNecklaceBaubleIsUnequippedProcedure.class,
        NyxsNecklaceBaubleIsEquippedProcedure.class,
        NyxsNecklaceBaubleIsUnequippedProcedure.class,
        PurityPendantBaubleIsEquippedProcedure.class,
        PurityPendantBaubleIsUnequippedProcedure.class,
        RadiantHoneyBaubleIsEquippedProcedure.class,
        RadiantHoneyBaubleIsUnequippedProcedure.class,
        SolarSafeguardPendantBaubleIsEquippedProcedure.class,
        SolarSafeguardPendantBaubleIsUnequippedProcedure.class,
        SpringBaubleIsEquippedProcedure.class,
        SpringBaubleIsUnequippedProcedure.class,
        StepHeightEquipProcedure.class,
        StepHeightUnequipProcedure.class
}, remap = false)
public class TerramityBaubleAttributeMixin {
    // Skips the equip/unequip procedures that adjust attribute base values.
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void linggango_fixes$skipBaseValueMath(Entity entity, CallbackInfo ci) {
        // The cancel has no condition, so the entity argument is never read, and a null entity
        // makes no difference here. The handler must be static because execute is static. Its
        // parameters must be exactly execute's, followed by the CallbackInfo.
        ci.cancel();
    }
}
