/*
 * Swaps the int literal 40 in AnvilMenu.createResult for Integer.MAX_VALUE, so that cap is never
 * reached.
 */
package com.wellevo.linggango.linggango_fixes.mixin.tweaks.gameplay;

import net.minecraft.world.inventory.AnvilMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Removes the level limit from the anvil.
 */
@Mixin(AnvilMenu.class)
class AnvilMenuMixin {

    /**
     * require = 0 lets the mixin still load when createResult holds no such literal.
     */
    @ModifyConstant(method = "createResult", constant = @Constant(intValue = 40), require = 0)
    private int removeAnvilLimit(int original) {
        return Integer.MAX_VALUE;
    }
}
