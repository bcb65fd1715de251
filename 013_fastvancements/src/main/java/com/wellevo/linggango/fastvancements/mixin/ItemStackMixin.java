package com.wellevo.linggango.fastvancements.mixin;

import com.wellevo.linggango.fastvancements.duck.FastDuck;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Stores a lightweight "previous stack size" marker on {@link ItemStack} so we can detect crossings.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackMixin implements FastDuck.ItemStackDuck {

    /**
     * -1 means the previous size is unknown. Every new stack starts there until SlotMixin stamps
     * it, and passesThreshold lets unknown sizes through.
     */
    @Unique private int fastvancements$prevSize = -1;

    @Override
    public void fastvancements$setPrevSize(int size) {
        this.fastvancements$prevSize = size;
    }

    @Override
    public int fastvancements$getPrevSize() {
        return this.fastvancements$prevSize;
    }
}
