package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import java.nio.FloatBuffer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * The End sky as a slowly turning nebula. END_NEBULA bakes the vanilla End sky texture into the six
 * faces of a cube map once; END_SKY then draws that cube behind everything each frame, turned by
 * Spin and graded from Horizon up to Sky. While it covers the camera, EndSkyMixin skips vanilla's
 * End sky. Switched by FxConfig.endSky.
 */
public final class EndSky {
    private EndSky() {}

    /** The vanilla End sky texture the nebula is baked from. */
    private static final ResourceLocation NEBULA = new ResourceLocation("textures/environment/end_sky.png");
    private static final int FACE_SIZE = 256;
    /** Degrees the nebula turns per second. */
    private static final float SPIN_SPEED = 0.6f;
    private static final float[] SKY = {0.16f, 0.10f, 0.22f};
    private static final float[] HORIZON = {0.05f, 0.03f, 0.08f};

    private static final Matrix4f INVERSE = new Matrix4f();
    private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);
    private static int cube;

    /** True when the nebula replaces the End sky for this camera: the switch is on, the effects
     *  run, both programs are loaded and the camera is in End air. */
    public static boolean covers(Camera camera) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return FxConfig.endSky && DynamicFogHandler.active() && level != null
                && level.m_104583_().m_108883_() == DimensionSpecialEffects.SkyType.END
                && camera != null && camera.m_167685_() == FogType.NONE
                && SkyProgram.END_NEBULA.ready() && SkyProgram.END_SKY.ready();
    }

    public static void onRenderEndSkyStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY || !covers(event.getCamera())) return;
        if (cube == 0) bake();

        SkyProgram program = SkyProgram.END_SKY;
        program.begin();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL13.GL_TEXTURE_CUBE_MAP, cube);
        // The full-screen triangle is turned back into view directions with the inverse of
        // projection * modelview * pose.
        INVERSE.set(RenderSystem.getProjectionMatrix()).mul(RenderSystem.getModelViewMatrix())
                .mul(event.getPoseStack().m_85850_().m_252922_()).invert();
        INVERSE.get(MATRIX);
        GL20.glUniformMatrix4fv(program.uniform(0), false, MATRIX);
        GL20.glUniform1f(program.uniform(1), (float) Math.toRadians(Tempo.millis() / 1000.0 * SPIN_SPEED));
        GL20.glUniform3f(program.uniform(2), SKY[0], SKY[1], SKY[2]);
        GL20.glUniform3f(program.uniform(3), HORIZON[0], HORIZON[1], HORIZON[2]);
        RenderSystem.depthMask(false);
        program.draw(3);
        RenderSystem.depthMask(true);
        GL11.glBindTexture(GL13.GL_TEXTURE_CUBE_MAP, 0);
        program.end();
    }

    /** Renders the nebula into the six faces of the cube map, one full-screen triangle each. */
    private static void bake() {
        cube = GL11.glGenTextures();
        GL11.glBindTexture(GL13.GL_TEXTURE_CUBE_MAP, cube);
        for (int face = 0; face < 6; face++) {
            GL11.glTexImage2D(GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X + face, 0, GL11.GL_RGBA8, FACE_SIZE, FACE_SIZE, 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
        }
        GL11.glTexParameteri(GL13.GL_TEXTURE_CUBE_MAP, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL13.GL_TEXTURE_CUBE_MAP, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glBindTexture(GL13.GL_TEXTURE_CUBE_MAP, 0);

        int fbo = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
        GlStateManager._viewport(0, 0, FACE_SIZE, FACE_SIZE);
        SkyProgram program = SkyProgram.END_NEBULA;
        program.begin();
        SkyProgram.texture(0, SkyProgram.texture(NEBULA));
        for (int face = 0; face < 6; face++) {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL13.GL_TEXTURE_CUBE_MAP_POSITIVE_X + face, cube, 0);
            GL20.glUniform1i(program.uniform(0), face);
            program.draw(3);
        }
        program.end();
        GL30.glDeleteFramebuffers(fbo);
        Minecraft.m_91087_().m_91385_().m_83947_(true);
    }
}
