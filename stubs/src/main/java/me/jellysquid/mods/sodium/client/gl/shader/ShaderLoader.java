// Stand-in for Embeddium's ShaderLoader: only the members this project calls.
package me.jellysquid.mods.sodium.client.gl.shader;

import net.minecraft.resources.ResourceLocation;

public class ShaderLoader {
    public static String getShaderSource(ResourceLocation resourceLocation) { return null; }
}
