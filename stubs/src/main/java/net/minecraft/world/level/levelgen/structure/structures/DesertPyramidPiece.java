// Stand-in for Minecraft's DesertPyramidPiece.
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public class DesertPyramidPiece extends StructurePiece {
    /**
     * Takes its box ready-made; Minecraft's builds it from a random source and an x, z position.
     */
    public DesertPyramidPiece(BoundingBox box) { super(box); }
}
