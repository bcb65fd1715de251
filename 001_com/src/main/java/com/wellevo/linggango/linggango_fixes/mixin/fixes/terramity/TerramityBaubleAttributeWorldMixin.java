/*
 * Does the same job as TerramityBaubleAttributeMixin for Terramity procedures whose execute takes
 * the world as well as the entity: each call is cancelled at its head and returns without running
 * its body. Classes are split between the two mixins by the shape of execute, not by what the item
 * does, because an injector handler has to match one parameter list. No state is kept or shared.
 * The two mixins differ only in the handler's parameters.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.terramity;

import net.mcreator.terramity.procedures.BallNChainBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.BallNChainBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.BuilderMittsBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.BuilderMittsBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.CardboardNecklaceBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.CardboardNecklaceBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.CartonOfChocolateMilkBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.CartonOfChocolateMilkBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.CartonOfGlowberryMilkBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.CartonOfGlowberryMilkBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.CartonOfSweetberryMilkBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.CartonOfSweetberryMilkBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.DiamondGauntletBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.DiamondGauntletBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.DiamondPendantBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.DiamondPendantBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.DiamondRingBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.DiamondRingBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.DiamondStuddedBeltBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.DiamondStuddedBeltBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.DrBintyBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.DrBintyBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.ElectronBraceletsBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.ElectronBraceletsBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.EyeglassesBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.EyeglassesBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.GuardiansHandBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.GuardiansHandBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.LeatherBeltBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.LeatherBeltBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.NeutronStarBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.NeutronStarBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.PistonCuffsBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.PistonCuffsBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.SacredSpeedBraceletsBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.SacredSpeedBraceletsBaubleIsUnequippedProcedure;
import net.mcreator.terramity.procedures.SwordsmansSarashiBaubleIsEquippedProcedure;
import net.mcreator.terramity.procedures.SwordsmansSarashiBaubleIsUnequippedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Nineteen items are listed, each with an equip and an unequip procedure, thirty-eight classes in
 * all. A procedure belongs here only if its execute takes (LevelAccessor, Entity) in that order.
 * One that takes only an Entity goes in TerramityBaubleAttributeMixin, and a class placed in the
 * wrong list cannot be matched by the handler. remap is false since these are mod classes with no
 * Minecraft mapping. When adding an item, add both of its procedures so the pair stays balanced.
 */
@Mixin(value = {
        BallNChainBaubleIsEquippedProcedure.class,
        BallNChainBaubleIsUnequippedProcedure.class,
        BuilderMittsBaubleIsEquippedProcedure.class,
        BuilderMittsBaubleIsUnequippedProcedure.class,
        CardboardNecklaceBaubleIsEquippedProcedure.class,
        CardboardNecklaceBaubleIsUnequippedProcedure.class,
        CartonOfChocolateMilkBaubleIsEquippedProcedure.class,
        CartonOfChocolateMilkBaubleIsUnequippedProcedure.class,
        CartonOfGlowberryMilkBaubleIsEquippedProcedure.class,
        CartonOfGlowberryMilkBaubleIsUnequippedProcedure.class,
        CartonOfSweetberryMilkBaubleIsEquippedProcedure.class,
        CartonOfSweetberryMilkBaubleIsUnequippedProcedure.class,
        DiamondGauntletBaubleIsEquippedProcedure.class,
        DiamondGauntletBaubleIsUnequippedProcedure.class,
        DiamondPendantBaubleIsEquippedProcedure.class,
        DiamondPendantBaubleIsUnequippedProcedure.class,
        DiamondRingBaubleIsEquippedProcedure.class,
        DiamondRingBaubleIsUnequippedProcedure.class,
        DiamondStuddedBeltBaubleIsEquippedProcedure.class,
        DiamondStuddedBeltBaubleIsUnequippedProcedure.class,
        DrBintyBaubleIsEquippedProcedure.class,
        DrBintyBaubleIsUnequippedProcedure.class,
        ElectronBraceletsBaubleIsEquippedProcedure.class,
        ElectronBraceletsBaubleIsUnequippedProcedure.class,
        EyeglassesBaubleIsEquippedProcedure.class,
        EyeglassesBaubleIsUnequippedProcedure.class,
        GuardiansHandBaubleIsEquippedProcedure.class,
        GuardiansHandBaubleIsUnequippedProcedure.class,
        LeatherBeltBaubleIsEquippedProcedure.class,
        LeatherBeltBaubleIsUnequippedProcedure.class,
        NeutronStarBaubleIsEquippedProcedure.class,
        NeutronStarBaubleIsUnequippedProcedure.class,
        PistonCuffsBaubleIsEquippedProcedure.class,
        PistonCuffsBaubleIsUnequippedProcedure.class,
        SacredSpeedBraceletsBaubleIsEquippedProcedure.class,
        SacredSpeedBraceletsBaubleIsUnequippedProcedure.class,
        SwordsmansSarashiBaubleIsEquippedProcedure.class,
        SwordsmansSarashiBaubleIsUnequippedProcedure.class
}, remap = false)
public class TerramityBaubleAttributeWorldMixin {
    // Same as the entity-only variant, for procedures that also take the world.
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void linggango_fixes$skipBaseValueMath(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // The world and the entity are received only to match the target's descriptor and are
        // never read, so null values change nothing. The handler must be static because execute is
        // static. cancellable = true on the annotation is what allows ci.cancel() at all, since
        // calling cancel on a non-cancellable CallbackInfo throws.
        ci.cancel();
    }
}
