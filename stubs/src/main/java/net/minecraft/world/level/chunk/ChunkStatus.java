// Stand-in for Minecraft's ChunkStatus: the generation step a chunk has reached, in order.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus f_62314_ = new ChunkStatus(0);
    public static final ChunkStatus f_62318_ = new ChunkStatus(5);

    private final int index;

    public ChunkStatus(int index) { this.index = index; }

    public boolean m_62427_(ChunkStatus other) { return index >= other.index; }
}
