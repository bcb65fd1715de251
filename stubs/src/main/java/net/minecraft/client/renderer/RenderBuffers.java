// Stand-in for Minecraft's RenderBuffers: the fixed vertex buffers by render type.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;

public class RenderBuffers {
    public final Map<RenderType, BufferBuilder> f_110093_ = new HashMap<>();
}
