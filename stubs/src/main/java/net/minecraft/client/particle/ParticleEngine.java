// Stand-in for Minecraft's ParticleEngine: only the members this project calls.
package net.minecraft.client.particle;

public class ParticleEngine {
}
