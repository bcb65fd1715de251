/*
 * Cancels GoetyDelight's cursed ingot pot tray-state lookup at its head and computes the
 * CookingPotSupport value here, so the original body never runs once the injection applies. Checks
 * go in a fixed order and the first match returns.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.goetydelight;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vectorwing.farmersdelight.common.block.state.CookingPotSupport;

/**
 * Replaces GoetyDelight's {@code CursedIngotPotBlock.getTrayState(...)} with an
 * equivalent that uses a locally built {@code farmersdelight:tray_heat_sources}
 * tag key: a heat source below gives TRAY, a block above with a sturdy bottom
 * face gives HANDLE, otherwise NONE.
 */
@Pseudo
@Mixin(targets = "net.v_black_cat.goetydelight.block.CursedIngotPotBlock", remap = false)
public class CursedIngotPotBlockMixin {

    /**
     * Built from a plain namespace and path, so this class references no FarmersDelight tag field;
     * the tag's contents are resolved when a state is matched against it.
     */
    @Unique
    private static final TagKey<Block> linggango_fixes$TRAY_HEAT_SOURCES =
            TagKey.m_203882_(Registries.f_256747_,
                    new ResourceLocation("farmersdelight", "tray_heat_sources"));

    @Inject(method = "getTrayState", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void linggango_fixes$safeTrayState(LevelAccessor level, BlockPos pos,
                                    CallbackInfoReturnable<CookingPotSupport> cir) {
        BlockState stateBelow = level.m_8055_(pos.m_7495_());
        // The heat source is checked first, so a pot with a heat source below and a qualifying
        // block above is TRAY, not HANDLE.
        if (stateBelow.m_204336_(linggango_fixes$TRAY_HEAT_SOURCES)) {
            cir.setReturnValue(CookingPotSupport.TRAY);
            return;
        }
        BlockState stateAbove = level.m_8055_(pos.m_7494_());
        // The face test is made on the block above, at that block's position, against
        // Direction.DOWN.
        if (stateAbove.m_60783_(level, pos.m_7494_(), Direction.DOWN)) {
            cir.setReturnValue(CookingPotSupport.HANDLE);
            return;
        }
        // Reached when neither check matched, for example with nothing qualifying below or above.
        cir.setReturnValue(CookingPotSupport.NONE);
    }
}
