package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Feeds rain drops and outside splashes into {@link WaveField}, and draws it.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Ripples
{
	private Ripples() {}

	/** Whether either ripples or the water wake is switched on. */
	static boolean wanted()
	{
		return (FxConfig.ripples && FxConfig.ripplesAmount > 0.0)
			|| (FxConfig.waterWake && FxConfig.waterWakeStrength > 0.0);
	}

	private static boolean on()
	{
		return FxConfig.ripples && FxConfig.ripplesAmount > 0.0;
	}

	/** Half-width, in blocks, of the square around the player that rain lands in. */
	private static final int RAIN_RANGE = 16;
	/** Radius of a fresh ring. */
	private static final float RING_RADIUS = 0.25F;

	private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
	private static final RandomSource RANDOM = RandomSource.m_216327_();
	/**
	 * Captured when the class loads, so the draw clock starts near zero.
	 */
	private static final double BASE = Tempo.seconds();

	/** Drops owed to whole impulses, carried between ticks. */
	private static float rainDebt;

	/** External emitter. A no-op when ripples are off or the field is not ready. */
	public static void emit(double x, double surfaceY, double z, float size, float strength)
	{
		if (!on() || !WaveField.ready()) return;
		// Size is clamped to 0.2 to 2.2 and strength to 0 to 1. Size 1 at full strength gives
		// amplitude 0.95 and radius 0.28; strength 0 scales the amplitude to 55%.
		float s = Math.min(Math.max(size, 0.2F), 2.2F);
		float amp = Math.min(0.4F + 0.55F * s, 1.9F) * (0.55F + 0.45F * Math.min(Math.max(strength, 0.0F), 1.0F));
		WaveField.impulse(x, surfaceY, z, RING_RADIUS + 0.03F * s, amp, false);
	}

	public static void onRipplesTick(TickEvent.ClientTickEvent event)
	{
		if (event.phase != TickEvent.Phase.END) return;

		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		LocalPlayer player = mc.f_91074_;

		if (level == null || player == null || !wanted()
			|| !DynamicFogHandler.active() || ColorGrade.shaderPackActive())
		{
			// Resets only a field that was running.
			if (WaveField.ready())
			{
				WaveField.reset();
				WaveSplash.reset();
			}
			// Cleared so that stale debt does not arrive as a burst when ripples resume.
			rainDebt = 0.0F;
			Diagnostics.skip(Diagnostics.RIPPLES, "disabled");
			return;
		}
		// Nothing moves while paused.
		if (mc.m_91104_()) return;

		// begin comes before rain adds impulses, and tick comes after.
		WaveField.begin(level, player.m_20185_(), player.m_20186_(), player.m_20189_());
		// Rain rings in the terrain shader take over from rain ripples when live.
		if (on() && !RainRings.live() && !Tempo.rainHeld()) rain(level, player);
		WaveField.tick();
		Diagnostics.mark(Diagnostics.RIPPLES, Diagnostics.detail() ? WaveField.tiles() + " wave tiles" : null);
	}

	private static void rain(ClientLevel level, LocalPlayer player)
	{
		float strength = level.m_46722_(1.0F);
		// Drizzle does not touch the surface often enough to show.
		if (strength < 0.05F) return;

		float thunder = level.m_46661_(1.0F);
		// Drops owed this tick, more with thunder.
		rainDebt += strength * (9.0F + 14.0F * thunder) * (float) FxConfig.ripplesAmount;
		// Capped, so a backlog does not pile up.
		rainDebt = Math.min(rainDebt, 40.0F);

		int px = player.m_146903_();
		int pz = player.m_146907_();

		while (rainDebt >= 1.0F)
		{
			rainDebt -= 1.0F;

			int x = px + RANDOM.m_188503_(RAIN_RANGE * 2 + 1) - RAIN_RANGE;
			int z = pz + RANDOM.m_188503_(RAIN_RANGE * 2 + 1) - RAIN_RANGE;
			// x >> 4 and z >> 4 are chunk coordinates. If that check fails, the drop is spent
			// without a ring.
			if (!level.m_7232_(x >> 4, z >> 4)) continue;

			// The surface itself, which the motion-blocking height map reports as the block above water.
			CURSOR.m_122178_(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1, z);
			FluidState fluid = level.m_6425_(CURSOR);
			if (fluid.m_76170_() && fluid.m_205070_(FluidTags.f_13131_)
				&& level.m_204166_(CURSOR).m_203334_().m_264600_(CURSOR) == Biome.Precipitation.RAIN)
			{
				// At the water's own height, so the ring is level with it.
				double y = CURSOR.m_123342_() + fluid.m_76155_(level, CURSOR);
				// A random point inside the block, so the rings do not line up on block corners.
				WaveField.impulse(x + RANDOM.m_188501_(), y, z + RANDOM.m_188501_(),
					RING_RADIUS, 0.55F + RANDOM.m_188501_() * 0.45F, false);
			}
		}
	}

	public static void onRenderRipplesStage(RenderLevelStageEvent event)
	{
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

		if (!WaveField.ready() || !WaveField.active())
		{
			return;
		}
		// Wrapped every hour so the float clock keeps its precision.
		WaveField.draw(event, (float) ((Tempo.seconds() - BASE) % 3600.0));
	}
}
