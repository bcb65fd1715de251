// Stand-in for Minecraft's PoolElementStructurePiece: a jigsaw piece, its element, position, rotation and ground delta.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class PoolElementStructurePiece extends StructurePiece {
    private final StructureTemplateManager structureTemplateManager;
    protected final StructurePoolElement f_72598_;
    protected BlockPos f_72599_;
    private final int f_72600_;
    protected final Rotation f_72601_;
    private final List<JigsawJunction> f_72602_ = new ArrayList<>();

    public PoolElementStructurePiece(StructureTemplateManager templates, StructurePoolElement element, BlockPos position,
                                     int groundLevelDelta, Rotation rotation, BoundingBox box) {
        // The box is used as given; Minecraft's constructor derives it from the element, position
        // and rotation through the template manager.
        super(box);
        this.structureTemplateManager = templates;
        this.f_72598_ = element;
        this.f_72599_ = position;
        this.f_72600_ = groundLevelDelta;
        this.f_72601_ = rotation;
    }

    public StructurePoolElement m_209918_() { return f_72598_; }

    public BlockPos m_72646_() { return f_72599_; }

    public int m_72647_() { return f_72600_; }

    public List<JigsawJunction> m_72648_() { return f_72602_; }

    public Rotation m_6830_() { return f_72601_; }
}
