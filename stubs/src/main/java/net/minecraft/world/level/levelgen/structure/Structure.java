// Stand-in for Minecraft's Structure: its biomes, generation step and terrain adjustment, and its generation context.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class Structure {
    private HolderSet<Biome> biomes = HolderSet.direct();
    private GenerationStep.Decoration step = GenerationStep.Decoration.SURFACE_STRUCTURES;
    private TerrainAdjustment terrainAdaptation = TerrainAdjustment.NONE;

    /** Stand-in control: the settings a structure is built with. */
    public void settings(HolderSet<Biome> biomes, GenerationStep.Decoration step, TerrainAdjustment adaptation) {
        this.biomes = biomes;
        this.step = step;
        this.terrainAdaptation = adaptation;
    }

    public HolderSet<Biome> m_226559_() { return biomes; }

    public GenerationStep.Decoration m_226619_() { return step; }

    public TerrainAdjustment m_226620_() { return terrainAdaptation; }

    /**
     * Always empty in this stub, so no structure ever finds a place to generate; in Minecraft each
     * structure type computes its own start point.
     */
    public Optional<GenerationStub> m_214086_(GenerationContext context) { return Optional.empty(); }

    public record GenerationContext(ChunkGenerator f_226622_, BiomeSource f_226623_, RandomState f_226624_,
                                    LevelHeightAccessor f_226629_, Predicate<Holder<Biome>> f_226630_) {
    }

    public record GenerationStub(BlockPos f_226669_) {
    }
}
