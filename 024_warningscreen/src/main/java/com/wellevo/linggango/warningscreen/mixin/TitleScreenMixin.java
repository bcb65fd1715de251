/*
 * Intercepts the first title screen setup of the run so the configured warnings show before the
 * title screen does.
 */
package com.wellevo.linggango.warningscreen.mixin;

import com.wellevo.linggango.warningscreen.CustomWarningScreen;
import com.wellevo.linggango.warningscreen.WarningScreenMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public class TitleScreenMixin {

    @Inject(method = "init()V", at = @At("HEAD"), cancellable = true)
    private void onInit(CallbackInfo ci) {
        if (!WarningScreenMod.warningsShown) {
            // Set before the list is checked, so later setups of this same title screen, including
            // the one after the warnings end, run normally.
            WarningScreenMod.warningsShown = true;
 
            if (!WarningScreenMod.CONFIG.warnings.isEmpty()) {
                Minecraft minecraft = Minecraft.m_91087_();
                minecraft.m_91152_(new CustomWarningScreen(WarningScreenMod.CONFIG.warnings, (TitleScreen)(Object)this));
                // Cancelling skips the title screen's own setup until it is shown again.
                ci.cancel();
            }
        }
    }
}
