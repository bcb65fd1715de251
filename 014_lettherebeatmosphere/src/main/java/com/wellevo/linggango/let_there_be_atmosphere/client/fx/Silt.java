/*
 * Each client tick end, while the camera is under water and the level, player, pause state,
 * caustics flag, fog handler and CaveMotes.resolve() allow it, makes three attempts at a random
 * point near the camera. Each attempt first passes a chance test against DeepWater.shallow, and a
 * point only emits a silt mote through CaveMotes when its block holds the tagged fluid.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Suspended silt motes around the camera while it is under water.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Silt {

    private Silt() {
    }

    /**
     * One mutable position is reused for every sample rather than allocating a new one.
     */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    public static void onSiltTick(final TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        final Minecraft mc = Minecraft.m_91087_();
        final ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null || mc.m_91104_()
                || !FxConfig.caustics || !DynamicFogHandler.active()) {
            return;
        }
        if (CameraFluid.of(mc.f_91063_.m_109153_()) != FogType.WATER || !CaveMotes.resolve()) {
            return;
        }

        final Vec3 eye = mc.f_91063_.m_109153_().m_90583_();
        final float shallow = DeepWater.shallow(1.0f);

        // Fewer motes are emitted the deeper the water.
        for (int i = 0; i < 3; i++) {
            // A float in [0, 1) passes only below shallow, so a value of 0.5 averages 1.5 attempts
            // per tick.
            if (RANDOM.m_188501_() >= shallow) {
                continue;
            }
            // The box spans ±7 blocks horizontally and ±4 vertically around the camera.
            final double x = eye.f_82479_ + (RANDOM.m_188500_() * 2.0 - 1.0) * 7.0;
            final double y = eye.f_82480_ + (RANDOM.m_188500_() * 2.0 - 1.0) * 4.0;
            final double z = eye.f_82481_ + (RANDOM.m_188500_() * 2.0 - 1.0) * 7.0;
            CURSOR.m_122169_(x, y, z);
            if (!level.m_6425_(CURSOR).m_205070_(FluidTags.f_13131_)) {
                continue;
            }
            // Block and sky light at the sampled block travel with the mote, along with a size of
            // 6 to 11 and a random float.
            CaveMotes.emit(CaveMotes.SILT, x, y, z,
                    level.m_45517_(LightLayer.BLOCK, CURSOR), level.m_45517_(LightLayer.SKY, CURSOR),
                    6.0f + RANDOM.m_188501_() * 5.0f, RANDOM.m_188501_());
        }
    }
}
