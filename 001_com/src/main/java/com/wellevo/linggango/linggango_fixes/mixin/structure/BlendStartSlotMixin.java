/*
 * Mixin adding one untyped field to every structure start, read and written through Ducks.Slot; it
 * holds null until a value is stored.
 */
package com.wellevo.linggango.linggango_fixes.mixin.structure;

import com.wellevo.linggango.linggango_fixes.fixes.blend.Ducks;

import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives each structure start the slot Starts keeps its classification in. */
@Mixin(StructureStart.class)
public abstract class BlendStartSlotMixin implements Ducks.Slot {
    /**
     * volatile, so a value stored on one worldgen thread is seen by other threads reading the same
     * start.
     */
    @Unique
    private volatile Object lf$slot;

    @Override
    public Object lf$slot() {
        return this.lf$slot;
    }

    @Override
    public void lf$slot(Object value) {
        this.lf$slot = value;
    }
}
