package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dust motes drifting in the End air around the player, mostly over the void, plus
 * occasional petals shed from chorus plants found by a slow sweep of nearby columns.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class EndDust {
	static final int KIND = 28;
	private static final double RADIUS = 13.0D;

	private EndDust() {
	}

	/**
	 * depths probed below a spawn point to decide whether it hangs over the void.
	 */
	private static final int[] DROPS = {5, 12, 24, 40};
	private static final int CHORUS_REACH = 24;
	/**
	 * 49 columns per side.
	 */
	private static final int CHORUS_SPAN = 2 * CHORUS_REACH + 1;
	private static final int CHORUS_SLOTS = 24;
	/**
	 * Packed BlockPos longs. Only the first chorusCount entries are valid; once all 24 are used, a
	 * new find overwrites a random slot.
	 */
	private static final long[] CHORUS = new long[CHORUS_SLOTS];
	private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
	/**
	 * Kept apart from CURSOR because voidBelow receives CURSOR and moves PROBE; sharing one would
	 * move the spawn position.
	 */
	private static final BlockPos.MutableBlockPos PROBE = new BlockPos.MutableBlockPos();
	// spawn budget carried between ticks
	private static float budget;
	// sweep cursor: persists across ticks so every column in range is visited in turn.
	private static int sweep;
	private static int chorusCount;

	public static void onEndDustTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}

		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		LocalPlayer player = mc.f_91074_;
		if (level == null || player == null || mc.m_91104_()) {
			return;
		}
		if (!BiomeFx.on(FxConfig.endDust, BiomeFx.END_DUST) || BiomeFx.amount(FxConfig.endDustAmount, BiomeFx.END_DUST) <= 0.0D
				|| !DynamicFogHandler.active()
				|| level.m_104583_().m_108883_() != DimensionSpecialEffects.SkyType.END) {
			// Clearing the list keeps positions from a previous visit or dimension from being shed
			// from.
			chorusCount = 0;
			Diagnostics.skip(Diagnostics.END_DUST, "disabled or not the End");
			return;
		}
		// Returns without touching budget or the chorus list.
		if (CameraFluid.of(mc.f_91063_.m_109153_()) != FogType.NONE || !CaveMotes.resolve()) {
			return;
		}

		RandomSource random = level.f_46441_;
		// Amount 1 adds 3.2 per tick. Rejected tries spend no budget.
		budget += 3.2F * (float) BiomeFx.amount(FxConfig.endDustAmount, BiomeFx.END_DUST);
		int spawned = 0;
		// At most 24 tries bound block lookups per tick.
		for (int tries = 0; budget >= 1.0F && tries < 24; tries++) {
			double x = player.m_20185_() + (random.m_188500_() * 2.0D - 1.0D) * RADIUS;
			// Vertical spread is ±7.8 blocks around the eyes.
			double y = player.m_20188_() + (random.m_188500_() * 2.0D - 1.0D) * RADIUS * 0.6D;
			double z = player.m_20189_() + (random.m_188500_() * 2.0D - 1.0D) * RADIUS;
			CURSOR.m_122178_(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
			BlockState state = level.m_8055_(CURSOR);
			// spawn only in air
			if (!state.m_60795_()) {
				continue;
			}
			// spots not over the void pass only three times in ten
			if (!voidBelow(level, CURSOR) && random.m_188501_() > 0.3F) {
				continue;
			}
			budget -= 1.0F;
			CaveMotes.emit(KIND, x, y, z, 15, 15,
					6.0F + random.m_188501_() * 4.0F, random.m_188501_());
			spawned++;
		}

		// carry over at most four spawns
		budget = Math.min(budget, 4.0F);
		spawned += petals(level, player, random);
		Diagnostics.mark(Diagnostics.END_DUST, Diagnostics.detail()
				? "+" + spawned + ", chorus " + chorusCount
				: null);
	}

	/** void below: no non-air block at any of the {@link #DROPS} depths */
	private static boolean voidBelow(ClientLevel level, BlockPos from) {
		// Within 40 blocks of the minimum build height, a spot counts as void without probing.
		if (from.m_123342_() < level.m_141937_() + 40) {
			return true;
		}
		// Only these four depths are sampled. A solid block at any of them means not void, and a
		// probe below the minimum height means void.
		for (int drop : DROPS) {
			PROBE.m_122178_(from.m_123341_(), from.m_123342_() - drop, from.m_123343_());
			if (PROBE.m_123342_() < level.m_141937_()) {
				return true;
			}
			if (!level.m_8055_(PROBE).m_60795_()) {
				return false;
			}
		}
		return true;
	}

	/** chorus plant or chorus flower */
	private static boolean chorus(BlockState state) {
		return state.m_60713_(Blocks.f_50490_) || state.m_60713_(Blocks.f_50491_);
	}

	/**
	 * Sweeps a few columns per tick for chorus, remembers what it finds, and now and
	 * then sheds a petal from one remembered plant.
	 */
	private static int petals(ClientLevel level, LocalPlayer player, RandomSource random) {
		int px = Mth.m_14107_(player.m_20185_());
		int pz = Mth.m_14107_(player.m_20189_());
		// The column runs from 14 above the eyes down 36 blocks, never below the minimum build
		// height.
		int top = Mth.m_14107_(player.m_20188_()) + 14;
		int bottom = Math.max(level.m_141937_(), top - 36);

		// four columns per tick sweep the 49x49 area around the player.
		for (int i = 0; i < 4; i++) {
			// The cursor advances before use. 2401 columns at 4 per tick take about 600 ticks per
			// full pass. The grid follows the player's current position.
			sweep = (sweep + 1) % (CHORUS_SPAN * CHORUS_SPAN);
			int x = px - CHORUS_REACH + sweep % CHORUS_SPAN;
			int z = pz - CHORUS_REACH + sweep / CHORUS_SPAN;
			// A column in an unloaded chunk still uses up its sweep step.
			if (!level.m_7232_(x >> 4, z >> 4)) {
				continue;
			}
			for (int y = top; y >= bottom; y--) {
				BlockState state = level.m_8055_(CURSOR.m_122178_(x, y, z));
				// the first chorus block from the top of the column is the one remembered.
				if (!chorus(state)) {
					continue;
				}
				long key = CURSOR.m_121878_();
				boolean known = false;
				for (int k = 0; k < chorusCount && !known; k++) {
					known = CHORUS[k] == key;
				}
				if (!known) {
					CHORUS[chorusCount < CHORUS_SLOTS ? chorusCount++ : random.m_188503_(CHORUS_SLOTS)] = key;
				}
				// Stops at the first chorus block, whether it was already known or new.
				break;
			}
		}

		// chance to shed a petal scales with the amount, capped at 2.0
		if (chorusCount == 0
				|| random.m_188501_() > 0.4F * (float) Math.min(BiomeFx.amount(FxConfig.endDustAmount, BiomeFx.END_DUST), 2.0D)) {
			return 0;
		}
		int pick = random.m_188503_(chorusCount);
		BlockPos at = BlockPos.m_122022_(CHORUS[pick]);
		if (!chorus(level.m_8055_(at))) {
			// Swap-remove: the last entry fills the gap, so list order is not kept.
			CHORUS[pick] = CHORUS[--chorusCount];
			return 0;
		}
		// too far away: keep it remembered but skip this time
		if (at.m_123331_(player.m_20183_()) > 26.0D * 26.0D) {
			return 0;
		}
		CaveMotes.emit(KIND, at.m_123341_() + 0.5D + (random.m_188500_() - 0.5D) * 2.2D,
				at.m_123342_() + 0.3D + random.m_188500_() * 1.6D,
				at.m_123343_() + 0.5D + (random.m_188500_() - 0.5D) * 2.2D,
				15, 15, 5.0F + random.m_188501_() * 3.0F, 1.0F + random.m_188501_());
		return 1;
	}
}
