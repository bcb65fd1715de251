// Stand-in for Minecraft's StructurePiece: a piece's box.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;

public abstract class StructurePiece {
    protected BoundingBox f_73383_;

    protected StructurePiece(BoundingBox box) { this.f_73383_ = box; }

    public BoundingBox m_73547_() { return f_73383_; }

    /** isCloseToChunk: whether the box comes within distance of the chunk. */
    public boolean m_73411_(ChunkPos pos, int distance) {
        return f_73383_.m_71019_(pos.m_45604_() - distance, pos.m_45605_() - distance, pos.m_45604_() + 15 + distance, pos.m_45605_() + 15 + distance);
    }
}
