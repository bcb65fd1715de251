// Stand-in for Minecraft's ChunkAccess: a chunk's position, status and vertical range.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;

public class ChunkAccess implements LevelHeightAccessor {
    private final ChunkPos pos;
    private final ChunkStatus status;
    private final int minY;
    private final int height;

    public ChunkAccess(ChunkPos pos, ChunkStatus status, int minY, int height) {
        this.pos = pos;
        this.status = status;
        this.minY = minY;
        this.height = height;
    }

    public ChunkPos m_7697_() { return pos; }

    /**
     * Fixed at construction in this stub; Minecraft's proto-chunks move on to later statuses as
     * generation proceeds.
     */
    public ChunkStatus m_6415_() { return status; }

    @Override
    public int m_141937_() { return minY; }

    @Override
    public int m_141928_() { return height; }
}
