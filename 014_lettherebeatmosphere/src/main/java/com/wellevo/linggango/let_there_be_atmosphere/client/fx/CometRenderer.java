package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL20;

/**
 * Ticks {@link Comets} from the client and draws every live comet in one GPU
 * draw. Per frame only the per-comet uniform arrays are filled and uploaded.
 *
 * <p>Comets only spawn under a clear, visible night sky; a comet already in
 * flight finishes its streak when those conditions end.
 */
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class CometRenderer {

    private CometRenderer() {}

    /**
     * TAIL_TEXTURE is bound to texture unit 0 in draw, and the head texture to unit 1.
     */
    private static final ResourceLocation TAIL_TEXTURE = new ResourceLocation("let_there_be_atmosphere",
            "textures/environment/comet_tail.png");
    private static final ResourceLocation HEAD_TEXTURE = new ResourceLocation("let_there_be_atmosphere",
            "textures/environment/comet_head.png");

    /** Sky radius the comet width is scaled by. */
    private static final float RADIUS = 100.0F;

    /** Minimum night amount before a comet may spawn. */
    private static final float SPAWN_NIGHT = 0.12F;

    // Head and trail colours per palette; index 0 is the custom colour from the config.
    private static final int[] HEAD_HEX = {0x000000, 0xFFF3DA, 0xEAF6FF, 0xFFFFFF};
    /**
     * Both tables are indexed by the Comets.PALETTE_WARM to PALETTE_WHITE values. Index 0 is never
     * read, because palette <= 0 goes to FxConfig.cometHex. A palette above 3 would index past the
     * end.
     */
    private static final int[] TRAIL_HEX = {0x000000, 0xFF8A38, 0x3FA6FF, 0xB8CBFF};

    /** Uniform slots of the comet program. */
    private static final int U_TRANSFORM = 0, U_VISIBLE = 1, U_PATH = 2,
            U_AXIS = 3, U_LOOK = 4, U_HEAD = 5, U_TRAIL = 6;

    /**
     * Reused for every comet so drawing allocates nothing. Each result is copied into a pack
     * before the next call overwrites it.
     */
    private static final float[] SCRATCH = new float[3];

    // Per-comet uniform packs, refilled each frame.
    private static final float[] PATH = new float[Comets.CAPACITY * 4];  // xyz dir, w = sweep
    private static final float[] AXIS = new float[Comets.CAPACITY * 4];  // xyz axis, w = tail
    private static final float[] LOOK = new float[Comets.CAPACITY * 4];  // fade, width, head size, live
    private static final float[] HEADS = new float[Comets.CAPACITY * 3];
    private static final float[] TRAILS = new float[Comets.CAPACITY * 3];

    /**
     * Night fraction derived from the day clock: the sky's star-brightness curve,
     * doubled and clamped.
     */
    private static float nightAmount(float dayTimeTicks) {
        // Doubling makes the threshold easy to reach: a curve value of 0.06 already gives the 0.12
        // of SPAWN_NIGHT, and 0.25 gives 0.5.
        return Mth.m_14036_(DayCurves.starBrightness(dayTimeTicks) * 2.0F, 0.0F, 1.0F);
    }

    // ==================================================================
    // SIMULATION
    // ==================================================================

    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so comets advance once per client tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || !DynamicFogHandler.active() || !FxConfig.cometsEnabled) {
            // A comet launched before the feature was switched off is dropped
            // rather than left streaking.
            if (Comets.liveCount() > 0) Comets.reset();
            return;
        }

        // The modulo keeps the clock within one day, e.g. 30000 becomes 6000.
        float night = nightAmount(level.m_46468_() % 24000L);
        // Every clause must hold. A tick that fails any of them also ends a running shower inside
        // Comets.tick.
        boolean canSpawn = level.m_6042_().f_223549_()
                && level.m_104583_().m_108883_() == DimensionSpecialEffects.SkyType.NORMAL
                && night > SPAWN_NIGHT
                && level.m_46722_(1.0F) < 0.4F
                && DynamicFogHandler.skyVisibility() > 0.4F;

        // Called even when canSpawn is false, so comets already in flight keep ageing and expire.
        Comets.tick(canSpawn, FxConfig.cometRate, FxConfig.cometMax,
                FxConfig.cometSpeed, FxConfig.cometTail, FxConfig.cometAngle,
                FxConfig.cometPalette, FxConfig.cometShowerChance, FxConfig.cometShowerSize);
    }

    // ==================================================================
    // RENDER
    // ==================================================================

    public static void onRenderSkyStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        // Channel 3 is the one every report in this class uses, including the SkyGate.sky call
        // below.
        if (!DynamicFogHandler.active() || !FxConfig.cometsEnabled) {
            Diagnostics.skip(Diagnostics.COMETS, "disabled");
            return;
        }

        // Nothing in flight, nothing to draw.
        if (Comets.liveCount() == 0) {
            Diagnostics.skip(Diagnostics.COMETS, "none in flight");
            return;
        }

        ClientLevel level = SkyGate.sky(event, Diagnostics.COMETS, true);
        if (level == null) return;

        float partialTick = event.getPartialTick();
        // Adding partialTick keeps the fade smooth between ticks. The result is a product of four
        // factors, so any one at zero hides every comet.
        float night = nightAmount(level.m_46468_() % 24000L + partialTick)
                * (1.0F - level.m_46722_(partialTick))
                * DynamicFogHandler.skyVisibility()
                * (float) FxConfig.cometBrightness;
        if (night <= 0.01F) {
            // Comets exist, but it is daylight.
            Diagnostics.skip(Diagnostics.COMETS, Diagnostics.detail()
                    ? String.format("%d in flight but daylight", Comets.liveCount()) : null);
            return;
        }

        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();
        draw(matrix, partialTick, night);
        Diagnostics.mark(Diagnostics.COMETS, Diagnostics.detail()
                ? String.format("%d in flight, visible %.2f", Comets.liveCount(), night) : null);
    }

    /**
     * Fills the packs for every slot, not just live ones, because the whole arrays are uploaded
     * and the shader is drawn over all CAPACITY slots.
     */
    private static void draw(Matrix4f matrix, float partialTick, float visible) {
        SkyProgram program = SkyProgram.COMETS;
        if (!program.ready()) return;

        int live = 0;
        for (int i = 0; i < Comets.CAPACITY; i++) {
            int o = i * 4;
            int c = i * 3;
            // Uses the same 0.01 cut as the caller. A comet at the very start or end of its life
            // has a fade near 0 and is skipped, e.g. age 0 with partialTick 0 gives a fade of
            // exactly 0.
            float fade = Comets.alive(i) ? Comets.fade(i, partialTick) : 0.0F;
            if (fade <= 0.01F) {
                LOOK[o + 3] = 0.0F;   // dead slot, skipped by the shader
                continue;
            }
            live++;
            Comets.direction(i, SCRATCH);
            PATH[o] = SCRATCH[0]; PATH[o + 1] = SCRATCH[1]; PATH[o + 2] = SCRATCH[2];
            PATH[o + 3] = Comets.sweep(i, partialTick);

            Comets.ribbon(i, SCRATCH);
            AXIS[o] = SCRATCH[0]; AXIS[o + 1] = SCRATCH[1]; AXIS[o + 2] = SCRATCH[2];
            AXIS[o + 3] = Comets.tail(i);

            float width = Comets.width(i) * RADIUS;
            LOOK[o] = fade;
            LOOK[o + 1] = width;
            // Head size is width times the comet's head scale times the configured size. For
            // example 1.35 (0.0135 rad times RADIUS) times 2.0 times 1.0 gives 2.7.
            LOOK[o + 2] = width * Comets.headScale(i) * Mth.m_14036_((float) FxConfig.cometHeadSize, 0.2F, 4.0F);
            LOOK[o + 3] = 1.0F;

            int palette = Comets.palette(i);
            unpack(headHex(palette), HEADS, c);
            unpack(trailHex(palette), TRAILS, c);
        }

        // Additive blend, no depth writes, both faces drawn.
        RenderSystem.enableBlend();
        // Colour is added onto the sky, scaled by source alpha, so comets only brighten what is
        // behind them. Alpha is written as the source's own.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ZERO);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        FogRenderer.m_109017_();
        RenderSystem.setShaderTexture(0, HEAD_TEXTURE);

        // live can be 0 even though the caller saw comets in flight, when every fade is under
        // 0.01. The state above is still restored below.
        if (live > 0) {
            program.begin();
            SkyProgram.texture(1, SkyProgram.texture(HEAD_TEXTURE));
            SkyProgram.texture(0, SkyProgram.texture(TAIL_TEXTURE));
            program.transform(U_TRANSFORM, matrix);
            GL20.glUniform1f(program.uniform(U_VISIBLE), visible);
            GL20.glUniform4fv(program.uniform(U_PATH), PATH);
            GL20.glUniform4fv(program.uniform(U_AXIS), AXIS);
            GL20.glUniform4fv(program.uniform(U_LOOK), LOOK);
            GL20.glUniform3fv(program.uniform(U_HEAD), HEADS);
            GL20.glUniform3fv(program.uniform(U_TRAIL), TRAILS);
            // Six vertices per ribbon section, with one section more than TAIL_SEGMENTS, for all
            // 16 slots: 15 * 6 * 16 = 1440 vertices.
            program.draw((Comets.TAIL_SEGMENTS + 1) * 6 * Comets.CAPACITY);
            program.end();
        }

        // Puts back the defaults changed above, so later sky passes do not inherit additive
        // blending or disabled culling.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Splits 0xRRGGBB into 0..1 floats, e.g. 0x336699 gives 0.2, 0.4, 0.6.
     */
    private static void unpack(int hex, float[] out, int at) {
        out[at] = ((hex >> 16) & 0xFF) / 255.0F;
        out[at + 1] = ((hex >> 8) & 0xFF) / 255.0F;
        out[at + 2] = (hex & 0xFF) / 255.0F;
    }

    /**
     * The custom palette paints both head and trail in {@link FxConfig#cometHex}.
     */
    private static int headHex(int palette) {
        // Negative palettes also fall to the custom colour.
        return palette <= 0 ? FxConfig.cometHex : HEAD_HEX[palette];
    }

    private static int trailHex(int palette) {
        return palette <= 0 ? FxConfig.cometHex : TRAIL_HEX[palette];
    }
}
