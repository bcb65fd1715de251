package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.RenderLevelStageEvent;

/**
 * The two gates the effects in this namespace pass: whether the sky is drawable at all,
 * and whether the camera's own situation should suppress a layer. Each denial is reported
 * through {@link Diagnostics}.
 */
public final class SkyGate {

    private SkyGate() {
    }

    public static boolean overworldLike(ClientLevel level) {
        // Null-safe, so callers may pass a level that is not loaded yet and simply get false.
        return level != null && BuiltinDimensionTypes.f_223542_.equals(level.m_6042_().f_63837_());
    }

    /**
     * The sky dome is drawn: an overworld-type dimension with a sky, and the camera neither
     * in a fluid nor under blindness or darkness. Returns the level to read celestial state
     * from, or {@code null} with a diagnostics denial reason.
     */
    public static ClientLevel sky(RenderLevelStageEvent event, int slot, boolean normalSky) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // The checks run in order and stop at the first denial, so each skip reports one reason
        // only.
        if (level == null || !level.m_6042_().f_223549_() || !overworldLike(level)) {
            Diagnostics.skip(slot, "this dimension has no sky");
            return null;
        }
        // Only callers passing normalSky check the sky type; others accept any sky type the level
        // reports.
        if (normalSky && level.m_104583_().m_108883_() != DimensionSpecialEffects.SkyType.NORMAL) {
            Diagnostics.skip(slot, "this dimension has no normal sky");
            return null;
        }
        return unobstructed(event, slot, mc, level);
    }

    /**
     * No sky gate, only the obstruction gate.
     */
    public static ClientLevel air(RenderLevelStageEvent event, int slot) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // A missing level returns null without a diagnostics entry, unlike sky().
        return level == null ? null : unobstructed(event, slot, mc, level);
    }

    private static ClientLevel unobstructed(RenderLevelStageEvent event, int slot, Minecraft mc, ClientLevel level) {
        // The fluid check runs before the effect check, so a camera in fluid always reports the
        // fluid reason.
        if (CameraFluid.of(event.getCamera()) != FogType.NONE) {
            Diagnostics.skip(slot, "the camera is in a fluid");
            return null;
        }
        // With no player the effect check is skipped and the level passes.
        if (mc.f_91074_ != null && (mc.f_91074_.m_21023_(MobEffects.f_19610_) || mc.f_91074_.m_21023_(MobEffects.f_216964_))) {
            Diagnostics.skip(slot, "blindness or darkness");
            return null;
        }
        return level;
    }
}
