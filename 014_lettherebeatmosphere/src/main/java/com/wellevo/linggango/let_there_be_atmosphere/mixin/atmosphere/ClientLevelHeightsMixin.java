/*
 * Hooks the start of ClientLevel's setBlocksDirty, which carries a block position plus its old and
 * new states, and forwards each change to five client effect trackers so each can refresh its own
 * data for that spot. Running at HEAD means every tracker hears of the change before the vanilla
 * method body runs.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.fx.GrassBlades;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.IndoorSunbeams;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Litter;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.NetherPortalFx;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.SkyHeights;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class ClientLevelHeightsMixin {

    @Inject(method = "setBlocksDirty", at = @At("HEAD"))
    private void linggango$heightsChanged(BlockPos pos, BlockState old, BlockState now, CallbackInfo ci) {
        SkyHeights.changed((ClientLevel) (Object) this, pos);
        // Only the portal effect is given the old and new states; the other trackers take just the
        // position.
        NetherPortalFx.changed((ClientLevel) (Object) this, pos, old, now);
        IndoorSunbeams.changed((ClientLevel) (Object) this, pos);
        GrassBlades.changed((ClientLevel) (Object) this, pos);
        Litter.changed((ClientLevel) (Object) this, pos);
    }
}
