/*
 * Makes the randomness in Terramity gun procedures come from TerramityGunRandom.forShot, given the
 * shooting entity and the fired item stack, instead of from a RandomSource created fresh for the
 * call. Each listed right-click procedure has a static execute, and every RandomSource.create()
 * call inside it is replaced. Whatever the procedure then draws comes from the returned source.
 * How that source is seeded, and what it shares between calls, is decided entirely by forShot.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.terramity;

import com.wellevo.linggango.linggango_fixes.fixes.terramity.TerramityGunRandom;

import net.mcreator.terramity.procedures.AdvancedAutomaticRifleRightclickedProcedure;
import net.mcreator.terramity.procedures.AdvancedBurstRifleRightclickedProcedure;
import net.mcreator.terramity.procedures.AdvancedPistolRightclickedProcedure;
import net.mcreator.terramity.procedures.AntiMaterialRifleRightclickedProcedure;
import net.mcreator.terramity.procedures.AntimatterRifleRightclickedProcedure;
import net.mcreator.terramity.procedures.AsphodelRightclickedProcedure;
import net.mcreator.terramity.procedures.BasicPistolRightclickedProcedure;
import net.mcreator.terramity.procedures.BasicRifleRightclickedProcedure;
import net.mcreator.terramity.procedures.BigIronRightclickedProcedure;
import net.mcreator.terramity.procedures.BlasphemicRaptureRightclickedProcedure;
import net.mcreator.terramity.procedures.BlunderbussRightclickedProcedure;
import net.mcreator.terramity.procedures.CelestialSixtyRightclickedProcedure;
import net.mcreator.terramity.procedures.ConductiteLaserRifleRightclickedProcedure;
import net.mcreator.terramity.procedures.CosmicStormRightclickedProcedure;
import net.mcreator.terramity.procedures.DavyJonesRightclickedProcedure;
import net.mcreator.terramity.procedures.DivineInterventionRightclickedProcedure;
import net.mcreator.terramity.procedures.EliteRifleRightclickedProcedure;
import net.mcreator.terramity.procedures.FiveThousandMagnumRightclickedProcedure;
import net.mcreator.terramity.procedures.FlareGunRightclickedProcedure;
import net.mcreator.terramity.procedures.FlintlockPistolRightclickedProcedure;
import net.mcreator.terramity.procedures.FortunesFavorRightclickedProcedure;
import net.mcreator.terramity.procedures.GaiasTempestRightclickedProcedure;
import net.mcreator.terramity.procedures.HellfireFlurryRightclickedProcedure;
import net.mcreator.terramity.procedures.MeteorGunRightclickedProcedure;
import net.mcreator.terramity.procedures.NihilityRightclickedProcedure;
import net.mcreator.terramity.procedures.OlympusRightclickedProcedure;
import net.mcreator.terramity.procedures.OnyxStormRightclickedProcedure;
import net.mcreator.terramity.procedures.PlaguePistolRightclickedProcedure;
import net.mcreator.terramity.procedures.PlaguebringerRightclickedProcedure;
import net.mcreator.terramity.procedures.PumpActionShotgunRightclickedProcedure;
import net.mcreator.terramity.procedures.RailgunRightclickedProcedure;
import net.mcreator.terramity.procedures.RequiemRightclickedProcedure;
import net.mcreator.terramity.procedures.RocketLauncherRightclickedProcedure;
import net.mcreator.terramity.procedures.SawedOffShotgunRightclickedProcedure;
import net.mcreator.terramity.procedures.SixShooterRightclickedProcedure;
import net.mcreator.terramity.procedures.StairwayToHeavenRightclickedProcedure;
import net.mcreator.terramity.procedures.SuppressedAdvancedPistolRightclickedProcedure;
import net.mcreator.terramity.procedures.TitanomachyRightclickedProcedure;
import net.mcreator.terramity.procedures.VulcanRightclickedProcedure;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = {
        AdvancedAutomaticRifleRightclickedProcedure.class,
        AdvancedBurstRifleRightclickedProcedure.class,
        AdvancedPistolRightclickedProcedure.class,
        AntiMaterialRifleRightclickedProcedure.class,
        AntimatterRifleRightclickedProcedure.class,
        AsphodelRightclickedProcedure.class,
        BasicPistolRightclickedProcedure.class,
        BasicRifleRightclickedProcedure.class,
        BigIronRightclickedProcedure.class,
        BlasphemicRaptureRightclickedProcedure.class,
        BlunderbussRightclickedProcedure.class,
        CelestialSixtyRightclickedProcedure.class,
        ConductiteLaserRifleRightclickedProcedure.class,
        CosmicStormRightclickedProcedure.class,
        DavyJonesRightclickedProcedure.class,
        DivineInterventionRightclickedProcedure.class,
        EliteRifleRightclickedProcedure.class,
        FiveThousandMagnumRightclickedProcedure.class,
        FlareGunRightclickedProcedure.class,
        FlintlockPistolRightclickedProcedure.class,
        FortunesFavorRightclickedProcedure.class,
        GaiasTempestRightclickedProcedure.class,
        HellfireFlurryRightclickedProcedure.class,
        MeteorGunRightclickedProcedure.class,
        NihilityRightclickedProcedure.class,
        OlympusRightclickedProcedure.class,
        OnyxStormRightclickedProcedure.class,
        PlaguePistolRightclickedProcedure.class,
        PlaguebringerRightclickedProcedure.class,
        PumpActionShotgunRightclickedProcedure.class,
        RailgunRightclickedProcedure.class,
        RequiemRightclickedProcedure.class,
        RocketLauncherRightclickedProcedure.class,
        SawedOffShotgunRightclickedProcedure.class,
        SixShooterRightclickedProcedure.class,
        StairwayToHeavenRightclickedProcedure.class,
        SuppressedAdvancedPistolRightclickedProcedure.class,
        TitanomachyRightclickedProcedure.class,
        VulcanRightclickedProcedure.class
}, remap = false)
public class TerramityGunRandomSyncMixin {
    // Replaces the fresh RandomSource in each gun procedure with one derived from the shooter and the item.
    @Redirect(method = "execute", at = @At(value = "INVOKE", target = "Lnet/minecraft/util/RandomSource;create()Lnet/minecraft/util/RandomSource;", remap = true))
    private static RandomSource linggango_fixes$syncedRandom(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack) {
        // create() is static and takes no arguments, so the handler gets no receiver. The
        // parameters it declares are execute's own, captured in order, which is why the world and
        // the three coordinates must come before entity and itemstack even though they are not
        // read. No ordinal is set, so every create() call in execute is redirected; a procedure
        // that creates two sources gets two separate forShot results for the same entity and item.
        // A null entity or an empty stack is passed to forShot unchanged.
        return TerramityGunRandom.forShot(entity, itemstack);
    }
}
