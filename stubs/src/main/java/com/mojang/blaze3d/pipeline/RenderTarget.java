// Stand-in for Minecraft's RenderTarget: a framebuffer (patched by an accessor mixin; no members called).
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
}
