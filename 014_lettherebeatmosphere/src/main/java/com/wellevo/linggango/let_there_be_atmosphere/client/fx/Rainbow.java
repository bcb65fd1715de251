package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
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
 * A rainbow after the rain clears.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Rainbow
{
	private Rainbow() {}

	/** Raining this hard or more to begin one. */
	private static final float START_RAIN = 0.60F;
	/** Clearer than this to end it. */
	private static final float CLEAR_RAIN = 0.35F;
	/** Highest the arc's direction may rise, radians. */
	private static final float MAX_LIFT = 0.12F;
	/** How long one lasts, ticks. */
	private static final int LIFE = 60 * 60;

	/** Ticks taken to form, and to fade. */
	private static final float FADE_IN = 240.0F;
	/**
	 * Fades over the last 1000 ticks of LIFE, which starts at tick 2600.
	 */
	private static final float FADE_OUT = 1000.0F;

	/**
	 * The draw issues SEGMENTS * BANDS * 6 = 8640 vertices.
	 */
	private static final int SEGMENTS = 96;
	private static final int BANDS = 15;

	/**
	 * Reused every frame to hold projection times pose.
	 */
	private static final Matrix4f MATRIX = new Matrix4f();
	private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

	/** Set once heavy rain has been seen. */
	private static boolean armed;
	/** Ticks since it started, or -1 for not in one. */
	private static int age = -1;
	/** Which side of the sky the arc stands on. */
	private static float side = 1.0F;

	/**
	 * Runs at the end of each tick. Leaving any required condition resets both armed and age.
	 */
	public static void onClientTick(TickEvent.ClientTickEvent event)
	{
		if (event.phase != TickEvent.Phase.END) return;

		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		LocalPlayer player = mc.f_91074_;
		if (level == null || player == null || !DynamicFogHandler.active() || !FxConfig.rainbowsEnabled || !level.m_6042_().f_223549_() || !SkyGate.overworldLike(level))
		{
			armed = false;
			age = -1;
			return;
		}
		// Nothing moves while paused.
		if (mc.m_91104_()) return;

		float rain = level.m_46722_(1.0F);
		// Also set while a rainbow is showing, so the next clearing can start another.
		if (rain >= START_RAIN) armed = true;

		if (age >= 0)
		{
			age++;
			// Ends at LIFE, or as soon as heavy rain returns.
			if (age > LIFE || rain >= START_RAIN) age = -1;
			return;
		}

		// Waits for rain to drop below CLEAR_RAIN. armed is used up here, so a failed roll below
		// does not try again until heavy rain returns.
		if (!armed || rain >= CLEAR_RAIN) return;
		armed = false;

		// Only with the sun up.
		float sun = Mth.m_14089_(level.m_46942_(1.0F) * 6.2831855F);
		if (sun <= 0.02F || level.f_46441_.m_188501_() >= FxConfig.rainbowChance) return;

		// The arc stands opposite the sun.
		side = Mth.m_14031_(level.m_46942_(1.0F) * 6.2831855F) > 0.0F ? -1.0F : 1.0F;

		// Only where the biome rains.
		CURSOR.m_122178_(player.m_146903_(), player.m_146904_(), player.m_146907_());
		// Setting age to 0 is what starts the rainbow; if this check fails, the clearing has
		// already been used up.
		if (level.m_204166_(CURSOR).m_203334_().m_264600_(CURSOR) == Biome.Precipitation.RAIN) age = 0;
	}

	public static void onRenderRainbowStage(RenderLevelStageEvent event)
	{
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) return;
		if (age < 0)
		{
			Diagnostics.skip(Diagnostics.RAINBOW, FxConfig.rainbowsEnabled ? "no rain has just cleared" : "disabled");
			return;
		}

		ClientLevel level = SkyGate.sky(event, Diagnostics.RAINBOW, true);
		if (level == null) return;

		float partial = event.getPartialTick();
		float t = age + Tempo.partial(partial);
		// At t = 120 the fade-in gives 0.5; at t = 3100 the fade-out gives 0.5; in between the
		// envelope is 1.
		float envelope = Math.min(t / FADE_IN, 1.0F) * Math.min((LIFE - t) / FADE_OUT, 1.0F);

		float sunY = Mth.m_14089_(level.m_46942_(partial) * 6.2831855F);

		float strength = SkyGlow.smooth(0.0F, 1.0F, envelope)
			* SkyGlow.smooth(-0.02F, 0.06F, sunY)
			* (1.0F - SkyGlow.smooth(0.35F, 0.6F, level.m_46722_(partial)))
			* DynamicFogHandler.skyVisibility()
			* (float) FxConfig.rainbowBrightness;

		if (strength < 0.004F)
		{
			Diagnostics.skip(Diagnostics.RAINBOW, "too faint right now");
			return;
		}

		MATRIX.set(event.getProjectionMatrix()).mul(event.getPoseStack().m_85850_().m_252922_());

		// Follows the sun's height, capped.
		float lift = (float) Math.asin(Mth.m_14036_(sunY, -1.0F, 1.0F));
		lift = Math.min(lift, MAX_LIFT);

		// (cos lift, sin lift) is a unit direction, with the side chosen at the start.
		draw(side * Mth.m_14089_(lift), Mth.m_14031_(lift), strength);
		Diagnostics.mark(Diagnostics.RAINBOW, Diagnostics.detail()
			? String.format("strength %.2f, %d of %d ticks", strength, age, LIFE) : null);
	}

	/**
	 * Sixteen floats, one 4x4 matrix, reused on every draw.
	 */
	private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(16);

	private static void draw(float sunX, float sunY, float strength)
	{
		SkyProgram program = SkyProgram.RAINBOW;
		if (!program.ready()) return;

		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		// Additive, so it lights the sky rather than painting over it.
		RenderSystem.enableBlend();
		// Colour becomes source times alpha plus the existing colour. Alpha takes the source
		// value.
		RenderSystem.blendFuncSeparate(
			GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
			GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
		RenderSystem.enableDepthTest();
		RenderSystem.depthFunc(GL11.GL_LEQUAL);
		// Depth is tested against terrain but not written, so later passes are not hidden behind
		// the arc.
		RenderSystem.depthMask(false);
		// Seen from either side.
		RenderSystem.disableCull();

		program.begin();

		MATRIX.get(UPLOAD);
		GL20.glUniformMatrix4fv(program.uniform(0), false, UPLOAD);
		// Away from the sun.
		GL20.glUniform3f(program.uniform(1), -sunX, -sunY, strength);
		// Six vertices for each segment of each band.
		program.draw(SEGMENTS * BANDS * 6);

		program.end();

		// Restores the state changed above. Depth testing is left enabled.
		RenderSystem.depthFunc(GL11.GL_LEQUAL);
		RenderSystem.enableCull();
		RenderSystem.depthMask(true);
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableBlend();
	}
}
