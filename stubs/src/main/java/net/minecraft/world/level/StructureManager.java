// Stand-in for Minecraft's StructureManager: the structure starts of a chunk, and the registries.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final RegistryAccess registryAccess;
    private final List<StructureStart> starts;

    public StructureManager(RegistryAccess registryAccess, List<StructureStart> starts) {
        this.registryAccess = registryAccess;
        this.starts = starts;
    }

    /** startsForStructure: the starts referenced by the chunk whose structure matches. */
    public List<StructureStart> m_220477_(ChunkPos pos, Predicate<Structure> filter) {
        return starts.stream().filter(s -> filter.test(s.m_226861_())).toList();
    }

    public RegistryAccess m_220521_() { return registryAccess; }
}
