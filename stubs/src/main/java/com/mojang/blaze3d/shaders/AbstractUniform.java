// Stand-in for Minecraft's (Blaze3D) AbstractUniform: a shader uniform; keeps the floats last set.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    protected float[] values = new float[0];

    public void m_5985_(float x) { values = new float[] {x}; }

    public void m_7971_(float x, float y) { values = new float[] {x, y}; }

    public void m_5889_(float x, float y, float z) { values = new float[] {x, y, z}; }

    public void m_5805_(float x, float y, float z, float w) { values = new float[] {x, y, z, w}; }

    public float[] values() { return values; }
}
