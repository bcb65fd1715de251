package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The wet world: accumulation and evaporation of surface water around the player, plus rain
 * splash particles. Also ticks the sky height sampler while any rain-related effect is on in a
 * normal overworld-style sky.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Puddles {

    private Puddles() {}

    /** Horizontal reach of the rain splash sampler, in blocks. */
    private static final float SPLASH_RADIUS = 14f;

    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

    /** 0..1 slowly built-up water on the ground hereabouts. */
    private static float wetness;

    /** 0..1 dampness that rises and falls faster than wetness. */
    private static float damp;

    /** Rain level at the player this tick; zero where it does not rain. */
    private static float raining;

    /** Fractional rain-splash carry. */
    private static float carry;

    /** Whether the sky heights were ticked for the current level. */
    private static boolean heightsLive;

    static float wetness() {
        return wetness;
    }

    static float damp() {
        return damp;
    }

    static float raining() {
        return raining;
    }

    static boolean heightsLive() {
        return heightsLive;
    }

    /** Puddles are wanted once they are enabled and the ground is wet enough. */
    static boolean wanted() {
        return FxConfig.puddles && wetness > 0.02f;
    }

    public static void onPuddleTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        boolean any = FxConfig.puddles || FxConfig.rainSplashes || FxConfig.cloudShadows
                || FxConfig.stormRain || FxConfig.wetSurfaces;
        // Everything is zeroed when disabled or outside a normal sky, so nothing carries into
        // another level.
        if (level == null || player == null || !any || !DynamicFogHandler.active()
                || !level.m_6042_().f_223549_() || level.m_104583_().m_108883_() != DimensionSpecialEffects.SkyType.NORMAL) {
            damp = raining = wetness = 0f;
            heightsLive = false;
            return;
        }
        // Pausing keeps the current values, unlike the disabled path above.
        if (mc.m_91104_()) return;

        SkyHeights.tick(level, player.m_146903_(), player.m_146907_());
        heightsLive = true;
        CURSOR.m_122178_(player.m_146903_(), player.m_146904_(), player.m_146907_());
        boolean rainHere = level.m_204166_(CURSOR).m_203334_().m_264600_(CURSOR)
                == Biome.Precipitation.RAIN;
        raining = rainHere ? level.m_46722_(1f) : 0f;
        if (raining > 0.2f) {
            // Full saturation takes about a minute of steady rain; damp is the fast line,
            // up in seconds.
            wetness = Math.min(1f, wetness + raining / (20f * 60f));
            damp = Math.min(1f, damp + raining / (4f * 60f));
        } else {
            // Evaporation clears water within minutes, bone-dry inside five.
            wetness = Math.max(0f, wetness - 1f / 4800f);
            damp = Math.max(0f, damp - 1f / 3600f);
        }

        if (FxConfig.rainSplashes && raining > 0.05f && !StormRain.hidesVanilla()) {
            splash(level, player, level.f_46441_);
        }
    }

    /** Samples random columns around the player; tops that get rain get a splash particle. */
    private static void splash(ClientLevel level, LocalPlayer player, RandomSource random) {
        // At full rain with puddleAmount 1, this makes five column samples per tick. Only those
        // passing the checks below emit.
        carry += raining * 5f * (float) FxConfig.puddleAmount;
        while (carry >= 1f) {
            double x = player.m_20185_() + (random.m_188500_() * 2 - 1) * SPLASH_RADIUS;
            double z = player.m_20189_() + (random.m_188500_() * 2 - 1) * SPLASH_RADIUS;
            int bx = Mth.m_14107_(x), bz = Mth.m_14107_(z);
            // Splashes land on the top motion-blocking surface, near the player's height.
            if (level.m_7232_(bx >> 4, bz >> 4)) {
                int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, bx, bz);
                // Tops more than 16 blocks above or below the player get no splash.
                if (Math.abs(top - player.m_20186_()) <= 16
                        && level.m_204166_(CURSOR.m_122178_(bx, top, bz)).m_203334_().m_264600_(CURSOR)
                                == Biome.Precipitation.RAIN) {
                    // Light is read at the top block the splash lands on.
                    CaveMotes.emit(CaveMotes.SPLASH, x, top + 0.03, z,
                            level.m_45517_(LightLayer.BLOCK, CURSOR),
                            level.m_45517_(LightLayer.SKY, CURSOR),
                            0.3f + random.m_188501_() * 0.15f, random.m_188501_());
                }
            }
            carry -= 1f;
        }
    }
}
