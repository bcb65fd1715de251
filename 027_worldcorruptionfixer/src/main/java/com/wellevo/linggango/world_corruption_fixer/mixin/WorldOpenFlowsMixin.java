package com.wellevo.linggango.world_corruption_fixer.mixin;

import com.wellevo.linggango.world_corruption_fixer.WorldFixerContext;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Remembers the world being opened and the screen to return to, which the fix offered on the data
 * pack failure screen works on and reopens.
 */
@Mixin(WorldOpenFlows.class)
public class WorldOpenFlowsMixin {
    @Inject(method = "m_233133_", at = @At("HEAD"))
    private void worldfixer$rememberWorld(Screen lastScreen, String levelName, CallbackInfo ci) {
        WorldFixerContext.lastScreen = lastScreen;
        WorldFixerContext.lastLevelName = levelName;
    }
}
