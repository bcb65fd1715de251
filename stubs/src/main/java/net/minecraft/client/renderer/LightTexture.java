// Stand-in for Minecraft's LightTexture: only the members this project calls.
package net.minecraft.client.renderer;

public class LightTexture {
}
