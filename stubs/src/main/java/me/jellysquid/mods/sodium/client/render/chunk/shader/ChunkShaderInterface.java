// Stand-in for Embeddium's ChunkShaderInterface: only the members this project calls.
package me.jellysquid.mods.sodium.client.render.chunk.shader;

public class ChunkShaderInterface {
}
