/*
 * Runs two client hooks that share static state. At the end of each client tick, the tick hook
 * counts down to a sheet of lightning while thunder is at least 0.3 and asks Lightning.sheet for a
 * flash. If the flash is taken, it saves the direction and volume so that a rumble plays some
 * ticks later. At the AFTER_CUTOUT_BLOCKS stage, the render hook scales deck strength by rain and
 * thunder and moves two drift offsets forward by wall-clock time. It then draws both decks in one
 * pass, lit by the current flash.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * The storm sky: two drifting cloud decks drawn over the sky while it rains, with sheet lightning
 * and its rumble during thunder.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class StormSky
{
    private StormSky()
    {
    }

    public static void onStormSkyTick(TickEvent.ClientTickEvent event)
    {
        // Only the END phase counts, so the countdowns drop once per tick.
        if(event.phase != TickEvent.Phase.END)
            return;

        final Minecraft minecraft = Minecraft.m_91087_();
        final ClientLevel level = minecraft.f_91073_;
        if(level == null || minecraft.m_91104_() || !FxConfig.stormClouds
                || !DynamicFogHandler.active() || minecraft.f_91063_ == null)
            return;

        final Vec3 eye = minecraft.f_91063_.m_109153_().m_90583_();

        /* The rumble of the last sheet, ten blocks off in its direction. */
        if(StormSky.rumble > 0 && --StormSky.rumble == 0)
        {
            // The pre-decrement fires the sound only on the tick the count reaches zero, and zero
            // means nothing is pending. This runs before the thunder gate, so a queued rumble
            // still plays after the storm eases.
            level.m_7785_(eye.f_82479_ + StormSky.rumbleX * 10.0D, eye.f_82480_ + StormSky.rumbleY * 10.0D, eye.f_82481_ + StormSky.rumbleZ * 10.0D,
                    SoundEvents.f_12090_, SoundSource.WEATHER, StormSky.rumbleVolume, 0.5F + StormSky.RANDOM.m_188501_() * 0.25F, false);
        }

        final float thunder = level.m_46661_(1.0F);
        // Below 0.3 thunder, or when the dimension check fails, nextSheet stops counting, so a
        // sheet never fires on the first tick back.
        if(thunder < 0.3F || !level.m_6042_().f_223549_())
            return;

        // nextSheet starts at 100, so the first sheet comes 100 counted ticks after the gate
        // opens.
        if(--StormSky.nextSheet <= 0)
        {
            // The next gap is 70 plus a bounded random draw, which spreads sheets over several
            // seconds of ticks.
            StormSky.nextSheet = 70 + StormSky.RANDOM.m_188503_(230);

            // The azimuth covers a full turn, and the tilt stays between 0.2 and 0.9 radians, so
            // the flash always comes from above the horizon.
            final float azimuth = StormSky.RANDOM.m_188501_() * 6.2831855F;
            final float tilt = 0.2F + StormSky.RANDOM.m_188501_() * 0.7F;
            // Horizontal parts are scaled by the cosine of the tilt and the height by its sine,
            // which keeps the direction at unit length for the ten-block rumble offset.
            final float dirX = Mth.m_14089_(azimuth) * Mth.m_14089_(tilt);
            final float dirY = Mth.m_14031_(tilt);
            final float dirZ = Mth.m_14031_(azimuth) * Mth.m_14089_(tilt);
            // Brightness follows thunder: at thunder 0.5 it lands between 0.11 and 0.26.
            final float amount = (0.22F + StormSky.RANDOM.m_188501_() * 0.30F) * thunder;

            // A refused sheet still resets the countdown but queues no rumble.
            if(Lightning.sheet(dirX, dirY, dirZ, amount, 1 + StormSky.RANDOM.m_188503_(3)))
            {
                StormSky.rumbleX = dirX;
                StormSky.rumbleY = dirY;
                StormSky.rumbleZ = dirZ;
                // Louder flashes rumble louder: an amount of 0.3 gives volume 0.55.
                StormSky.rumbleVolume = 0.25F + amount;
                StormSky.rumble = 20 + StormSky.RANDOM.m_188503_(50);
            }
        }
    }

    public static void onRenderStormSkyStage(RenderLevelStageEvent event)
    {
        if(event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS)
            return;

        if(!FxConfig.stormClouds || !DynamicFogHandler.active() || ColorGrade.shaderPackActive())
        {
            Diagnostics.skip(Diagnostics.STORM, FxConfig.stormClouds ? "fog handler off or a shader pack owns the image" : "disabled");

            return;
        }

        // A null level means the sky gate turned the frame down.
        final ClientLevel level = SkyGate.sky(event, Diagnostics.STORM, true);
        if(level == null)
            return;

        final float partialTick = event.getPartialTick();
        final float rainLevel = level.m_46722_(partialTick);
        final float thunder = level.m_46661_(partialTick);
        // Strength is the configured amount times a smoothed rain ramp. Thunder adds up to a fifth
        // more, and the result is clamped to 0..1.
        final float strength = Mth.m_14036_((float)FxConfig.stormCloudsStrength * SkyGlow.smooth(0.05F, 0.9F, rainLevel) * (0.8F + 0.2F * thunder), 0.0F, 1.0F);
        final SkyProgram program = SkyProgram.STORM_SKY;
        if(strength < 0.004F || !program.ready())
        {
            Diagnostics.skip(Diagnostics.STORM, program.ready() ? "not raining" : "shader failed to load, see the log");
            // Zeroing drawnAt marks the gap, so the next drawn frame starts with no drift.
            StormSky.drawnAt = 0L;

            return;
        }

        final long now = Util.m_137569_();
        /* No drift on the first frame after a pause in drawing. */
        final float dt = StormSky.drawnAt == 0L ? 0.0F : Math.min((now - StormSky.drawnAt) / 1.0E9F, 0.25F) * Tempo.rate();
        StormSky.drawnAt = now;
        final float time = Wind.seconds(level, partialTick);
        final float angle = Wind.angle(time);
        final float pushX = Mth.m_14089_(angle);
        final float pushZ = Mth.m_14031_(angle);
        /* The decks drift with the wind, faster in thunder and gusts; the upper deck runs 2.6 times
           as fast as the lower. */
        final float speed = (4.0F + 8.0F * thunder) * (0.6F + 0.6F * Wind.gust(time));
        // Wrapping keeps the doubles bounded. Java's % keeps the sign, so westward drift stays
        // negative, inside (-CLOUD_WRAP, CLOUD_WRAP).
        StormSky.cloudDriftX = (StormSky.cloudDriftX + pushX * speed * dt) % StormSky.CLOUD_WRAP;
        StormSky.cloudDriftZ = (StormSky.cloudDriftZ + pushZ * speed * dt) % StormSky.CLOUD_WRAP;
        StormSky.scudDriftX = (StormSky.scudDriftX + pushX * speed * 2.6F * dt) % StormSky.CLOUD_WRAP;
        StormSky.scudDriftZ = (StormSky.scudDriftZ + pushZ * speed * 2.6F * dt) % StormSky.CLOUD_WRAP;

        final Vec3 eye = event.getCamera().m_90583_();
        final float centerY = level.m_104583_().m_108871_();
        // A NaN height falls back to 192.
        final float ceiling = Float.isNaN(centerY) ? 192.0F : centerY;

        final Vec3 skyTint = ViewCapture.skyColor(level, eye, partialTick);
        // Rec. 709 weights turn the sky tint into brightness, floored at 0.03 so the decks never
        // go fully black.
        final float luminance = Math.max(0.03F, (float)(0.2126D * skyTint.f_82479_ + 0.7152D * skyTint.f_82480_ + 0.0722D * skyTint.f_82481_));
        final float[] fog = RenderSystem.getShaderFogColor();
        // The inverse of projection times pose is uploaded for the fullscreen draw.
        StormSky.INVERSE.set(event.getProjectionMatrix()).mul(event.getPoseStack().m_85850_().m_252922_()).invert();
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        program.begin();
        SkyProgram.texture(0, Haze.noiseTexture());
        StormSky.INVERSE.get(StormSky.INVERSE_UPLOAD);
        GL20.glUniformMatrix4fv(program.uniform(0), false, StormSky.INVERSE_UPLOAD);
        // The slower-drifting deck sits 40 blocks above the ceiling, given relative to the eye,
        // and takes the full strength.
        GL20.glUniform4f(program.uniform(1), ceiling + 40.0F - (float)eye.f_82480_, (float)((eye.f_82479_ + StormSky.cloudDriftX) % StormSky.CLOUD_WRAP), (float)((eye.f_82481_ + StormSky.cloudDriftZ) % StormSky.CLOUD_WRAP), strength);
        // The faster deck sits 30 blocks below the ceiling. Its opacity is at most 0.65 of
        // strength and follows thunder, so it fades out as thunder dies.
        GL20.glUniform4f(program.uniform(2), ceiling - 30.0F - (float)eye.f_82480_, (float)((eye.f_82479_ + StormSky.scudDriftX) % StormSky.CLOUD_WRAP), (float)((eye.f_82481_ + StormSky.scudDriftZ) % StormSky.CLOUD_WRAP), 0.65F * Mth.m_14116_(thunder) * strength);
        /* Sandstorms and blizzards tint the decks toward their own tones. */
        final float sand = WeatherStorms.sandstorm();
        final float blizzard = WeatherStorms.blizzard();
        /* Daylight from the time of day, floored at 0.12. */
        final float lightFactor = Mth.m_14036_(0.4F + 2.5F * Mth.m_14089_(level.m_46942_(partialTick) * 6.2831855F), 0.12F, 1.0F);
        final float rain0 = 0.36F * luminance, rain1 = 0.4F * luminance, rain2 = 0.55F * luminance;
        final float lit0 = Mth.m_14179_(0.6F, (float)skyTint.f_82479_, 1.2F * luminance);
        final float lit1 = Mth.m_14179_(0.6F, (float)skyTint.f_82480_, 1.26F * luminance);
        final float lit2 = Mth.m_14179_(0.6F, (float)skyTint.f_82481_, 1.4F * luminance);
        final float blast0 = 0.62F * lightFactor, blast1 = 0.68F * lightFactor, blast2 = 0.78F * lightFactor;
        final float heap0 = 0.86F * lightFactor, heap1 = 0.9F * lightFactor, heap2 = 0.96F * lightFactor;
        final float dust0 = 0.66F * lightFactor, dust1 = 0.52F * lightFactor, dust2 = 0.36F * lightFactor;
        final float driftLit0 = 0.95F * lightFactor, driftLit1 = 0.82F * lightFactor, driftLit2 = 0.62F * lightFactor;
        float k0 = rain0, k1 = rain1, k2 = rain2;
        float h0 = lit0, h1 = lit1, h2 = lit2;
        // The sandstorm blend wraps the blizzard blend, so full sand gives the dust tone whatever
        // the blizzard level is.
        k0 = Mth.m_14179_(sand, Mth.m_14179_(blizzard, k0, blast0), dust0);
        k1 = Mth.m_14179_(sand, Mth.m_14179_(blizzard, k1, blast1), dust1);
        k2 = Mth.m_14179_(sand, Mth.m_14179_(blizzard, k2, blast2), dust2);
        h0 = Mth.m_14179_(sand, Mth.m_14179_(blizzard, h0, heap0), driftLit0);
        h1 = Mth.m_14179_(sand, Mth.m_14179_(blizzard, h1, heap1), driftLit1);
        h2 = Mth.m_14179_(sand, Mth.m_14179_(blizzard, h2, heap2), driftLit2);

        // Uniform 3 holds the shadow colour and uniform 4 the lit colour.
        GL20.glUniform4f(program.uniform(3), k0, k1, k2, 1.0F);
        GL20.glUniform4f(program.uniform(4), h0, h1, h2, 1.0F);
        GL20.glUniform4f(program.uniform(5), fog[0], fog[1], fog[2], 1.0F);
        /* The lightning's direction and flash light the decks from within. */
        GL20.glUniform4f(program.uniform(6), Lightning.dirX(), Lightning.dirY(), Lightning.dirZ(), Lightning.flashOrZero() * 1.6F);
        // Three vertices make the one fullscreen triangle.
        program.draw(3);
        program.end();
        // Restores the blend, depth-write and depth-test state that the pass changed.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        Diagnostics.mark(Diagnostics.STORM, Diagnostics.detail()
                ? String.format("deck %.2f, sheet in %d ticks", strength, StormSky.nextSheet) : null);
    }

    /** The period the deck drift offsets wrap at. */
    private static final double CLOUD_WRAP = 307200.0D;
    /** The lower deck's drift. */
    private static double cloudDriftX, cloudDriftZ;
    /** The upper deck's drift. */
    private static double scudDriftX, scudDriftZ;
    /**
     * Zero means the previous frame was not drawn.
     */
    private static long drawnAt;
    /**
     * Reused every frame so that no matrix or buffer is allocated per draw.
     */
    private static final Matrix4f INVERSE = new Matrix4f();
    private static final FloatBuffer INVERSE_UPLOAD = BufferUtils.createFloatBuffer(16);
    /**
     * Shared by the sheet timing, direction, amount and rumble pitch.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    /** Ticks until the next sheet of lightning. */
    private static int nextSheet = 100;
    /** Ticks until the last sheet's rumble plays. */
    private static int rumble;
    /**
     * Saved when a sheet is accepted and read when the rumble fires.
     */
    private static float rumbleX, rumbleY, rumbleZ, rumbleVolume;
}
