// Stand-in for Minecraft's ClientChunkCache: the client's loaded chunks, those the world was given.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache {
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public LevelChunk m_62227_(int chunkX, int chunkZ, boolean load) { return chunks.get(key(chunkX, chunkZ)); }

    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return m_62227_(chunkX, chunkZ, false); }

    /** Stand-in control: holds a chunk, as the server sending it would. */
    public void hold(int chunkX, int chunkZ, LevelChunk chunk) { chunks.put(key(chunkX, chunkZ), chunk); }

    private static long key(int x, int z) { return (long) x & 0xffffffffL | ((long) z & 0xffffffffL) << 32; }
}
