/*
 * Drives an aurora in the sky, split between a tick side and a render side. At the end of each
 * client tick, Aurora is advanced from the day time, the biome temperature at the player, the
 * player's x, a detail level set by graphics mode, rain, sky visibility and FxConfig. When that
 * cannot happen, Aurora is reset or put to sleep with a reason. In the AFTER_SKY render stage,
 * strength and a camera-relative transform are computed into the shared MATRIX, and draw then
 * reads it. draw fills the scratch uniform arrays, refreshes the noise texture through
 * uploadNoise, and issues one draw with SkyProgram.AURORA.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class AuroraRenderer {

	private AuroraRenderer() {
	}

	// Placement of the aurora plane relative to the camera.
	private static final float SKY_SCALE = 1.0F / 512.0F;
	/**
	 * Added to a quarter of the pole distance in the render-time lift, which is then halved as
	 * north approaches 1.
	 */
	private static final double HEIGHT_OFFSET = -4000.0D;
	private static final double LIFT = 1.66D;
	/**
	 * Eye height is measured from this level, so a camera above it lowers the plane by the same
	 * amount.
	 */
	private static final double SEA_LEVEL = 64.0D;
	private static final double DISTANCE_FACTOR = 1.5D;

	// Peak wave displacement, scaled by how far north the aurora sits.
	private static final double WAVE_AMPLITUDE = 1200.0D;

	private static final double TWO_PI = Math.PI * 2.0D;

	// Baseline glow layer; the per-glow amplitudes, frequencies and rates come from Aurora.
	private static final float BASE_GLOW_FREQUENCY = 20.0F;
	private static final float BASE_GLOW_RATE = 0.02F;
	private static final float BASE_GLOW_AMP = 0.6F;
	// Transform of the aurora plane, rebuilt every frame.
	private static final Matrix4f MATRIX = new Matrix4f();

	// Uniform slots in the aurora program.
	private static final int U_TRANSFORM = 0;
	private static final int U_SHAPE = 1;
	private static final int U_LAYOUT = 2;
	private static final int U_TOP = 3;
	private static final int U_MID = 4;
	private static final int U_LOW = 5;
	private static final int U_BAND = 6;
	private static final int U_PHASE = 7;
	private static final int U_GLOW = 8;

	/**
	 * One base phase plus up to 16 glow phases per band; PHASE holds 8 such slots (8 × 17 = 136).
	 */
	private static final int PHASE_STRIDE = 17;
	// Rows of the noise texture: the rise and wave tables, each followed by its previous revision.
	private static final int RISE_ROWS = 10;
	private static final int WAVE_ROWS = 8;
	private static final int RISE_ROW = 0;
	private static final int RISE_PREV_ROW = RISE_ROW + RISE_ROWS;
	private static final int WAVE_ROW = RISE_PREV_ROW + RISE_ROWS;
	private static final int WAVE_PREV_ROW = WAVE_ROW + WAVE_ROWS;

	/**
	 * The rows are 10 + 10 + 8 + 8 = 36, starting at 0, 10, 20 and 28 respectively.
	 */
	private static final int NOISE_ROWS = WAVE_PREV_ROW + WAVE_ROWS;
	// Scratch arrays for the uniform uploads, sized for the most bands and glows.
	private static final float[] BAND = new float[32];
	private static final float[] PHASE = new float[136];

	private static final float[] GLOW = new float[34];
	// Noise texture handle, created on first use.

	private static int NOISE;

	// The revision whose rows the texture is holding. A freshly made texture holds nothing, so it starts one revision behind.
	private static int UPLOADED;

	/**
	 * Doubles the star brightness and passes it to Mth.m_14036_ with bounds 0 and 1. Callers treat
	 * a result at or below 0 as daylight.
	 */
	private static float nightAmount(final float dayTimeTicks) {
		return Mth.m_14036_(DayCurves.starBrightness(dayTimeTicks) * 2.0F, 0.0F, 1.0F);

	}
	/**
	 * Only the END phase counts, so Aurora advances once per tick. A missing level or player, or a
	 * disabled fog handler or aurora, resets Aurora instead of merely pausing it.
	 */
	public static void onClientTick(final TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		final Minecraft mc = Minecraft.m_91087_();
		final ClientLevel level = mc.f_91073_;
		final LocalPlayer player = mc.f_91074_;
		if (level == null || player == null || !DynamicFogHandler.active() || !FxConfig.auroraEnabled) {
			Aurora.reset();
			return;
		}
		// The dimension must pass the dimension-type check and have a NORMAL sky type; otherwise
		// Aurora sleeps with a reason.
		if (!level.m_6042_().f_223549_() || level.m_104583_().m_108883_() != DimensionSpecialEffects.SkyType.NORMAL) {
			Aurora.sleep("this dimension has no normal sky");
			return;
		}

		// Nothing advances while the game is paused.
		if (mc.m_91104_()) {
			return;
		}
		final long dayTime = level.m_46468_();
		// The absolute day time is folded into one 24000-tick day before reading the night curve,
		// while Aurora.tick still receives the unfolded value.
		final float night = nightAmount(dayTime % 24000L);
		if (night <= 0.0F) {
			Aurora.sleep("daylight");
			return;
		}
		final float temperature = level.m_204166_(player.m_20183_()).m_203334_().m_47554_();
		// FAST graphics gives 50 segments per band and any other mode gives 200; this later sets
		// the vertex count in draw.
		final int detail = mc.f_91066_.m_232060_().m_231551_() == GraphicsStatus.FAST ? 50 : 200;
		Aurora.tick(dayTime, temperature, player.m_20185_(), detail, night, level.m_46722_(1.0F), DynamicFogHandler.skyVisibility(),
				FxConfig.auroraSpeed, FxConfig.auroraFrequency, FxConfig.auroraBrightness);
	}

	/**
	 * Only the AFTER_SKY stage draws. Every exit before the draw reports a skip reason to
	 * Diagnostics, except when SkyGate returns null.
	 */
	public static void onRenderSkyStage(final RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
			return;
		}
		if (!DynamicFogHandler.active() || !FxConfig.auroraEnabled) {
			Diagnostics.skip(Diagnostics.AURORA, "disabled");
			return;
		}
		if (!Aurora.ready()) {
			// Aurora reports why it has nothing to draw.
			Diagnostics.skip(Diagnostics.AURORA, Aurora.quiet());
			return;
		}
		final ClientLevel level = SkyGate.sky(event, Diagnostics.AURORA, true);
		if (level == null) {
			return;
		}
		final float partialTick = event.getPartialTick();
		final float north = Aurora.north(partialTick);
		// Adding the partial tick makes night fade smoothly between ticks instead of stepping once
		// per tick.
		final float strength = Aurora.strength(nightAmount(level.m_46468_() % 24000L + partialTick), north, level.m_46722_(partialTick),
				DynamicFogHandler.skyVisibility(), FxConfig.auroraFrequency, FxConfig.auroraBrightness);
		if (strength < 0.01F) {
			Diagnostics.skip(Diagnostics.AURORA, "too faint right now");
			return;
		}
		final float poleDistance = Aurora.poleDistance();
		// For poleDistance 1000: at north 0, lift = (250 − 4000) × 1 = −3750 and reach = −1000; at
		// north 1, lift is halved to −1875 and reach becomes 0. With the eye at 64, the y offset
		// at north 0 is −3750 × 1.66 = −6225 and the z offset is −1500. Because translate follows
		// scale in the chain, these offsets are divided by 512 in pose space.
		final double lift = (poleDistance * 0.25F + HEIGHT_OFFSET) * (1.0F - north * 0.5F);
		final double reach = -(1.0D - north) * poleDistance;
		final double eyeY = event.getCamera().m_90583_().f_82480_;
		MATRIX.set(event.getPoseStack().m_85850_().m_252922_())
				.scale(SKY_SCALE)
				.translate(0.0F, (float) (lift * LIFT - (eyeY - SEA_LEVEL)), (float) (reach * DISTANCE_FACTOR));

		draw(north, poleDistance, strength, partialTick);

		Diagnostics.mark(Diagnostics.AURORA, Diagnostics.detail()
				? String.format("%d bands, strength %.2f, north %.2f", Aurora.bands(), strength, north)
				: null);
	}

	/**
	 * Leaves GL state untouched when the program is not ready, there are no bands, or detail is
	 * below 2. Detail − 1 segments per band would otherwise be zero or negative.
	 */
	private static void draw(final float north, final float poleDistance, final float strength, final float partialTick) {
		final SkyProgram program = SkyProgram.AURORA;
		if (!program.ready()) {
			return;
		}
		final int bands = Aurora.bands();
		final int detail = Aurora.detail();
		if (bands <= 0 || detail < 2) {
			return;
		}

		// Powers of north are built by squaring, so shape terms stay near zero until north nears
		// 1. At north 0.5, n8 ≈ 0.0039 and n12 ≈ 0.00024; at north 1, both radii reach −0.25 ×
		// poleDistance, stretch is 0 and edge is 0.1.
		final double n2 = (double) north * north;
		final double n4 = n2 * n2;
		final double n8 = n4 * n4;
		final double n12 = n8 * n4;

		final float radiusX = (float) (poleDistance * -0.25D * n12);
		final float radiusZ = (float) (poleDistance * -0.25D * n8);
		final float stretch = (float) (1.0D - n12);
		final float waveAmp = (float) (WAVE_AMPLITUDE * north);
		final float edge = 0.5F - 0.4F * (float) n8;

		final int glows = Aurora.glowCount();
		// Pair 0 is always the base layer, so glow i lands at pair i + 1.
		GLOW[0] = BASE_GLOW_AMP;
		GLOW[1] = BASE_GLOW_FREQUENCY;
		for (int i = 0; i < glows; i++) {
			GLOW[2 + 2 * i] = Aurora.glowAmp(i);
			GLOW[3 + 2 * i] = Aurora.glowFrequency(i);
		}
		// Each band writes only the first three of its four floats. Its width has a floor of 1.5
		// even when bandWidth is 0.
		for (int b = 0; b < bands; b++) {
			BAND[4 * b] = strength * Aurora.bandStrength(b);
			BAND[4 * b + 1] = poleDistance * 0.5F * Aurora.bandWidth(b) + 1.5F;
			BAND[4 * b + 2] = poleDistance * 0.02F * Aurora.bandHeight(b);
			final double time = Aurora.glowTime(partialTick) + Aurora.bandPhase(b);
			// Phases are wrapped to one period so they keep float precision as time grows.
			final int p = b * PHASE_STRIDE;
			PHASE[p] = (float) ((time * BASE_GLOW_RATE) % TWO_PI);

			for (int i = 0; i < glows; i++) {
				PHASE[p + 1 + i] = (float) ((time * Aurora.glowRate(i)) % TWO_PI);
			}
		}

		// The noise texture and uniforms are set only after begin, so they apply to the active
		// aurora program.
		program.begin();
		uploadNoise();
		program.transform(U_TRANSFORM, MATRIX);
		GL20.glUniform4f(program.uniform(U_SHAPE), radiusX, radiusZ, stretch, waveAmp);
		// The counts for detail and glows travel as floats in the same vec4 as edge and
		// partialTick.
		GL20.glUniform4f(program.uniform(U_LAYOUT), detail, edge, partialTick, glows);
		color(program.uniform(U_TOP), Aurora.TOP);
		color(program.uniform(U_MID), Aurora.MID);
		color(program.uniform(U_LOW), Aurora.LOW);
		GL20.glUniform4fv(program.uniform(U_BAND), BAND);
		GL20.glUniform1fv(program.uniform(U_PHASE), PHASE);
		GL20.glUniform2fv(program.uniform(U_GLOW), GLOW);

		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// Depth writes and culling are off so the translucent plane is drawn from either side
		// without writing depth. Afterwards cull, depth writes and blend are set back to fixed
		// values, not to whatever they were before.
		RenderSystem.depthMask(false);
		RenderSystem.disableCull();
		// For example, 3 bands at detail 50 draw 3 × 49 × 24 = 3528 vertices.
		program.draw(bands * (detail - 1) * 24);
		RenderSystem.enableCull();
		RenderSystem.depthMask(true);
		RenderSystem.disableBlend();
		program.end();
	}

	/// Pushes Aurora's tables into the texture if they have changed since the last upload.

	private static void uploadNoise() {
		// The texture is allocated once as a single float channel, 36 rows high and
		// Aurora.stride() wide. Null data only reserves storage.
		if (NOISE == 0) {
			NOISE = GlStateManager._genTexture();
			GlStateManager._bindTexture(NOISE);
			GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
			GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
			GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R32F, Aurora.stride(), NOISE_ROWS, 0, GL11.GL_RED, GL11.GL_FLOAT,
					null);
			// Starting one revision behind guarantees the check below mismatches on the first
			// frame, so the empty texture is filled immediately.
			UPLOADED = Aurora.revision() - 1;
		}
		// The texture is bound to unit 0 every frame, even when no rows change.
		SkyProgram.texture(0, NOISE);
		if (UPLOADED == Aurora.revision()) {
			return;
		}
		UPLOADED = Aurora.revision();
		// Unpack state is reset so each table is read tightly from its start. An alignment of 4
		// matches one float per texel.
		GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
		GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
		GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
		GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
		final int width = Aurora.stride();
		GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, RISE_ROW, width, RISE_ROWS, GL11.GL_RED, GL11.GL_FLOAT, Aurora.riseRows());
		GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, RISE_PREV_ROW, width, RISE_ROWS, GL11.GL_RED, GL11.GL_FLOAT, Aurora.previousRiseRows());
		GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, WAVE_ROW, width, WAVE_ROWS, GL11.GL_RED, GL11.GL_FLOAT, Aurora.waveRows());
		GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, WAVE_PREV_ROW, width, WAVE_ROWS, GL11.GL_RED, GL11.GL_FLOAT, Aurora.previousWaveRows());
	}

	/**
	 * Each channel is truncated to a multiple of 1/255 before upload; for example, 0.5 becomes
	 * 127/255 ≈ 0.498. The offset selects three consecutive entries in Aurora's colour table.
	 */
	private static void color(final int location, final int offset) {
		GL20.glUniform3f(location, (int) (Aurora.color(offset) * 255.0F) / 255.0F, (int) (Aurora.color(offset + 1) * 255.0F) / 255.0F,
				(int) (Aurora.color(offset + 2) * 255.0F) / 255.0F);
	}
}
