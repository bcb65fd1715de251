/*
 * Gates five armageddon procedures on the mod's ARE_BOSSES_DESPAWNING_IF_A_PLAYER_IS_KILLED
 * setting. When the setting reads false, each procedure is cancelled at HEAD and its body never
 * runs. Two nested mixins are needed because one handler can only match one signature. The four
 * player-death checks take an Event, a position and an entity, while the goblin kill procedure
 * takes a position, an entity and a source entity.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.armageddon;

import net.mcreator.armageddonmod.configuration.ArmageddonConfigConfiguration;
import net.mcreator.armageddonmod.procedures.CheckIfPlayerDiedWithAmaterasuProcedure;
import net.mcreator.armageddonmod.procedures.CheckIfPlayerDiedWithSunburnProcedure;
import net.mcreator.armageddonmod.procedures.CheckIfPlayerDiedWithVoidflameProcedure;
import net.mcreator.armageddonmod.procedures.CheckifPlayerDiedWithHemorrhageProcedure;
import net.mcreator.armageddonmod.procedures.LittleMageGoblinThisEntityKillsAnotherOneProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Only holds the nested mixin classes; the private constructor keeps it from being instantiated.
 */
public final class PlayerDeathDespawnMixin {

    private PlayerDeathDespawnMixin() {
    }

    @Mixin(
            value = { CheckIfPlayerDiedWithVoidflameProcedure.class, CheckIfPlayerDiedWithAmaterasuProcedure.class,
                    CheckIfPlayerDiedWithSunburnProcedure.class, CheckifPlayerDiedWithHemorrhageProcedure.class },
            remap = false
    )
    public static class LingeringEffect {

        // The full descriptor pins the execute overload that takes an Event first, so any other
        // execute in these classes is left alone.
        @Inject(
                method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
                at = @At("HEAD"),
                cancellable = true
        )
        private static void linggango$keepBoss(Event event, LevelAccessor world, double x, double y, double z,
                                               final Entity entity, CallbackInfo ci) {
            // The config value is read on every call rather than cached, so whatever it holds at
            // that moment decides each case.
            if (!ArmageddonConfigConfiguration.ARE_BOSSES_DESPAWNING_IF_A_PLAYER_IS_KILLED.get()) ci.cancel();
        }
    }

    @Mixin(value = LittleMageGoblinThisEntityKillsAnotherOneProcedure.class, remap = false)
    public static class MageGoblin {
        /**
         * Only the method name is given here, so the handler's parameter list must match the
         * goblin procedure's execute exactly.
         */
        @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
        private static void linggango$keepBoss(LevelAccessor world, double x, double y, double z, Entity entity,
                                               Entity sourceentity, CallbackInfo ci) {
            if (!ArmageddonConfigConfiguration.ARE_BOSSES_DESPAWNING_IF_A_PLAYER_IS_KILLED.get()) ci.cancel();
        }
    }
}
