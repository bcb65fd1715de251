package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

/**
 * Right-mouse "peek": hold to fade the screen out, tap to tell a short click apart from a hold.
 * While fading, the screen is drawn into a render-target layer that is blitted back at the fade
 * alpha; the fade eases toward its target on a frame clock.
 */
final class PeekFade {

    /**
     * Presses released before this many clock units count as taps; rightHeld compares it to the
     * difference of two m_137550_ readings.
     */
    private static final long HOLD_MS = 250L;
    /**
     * Static, so every PeekFade shares one layer; it is created on first use and resized whenever
     * the main target's size changes.
     */
    private static TextureTarget layer;

    /**
     * Negative means no press is being tracked; rightHeld and rightUpWasTap both treat it as "not
     * down".
     */
    private long rightDownAt = -1L;

    private float amount;
    private long lastNanos;

    /**
     * Latched once the threshold passes during this press, so the release is no longer a tap; only
     * rightDown clears it.
     */
    private boolean rightPeeked;

    private boolean layered;

    void rightDown() {
        this.rightDownAt = Util.m_137550_();
        this.rightPeeked = false;
    }

    /** Right is no longer held. Returns true if it was a tap (released before the hold threshold). */
    boolean rightUpWasTap() {
        // A release with no recorded press is never a tap.
        boolean tap = this.rightDownAt >= 0L && !this.rightPeeked;
        this.rightDownAt = -1L;
        return tap;
    }

    /** True once right has been held past the threshold while the mouse is still captured in-world. */
    boolean rightHeld() {
        if (this.rightDownAt < 0L || !Minecraft.m_91087_().f_91067_.m_91584_()) return false;
        // The threshold is checked only when this is polled, so a long hold that is never polled
        // still counts as a tap on release.
        if (Util.m_137550_() - this.rightDownAt >= HOLD_MS) this.rightPeeked = true;
        return this.rightPeeked;
    }

    /** Ease the fade toward `target` by the elapsed frame time (call once per frame). */
    float step(float target) {
        long now = Util.m_137569_();
        // The first call moves nothing. The step is capped at 0.1 s so a stalled frame cannot jump
        // the fade.
        float dt = this.lastNanos == 0L ? 0f : Math.min((now - this.lastNanos) / 1_000_000_000f, 0.1f);
        this.lastNanos = now;
        // Exponential ease that does not depend on frame rate: it closes 1-e^(-k·dt) of the gap.
        // With dt 0.016 and k 16 (rising), about 23% of the gap closes per frame. Falling uses 11,
        // so it is slower.
        this.amount += (target - this.amount) * (1f - (float) Math.exp(-dt * (target > this.amount ? 16f : 11f)));
        // Snap to the target, because the ease alone only approaches it.
        if (Math.abs(target - this.amount) < 0.004f) this.amount = target;
        return this.amount;
    }

    float amount() { return this.amount; }

    /** Start capturing into the fade layer; false when the screen is fully opaque and needs no layer. */
    boolean begin(GuiGraphics g, float alpha) {
        // Remembered so end() only unwinds a capture that begin() really started.
        this.layered = alpha < 0.995f;
        if (!this.layered) return false;
        g.m_280262_(); // flush the UI batch so the capture is complete
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        if (layer == null) {
            layer = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
        } else if (layer.f_83915_ != main.f_83915_ || layer.f_83916_ != main.f_83916_) {
            layer.m_83941_(main.f_83915_, main.f_83916_, Minecraft.f_91002_);
        }
        // Cleared to transparent so undrawn areas stay see-through when blitted.
        layer.m_83931_(0f, 0f, 0f, 0f);
        layer.m_83954_(Minecraft.f_91002_);
        layer.m_83947_(true);
        return true;
    }

    /** Stop capturing and blit the layer back at `alpha`. */
    void end(GuiGraphics g, float alpha) {
        if (!this.layered) return;
        this.layered = false;
        g.m_280262_();
        // Drawing goes back to the main target before the layer is blitted onto it.
        Minecraft.m_91087_().m_91385_().m_83947_(true);
        // Near-zero alpha skips the blit, but the capture has already been ended above.
        if (alpha <= 0.003f) return;

        int w = g.m_280182_(), h = g.m_280206_();

        RenderSystem.setShaderTexture(0, layer.m_83975_());
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // V runs bottom-up (top vertex v=1) because render-target textures are stored upside down.
        b.m_252986_(m, 0f, 0f, 0f).m_7421_(0f, 1f).m_5752_();
        b.m_252986_(m, 0f, h, 0f).m_7421_(0f, 0f).m_5752_();
        b.m_252986_(m, w, h, 0f).m_7421_(1f, 0f).m_5752_();
        b.m_252986_(m, w, 0f, 0f).m_7421_(1f, 1f).m_5752_();
        BufferUploader.m_231202_(b.m_231175_());

        // Restore the colour and depth state so later draws are not tinted by alpha.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableDepthTest();
    }
}
