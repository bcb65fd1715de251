package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/** Presents the cloud layer blurred, in two steps.
 *
 * The clouds are drawn into a half resolution layer, blurred separably into a
 * pair of half size textures, and a fullscreen pass then composites the result
 * onto the game's main target, sampling the scene depth alongside it.
 **/
@OnlyIn(Dist.CLIENT)
final class CloudBlur {
    /**
     * Same values as GL_CLAMP_TO_EDGE and GL_DEPTH_COMPONENT24.
     */
    private static final int CLAMP = 33071;
    private static final int GL14_DEPTH24 = 33190;

    private CloudBlur() { }

    private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);
    private static final Matrix4f INVERSE = new Matrix4f();

    /**
     * Zero means the GL object is not created yet; fit creates each once and resizes it in place.
     */
    private static int layer;
    private static int layerFrame;
    private static int depth;
    private static int width;
    private static int height;

    private static int layerWidth;
    private static int layerHeight;

    //ping pong at half the screen resolution, read where the scene is presented
    private static final int[] HALF = new int[2];
    private static final int[] HALF_FRAME = new int[2];
    private static int cover;

    //the blurred texture of the last composite, cleared as it is taken so a
    //frame without a blur never reuses last frame's
    static int takeCover() {
        int texture = cover;
        cover = 0;
        return texture;
    }

    //both programs are available and the game's transparency shader is off
    static boolean ready() {
        return SkyProgram.CLOUD_BLUR.ready() && SkyProgram.CLOUD_SOFT.ready() && !Minecraft.m_91085_();
    }

    //redirects cloud drawing into the cleared half size layer
    static void begin(RenderTarget main) {
        fit(main.f_83915_, main.f_83916_);

        // fit can leave another framebuffer bound, so the layer framebuffer is bound after it.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, layerFrame);
        GlStateManager._viewport(0, 0, layerWidth, layerHeight);
        GlStateManager._clearColor(0, 0, 0, 0);
        GlStateManager._clearDepth(1.0);
        GlStateManager._clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);

    }

    //blur the layer in two passes, then composite it onto the main target
    static void end(RenderTarget main, Matrix4f view, Matrix4f projection, float[] layers, float spread) {
        // The blur passes overwrite the half textures, so blending and depth stay off until the
        // composite.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();

        //separable blur at half size; the spread scales with the screen height relative to 1080 rows
        int halfW = Math.max(width / 2, 1);
        int halfH = Math.max(height / 2, 1);

        // With spread 1, 2160 rows give scale 2, and 480 rows are clamped to 0.5.
        float scale = spread * Math.max(height / 1080f, 0.5f);
        var blur = SkyProgram.CLOUD_BLUR;
        blur.begin();
        GlStateManager._viewport(0, 0, halfW, halfH);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, HALF_FRAME[0]);
        SkyProgram.texture(0, layer);
        // The offset is in texture coordinates: scale 1 on a 960 wide half texture gives 1/960,
        // one texel.
        GL20.glUniform4f(blur.uniform(0), scale / halfW, 0, 0, 0);
        blur.draw(3);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, HALF_FRAME[1]);
        SkyProgram.texture(0, HALF[0]);
        // The second pass reads the horizontal result and writes HALF[1], which the composite and
        // takeCover use.
        GL20.glUniform4f(blur.uniform(0), 0, scale / halfH, 0, 0);
        blur.draw(3);
        blur.end();

        // The framebuffer bound holds only main's colour texture, so the scene depth read on unit 1
        // is never attached to the framebuffer being drawn; the texture is reattached every frame,
        // since main's texture may be recreated under the same name.
        Caustics.bindColour(main);
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(
            GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
            GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE); //premultiplied colour, destination alpha kept

        INVERSE.set(projection).mul(view);
        //when the clouds can only lie above the horizon, the rows below it are skipped with a scissor
        int floor = horizonRow(INVERSE, layers, main.f_83916_, (int) Math.ceil(8 * scale) + 4);
        // horizonRow needs the forward projection times view, so the inversion must come after it.
        INVERSE.invert();
        INVERSE.get(MATRIX);
        var soft = SkyProgram.CLOUD_SOFT;
        soft.begin();
        SkyProgram.texture(1, main.m_83980_());
        SkyProgram.texture(0, HALF[1]);
        GL20.glUniformMatrix4fv(soft.uniform(0), false, MATRIX);
        GL20.glUniform4f(soft.uniform(1), layers[0], layers[1], layers[2], layers[3]);
        // The scissor starts at row floor and covers the height - floor rows up to the top.
        if (floor > 0) RenderSystem.enableScissor(0, floor, main.f_83915_, main.f_83916_ - floor);
        // Skipped when the horizon row reaches the top, where the scissor would be empty.
        if (floor < main.f_83916_) soft.draw(3);
        if (floor > 0) RenderSystem.disableScissor();
        soft.end();

        // Set even when the composite draw was skipped.
        cover = HALF[1];

        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        main.m_83947_(true);
    }

    /**
     * Returns the first row, counted from the bottom, that the composite draws; 0 draws everything
     * and height draws nothing.
     */
    private static int horizonRow(Matrix4f m, float[] layers, int height, int margin) {
        boolean below = layers[0] > 0.5f && (layers[3] <= 0f || layers[2] > 0.5f);
        if (!below) return 0;

        float lowest = Float.POSITIVE_INFINITY; //lowest ndc y of the horizon at the left and right screen edges
        for (int edge = -1; edge <= 1; edge += 2) {
            // A horizontal direction (c, 0, s) lands on the screen edge x = edge when a*c + b*s is
            // zero, which (c, s) = (b, -a) solves.
            float a = m.m00() - edge * m.m03();
            float b = m.m20() - edge * m.m23();
            float c = b;
            float s = -a;
            float w = m.m03() * c + m.m23() * s;
            // Flip the direction so its clip w is positive, so it points in front of the camera.
            if (w < 0f) {
                c = -c;
                s = -s;
                w = -w;
            }
            //degenerate horizon: the whole screen is drawn
            if (w < 1.0e-6f) return 0;
            lowest = Math.min(lowest, (m.m01() * c + m.m21() * s) / w);
        }
        // NDC y maps to rows counted from the bottom; lowest -0.2 on 1000 rows with margin 12
        // gives 400 - 12 = 388.
        int row = (int) Math.floor((lowest * 0.5f + 0.5f) * height) - margin;
        return Math.max(0, Math.min(row, height));
    }

    private static void fit(int w, int h) {
        // The max turns a 1 pixel dimension into a 1 pixel layer instead of a zero size texture.
        int lw = Math.max(w / 2, 1), lh = Math.max(h / 2, 1);
        if (layerFrame != 0 && w == width && h == height && lw == layerWidth && lh == layerHeight) return;
        width = w;
        height = h;
        layerWidth = lw;
        layerHeight = lh;

        if (layer == 0) layer = texture();
        GlStateManager._bindTexture(layer);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, lw, lh, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);

        if (layerFrame == 0) layerFrame = GlStateManager.glGenFramebuffers();
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, layerFrame);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, layer, 0);

        //depth attachment so the cloud geometry is depth tested within the layer
        if (depth == 0) depth = GlStateManager._genTexture();
        GlStateManager._bindTexture(depth);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL14_DEPTH24, lw, lh, 0, GL11.GL_DEPTH_COMPONENT, GL11.GL_UNSIGNED_INT, (ByteBuffer) null);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, layerFrame);
        GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depth, 0);

        for (int i = 0; i < 2; i++) {
            if (HALF[i] == 0) HALF[i] = texture();
            GlStateManager._bindTexture(HALF[i]);
            // Half float storage keeps the blurred values from being rounded to 8 bits between
            // passes.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, Math.max(w / 2, 1), Math.max(h / 2, 1), 0, GL11.GL_RGBA, GL11.GL_FLOAT, (ByteBuffer) null);
            if (HALF_FRAME[i] == 0) HALF_FRAME[i] = GlStateManager.glGenFramebuffers();
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, HALF_FRAME[i]);
            GlStateManager._glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, HALF[i], 0);
        }
        GlStateManager._bindTexture(0);
    }

    private static int texture() {
        int id = GlStateManager._genTexture();
        GlStateManager._bindTexture(id);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        // Clamping keeps blur samples near an edge from wrapping to the opposite side.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, CLAMP);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, CLAMP);
        return id;
    }

}
