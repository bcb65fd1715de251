// Stand-in for the FTB Chunks mod's FTBChunksAPI: its claim manager.
package dev.ftb.mods.ftbchunks.api;

import java.util.HashMap;
import java.util.Map;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

public class FTBChunksAPI {
    private static final API API_INSTANCE = new API();

    public static API api() { return API_INSTANCE; }

    public static class API {
        private final ClaimedChunkManager manager = new ClaimedChunkManager();
        private boolean loaded;

        public boolean isManagerLoaded() { return loaded; }

        public void setManagerLoaded(boolean loaded) { this.loaded = loaded; }

        public ClaimedChunkManager getManager() { return manager; }
    }

    public static class ClaimedChunkManager {
        private final Map<ChunkDimPos, ClaimedChunk> chunks = new HashMap<>();

        public ClaimedChunk getChunk(ChunkDimPos pos) { return chunks.get(pos); }

        public void claim(ChunkDimPos pos, ClaimedChunk chunk) { chunks.put(pos, chunk); }
    }
}
