package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.CaptureHook;
import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/** The caustics pass, its offscreen framebuffer, and the baked tile used in pixel-art mode. */
@OnlyIn(Dist.CLIENT)
final class Caustics {
    private Caustics() {}

    private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);

    /** Scale from world blocks to caustic pattern units. */
    private static final double SCALE = 0.2222222222222222;

    /** Framebuffer that wraps the main target's colour texture, created on first use. */
    private static int frame;
    private static TextureTarget tile;
    private static float tileStep = Float.NaN;

    /** Add the shimmering caustic light on top of the main target's colour. */
    static void draw(Vec3 camera, float top, float slant, float strength) {
        SkyProgram program = SkyProgram.CAUSTICS;
        if (!program.ready()) {
            Diagnostics.skip(Diagnostics.CAUSTICS, "shader failed to load, see the log");
            return;
        }
        if (strength < 0.004F) {
            Diagnostics.skip(Diagnostics.CAUSTICS, "no sun to shine down");
            return;
        }
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        // Without the tile shader the whole pass is skipped rather than drawn without its tile.
        if (FxConfig.pixelArt && !bakeTile()) {
            return;
        }
        bindColour(main); // additive, and it never touches the depth buffer
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);

        program.begin();
        SkyProgram.texture(1, Haze.noiseTexture());
        SkyProgram.texture(0, main.m_83980_());
        // Unit 2 gets texture 0 while no tile has been baked, as outside pixel-art mode.
        SkyProgram.texture(2, tile != null ? tile.m_83975_() : 0);
        ViewCapture.INVERSE.get(MATRIX);
        GL20.glUniformMatrix4fv(program.uniform(0), false, MATRIX);
        GL20.glUniform4f(program.uniform(1), top, slant, 0.0F, strength);
        // Only the fractional part of the scaled position is sent, so the pattern offset keeps
        // float precision far from the origin: x = 10 gives u ≈ 2.222 and sends 0.222.
        double u = camera.f_82479_ * SCALE;
        double v = camera.f_82481_ * SCALE;
        GL20.glUniform4f(
                program.uniform(2), (float) (u - Math.floor(u)), (float) (v - Math.floor(v)), (float) SCALE, CaveMotes.now());
        GL20.glUniform4f(
                program.uniform(3),
                (float) wrap(camera.f_82479_),
                (float) (camera.f_82480_ - Math.floor(camera.f_82480_)),
                (float) wrap(camera.f_82481_),
                FxConfig.pixelArt ? 1.0F : 0.0F);
        CaptureHook.probeBegin("caustics");
        program.draw(3);
        CaptureHook.probeEnd("caustics");
        program.end();

        // Undo the depth and blend changes made above so the passes that follow start from the
        // default state.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        // bindColour left the private framebuffer bound, and later drawing expects the main
        // target.
        main.m_83947_(true); // rebind the main target
        Diagnostics.mark(
                Diagnostics.CAUSTICS, Diagnostics.detail() ? String.format("strength %.2f", strength) : null);
    }

    /**
     * Render the light pattern into {@link #tile}, re-baking only when the time, stepped in tenths,
     * has moved on. Returns false when the tile shader is unavailable.
     */
    private static boolean bakeTile() {
        SkyProgram program = SkyProgram.CAUSTICS_TILE;
        if (!program.ready()) {
            Diagnostics.skip(Diagnostics.CAUSTICS, "pixel tile shader failed to load, see the log");
            return false;
        }
        // Time is floored to tenths, so 3.41 and 3.47 both give 3.4 and share one bake.
        float step = (float) Math.floor(CaveMotes.now() * 10.0) / 10.0F;
        if (tile != null && step == tileStep) {
            return true;
        }
        tile = SunPass.fit(tile, 512, 512, true);
        tileStep = step;
        RenderSystem.disableBlend();
        tile.m_83947_(true); // every texel is overwritten, so no clear
        program.begin();
        GL20.glUniform4f(program.uniform(0), step, 0.0F, 0.0F, 0.0F);
        CaptureHook.probeBegin("caustics tile");
        program.draw(3);
        CaptureHook.probeEnd("caustics tile");
        program.end();
        return true;
    }

    /** Fold a coordinate into the range [0, 1024). */
    private static double wrap(double v) {
        // Math.floor rounds toward negative infinity, so negative values wrap too: wrap(-1) is
        // 1023 and wrap(2050) is 2.
        return v - Math.floor(v / 1024.0) * 1024.0;
    }

    /** Bind {@code main}'s colour texture as the pass target. */
    static void bindColour(RenderTarget main) {
        // The framebuffer is made once, but the texture is reattached on every call so it follows
        // whatever colour texture main holds now.
        if (frame == 0) {
            frame = GlStateManager.glGenFramebuffers();
        }
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, frame);
        GlStateManager._glFramebufferTexture2D(
                GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, main.m_83975_(), 0);
        GlStateManager._viewport(0, 0, main.f_83915_, main.f_83916_);
    }
}
