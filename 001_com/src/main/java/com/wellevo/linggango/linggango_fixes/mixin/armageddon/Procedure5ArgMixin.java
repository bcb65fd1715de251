/*
 * Cancels each listed 5-argument death procedure at its start when ArmageddonHelper.shouldCancel
 * accepts the entity passed in. These handlers receive the entity directly, so unlike the
 * 4-argument ones they do not rely on the stack kept during die. Cancelling at HEAD skips the
 * whole procedure body.
 */
package com.wellevo.linggango.linggango_fixes.mixin.armageddon;

import com.wellevo.linggango.linggango_fixes.fixes.ArmageddonHelper;

import net.mcreator.armageddonmod.procedures.ArionTyrantOfTheEmeraldWrathSoldatEntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.ArionTyrantoftheEmeraldWrathRavagerEntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.BringerOfDoomEntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.BringerOfDoomP2EntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.EldoraththeAncientBuilderEntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.ElvenitePaladinEntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.NyxarisTheVeilOfOblivionEntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.SanghorLordOfBloodEntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.SanghorLordOfBloodph2EntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.TheChaosEntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.TheDiscordEntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.TheFamineEntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.VaedrictheFallenWandererEntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.ZoranthNewbornOfTheZenithEntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.ZoranththeForgottenOneEntityDiesProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The 5-arg (x/y/z/Entity) on-death handlers.
 */
@Mixin({
        // Every class listed must have a static execute with exactly these parameters:
        // LevelAccessor, three doubles, then Entity. A handler with only the position belongs in
        // the 4-argument mixin, because this injector would not match its signature.
        ArionTyrantOfTheEmeraldWrathSoldatEntityDiesProcedure.class,
        TheChaosEntityDiesProcedure.class,
        TheFamineEntityDiesProcedure.class,
        ElvenitePaladinEntityDiesProcedure.class,
        ZoranththeForgottenOneEntityDiesProcedure.class,
        ArionTyrantoftheEmeraldWrathRavagerEntityDiesProcedure.class,
        EldoraththeAncientBuilderEntityDiesProcedure.class,
        NyxarisTheVeilOfOblivionEntityDiesProcedure.class,
        BringerOfDoomEntityDiesProcedure.class,
        BringerOfDoomP2EntityDiesProcedure.class,
        SanghorLordOfBloodph2EntityDiesProcedure.class,
        ZoranthNewbornOfTheZenithEntityDiesProcedure.class,
        VaedrictheFallenWandererEntityDiesProcedure.class,
        TheDiscordEntityDiesProcedure.class,
        SanghorLordOfBloodEntityDiesProcedure.class,
})
class Procedure5ArgMixin {
    // remap is false because execute belongs to the mod and has no mapped name. cancellable is
    // what allows ci.cancel to stop the method.
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cancelIfSplit(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // The check uses the argument rather than peek, so the outcome follows whichever entity
        // the procedure was called with.
        if (ArmageddonHelper.shouldCancel(entity)) {
            ci.cancel();
        }
    }
}
