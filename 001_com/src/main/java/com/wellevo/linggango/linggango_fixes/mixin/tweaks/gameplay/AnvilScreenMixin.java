/*
 * Client-only counterpart of AnvilMenuMixin: the literal 40 in renderLabels also becomes
 * Integer.MAX_VALUE, keeping the screen's check in step with the menu's.
 */
package com.wellevo.linggango.linggango_fixes.mixin.tweaks.gameplay;

import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Should be mirrored, for the render label method.
 */
@OnlyIn(Dist.CLIENT)
@Mixin(AnvilScreen.class)
class AnvilScreenMixin {

    /**
     * With no ordinal given, every int 40 in renderLabels is replaced, and require = 0 avoids a
     * load failure if none exists.
     */
    @ModifyConstant(method = "renderLabels", constant = @Constant(intValue = 40), require = 0)
    private int removeAnvilLimitScreen(int original) {
        return Integer.MAX_VALUE;
    }
}
