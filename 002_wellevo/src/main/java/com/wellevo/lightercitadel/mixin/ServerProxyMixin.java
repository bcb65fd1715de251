package com.wellevo.lightercitadel.mixin;

import com.github.alexthe666.citadel.ServerProxy;
import com.github.alexthe666.citadel.server.tick.ServerTickRateTracker;
import com.wellevo.lightercitadel.runtime.CitadelDataCache;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Early-returns {@code true} from the entity tick check when the server tracker has nothing to hold
 * back.
 */
@Mixin(value = ServerProxy.class, remap = false)
public class ServerProxyMixin {

    /**
     * Non-server levels always tick. For a server level, when both the modifier list and the
     * blocked-entity list of the server's tracker are empty the answer is {@code true}; otherwise
     * the original method decides.
     */
    @Inject(method = "canEntityTickServer", at = @At("HEAD"), cancellable = true)
    private void lightercitadel$fastEntityTickCheck(Level level, Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Any level that is not a ServerLevel gets true without the original method running.
        if (!(level instanceof ServerLevel serverLevel)) {
            cir.setReturnValue(true);
            return;
        }
        ServerTickRateTracker tracker = CitadelDataCache.trackerFor(serverLevel.m_7654_());
        // Both lists must be empty. A single modifier or a single blocked entity sends the call to
        // the original method.
        if (tracker.tickRateModifierList.isEmpty() && tracker.specialTickRateEntities.isEmpty()) {
            cir.setReturnValue(true);
        }
    }
}
