// Stand-in for the Goety mod's CryptStructure: its own generation point search.
package com.Polarice3.Goety.common.world.structures;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.Structure;

public class CryptStructure extends Structure {
    public Optional<Structure.GenerationStub> _findGenerationPoint(Structure.GenerationContext context) { return Optional.empty(); }
}
