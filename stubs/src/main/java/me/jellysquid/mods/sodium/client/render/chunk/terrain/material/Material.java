// Stand-in for Embeddium's Material: only the members this project calls.
package me.jellysquid.mods.sodium.client.render.chunk.terrain.material;

public class Material {
}
