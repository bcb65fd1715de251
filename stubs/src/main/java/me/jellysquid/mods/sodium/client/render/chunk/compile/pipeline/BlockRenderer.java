// Stand-in for Embeddium's BlockRenderer: only the members this project calls.
package me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline;

public class BlockRenderer {
}
