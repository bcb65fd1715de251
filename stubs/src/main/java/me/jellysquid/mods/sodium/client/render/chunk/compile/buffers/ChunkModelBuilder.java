// Stand-in for Embeddium's ChunkModelBuilder: only the members this project calls.
package me.jellysquid.mods.sodium.client.render.chunk.compile.buffers;

public class ChunkModelBuilder {
}
