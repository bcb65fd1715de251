// Stand-in for Minecraft's ClientChunkCache: the client's loaded chunks (none are held here).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache {
    public LevelChunk m_62227_(int chunkX, int chunkZ, boolean load) { return null; }

    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return m_62227_(chunkX, chunkZ, false); }
}
