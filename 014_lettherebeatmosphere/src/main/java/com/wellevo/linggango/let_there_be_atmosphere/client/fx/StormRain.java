package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;

/**
 * Storm rain: a field of rain sheets drawn by a shader in place of vanilla's rain.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class StormRain
{
    /** The sheet texture. */
    private static final ResourceLocation ATLAS =
            new ResourceLocation("let_there_be_atmosphere", "textures/fx/storm_rain.png");
    /** The sheet field's reach, in blocks around the player. */
    private static final int RADIUS = 20;
    /** The most trains of cells the field draws. */
    private static final int TRAINS = 10;
    /** Cells per train at the inner range: (2 * RADIUS + 1)^2. */
    private static final int CELLS = 41 * 41;
    /** Cells drawn for the middle range. */
    private static final int MID_CELLS = 2178;
    /** Sent to the shader beside {@link #RADIUS}. */
    private static final float WINDOW = 16.0F;

    private static final Matrix4f MATRIX = new Matrix4f();
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(16);

    /** The rain level, held on and decaying once the rain stops. */
    private static float drizzle;
    /**
     * Time of the last draw, in the nanosecond units of the clock read below. It starts at zero,
     * so the first frame's difference is huge until the cap on dt catches it.
     */
    private static long drawnAt;
    /** The wind's horizontal pull, eased toward the wind's slant so a gust does not hop the rain. */
    private static float slantX, slantZ;
    /** That pull, eased again. */
    private static float lagX, lagZ;

    private StormRain()
    {
    }

    /**
     * Whether the sheet field takes over this frame's rain: on, the fog pass running, the heights
     * and lightmap ready, the shader loaded, and no shader pack active.
     */
    public static boolean hidesVanilla()
    {
        return FxConfig.stormRain && DynamicFogHandler.active() && Puddles.heightsLive()
                && LightTint.lightmap != null && SkyProgram.STORM_RAIN.ready()
                && !ColorGrade.shaderPackActive();
    }

    /**
     * Renders the rain at the {@code AFTER_WEATHER} stage.
     */
    public static void onRenderStormRainStage(RenderLevelStageEvent event)
    {
        if(event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER)
            return;

        final Minecraft minecraft = Minecraft.m_91087_();
        final ClientLevel level = minecraft.f_91073_;
        if(level == null || !hidesVanilla())
        {
            Diagnostics.skip(Diagnostics.RAIN, FxConfig.stormRain ? "heights not ready, or a shader pack owns the image" : "disabled");

            return;
        }

        if(Tempo.rainHeld()) //rain another mod has frozen in the air is not drawn
        {
            Diagnostics.skip(Diagnostics.RAIN, "held in the air by another mod");

            return;
        }

        final float partialTick = event.getPartialTick();
        final float rainLevel = level.m_46722_(partialTick);
        final float thunder = level.m_46661_(partialTick);

        /* The drizzle holds rain on after the level's rain stops, fading out over 45 seconds;
           thunder thickens the rain. */
        final long now = Util.m_137569_();
        // The cap of 0.25 s means the first frame, or a stall, moves the drizzle and the sway by
        // one bounded step at most.
        final float dt = Math.min((now - StormRain.drawnAt) / 1.0E9F, 0.25F);
        // Once the rain stops from level 1.0, the drizzle falls by 1/45 each second and reaches
        // zero after 45 seconds.
        StormRain.drizzle = Math.max(rainLevel, StormRain.drizzle - dt / 45.0F);
        StormRain.drawnAt = now;

        // With amount 1 and full rain, density is 0.4 with no thunder and 1.0 in full thunder. The
        // drizzle alone never gives more than 0.3.
        final float density = Mth.m_14036_(
                (float)FxConfig.stormRainAmount * Math.max(rainLevel * (0.4F + 0.6F * thunder), StormRain.drizzle * 0.3F), 0.0F, 1.0F);
        if(density < 0.004F)
        {
            Diagnostics.skip(Diagnostics.RAIN, "not raining");

            return;
        }

        final float time = Wind.seconds(level, partialTick);
        final float gust = Wind.gust(time);
        final float angle = Wind.angle(time);
        // A calm sky with no thunder gives 0.08 to 0.22. Full thunder in a full gust gives 0.08 +
        // 0.14 + 0.9 = 1.12.
        final float slant = 0.08F + 0.14F * gust + thunder * (0.4F + 0.5F * gust);

        final Camera camera = event.getCamera();
        final Vec3 eye = camera.m_90583_();
        /* The sway: two one-pole springs chase the wind's slant every frame, the second behind the
           first, so the rain leans without snapping between gusts. */
        final float swayWho = 1.0F - (float)Math.exp(-dt / 0.6F);
        final float swayFrom = 1.0F - (float)Math.exp(-dt / 2.5F);
        StormRain.slantX += (Mth.m_14089_(angle) * slant - StormRain.slantX) * swayWho;
        StormRain.slantZ += (Mth.m_14031_(angle) * slant - StormRain.slantZ) * swayWho;
        StormRain.lagX += (StormRain.slantX - StormRain.lagX) * swayFrom;
        StormRain.lagZ += (StormRain.slantZ - StormRain.lagZ) * swayFrom;
        /* The grid is centred five blocks along the slant from the eye, floored so it only steps
           when a block boundary is crossed. */
        final double worldX = Math.floor(eye.f_82479_ + StormRain.slantX * 5.0F);
        final double worldY = Math.floor(eye.f_82480_);
        final double worldZ = Math.floor(eye.f_82481_ + StormRain.slantZ * 5.0F);

        /* The eye's offset within the grid's block. */
        final float eyeX = (float)(eye.f_82479_ - worldX);
        final float eyeY = (float)(eye.f_82480_ - worldY);
        final float eyeZ = (float)(eye.f_82481_ - worldZ);

        final Matrix4f projection = event.getProjectionMatrix();
        // Cells are placed relative to the floored grid origin, and the whole-block part goes in
        // uniform 1.
        StormRain.MATRIX.set(projection).mul(event.getPoseStack().m_85850_().m_252922_()).translate(-eyeX, -eyeY, -eyeZ);

        final Vector3f left = camera.m_252775_();
        // Held at one or more so the pixel size below never divides by zero.
        final int viewport = Math.max(minecraft.m_91385_().f_83916_, 1);
        /* The size of one pixel at unit distance, from the vertical field of view. */
        final float pixel = 2.0F / (Math.max(projection.m11(), 0.01F) * viewport);

        final SkyProgram program = SkyProgram.STORM_RAIN;
        RenderSystem.enableDepthTest();
        // Sheets are hidden by terrain, but they never write depth, so they do not hide each
        // other.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The sheets are seen from both sides.
        RenderSystem.disableCull();
        program.begin();
        SkyProgram.texture(2, SkyHeights.texture());
        SkyProgram.texture(1, LightTint.lightmap.m_117963_());
        SkyProgram.texture(0, SkyProgram.texture(StormRain.ATLAS));
        StormRain.MATRIX.get(StormRain.UPLOAD);
        GL20.glUniformMatrix4fv(program.uniform(0), false, StormRain.UPLOAD);
        // The time wraps every 3600 s so the float keeps its precision.
        GL20.glUniform4f(program.uniform(1), (float)worldX, (float)worldZ, (float)worldY, (float)(Wind.time() % 3600.0));
        GL20.glUniform4f(program.uniform(2), eyeX, eyeY, eyeZ, pixel);
        GL20.glUniform4f(program.uniform(3), StormRain.slantX, StormRain.slantZ, 1.0F + 0.2F * thunder, density);
        GL20.glUniform4f(program.uniform(4), FxConfig.rainSplashes ? 1.0F : 0.0F, StormRain.RADIUS, StormRain.WINDOW, 0.14F);
        GL20.glUniform2f(program.uniform(5), SkyHeights.centerX(), SkyHeights.centerZ());
        /* The camera's right-hand direction, and the fog colour and range. */
        GL20.glUniform3f(program.uniform(6), -left.x(), -left.y(), -left.z());
        final float[] fog = RenderSystem.getShaderFogColor();
        GL20.glUniform4f(program.uniform(7), fog[0], fog[1], fog[2], 1.0F);
        GL20.glUniform4f(program.uniform(8), RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(), 0.0F, 0.0F);

        /* One train of cells per tenth of density. */
        final int cells = (int)Math.ceil(density * 10.0F) * StormRain.CELLS;

        /* The middle range, when enabled, fades in between densities 0.15 and 0.65. */
        final float middle = FxConfig.stormRange
                ? Mth.m_14036_((density - 0.15F) / 0.5F, 0.0F, 1.0F) : 0.0F;
        // The middle cells are drawn only once the fade passes 0.02.
        final int middleCells = middle > 0.02F ? StormRain.MID_CELLS : 0;
        GL20.glUniform4f(program.uniform(9), cells, middleCells, 0.0F, 0.0F);
        GL20.glUniform4f(program.uniform(10), middle, 0.0F, (float)Math.floor(eye.f_82480_ - 1.5), 0.0F);
        /* The eased lean, the gust strength and the fall speed. */
        GL20.glUniform4f(program.uniform(11), StormRain.lagX, StormRain.lagZ,
                Mth.m_14036_(gust * (0.3F + 0.7F * thunder), 0.0F, 1.0F), 0.55F + 1.0F * thunder);
        // Six vertices per cell.
        program.draw((cells + middleCells) * 6);
        program.end();
        // Restores the cull, depth-write and blend state changed above.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        Diagnostics.mark(Diagnostics.RAIN, Diagnostics.detail()
                ? String.format("density %.2f, slant %.2f", density, slant) : null);
    }
}
