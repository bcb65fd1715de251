/*
 * Mixin accessor that adds setters for three int fields of class_2874; @Mutable lets each setter
 * write the field even if it is final.
 */
package com.wellevo.linggango.world_corruption_fixer.mixin;

import net.minecraft.class_2874;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2874.class)
public interface DimensionTypeAccessor {

    /**
     * Callers cast a class_2874 instance to this interface to call the setter, since Mixin applies
     * the interface to the target class.
     */
    @Mutable
    @Accessor("comp_651")
    void worldfixer$setMinY(int minY);

    @Mutable
    @Accessor("comp_652")
    void worldfixer$setHeight(int height);

    @Mutable
    @Accessor("comp_653")
    void worldfixer$setLogicalHeight(int logicalHeight);
}
