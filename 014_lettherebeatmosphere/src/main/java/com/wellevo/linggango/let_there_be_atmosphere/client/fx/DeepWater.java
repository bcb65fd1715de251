package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side deep water effects: darker fog and colour with depth, marine snow, and occasional
 * low sounds.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class DeepWater {

    private DeepWater() {}

    // --- controls ----------------------------------------------------------------------
    private static final int SNOW = 12;
    private static final int CAP = 48;          // deepest column of water counted overhead

    // --- state -------------------------------------------------------------------------

    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    /**
     * A separate random source, so these rolls do not draw from the level's.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    private static float depth;                  // blocks of open water overhead, smoothed
    private static float previous;               // last tick's depth, for interpolation
    private static float owed;                   // fractional snow rates bank here
    private static int wait;                     // ticks until the next mood groan


    static {
        // The first groan needs 400 to 1199 counted ticks; later ones need 800 to 2399.
        wait = 400 + RANDOM.m_188503_(800);
    }

    /** The water above the camera in blocks, interpolated between ticks and smoothed. */
    static float depth(float partialTick) {
        return Mth.m_14179_(partialTick, previous, depth);
    }

    /** How far the water is from the blacks: 1 near the surface, easing to 0 further down. */
    static float shallow(float partialTick) {
        // Always 1 when deep water is off.
        return FxConfig.deepWater ? 1.0F - SkyGlow.smooth(4.0F, 24.0F, depth(partialTick)) : 1.0F;
    }

    /** How much of the darkening the camera is under right now: 0 at anything but an underwater
     *  camera, ramping with depth and weakened by Night Vision or Conduit Power. */
    private static float darkness(Camera camera, float partialTick) {
        if (!FxConfig.deepWater || FxConfig.deepWaterDarkness <= 0.0
                || !DynamicFogHandler.active() || CameraFluid.of(camera) != FogType.WATER) return 0.0F;

        // Capped at 1 because the configured strength can scale it past that.
        float k = Math.min(1.0F, SkyGlow.smooth(6.0F, 34.0F, depth(partialTick)) * (float) FxConfig.deepWaterDarkness);
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && (player.m_21023_(MobEffects.f_19611_) || player.m_21023_(MobEffects.f_19592_))) {
            // Either effect keeps 30% of the darkening.
            k *= 0.3F;
        }
        return k;
    }

    /**
     * Runs last, so it scales whatever far plane earlier handlers set.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDeepWaterFog(ViewportEvent.RenderFog event) {
        float k = darkness(event.getCamera(), (float) event.getPartialTick());
        if (k <= 0.0F) return;
        // receiveCanceled: still applies when another handler has already canceled the event
        event.setFarPlaneDistance(event.getFarPlaneDistance() * (1.0F - 0.65F * k));
        // Forge only applies the changed fog distance when the event is canceled.
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeepWaterFogColor(ViewportEvent.ComputeFogColor event) {
        // Capped at 0.92, so some of the original colour always stays.
        float k = darkness(event.getCamera(), (float) event.getPartialTick()) * 0.92F;
        if (k <= 0.0F) return;
        event.setRed(Mth.m_14179_(k, event.getRed(), 0.010F));
        event.setGreen(Mth.m_14179_(k, event.getGreen(), 0.030F));
        event.setBlue(Mth.m_14179_(k, event.getBlue(), 0.070F));
    }

    public static void onDeepWaterTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null || minecraft.f_91074_ == null) {
            // Cleared when there is no world, so a new world starts at depth 0; pausing keeps the
            // values.
            previous = 0.0F;
            depth = 0.0F;
            return;
        }
        if (minecraft.m_91104_()) return;

        Camera camera = minecraft.f_91063_.m_109153_();
        boolean under = FxConfig.deepWater && DynamicFogHandler.active()
                && CameraFluid.of(camera) == FogType.WATER;

        // Measured from the camera, not the player: the two can be in different water.
        Vec3 eye = camera.m_90583_();
        int column = 0;
        if (under) {
            CURSOR.m_122169_(eye.f_82479_, eye.f_82480_, eye.f_82481_);

            // sky light lost at the camera counts as water overhead when the column runs short
            int sky = level.m_45517_(LightLayer.SKY, CURSOR);
            while (column < CAP && level.m_6425_(CURSOR).m_205070_(FluidTags.f_13131_)) {
                column++;
                CURSOR.m_122173_(Direction.UP);
            }
            // A short column deep in shade still counts: 3 water blocks with sky light 5 become
            // 10.
            column = Math.max(column, 15 - sky);
        }
        // Saved before updating, for the interpolation in depth().
        previous = depth;
        // Eases 8% per tick: from 0 toward 48, the first tick gives 3.84. It keeps easing back to
        // 0 while not under water.
        depth += (column - depth) * 0.08F;

        if (!under) {
            Diagnostics.skip(Diagnostics.DEEP_WATER, "disabled or the camera is not underwater");
            return;
        }
        float amount = FxConfig.marineSnow ? (float) FxConfig.marineSnowAmount * SkyGlow.smooth(3.0F, 14.0F, depth) : 0.0F;

        // --- marine snow -----------------------------------------------------------------
        if (amount > 0.0F && Tempo.due() && CaveMotes.resolve()) {
            snow(level, eye, amount);
        }

        // --- the mood groan -----------------------------------------------------------------
        if (FxConfig.deepSounds && FxConfig.deepSoundsVolume > 0.0 && depth > 20.0F && --wait <= 0) {
            groan(level, eye);
            wait = 800 + RANDOM.m_188503_(1600);
        }

        Diagnostics.mark(Diagnostics.DEEP_WATER, Diagnostics.detail()
                ? "depth %.1f, snow %.2f, next groan %ds".formatted(depth, amount, wait / 20)
                : null);
    }

    private static void snow(ClientLevel level, Vec3 eye, float amount) {
        // banked so that fractional rates still come out evenly over time
        owed = Math.min(owed + amount * 1.5F, 8.0F);

        while (owed >= 1.0F) {
            // Flakes fall in a box of ± 9 blocks horizontally and ± 5 vertically around the
            // camera.
            double x = eye.f_82479_ + (RANDOM.m_188500_() * 2.0 - 1.0) * 9.0;
            double y = eye.f_82480_ + (RANDOM.m_188500_() * 2.0 - 1.0) * 5.0;
            double z = eye.f_82481_ + (RANDOM.m_188500_() * 2.0 - 1.0) * 9.0;

            // only where there is water
            CURSOR.m_122169_(x, y, z);
            if (level.m_6425_(CURSOR).m_205070_(FluidTags.f_13131_)) {
                CaveMotes.emit(SNOW, x, y, z,
                        level.m_45517_(LightLayer.BLOCK, CURSOR),
                        Math.max(level.m_45517_(LightLayer.SKY, CURSOR), 9),
                        8.0F + RANDOM.m_188501_() * 6.0F, RANDOM.m_188501_());
            }
            // Spent even when the spot has no water, so a missed flake is dropped, not retried,
            // and the loop always ends.
            owed -= 1.0F;
        }
    }

    // --- the groans --------------------------------------------------------------------
    //
    // One of three low sounds, played locally at a random spot around the camera.

    private static void groan(ClientLevel level, Vec3 eye) {
        int roll = RANDOM.m_188503_(3);
        // Each of the three sounds is equally likely.
        SoundEvent sound = roll == 0 ? SoundEvents.f_12650_
                : roll == 1 ? SoundEvents.f_12649_
                : SoundEvents.f_11689_.m_203334_();

        // twelve blocks away in a random direction, four below the eye
        float angle = RANDOM.m_188501_() * 6.2831855F;
        double x = eye.f_82479_ + Mth.m_14089_(angle) * 12.0;
        double z = eye.f_82481_ + Mth.m_14031_(angle) * 12.0;

        // Local playback with no distance delay; pitch is 0.5 to 0.6.
        level.m_7785_(x, eye.f_82480_ - 4.0, z, sound, SoundSource.AMBIENT,
                1.4F * (float) FxConfig.deepSoundsVolume, 0.5F + RANDOM.m_188501_() * 0.1F, false);
    }


}
