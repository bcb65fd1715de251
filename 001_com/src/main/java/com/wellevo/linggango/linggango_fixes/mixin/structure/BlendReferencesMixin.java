/*
 * Mixin on ChunkGenerator.createReferences that swaps the bounding box read from each start for
 * the box Blend.reach returns. The original box is still computed and passed in, along with the
 * structure manager and the referencing chunk's position.
 */
package com.wellevo.linggango.linggango_fixes.mixin.structure;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.wellevo.linggango.linggango_fixes.fixes.blend.Blend;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets a chunk reference the structure starts that Blend reaches into it from nearby, so their pieces
 * are seen when the chunk's noise is filled.
 */
@Mixin(ChunkGenerator.class)
public abstract class BlendReferencesMixin {
    /**
     * Wraps only the getBoundingBox call inside createReferences, so other callers still get the
     * unchanged box.
     */
    @WrapOperation(method = "createReferences", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/levelgen/structure/StructureStart;getBoundingBox()Lnet/minecraft/world/level/levelgen/structure/BoundingBox;"))
    private BoundingBox lf$reach(StructureStart start, Operation<BoundingBox> original,
            @Local(argsOnly = true) StructureManager manager, @Local(argsOnly = true) ChunkAccess chunk) {
        // original.call keeps any other wrappers of this same call in the chain.
        return Blend.reach(start, original.call(start), manager, chunk.m_7697_());
    }
}
