// Stand-in for Embeddium's ChunkShaderOptions: only the members this project calls.
package me.jellysquid.mods.sodium.client.render.chunk.shader;

public class ChunkShaderOptions {
}
