package com.wellevo.lightercitadel.mixin;

import com.github.alexthe666.citadel.server.world.CitadelServerData;
import com.wellevo.lightercitadel.runtime.CitadelDataCache;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CitadelServerData.class, remap = false)
public class CitadelServerDataMixin {

    /**
     * Returns the cached data for {@code server} from {@link CitadelServerData#get} when there is
     * one, marking it dirty first as the regular lookup path does.
     */
    @Inject(method = "get", at = @At("HEAD"), cancellable = true)
    private static void lightercitadel$getCached(MinecraftServer server, CallbackInfoReturnable<CitadelServerData> cir) {
        // On a miss, the original method runs and the RETURN injection below caches its result.
        CitadelServerData cached = CitadelDataCache.lookup(server);
        if (cached != null) {
            cached.m_77762_();
            cir.setReturnValue(cached);
        }
    }

    /**
     * Stores the data the original method returned so the next call for the same server can take
     * the cached path. Only repeat lookups are short-circuited; the data itself is not altered.
     */
    @Inject(method = "get", at = @At("RETURN"))
    private static void lightercitadel$storeInCache(MinecraftServer server, CallbackInfoReturnable<CitadelServerData> cir) {
        CitadelServerData data = cir.getReturnValue();
        // A null result is never cached, so the next call runs the original method again.
        if (data != null) {
            CitadelDataCache.store(server, data);
        }
    }
}
