/*
 * Mixin on the noise chunk generator that replaces the beardifier argument NoiseChunk.forChunk
 * receives inside createNoiseChunk. The static lf$blend builds the replacement. It gathers the
 * bounding boxes of every piece of each start Blend flags for platform dropping, strips the
 * matching rigid pieces from the beardifier's own iterator, rewinds that iterator and returns
 * Blend's wrapper. The same class exposes the generator's global fluid picker through
 * Ducks.Fluids.
 */
package com.wellevo.linggango.linggango_fixes.mixin.structure;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import com.llamalad7.mixinextras.sugar.Local;
import com.wellevo.linggango.linggango_fixes.fixes.blend.Blend;
import com.wellevo.linggango.linggango_fixes.fixes.blend.Ducks;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.Beardifier;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Joins structure blending to noise generation: the beardifier a new chunk's noise is filled with loses
 * the platforms of marine starts and is then wrapped by Blend. Also hands Blend the generator's fluid
 * picker.
 */
@Mixin(NoiseBasedChunkGenerator.class)
public abstract class BlendGeneratorMixin implements Ducks.Fluids {
    /**
     * Shadow of the generator's final fluid picker; lf$fluids hands out this same instance, not a
     * copy.
     */
    @Shadow
    @Final
    private Aquifer.FluidPicker globalFluidPicker;

    @Override
    public Aquifer.FluidPicker lf$fluids() {
        return this.globalFluidPicker;
    }

    /**
     * index = 2 picks the third forChunk argument, the BeardifierOrMarker; chunk, structure
     * manager and random state are captured from createNoiseChunk's own parameters.
     */
    @ModifyArg(method = "createNoiseChunk", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/levelgen/NoiseChunk;forChunk(Lnet/minecraft/world/level/chunk/ChunkAccess;Lnet/minecraft/world/level/levelgen/RandomState;Lnet/minecraft/world/level/levelgen/DensityFunctions$BeardifierOrMarker;Lnet/minecraft/world/level/levelgen/NoiseGeneratorSettings;Lnet/minecraft/world/level/levelgen/Aquifer$FluidPicker;Lnet/minecraft/world/level/levelgen/blending/Blender;)Lnet/minecraft/world/level/levelgen/NoiseChunk;"),
            index = 2)
    private DensityFunctions.BeardifierOrMarker lf$blend(DensityFunctions.BeardifierOrMarker base,
            @Local(argsOnly = true) ChunkAccess chunk, @Local(argsOnly = true) StructureManager manager,
            @Local(argsOnly = true) RandomState random) {
        // The cast through Object is needed because the mixin class is not a
        // NoiseBasedChunkGenerator to the compiler; at runtime this is the generator instance.
        return lf$blend((NoiseBasedChunkGenerator) (Object) this, base, chunk, manager, random);
    }

    /** Drops the pieces of marine starts from the beardifier, then wraps it in Blend. */
    static DensityFunctions.BeardifierOrMarker lf$blend(NoiseBasedChunkGenerator generator,
            DensityFunctions.BeardifierOrMarker base, ChunkAccess chunk, StructureManager manager, RandomState random) {
        // Only a real Beardifier has a piece list to prune; any other marker goes straight to
        // Blend.wrap.
        if (base instanceof Beardifier beardifier) {
            // Identity set: a rigid piece matches only if it holds the very box object its
            // structure piece returned, not merely an equal box.
            Set<BoundingBox> marine = Collections.newSetFromMap(new IdentityHashMap<>());
            // The always-true predicate lets the starts of every structure referenced by this
            // chunk through.
            for (StructureStart start : manager.m_220477_(chunk.m_7697_(), structure -> true)) {
                // A start whose platform Blend drops contributes the boxes of all of its pieces.
                if (Blend.dropMarinePlatform(start, generator, random, chunk)) {
                    for (StructurePiece piece : start.m_73602_()) marine.add(piece.m_73547_());
                }
            }
            // The iterator is left untouched when no start qualified.
            if (!marine.isEmpty()) {
                ObjectListIterator<Beardifier.Rigid> pieces = ((BlendBeardAccessor) beardifier).lf$pieces();
                while (pieces.hasNext()) if (marine.contains(pieces.next().f_223944_())) pieces.remove();
                // The iterator is the beardifier's own and is read again later from its current
                // position, so after the walk it is rewound; back(Integer.MAX_VALUE) steps back as
                // far as possible, to the first element.
                pieces.back(Integer.MAX_VALUE);
            }
        }
        // Every base is wrapped, pruned or not, Beardifier or marker.
        return Blend.wrap(base, generator, chunk, manager, random);
    }
}
