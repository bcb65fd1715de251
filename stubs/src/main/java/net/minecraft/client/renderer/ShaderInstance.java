// Stand-in for Minecraft's ShaderInstance: a loaded shader program, with its samplers and uniforms.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    public final Uniform f_173308_ = new Uniform(16);
    public final Uniform f_173309_ = new Uniform(16);
    public final Uniform f_173312_ = new Uniform(4);
    public final Uniform f_173317_ = new Uniform(2);
    private final Map<String, Object> samplers = new HashMap<>();
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance() {
    }

    /**
     * Reads no resources and compiles nothing, unlike Minecraft.
     */
    public ShaderInstance(ResourceProvider resources, ResourceLocation name, VertexFormat format) throws IOException {
    }

    /** getId: the GL program, none without a GL context. */
    public int m_108943_() { return 0; }

    public int getId() { return m_108943_(); }

    public void m_173350_(String sampler, Object texture) { samplers.put(sampler, texture); }

    /**
     * An unknown name gets a new uniform, where Minecraft gives null.
     */
    public Uniform m_173356_(String uniform) { return uniforms.computeIfAbsent(uniform, u -> new Uniform(4)); }

    public void m_173363_() {
    }

    public void m_173362_() {
    }

    public void clear() { m_173362_(); }
}
