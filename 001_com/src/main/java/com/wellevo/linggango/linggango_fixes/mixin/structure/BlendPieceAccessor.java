/*
 * Mixin accessor that reads a pool structure piece's private template manager, so code holding
 * only the piece can load its element's template.
 */
package com.wellevo.linggango.linggango_fixes.mixin.structure;

import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The template manager a pool piece loads its template from. */
@Mixin(PoolElementStructurePiece.class)
public interface BlendPieceAccessor {
    @Accessor("structureTemplateManager")
    StructureTemplateManager lf$templates();
}
