// Stand-in for Minecraft's JigsawStructure: the heightmap its start is projected to, if any.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.Optional;

import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

public class JigsawStructure extends Structure {
    private final Optional<Heightmap.Types> projectStartToHeightmap;

    public JigsawStructure(Optional<Heightmap.Types> projectStartToHeightmap) { this.projectStartToHeightmap = projectStartToHeightmap; }
}
