// Stand-in for Embeddium's BakedQuadView: only the members this project calls.
package me.jellysquid.mods.sodium.client.model.quad;

public interface BakedQuadView {
}
