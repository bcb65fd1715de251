package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;

/**
 * End atmosphere: a lilac fog tint, plus one full-screen pass after the level renders
 * that draws drifting mist and slow cloud shadows over the End, reading the finished
 * colour image of the main render target.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class EndAir {
	/**
	 * Not instantiable; all state and entry points are static.
	 */
	private EndAir() {
	}

	/**
	 * Holds the inverse of projection × pose, captured at AFTER_WEATHER and uploaded as uniform 0
	 * in the AFTER_LEVEL pass of the same frame.
	 */
	private static final Matrix4f INVERSE = new Matrix4f();
	private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);
	/**
	 * Set at AFTER_WEATHER and read at AFTER_LEVEL; when false, INVERSE is not valid for this
	 * frame and no pass is drawn.
	 */
	private static boolean captured;

	/**
	 * The fog-tint targets: mid-lilac haze and its deep void tone.
	 */
	private static final float[] LILAC = {0.22f, 0.125f, 0.39f};
	private static final float[] DEEP = {0.075f, 0.03f, 0.17f};

	/**
	 * True only for a non-null level whose sky type is END.
	 */
	static boolean here(ClientLevel level) {
		return level != null && level.m_104583_().m_108883_() == DimensionSpecialEffects.SkyType.END;
	}

	/**
	 * Whether the End fog applies; its near and far distances scale inversely with
	 * the End fog density.
	 */
	public static boolean fog(ClientLevel level) {
		return BiomeFx.on(FxConfig.endFog, BiomeFx.END_FOG) && here(level);
	}

	public static float fogNear() {
		float density = (float) BiomeFx.amount(FxConfig.endFogDensity, BiomeFx.END_FOG);
		// Density 1 gives 32; density 0.25 gives 128, which clamps to 64.
		return Mth.m_14036_(32.0F / density, 12.0F, 64.0F);
	}

	public static float fogFar() {
		float density = (float) BiomeFx.amount(FxConfig.endFogDensity, BiomeFx.END_FOG);
		// Density 1 gives 135; density 0.5 gives 270, which clamps to 200.
		return Mth.m_14036_(135.0F / density, 70.0F, 200.0F);
	}

	/**
	 * Pulls the fog colour toward lilac, brightness-matched to the biome colour, and
	 * then toward the deep void tone by {@code voidDepth}.
	 */
	public static void tint(float[] rgb, float biomeR, float biomeG, float biomeB, float voidDepth) {
		// Luma weights 0.30/0.59/0.11; for this lilac it comes to about 0.183.
		float lilacLuma = LILAC[0] * 0.30F + LILAC[1] * 0.59F + LILAC[2] * 0.11F;
		float blankLuma = biomeR * 0.30F + biomeG * 0.59F + biomeB * 0.11F;
		// scale the biome colour to the lilac's brightness
		float chroma = lilacLuma / Math.max(blankLuma, 0.05F);
		float lifted = Math.min(1.0F, biomeR * chroma);
		float liftedG = Math.min(1.0F, biomeG * chroma);
		float liftedB = Math.min(1.0F, biomeB * chroma);

		// per channel: blend the lifted colour toward lilac, then mix it in and fade to the void tone
		float keep = Mth.m_14179_(0.6F, Math.min(1.0F, lifted), LILAC[0]);
		float keepG = Mth.m_14179_(0.6F, Math.min(1.0F, liftedG), LILAC[1]);
		float keepB = Mth.m_14179_(0.6F, Math.min(1.0F, liftedB), LILAC[2]);
		// Writes rgb in place, so it needs at least three entries. 15% of the incoming colour is
		// kept; voidDepth 0 leaves that result and 1 gives DEEP.
		rgb[0] = Mth.m_14179_(voidDepth, Mth.m_14179_(0.85F, rgb[0], keep), DEEP[0]);
		rgb[1] = Mth.m_14179_(voidDepth, Mth.m_14179_(0.85F, rgb[1], keepG), DEEP[1]);
		rgb[2] = Mth.m_14179_(voidDepth, Mth.m_14179_(0.85F, rgb[2], keepB), DEEP[2]);
	}

	public static void onRenderEndAirCapture(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
			return;
		}
		Minecraft mc = Minecraft.m_91087_();
		// Recomputed every frame, so a frame that leaves the End or turns both effects off clears
		// the flag.
		captured = here(mc.f_91073_) && (BiomeFx.on(FxConfig.endMist, BiomeFx.END_MIST) || FxConfig.endShadows);
		if (!captured) {
			return;
		}
		Matrix4f mvp = new Matrix4f(event.getProjectionMatrix()).mul(event.getPoseStack().m_85850_().m_252922_());
		INVERSE.set(mvp).invert();
	}

	public static void onRenderEndAirStage(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
			return;
		}
		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		if (!here(level) || !(BiomeFx.on(FxConfig.endMist, BiomeFx.END_MIST) || FxConfig.endShadows)) {
			Diagnostics.skip(Diagnostics.END_AIR, "disabled or not the End");
			return;
		}
		SkyProgram program = SkyProgram.END_AIR;
		// Without a capture this frame, the inverse matrix would be stale.
		if (!captured || !DynamicFogHandler.active() || ColorGrade.shaderPackActive() || !program.ready()) {
			Diagnostics.skip(Diagnostics.END_AIR, program.ready()
					? "fog handler off or a shader pack owns the image"
					: "shader failed to load, see the log");
			return;
		}
		if (SkyGate.air(event, Diagnostics.END_AIR) == null) {
			return;
		}

		Vec3 camera = event.getCamera().m_90583_();
		// Wrapping to one hour keeps t in [0, 3600) and keeps it precise as a float in the shader.
		double t = Tempo.seconds() % 3600.0;
		float mist = BiomeFx.on(FxConfig.endMist, BiomeFx.END_MIST) ? (float) BiomeFx.amount(FxConfig.endMistAmount, BiomeFx.END_MIST) : 0.0F;
		float shaft = FxConfig.endShadows ? (float) FxConfig.endShadowAmount : 0.0F;
		// Oscillates between 0 and 1 with a period of 2π/0.05, about 126 s.
		float blend = 0.5F + 0.5F * (float) Math.sin(t * 0.05D + 1.2D);
		// No shadow while blend is at or below 0.55, the full shadow amount from 0.9 up, and never
		// more than 1.5.
		float shadow = Mth.m_14036_(smooth(0.55F, 0.9F, blend) * shaft, 0.0F, 1.5F);
		RenderTarget main = mc.m_91385_();

		// Depth test and writes are off so the full-screen pass covers everything and leaves depth
		// untouched. Blending expects premultiplied colour (ONE, ONE_MINUS_SRC_ALPHA). All of this
		// is restored after the draw.
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.enableBlend();
		RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

		program.begin();
		SkyProgram.texture(1, Haze.noiseTexture());
		SkyProgram.texture(0, main.m_83980_());

		// JOML writes column-major order, which matches transpose=false.
		INVERSE.get(MATRIX);
		GL20.glUniformMatrix4fv(program.uniform(0), false, MATRIX);
		// camera x and z wrapped to 4096 blocks: precise position, bounded value.
		GL20.glUniform4f(program.uniform(1),
				(float) Math.floorMod((long) Math.floor(camera.f_82479_), 4096L) + (float) (camera.f_82479_ - Math.floor(camera.f_82479_)),
				(float) camera.f_82480_,
				(float) Math.floorMod((long) Math.floor(camera.f_82481_), 4096L) + (float) (camera.f_82481_ - Math.floor(camera.f_82481_)),
				(float) t);
		// Mist is passed here and again in uniform 5.
		GL20.glUniform4f(program.uniform(2), 0.0F, 0.0F, mist, 5.0F);
		// Each offset keeps only its fraction: at t = 3600, 0.9·3600/256 = 12.656, which becomes
		// 0.656.
		GL20.glUniform4f(program.uniform(3),
				wrap(0.90D * t / 256.0D), wrap(0.15D * t / 128.0D), shadow, 0.0F);
		// slow noise scroll offsets
		GL20.glUniform4f(program.uniform(4),
				wrap(0.35D * t / 32.0D), wrap(0.10D * t / 32.0D),
				wrap(-0.20D * t / 64.0D), wrap(0.25D * t / 64.0D));
		GL20.glUniform4f(program.uniform(5), mist, 0.0F, 0.0F, 0.0F);

		program.draw(3);

		program.end();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableBlend();
		RenderSystem.depthMask(true);
		RenderSystem.enableDepthTest();

		Diagnostics.mark(Diagnostics.END_AIR, Diagnostics.detail()
				? String.format("mist %.2f, shadow %.2f", mist, shadow)
				: null);
	}

	/**
	 * Smoothstep; edge0 must differ from edge1. Example: smooth(0.55, 0.9, 0.725) = 0.5.
	 */
	private static float smooth(float edge0, float edge1, float x) {
		float t = Mth.m_14036_((x - edge0) / (edge1 - edge0), 0.0F, 1.0F);
		return t * t * (3.0F - 2.0F * t);
	}

	/** Keeps only the fractional part of an animation clock value. */
	private static float wrap(double value) {
		return (float) (value - Math.floor(value));
	}
}
