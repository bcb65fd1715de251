package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Fireflies: glowing motes near the ground around the player on clear nights, in
 * temperate biomes with precipitation, in dimensions with sky light. One random
 * column in a ±22 box is probed per spawn.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Fireflies {
	private static final int RADIUS = 22;

	private Fireflies() {
	}

	private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
	/**
	 * Own random source, separate from the level's.
	 */
	private static final RandomSource RANDOM = RandomSource.m_216327_();
	private static float budget;

	public static void onFireflyTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}

		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		LocalPlayer player = mc.f_91074_;
		if (level == null || player == null
				|| !BiomeFx.on(FxConfig.fireflies, BiomeFx.FIREFLIES) || BiomeFx.amount(FxConfig.firefliesAmount, BiomeFx.FIREFLIES) <= 0.0D
				|| !DynamicFogHandler.active() || !level.m_6042_().f_223549_()) {
			Diagnostics.skip(Diagnostics.FIREFLIES, "disabled or no sky here");
			return;
		}
		if (mc.m_91104_()) {
			return;
		}

		// night strength, fading out with rain.
		float angle = level.m_46942_(1.0F) * 6.2831855F;
		// Rain level 1 brings night strength to 0.
		float night = SkyGlow.smooth(0.05F, -0.2F, Mth.m_14089_(angle)) * (1.0F - level.m_46722_(1.0F));
		if (night < 0.01F) {
			Diagnostics.skip(Diagnostics.FIREFLIES, "not night or raining");
			return;
		}

		// Full night at amount 1 adds 0.6 per tick, about 12 spawn attempts a second at 20 ticks
		// per second.
		budget += night * 0.6F * (float) BiomeFx.amount(FxConfig.firefliesAmount, BiomeFx.FIREFLIES);
		while (budget >= 1.0F) {
			budget -= 1.0F;
			spawn(level, player.m_146903_(), player.m_146907_());
		}
		Diagnostics.mark(Diagnostics.FIREFLIES, Diagnostics.detail()
				? "night " + String.format("%.2f", night)
				: null);
	}

	private static void spawn(ClientLevel level, int px, int pz) {
		// nextInt(45) − 22 gives offsets from −22 to 22.
		int x = px + RANDOM.m_188503_(RADIUS * 2 + 1) - RADIUS;
		int z = pz + RANDOM.m_188503_(RADIUS * 2 + 1) - RADIUS;
		// The chunk is checked before the heightmap is read.
		if (!level.m_7232_(x >> 4, z >> 4)) {
			return;
		}

		// walk down from the heightmap top, passing blocks that fail the motion test and
		// tagged blocks, to the first ground block; fluids or other blocks end the search.
		int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
		// Sentinel meaning no ground was found.
		int y = Integer.MIN_VALUE;
		// Searches at most 31 blocks below the heightmap top.
		for (int i = top - 1; i > top - 32; i--) {
			CURSOR.m_122178_(x, i, z);
			BlockState state = level.m_8055_(CURSOR);
			if (!state.m_60819_().m_76178_()) {
				return;
			}
			if (!state.m_280555_() || state.m_204336_(BlockTags.f_13035_)) {
				continue;
			}
			if (!state.m_204336_(BlockTags.f_144274_)) {
				return;
			}
			// y is the block above the ground block.
			y = i + 1;
			break;
		}
		if (y == Integer.MIN_VALUE) {
			return;
		}

		// temperate biomes with precipitation only.
		CURSOR.m_122178_(x, y, z);
		Biome biome = level.m_204166_(CURSOR).m_203334_();
		float temperature = biome.m_47554_();
		// Temperature from 0.5 to 1.0 inclusive.
		if (temperature < 0.5F || temperature > 1.0F || !biome.m_264473_()) {
			return;
		}
		// open to the sky and not lit by blocks
		if (level.m_45517_(LightLayer.SKY, CURSOR) < 10 || level.m_45517_(LightLayer.BLOCK, CURSOR) > 9) {
			return;
		}

		// wetter biomes keep more of their spawns.
		float wet = biome.getModifiedClimateSettings().f_47683_();
		// Downfall 0 keeps 35% of spawns; downfall 1 keeps all.
		if (RANDOM.m_188501_() > 0.35F + wet * 0.65F) {
			return;
		}

		CaveMotes.emit(CaveMotes.FIREFLY, x + RANDOM.m_188501_(), y + 0.4D + RANDOM.m_188501_() * 1.6D,
				z + RANDOM.m_188501_(), 15, 15, 9.0F + RANDOM.m_188501_() * 7.0F,
				RANDOM.m_188501_());
	}
}
