package com.wellevo.linggango.linggango_fixes.mixin.structure;

import java.util.Optional;

import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The heightmap a jigsaw structure projects its start to; empty for structures placed at a fixed height. */
@Mixin(JigsawStructure.class)
public interface BlendJigsawAccessor {
    @Accessor("projectStartToHeightmap")
    Optional<Heightmap.Types> lf$projection();
}
