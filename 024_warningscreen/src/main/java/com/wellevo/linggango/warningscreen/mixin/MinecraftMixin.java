/*
 * Intercepts Minecraft's screen changes so that, the first time a title screen is requested, a
 * CustomWarningScreen built from the configured warnings opens in its place and holds that title
 * screen.
 */
package com.wellevo.linggango.warningscreen.mixin;

import com.wellevo.linggango.warningscreen.CustomWarningScreen;
import com.wellevo.linggango.warningscreen.WarningScreenMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class MinecraftMixin {

    /**
     * Runs at the start of setScreen and may cancel it, so the requested screen is not set when
     * the warning screen replaces it.
     */
    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void warningscreen$onSetScreen(final @Nullable Screen screen, final CallbackInfo ci) {
        if (WarningScreenMod.warningsShown) return;
        if (screen instanceof TitleScreen) {
            // The flag is set before the empty-list check, so this swap is tried only once and
            // every later call passes straight through.
            WarningScreenMod.warningsShown = true;
            if (WarningScreenMod.CONFIG.warnings.isEmpty()) return;
            // Show the warnings first; the title screen is opened after them
            Minecraft minecraft = (Minecraft) (Object) this;
            minecraft.m_91152_(new CustomWarningScreen(WarningScreenMod.CONFIG.warnings, screen));
            ci.cancel();
        }
    }
}
