/*
 * Keeps a fixed pool of 160 short-lived particles in parallel static arrays: footstep dust, snow,
 * water splashes and breath clouds, all drawn in one shader call. The client tick handler ages and
 * culls slots, eases their sampled light, and visits nearby players and mobs, tracking each by
 * entity id in a Walker to decide when to kick ground puffs and when to exhale. The render
 * handler, at the AFTER_PARTICLES stage, advances motion by wall-clock time through step, packs
 * each live slot into 12 camera-relative floats and uploads them as a vec4 uniform array. All
 * state is static and shared by both handlers, and ground() hands its colour and water height to
 * kick through TINT and groundY, which kick reads right after the call.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.CaptureHook;
import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;

@OnlyIn(Dist.CLIENT)
public final class Puffs {
	private Puffs() {}

	/**
	 * STRIDE is the number of packed floats per particle, which is three vec4 uniforms.
	 */
	private static final int SLOTS = 160;
	private static final int STRIDE = 12;
	/**
	 * Entities farther than 24 blocks are not visited, while particles are freed only beyond 34
	 * blocks, so puffs from an entity leaving range can finish.
	 */
	private static final double RANGE_SQ = 24.0 * 24.0;
	private static final double LOST_SQ = 34.0 * 34.0;

	/**
	 * Kind codes are sent to the shader as a float. DROP also gets downward gravity, a floor kill,
	 * 20% wind and a linear size curve.
	 */
	private static final int PUFF = 0, DROP = 1, SELF = 2, BREATH = 3, POWDER = 4;

	private static final ResourceLocation SHEET = new ResourceLocation("let_there_be_atmosphere", "textures/fx/puffs.png");
	private static final ResourceLocation PIXEL_SHEET = new ResourceLocation("let_there_be_atmosphere", "textures/fx/puffs_pixel.png");

	/**
	 * Parallel arrays indexed by slot. A slot is free when LIFE is 0 or below, or when now() minus
	 * BORN exceeds LIFE, with times in seconds from now().
	 */
	private static final double[] X = new double[SLOTS], Y = new double[SLOTS], Z = new double[SLOTS];
	private static final float[] VX = new float[SLOTS], VY = new float[SLOTS], VZ = new float[SLOTS];
	private static final float[] GRAVITY = new float[SLOTS], DRAG = new float[SLOTS], FLOOR = new float[SLOTS];
	private static final float[] BORN = new float[SLOTS], LIFE = new float[SLOTS];
	private static final float[] SIZE_A = new float[SLOTS], SIZE_B = new float[SLOTS];
	private static final float[] SEED = new float[SLOTS], ALPHA = new float[SLOTS];
	private static final float[] RED = new float[SLOTS], GREEN = new float[SLOTS], BLUE = new float[SLOTS];
	private static final int[] KIND = new int[SLOTS];
	private static final float[] BLOCK_LIGHT = new float[SLOTS], SKY_LIGHT = new float[SLOTS];

	/**
	 * DATA holds the live slots compacted in draw order, and UPLOAD is the native buffer handed to
	 * glUniform4fv.
	 */
	private static final float[] DATA = new float[SLOTS * STRIDE];
	private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(SLOTS * STRIDE);
	private static final Matrix4f MATRIX = new Matrix4f();

	/**
	 * One shared mutable position is reused by every method, so each caller sets it immediately
	 * before reading it.
	 */
	private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
	private static final RandomSource RANDOM = RandomSource.m_216327_();

	/**
	 * Per-entity memory between visits: last position, highest height while airborne (top),
	 * accumulated stride distance, breath countdown in visits, tick last seen, count of airborne
	 * visits, and whether it was grounded. known stays false until the first visit, so the first
	 * movement is not measured from the origin.
	 */
	private static final class Walker {
		double x, z, y, top;
		float stride;
		/**
		 * The random start between 0 and 59 keeps entities from exhaling in step.
		 */
		int breath = RANDOM.m_188503_(60);
		int seen;
		int air;
		boolean ground, known;
	}

	private static final Map<Integer, Walker> WALKERS = new HashMap<>();
	/**
	 * Written by ground() for dust and snow and read by kick within the same call.
	 */
	private static final float[] TINT = new float[3];

	/**
	 * Captured once, so now() returns seconds since class load as a float that stays small.
	 */
	private static final double BASE = Tempo.seconds();

	private static float now() {
		return (float) (Tempo.seconds() - BASE);
	}

	/**
	 * Puffs run only while at least one puff option is on and the dynamic fog handler reports
	 * active.
	 */
	private static boolean allowed(ClientLevel level) {
		return (FxConfig.breathPuffs || FxConfig.footstepPuffs) && DynamicFogHandler.active();
	}

	/**
	 * simClock holds the nanosecond time of the last step, and pushX and pushZ the smoothed wind
	 * offset. ticks counts due ticks, cursor is where spawn starts its slot search, and groundY is
	 * the water surface height from ground().
	 */
	private static long simClock = Util.m_137569_();
	private static float pushX, pushZ;
	private static int alive;
	private static int ticks;
	private static int cursor;
	private static float groundY;

	public static void onPuffsTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		LocalPlayer player = mc.f_91074_;
		// When disabled or without a level, every slot is freed and all walkers are forgotten, so
		// re-enabling starts fresh.
		if (level == null || player == null || !allowed(level)) {
			if (alive > 0) {
				Arrays.fill(LIFE, 0f);
			}
			alive = 0;
			WALKERS.clear();
			Diagnostics.skip(Diagnostics.PUFFS, "disabled or paused by fog/shader pack");
			return;
		}
		if (mc.m_91104_()) return;

		// Tempo.due gates the light refresh, visits to entities other than the local player, and
		// walker pruning. The local player is visited on every tick.
		boolean due = Tempo.due();
		if (due) {
			ticks++;
		}
		float now = now();
		int count = 0;
		for (int i = 0; i < SLOTS; i++) {
			float age = now - BORN[i];
			// Expired slots are zeroed here, so later checks only need LIFE.
			if (LIFE[i] <= 0f || age > LIFE[i]) {
				LIFE[i] = 0f;
				continue;
			}
			double dx = X[i] - player.m_20185_(), dy = Y[i] - player.m_20186_(), dz = Z[i] - player.m_20189_();
			if (dx * dx + dy * dy + dz * dz > LOST_SQ) {
				LIFE[i] = 0f;
				continue;
			}
			count++;
			CURSOR.m_122169_(X[i], Y[i], Z[i]);
			BlockState state = level.m_8055_(CURSOR);
			// When the block at the puff passes this state test, its remaining life is cut to 0.2
			// s. The guard stops this from lengthening a life that already ends sooner.
			if (age < LIFE[i] - 0.2f && state.m_60838_(level, CURSOR)) {
				LIFE[i] = age + 0.2f;
			}
			if (due) {
				// Light eases 35% toward the sampled value per due tick. For example, going from 0
				// toward 15 gives 5.25, then 8.66.
				BLOCK_LIGHT[i] += (level.m_45517_(LightLayer.BLOCK, CURSOR) - BLOCK_LIGHT[i]) * 0.35f;
				SKY_LIGHT[i] += (level.m_45517_(LightLayer.SKY, CURSOR) - SKY_LIGHT[i]) * 0.35f;
			}
		}
		// This is a recount of live slots, and spawns during the visits below add to it.
		alive = count;

		for (Entity entity : level.m_104735_()) {
			if (!(entity instanceof LivingEntity living) || living.m_213877_()) continue;
			if (living.m_20280_(player) > RANGE_SQ) continue;
			if (!(living instanceof Player) && !(living instanceof Mob)) continue;
			if (!due && living != player) continue;
			visit(level, living, living == player);
		}

		// Every 100 due ticks, walkers unseen for more than 40 due ticks are dropped.
		if (due && ticks % 100 == 0) {
			WALKERS.values().removeIf(w -> ticks - w.seen > 40);
		}
		Diagnostics.mark(Diagnostics.PUFFS, Diagnostics.detail() ? alive + " puffs" : null);
	}

	private static void visit(ClientLevel level, LivingEntity e, boolean self) {
		Walker w = WALKERS.computeIfAbsent(e.m_19879_(), id -> new Walker());
		w.seen = ticks;
		// Only horizontal movement since the last visit is measured. A move of 2 blocks or more
		// counts as no step.
		double dx = e.m_20185_() - w.x, dz = e.m_20189_() - w.z;
		double moved = Math.sqrt(dx * dx + dz * dz);
		boolean ground = e.m_20096_();
		// The second check is ignored for the local player.
		boolean hidden = e.m_5833_() || e.m_20145_() && !self || e.m_20159_() || e.m_21224_();

		if (w.known && moved < 2.0 && FxConfig.footstepPuffs && !hidden && !flies(e)) {
			if (ground) {
				// Landing is the first grounded visit after 3 or more airborne visits with a peak
				// over 1 block above the current height, and the fall height is passed on.
				if (!w.ground && w.air >= 3 && w.top - e.m_20186_() > 1.0) {
					kick(level, e, w.top - e.m_20186_(), 0.0, 0.0, 1.0f, true);
				}
				boolean sprint = e.m_20142_();
				// For example, with an m_20205_ value of 0.6 the stride length is 0.97, or about
				// 0.82 when sprinting.
				float len = (0.55f + 0.7f * e.m_20205_()) * (sprint ? 0.85f : 1.0f);
				if (moved > 0.03 && !e.m_6047_()) {
					w.stride += (float) moved;
					if (w.stride >= len) {
						// The overshoot carries into the next stride. Past two lengths it resets,
						// so one large move gives one kick rather than a backlog.
						w.stride = w.stride > len * 2f ? 0f : w.stride - len;
						// For example, moving 0.1 gives speed 0.5 and moving 0.28 gives 1.4, or
						// 1.89 when sprinting. The unit direction is passed so puffs fly
						// backwards.
						float speed = Mth.m_14036_((float) moved / 0.2f, 0.5f, 1.5f) * (sprint ? 1.35f : 1.0f);
						kick(level, e, 0.0, dx / moved, dz / moved, speed, false);
					}
				}
				w.air = 0;
				w.top = e.m_20186_();
			} else {
				w.air++;
				w.top = Math.max(w.top, e.m_20186_());
			}
		} else {
			// Resetting top and stride while untracked keeps a later landing from counting an
			// untracked fall.
			w.top = e.m_20186_();
			w.stride = 0f;
		}
		w.ground = ground;
		w.known = true;
		w.x = e.m_20185_();
		w.y = e.m_20186_();
		w.z = e.m_20189_();

		// The countdown only runs while the other conditions pass. A new interval is 28 to 45
		// visits when sprinting, otherwise 48 to 81.
		if (FxConfig.breathPuffs && !hidden && breathes(e) && --w.breath <= 0) {
			w.breath = (e.m_20142_() ? 28 : 48) + RANDOM.m_188503_(e.m_20142_() ? 18 : 34);
			breath(level, e, self);
		}
	}

	private static boolean flies(LivingEntity e) {
		return e instanceof FlyingMob || e instanceof FlyingAnimal || e instanceof WaterAnimal
				|| e instanceof Bat || e instanceof Slime
				|| e.m_20069_() && e.m_6069_();
	}

	private static boolean breathes(LivingEntity e) {
		if (e instanceof Player) return !e.m_5833_();
		return (e instanceof AbstractVillager || e instanceof AbstractIllager || e instanceof Animal)
				&& !(e instanceof FlyingAnimal) && !(e instanceof Axolotl);
	}

	/**
	 * Returns early when the position or fluid checks fail, or when the biome predicate rejects
	 * the position.
	 */
	private static void breath(ClientLevel level, LivingEntity e, boolean self) {
		BlockPos at = e.m_20183_();
		if (!level.m_46805_(at) || e.m_204029_(FluidTags.f_13131_)) return;
		if (!level.m_204166_(at).m_203334_().m_198904_(at)) return;

		// First person means the local player with the camera-option check passing. The cloud is
		// then placed 0.6 ahead and 0.3 below the eye, is smaller and fainter, and uses kind SELF.
		boolean first = self && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_();
		// The m_20206_ value over 1.8, clamped: 0.9 gives 0.5.
		float scale = Mth.m_14036_(e.m_20206_() / 1.8f, 0.5f, 1.4f);
		Vec3 look = e.m_20252_(1f);
		Vec3 eye = e.m_146892_();
		double ahead = first ? 0.6 : 0.16 + 0.34 * e.m_20205_();
		double mouth = first ? 0.3 : 0.16 * scale;
		double x = eye.f_82479_ + look.f_82479_ * ahead;
		double y = eye.f_82480_ - mouth + look.f_82480_ * ahead;
		double z = eye.f_82481_ + look.f_82481_ * ahead;
		CURSOR.m_122169_(x, y, z);
		if (level.m_8055_(CURSOR).m_60838_(level, CURSOR)) return;

		float push = first ? 0.35f : 0.4f + RANDOM.m_188501_() * 0.2f;
		float size = (first ? 0.4f : 0.75f) * scale * (0.9f + RANDOM.m_188501_() * 0.2f);
		// Drift follows the look direction, with the vertical part damped to 60% and lifted by
		// 0.1. Gravity 0.1 here rises, life is 1.2 to 1.5 s, and a floor of -1e9 never triggers.
		spawn(first ? SELF : BREATH, x, y, z,
				(float) look.f_82479_ * push, (float) look.f_82480_ * push * 0.6f + 0.1f, (float) look.f_82481_ * push,
				1.5f, 0.1f, 1.2f + RANDOM.m_188501_() * 0.3f,
				(first ? 0.1f : 0.2f) * scale, size,
				first ? 0.7f : 1.0f,
				0.98f, 0.99f, 1.0f,
				-1e9f);
	}

	/**
	 * Rounds randomly so the mean equals the input: 2.3 gives 3 with probability 0.3, otherwise 2.
	 */
	private static int roll(double amount) {
		int n = (int) amount;
		return RANDOM.m_188501_() < amount - n ? n + 1 : n;
	}

	private static void kick(ClientLevel level, LivingEntity e, double fall, double dirX, double dirZ, float speed, boolean land) {
		// Landings use settle to find the surface the entity came down on.
		double ex = e.m_20185_(), ey = land ? settle(level, e.m_20185_(), e.m_20186_(), e.m_20189_()) : e.m_20186_(), ez = e.m_20189_();
		int kind = ground(level, ex, ey, ez);
		if (kind == 0) return;
		float scale = Mth.m_14036_(e.m_20205_() / 0.6f, 0.6f, 1.6f);
		// For a landing after a 3-block fall, big is 1.3 + 0.54 = 1.84. A step at speed 1 gives
		// 1.2.
		float big = land ? 1.3f + Mth.m_14036_((float) fall * 0.18f, 0f, 0.7f) : 0.7f + 0.5f * speed;
		float root = Mth.m_14116_(scale);
		// The configured amount is multiplied by 5 for landings, 4 for steps faster than 1.2 and 3
		// otherwise.
		int count = roll(FxConfig.footstepPuffsAmount * (land ? 5 : speed > 1.2f ? 4 : 3));
		for (int i = 0; i < count; i++) {
			double ox = (RANDOM.m_188500_() - 0.5) * 0.4 * scale, oz = (RANDOM.m_188500_() - 0.5) * 0.4 * scale;
			float angle = RANDOM.m_188501_() * 6.2831855f;
			float spread = land ? 0.7f : 0.12f;
			// Puffs drift opposite the walking direction at 0.4 × speed, plus a random radial
			// spread that is wider on landing.
			float vx = (float) -dirX * 0.4f * speed + Mth.m_14089_(angle) * spread * RANDOM.m_188501_();
			float vz = (float) -dirZ * 0.4f * speed + Mth.m_14031_(angle) * spread * RANDOM.m_188501_();
			// On water, two or three drops leap up under gravity 9 and die below the surface
			// height, and a low POWDER ring spreads on the surface.
			if (kind == 3) {
				double wy = groundY;
				for (int d = 0, drops = land ? 3 : 2; d < drops; d++) {
					float a = RANDOM.m_188501_() * 6.2831855f;
					float h = 0.25f + RANDOM.m_188501_() * 0.45f;
					spawn(DROP, ex + ox, wy + 0.04, ez + oz,
							Mth.m_14089_(a) * h, (1.5f + RANDOM.m_188501_() * 1.3f) * (0.8f + 0.3f * big), Mth.m_14031_(a) * h,
							0.55f, 9f, 0.42f + RANDOM.m_188501_() * 0.12f,
							0.07f + RANDOM.m_188501_() * 0.03f, 0.09f + RANDOM.m_188501_() * 0.04f,
							0.8f, 0.8f, 0.92f, 1.0f, (float) wy);
				}
				spawn(POWDER, ex + ox, wy + 0.06, ez + oz, vx, 0.5f, vz, 2.0f, 0f,
						0.8f + RANDOM.m_188501_() * 0.2f, 0.09f, 0.3f * big * root,
						0.75f, 0.95f, 0.98f, 1.0f, (float) wy);
			} else {
				// Dust and snow take their colour from TINT as set by ground().
				spawn(kind == 2 ? POWDER : PUFF, ex + ox, ey + 0.04, ez + oz,
						vx, 0.5f + RANDOM.m_188501_() * 0.25f, vz, 2.0f, 0f,
						0.9f + RANDOM.m_188501_() * 0.4f,
						0.09f * root, (0.26f + RANDOM.m_188501_() * 0.12f) * big * root,
						0.8f, TINT[0], TINT[1], TINT[2], -1e9f);
			}
		}
	}

	/**
	 * Probes up to three blocks below. A fluid gives block y + 0.5, a non-empty shape gives its
	 * top, and a hit in the first probe, or no hit at all, keeps y.
	 */
	private static double settle(ClientLevel level, double x, double y, double z) {
		for (int d = 0; d < 3; d++) {
			CURSOR.m_122169_(x, y - 0.02 - d, z);
			BlockState state = level.m_8055_(CURSOR);
			if (!state.m_60819_().m_76178_()) {
				return d == 0 ? y : CURSOR.m_123342_() + 0.5;
			}
			VoxelShape shape = state.m_60812_(level, CURSOR);
			if (!shape.m_83281_()) {
				return d == 0 ? y : CURSOR.m_123342_() + shape.m_83297_(Direction.Axis.Y);
			}
		}
		return y;
	}

	// Ground kind under the feet: 0 none, 1 dust, 2 snow, 3 water surface.
	private static int ground(ClientLevel level, double x, double y, double z) {
		BlockPos feet = BlockPos.m_274561_(x, y + 0.02, z);
		if (!level.m_46805_(feet)) return 0;
		BlockState fs = level.m_8055_(feet);
		// Water at the feet with water above counts as submerged and gives no effect. Otherwise
		// the surface is the block y plus the fluid height.
		if (fs.m_60819_().m_205070_(FluidTags.f_13131_)) {
			if (level.m_6425_(feet.m_7494_()).m_205070_(FluidTags.f_13131_)) return 0;
			groundY = feet.m_123342_() + fs.m_60819_().m_76155_(level, feet);
			return 3;
		}

		BlockPos stand = BlockPos.m_274561_(x, y - 0.02, z);
		BlockState ss = level.m_8055_(stand);
		if (fs.m_60713_(Blocks.f_50125_) || ss.m_60713_(Blocks.f_50125_) || ss.m_60713_(Blocks.f_50127_)
				|| ss.m_60713_(Blocks.f_152499_) || fs.m_60713_(Blocks.f_152499_)) {
			TINT[0] = 0.97f;
			TINT[1] = 0.99f;
			TINT[2] = 1.0f;
			return 2;
		}

		// The dust tint comes from the stand block's colour. Bright colours (luma over 0.6) are
		// scaled to 70% with a warm shift, and darker ones move 48% toward white, so r 0.2 becomes
		// 0.584.
		if (dusty(ss) && !level.m_46758_(feet)) {
			int col = ss.m_284242_(level, stand).f_283871_;
			float r = ((col >> 16) & 0xFF) / 255f;
			float g = ((col >> 8) & 0xFF) / 255f;
			float b = (col & 0xFF) / 255f;
			float luma = r * 0.3f + g * 0.59f + b * 0.11f;
			if (luma > 0.6f) {
				TINT[0] = Math.min(1f, r * 0.7f * 1.06f);
				TINT[1] = g * 0.7f * 0.98f;
				TINT[2] = b * 0.7f * 0.86f;
			} else {
				TINT[0] = r + (1f - r) * 0.48f;
				TINT[1] = g + (1f - g) * 0.48f;
				TINT[2] = b + (1f - b) * 0.48f;
			}
			return 1;
		}
		return 0;
	}

	private static boolean dusty(BlockState state) {
		Block block = state.m_60734_();
		return state.m_204336_(BlockTags.f_13029_)
				|| block == Blocks.f_49994_ || block == Blocks.f_50493_ || block == Blocks.f_50546_
				|| block == Blocks.f_152481_ || block == Blocks.f_152549_
				|| block == Blocks.f_50599_ || block == Blocks.f_50135_ || block == Blocks.f_50136_;
	}

	/**
	 * Scans round-robin from cursor for the first free or expired slot, and drops the request when
	 * all 160 are live. Moving cursor past the used slot spreads successive spawns.
	 */
	private static void spawn(int kind, double x, double y, double z, float vx, float vy, float vz,
							  float drag, float gravity, float life, float sizeA, float sizeB,
							  float alpha, float r, float g, float b, float floor) {
		float now = now();
		int slot = -1;
		for (int n = 0; n < SLOTS; n++) {
			int i = (cursor + n) % SLOTS;
			if (LIFE[i] <= 0f || now - BORN[i] > LIFE[i]) {
				slot = i;
				break;
			}
		}
		if (slot < 0) return;
		cursor = (slot + 1) % SLOTS;

		X[slot] = x;
		Y[slot] = y;
		Z[slot] = z;
		VX[slot] = vx;
		VY[slot] = vy;
		VZ[slot] = vz;
		DRAG[slot] = drag;
		GRAVITY[slot] = gravity;
		FLOOR[slot] = floor;
		BORN[slot] = now;
		LIFE[slot] = life;
		SIZE_A[slot] = sizeA;
		SIZE_B[slot] = sizeB;
		SEED[slot] = RANDOM.m_188501_();
		ALPHA[slot] = alpha;
		RED[slot] = r;
		GREEN[slot] = g;
		BLUE[slot] = b;
		KIND[slot] = kind;
		// The first call sets CURSOR to the spawn point and the second reuses it.
		BLOCK_LIGHT[slot] = Minecraft.m_91087_().f_91073_.m_45517_(LightLayer.BLOCK, CURSOR.m_122169_(x, y, z));
		SKY_LIGHT[slot] = Minecraft.m_91087_().f_91073_.m_45517_(LightLayer.SKY, CURSOR);
		// Counting here lets the render early-exit see new puffs before the next tick recount.
		alive++;
	}

	public static void onRenderPuffsStage(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || alive <= 0) return;

		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		if (level == null || !allowed(level)) return;

		Camera camera = event.getCamera();
		// Nothing is drawn while the camera is in fluid fog or before the program is ready.
		if (CameraFluid.of(camera) != FogType.NONE) return;
		SkyProgram program = SkyProgram.PUFFS;
		if (!program.ready()) return;

		Vec3 eye = camera.m_90583_();
		float partial = event.getPartialTick();
		// For example, an m_104805_ value of 0.6 gives day 0.5.
		float day = Mth.m_14036_((level.m_104805_(partial) - 0.2f) / 0.8f, 0f, 1f);
		float now = now();

		// Motion advances once per frame, before packing.
		step(level, partial, eye.f_82480_);

		int drawn = 0;
		for (int i = 0; i < SLOTS; i++) {
			float age = now - BORN[i];
			if (LIFE[i] <= 0f || age < 0f || age > LIFE[i]) continue;

			float f = age / LIFE[i];
			// Ease-out growth: f = 0.5 gives 0.75. Drops grow linearly instead.
			float grow = 1f - (1f - f) * (1f - f);
			boolean drop = KIND[i] == DROP;
			// Fades in over the first 10% of life (8% for drops) and out from 42% (70% for drops).
			float fade = drop
					? smooth(0f, 0.08f, f) * (1f - smooth(0.7f, 1f, f))
					: smooth(0f, 0.1f, f) * (1f - smooth(0.42f, 1f, f));
			// Sky light is dimmed to 20% at night, the brighter of block and sky light is kept,
			// and the result is curved by ^0.85 below.
			float light = Mth.m_14036_(
					Math.max(BLOCK_LIGHT[i], SKY_LIGHT[i] * (0.2f + 0.8f * day)) / 15f, 0f, 1f);

			// Layout: 0 to 2 position relative to the camera, 3 size, 4 alpha, 5 seed, 6 light, 7
			// age, 8 to 10 colour, 11 kind.
			int o = drawn * STRIDE;
			DATA[o] = (float) (X[i] - eye.f_82479_);
			DATA[o + 1] = (float) (Y[i] - eye.f_82480_);
			DATA[o + 2] = (float) (Z[i] - eye.f_82481_);
			DATA[o + 3] = Mth.m_14179_(drop ? f : grow, SIZE_A[i], SIZE_B[i]);
			DATA[o + 4] = fade * ALPHA[i];
			DATA[o + 5] = SEED[i];
			DATA[o + 6] = (float) Math.pow(light, 0.85);
			DATA[o + 7] = age;
			DATA[o + 8] = RED[i];
			DATA[o + 9] = GREEN[i];
			DATA[o + 10] = BLUE[i];
			DATA[o + 11] = KIND[i];
			drawn++;
		}
		if (drawn == 0) return;

		// The pose matrix plus the negated camera left vector and the up vector go to the shader
		// as billboard axes.
		MATRIX.set(event.getPoseStack().m_85850_().m_252922_());
		Vector3f left = camera.m_252775_();
		Vector3f up = camera.m_253028_();
		float[] fog = RenderSystem.getShaderFogColor();

		RenderSystem.enableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableCull();
		program.begin();
		SkyProgram.texture(0, SkyProgram.texture(FxConfig.pixelArt ? PIXEL_SHEET : SHEET));
		program.transform(0, MATRIX);
		GL20.glUniform3f(program.uniform(1), -left.x(), -left.y(), -left.z());
		GL20.glUniform3f(program.uniform(2), up.x(), up.y(), up.z());
		GL20.glUniform4f(program.uniform(3),
				RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(), day, 24f);
		GL20.glUniform4f(program.uniform(4), fog[0], fog[1], fog[2], now);
		// Flipping limits the buffer to drawn × 12 floats, which sets how many vec4s the uniform
		// call uploads.
		UPLOAD.clear();
		UPLOAD.put(DATA, 0, drawn * STRIDE).flip();
		GL20.glUniform4fv(program.uniform(5), UPLOAD);
		CaptureHook.probeBegin("puffs");
		// Six vertices are requested for each drawn particle.
		program.draw(drawn * 6);
		CaptureHook.probeEnd("puffs");
		program.end();
		// Restores the cull, depth-write and blend state changed above.
		RenderSystem.enableCull();
		RenderSystem.depthMask(true);
		RenderSystem.disableBlend();
	}

	private static void step(ClientLevel level, float partialTick, double eyeY) {
		long nanos = Util.m_137569_();
		// Wall-clock seconds since the last step, capped at 0.1 and scaled by Tempo.rate(). A 16
		// ms frame at rate 1 gives 0.016, and a long stall gives only 0.1.
		float dt = Mth.m_14036_((nanos - simClock) / 1e9f, 0f, 0.1f) * Tempo.rate();
		simClock = nanos;
		if (dt <= 0f) return;

		WindParticles.sampleDrift(level, partialTick, eyeY);
		// The wind offset eases toward 45% of the sampled drift, about 2.4% per 16 ms frame.
		float ease = 1f - (float) Math.exp(-dt * 1.5f);
		pushX += (WindParticles.driftX * 0.45f - pushX) * ease;
		pushZ += (WindParticles.driftZ * 0.45f - pushZ) * ease;

		for (int i = 0; i < SLOTS; i++) {
			if (LIFE[i] <= 0f) continue;
			// Exponential drag: drag 2 over 0.016 s keeps 0.968 of the velocity. Drops fall under
			// gravity and other kinds rise.
			float keep = (float) Math.exp(-DRAG[i] * dt);
			VX[i] *= keep;
			VY[i] = VY[i] * keep + (KIND[i] == DROP ? -GRAVITY[i] : GRAVITY[i]) * dt;
			VZ[i] *= keep;
			float wind = KIND[i] == DROP ? 0.2f : 1.0f;
			X[i] += (VX[i] + pushX * wind) * dt;
			Y[i] += VY[i] * dt;
			Z[i] += (VZ[i] + pushZ * wind) * dt;
			// Drops are freed once below their floor. Other kinds use -1e9, which is never
			// reached.
			if (KIND[i] == DROP && Y[i] < FLOOR[i]) {
				LIFE[i] = 0f;
			}
		}
	}

	/**
	 * Smoothstep: 0 at a, 1 at b, and 0.5 at the midpoint.
	 */
	private static float smooth(float a, float b, float x) {
		float t = Mth.m_14036_((x - a) / (b - a), 0f, 1f);
		return t * t * (3f - 2f * t);
	}

}
