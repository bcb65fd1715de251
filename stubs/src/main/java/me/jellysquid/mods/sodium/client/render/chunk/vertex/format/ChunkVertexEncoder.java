// Stand-in for Embeddium's ChunkVertexEncoder: only the members this project calls.
package me.jellysquid.mods.sodium.client.render.chunk.vertex.format;

public interface ChunkVertexEncoder {
    public static class Vertex {
        public float x;
        public float z;
        public float y;
    }
}
