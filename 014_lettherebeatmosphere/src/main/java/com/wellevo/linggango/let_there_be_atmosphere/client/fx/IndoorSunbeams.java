package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.CaptureHook;
import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Sunbeams and floating dust for rooms under a roof. A block patch around the viewer is baked into an
 * occluder texture and a heightfield, a lit map is rendered for the sun's slope, and the beams are
 * marched at quarter resolution and composited over the frame. The pass stays off while the eye is
 * not below the heightmap top of its column.
 */
@OnlyIn(Dist.CLIENT)
@SuppressWarnings("deprecation")
public final class IndoorSunbeams {

	private IndoorSunbeams() {
	}

	private static final int SIZE = 32;       // patch side in blocks
	private static final int SIDE = 48;      // heightfield apron on each x side of the patch
	/**
	 * 2 * 48 + 32 = 128 columns.
	 */
	private static final int COLUMNS = 2 * SIDE + SIZE; // heightfield width: the patch plus both aprons
	private static final int LIT_WIDTH = 4096;  // maximum width of the lit map
	private static final int SLICES_PER_TICK = 4;
	/**
	 * 2048 motes make 12288 vertices.
	 */
	private static final int MOTES = 2048;
	// Ticks after which the patch of a viewer who stays put is rebuilt anyway.
	private static final int REFRESH_TICKS = 200;
	private static final float REACH = 16;      // march reach handed to the shaders
	private static final float OPEN = -10000;     // height used for neighbours outside the heightfield
	private static final float MAX_SLOPE = 7;       // limit on the sun's horizontal slope
	/**
	 * 32 * 0.3125 = 10 blocks.
	 */
	private static final float ROOM_REACH = SIZE * 0.3125f; // ray length of the enclosure estimate

	private static final float[] RAY_X = new float[8];
	private static final float[] RAY_Z = new float[8];

	static {
		for (int i = 0; i < 8; i++) {
			// Unit vectors at 45-degree steps for the eight enclosure rays.
			RAY_X[i] = Mth.m_14089_(i * (float) Math.PI / 4);
			RAY_Z[i] = Mth.m_14031_(i * (float) Math.PI / 4);
		}
	}

	// Patch occluders, one int per column: bit y marks the block y above the patch floor solid. The
	// build copy is filled SLICES_PER_TICK slices a tick and published whole.
	private static final int[] OCC = new int[SIZE * SIZE];
	private static final int[] OCC_BUILD = new int[SIZE * SIZE];

	// Walls for the enclosure estimate, one int per column: bit y set for solid blocks and the other
	// states that wall a room.
	private static final int[] WALL = new int[SIZE * SIZE];
	private static final int[] WALL_BUILD = new int[SIZE * SIZE];

	// Heightfield around the viewer, COLUMNS by SIZE columns with two floats each: the heightmap top
	// relative to the patch floor, and the top raised by cover().
	private static final float[] HEIGHTS = new float[COLUMNS * SIZE * 2];
	private static final float[] HEIGHTS_BUILD = new float[COLUMNS * SIZE * 2];
	/**
	 * Scratch space for cover(), which sorts it in place.
	 */
	private static final float[] NEAR = new float[4];

	private static final IntBuffer OCC_UPLOAD = BufferUtils.createIntBuffer(OCC.length);
	private static final FloatBuffer HEIGHT_UPLOAD = BufferUtils.createFloatBuffer(HEIGHTS.length);
	private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);

	private static final float[] SLOPE = new float[4];

	private static ClientLevel level;
	private static boolean live;        // the live arrays hold a completed patch
	private static int liveX, liveY, liveZ;     // corner of the live patch
	private static int buildX, buildY, buildZ;    // corner the in-progress slices belong to
	private static int buildSlice = -1;   // next slice to bake; -1 while idle
	private static int age;

	private static boolean dirty;       // live arrays changed, upload them again

	// Cached lit map, rebuilt after an upload or when the game tick changes.
	private static boolean litStale = true;
	private static boolean litFresh;
	private static long litTick = Long.MIN_VALUE;

	private static TextureTarget litMap;
	private static TextureTarget raw;
	private static TextureTarget beam;

	// Smoothed enclosure of the viewer: eased toward the estimate so walking out a doorway fades the
	// pass instead of cutting it.
	private static float indoor;
	private static float enclosed;
	private static long indoorAt;

	// Dust drift offset, advanced at a fixed velocity.
	private static double driftX;
	private static double driftY;
	private static double driftZ;

	// View-projection of the last freshly marched beams, for reprojecting the frames that reuse them.
	private static final Matrix4f FRESH_VIEW_PROJECTION = new Matrix4f();

	// Scratch matrix for that reprojection, and the eye, age and width of the last fresh march.
	private static final Matrix4f REPROJECT = new Matrix4f();
	private static double freshX, freshY, freshZ;
	private static int freshAge;
	private static int freshWidth = -1;
	private static int freshHeight = -1;

	// Time of the last dust drift step.
	private static long driftAt;

	public static void onIndoorSunbeamsTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		final Minecraft mc = Minecraft.m_91087_();
		final ClientLevel current = mc.f_91073_;
		// Reset every tick, so any early return below eases the pass out rather than freezing it.
		enclosed = 0;
		if (!FxConfig.indoorSunbeams || current == null || mc.f_91074_ == null || !current.m_6042_().f_223549_()) {
			return;
		}
		// A new level invalidates the live patch and drops any build in progress.
		if (current != level) {
			level = current;
			live = false;
			buildSlice = -1;
		}
		final float sunY = Mth.m_14089_(current.m_46942_(1) * 6.2831855F);
		final Vec3 eye = mc.f_91074_.m_146892_();
		// No patch is built in the dark, in heavy rain or outdoors, so enclosed stays 0 there.
		if (sunY < 0.10f || current.m_46722_(1) > 0.95f || !covered(current, eye)) {
			return;
		}
		if (live) {
			enclosed = enclosure(eye);
		}
		// Snap the eye down to a multiple of four before centring, so the patch moves only in
		// four-block steps. For example, x 37.6 floors to 37, snaps to 36, and gives ox 20. The
		// shifts also round negative values downward: -5 snaps to -8. The y corner sits twelve
		// below the snapped block rather than sixteen.
		final int ox = (Mth.m_14107_(eye.f_82479_) >> 2 << 2) - SIZE / 2;
		final int oy = (Mth.m_14107_(eye.f_82480_) >> 2 << 2) - SIZE / 2 + 4;
		final int oz = (Mth.m_14107_(eye.f_82481_) >> 2 << 2) - SIZE / 2;
		// Because of short-circuiting, age grows only on idle ticks whose patch corner is
		// unchanged. Any other case starts a build or leaves age alone.
		if (buildSlice < 0 && (!live || ox != liveX || oy != liveY || oz != liveZ || ++age > REFRESH_TICKS)) {
			buildX = ox;
			buildY = oy;
			buildZ = oz;
			buildSlice = 0;
			age = 0;
		}
		if (buildSlice < 0) {
			return;
		}
		// Four slices a tick finish the 32 slices of a build in eight ticks.
		for (int i = 0; i < SLICES_PER_TICK && buildSlice < SIZE; i++) {
			slice(OCC_BUILD, WALL_BUILD, HEIGHTS_BUILD, buildX, buildY, buildZ, buildSlice++);
		}
		if (buildSlice < SIZE) {
			return;
		}
		// Publish the finished patch whole.
		cover(HEIGHTS_BUILD);
		System.arraycopy(OCC_BUILD, 0, OCC, 0, OCC.length);
		System.arraycopy(WALL_BUILD, 0, WALL, 0, WALL.length);
		System.arraycopy(HEIGHTS_BUILD, 0, HEIGHTS, 0, HEIGHTS.length);
		liveX = buildX;
		liveY = buildY;
		liveZ = buildZ;
		live = true;
		dirty = true;
		buildSlice = -1;
	}

	/** Applies one block change to the live patch, and to the slices of an in-progress build that
	  * were already baked. */
	public static void changed(final ClientLevel current, final BlockPos pos) {
		if (current != level) {
			return;
		}
		// patch() also reports true for apron-only changes, because a changed top can raise its
		// neighbours' cover.
		if (live && patch(OCC, WALL, HEIGHTS, liveX, liveY, liveZ, pos)) {
			cover(HEIGHTS);
			dirty = true;
		}
		// Slices not baked yet read the change themselves.
		if (buildSlice >= 0 && pos.m_123343_() - buildZ < buildSlice) {
			patch(OCC_BUILD, WALL_BUILD, HEIGHTS_BUILD, buildX, buildY, buildZ, pos);
		}
	}

	/** Re-bakes one set's column and occluder bits when the change lands inside that patch; reports
	  * whether it did, so the caller can re-seal the cover over the new column. */
	private static boolean patch(final int[] occ, final int[] wall, final float[] heights, final int ox, final int oy, final int oz, final BlockPos pos) {
		final int z = pos.m_123343_() - oz;
		final int c = pos.m_123341_() - ox + SIDE;
		if (z < 0 || z >= SIZE || c < 0 || c >= COLUMNS) {
			return false;
		}
		// Heights are stored relative to the patch floor, like those from slice().
		heights[(z * COLUMNS + c) * 2] = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) - oy;
		final int x = c - SIDE;
		// Apron columns have heightfield tops only; occluder bits exist just inside the patch.
		if (x >= 0 && x < SIZE) {
			store(occ, wall, z * SIZE + x, column(level, pos.m_123341_(), oy, pos.m_123343_()));
		}
		return true;
	}

	/** Bakes one z slice: COLUMNS heightfield tops and SIZE occluder columns. */
	private static void slice(final int[] occ, final int[] wall, final float[] heights, final int ox, final int oy, final int oz, final int z) {
		final int wz = oz + z;
		for (int c = 0; c < COLUMNS; c++) {
			heights[(z * COLUMNS + c) * 2] = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, ox - SIDE + c, wz) - oy;
		}
		for (int x = 0; x < SIZE; x++) {
			store(occ, wall, z * SIZE + x, column(level, ox + x, oy, wz));
		}
	}

	private static void store(final int[] occ, final int[] wall, final int i, final long bits) {
		// The low 32 bits are occluders and the high 32 bits are walls; SIZE of 32 fills each int
		// exactly.
		occ[i] = (int) bits;
		wall[i] = (int) (bits >>> 32);
	}

	/** Bakes one patch column into a bit mask: bit y solid, bit y + 32 wall. Unloaded chunks and
	  * empty sections read as air. */
	private static long column(final ClientLevel current, final int wx, final int oy, final int wz) {
		final LevelChunk chunk = current.m_7726_().m_62227_(wx >> 4, wz >> 4, false);
		if (chunk == null) {
			return 0;
		}
		long bits = 0;
		LevelChunkSection section = null;
		int sectionY = Integer.MIN_VALUE;
		for (int y = 0; y < SIZE; y++) {
			final int wy = oy + y;
			// Rows outside the chunk's build height stay 0.
			if (wy < chunk.m_141937_() || wy >= chunk.m_151558_()) {
				continue;
			}
			if (wy >> 4 != sectionY) {
				sectionY = wy >> 4;
				section = chunk.m_183278_(chunk.m_151564_(wy));
			}
			if (section.m_188008_()) {
				continue;
			}
			final BlockState state = section.m_62982_(wx & 15, wy & 15, wz & 15);
			if (solid(state)) {
				// Solid blocks set the wall bit too, so the wall mask always covers the occluder
				// mask.
				bits |= (1L << y) | (1L << (y + 32));
			} else if (state.m_280555_()) {
				bits |= 1L << (y + 32);
			}
		}
		return bits;
	}

	/** How walled-in the viewer is: rays through the wall mask in eight horizontal directions for the
	  * walls, and straight up plus eight tilted upward for the roof. */
	private static float enclosure(final Vec3 eye) {
		final float px = (float) (eye.f_82479_ - liveX);
		final float py = (float) (eye.f_82480_ - liveY);
		final float pz = (float) (eye.f_82481_ - liveZ);
		int walls = 0;
		int roof = blocked(px, py, pz, 0, 1, 0) ? 1 : 0;
		for (int i = 0; i < 8; i++) {
			if (blocked(px, py, pz, RAY_X[i], 0, RAY_Z[i])) {
				walls++;
			}
			// A direction of (0.87, 0.5) has about unit length and rises about 30 degrees above
			// horizontal.
			if (blocked(px, py, pz, RAY_X[i] * 0.87f, 0.5f, RAY_Z[i] * 0.87f)) {
				roof++;
			}
		}
		// Walls are counted out of eight rays, and the roof out of nine: straight up plus eight
		// tilted.
		return SkyGlow.smooth(0.55f, 0.80f, walls / 8f) * SkyGlow.smooth(0.55f, 0.80f, roof / 9f);
	}

	private static boolean blocked(final float px, final float py, final float pz, final float dx, final float dy, final float dz) {
		// Twenty half-block steps up to ROOM_REACH (10 blocks). A ray that leaves the patch counts
		// as open.
		for (float t = 0.5f; t <= ROOM_REACH; t += 0.5f) {
			final int x = Mth.m_14143_(px + dx * t);
			final int y = Mth.m_14143_(py + dy * t);
			final int z = Mth.m_14143_(pz + dz * t);
			if (x < 0 || y < 0 || z < 0 || x >= SIZE || y >= SIZE || z >= SIZE) {
				return false;
			}
			if ((WALL[z * SIZE + x] >>> y & 1) != 0) {
				return true;
			}
		}
		return false;
	}

	/** Blocks that count as solid occluders: occluding blocks, leaves and anything holding a fluid. */
	private static boolean solid(final BlockState state) {
		return state.m_60815_() || state.m_204336_(BlockTags.f_13035_) || !state.m_60819_().m_76178_();
	}

	/** Fills each column's second slot: inside the patch, the higher of its own top and the
	  * second-lowest of the tops two columns away on each side; elsewhere its own top. */
	private static void cover(final float[] heights) {
		for (int z = 0; z < SIZE; z++) {
			for (int c = 0; c < COLUMNS; c++) {
				final int o = (z * COLUMNS + c) * 2;
				final float top = heights[o];
				if (c >= SIDE && c < SIDE + SIZE) {
					// Inside the patch, c is at least SIDE, so both x neighbours always lie in the
					// apron. Only the z neighbours near the patch edges fall back to OPEN.
					NEAR[0] = c >= 2 ? heights[o - 2 * 2] : OPEN;
					NEAR[1] = c < COLUMNS - 2 ? heights[o + 2 * 2] : OPEN;
					NEAR[2] = z >= 2 ? heights[o - 2 * COLUMNS * 2] : OPEN;
					NEAR[3] = z < SIZE - 2 ? heights[o + 2 * COLUMNS * 2] : OPEN;
					Arrays.sort(NEAR);
					// NEAR[1] is the second-lowest neighbour, so a column is raised only when at
					// least three of its four neighbours reach that height. This seals a
					// one-column gap in a roof but not a row. For example, a top of 2 with
					// neighbours 10, 10, 10, -3 becomes 10. With neighbours 10, 10, -3, -3 it
					// stays at 2.
					heights[o + 1] = Math.max(top, NEAR[1]);
				} else {
					heights[o + 1] = top;
				}
			}
		}
	}

	/** Whether the eye is below the heightmap top of its column. */
	private static boolean covered(final ClientLevel current, final Vec3 eye) {
		return eye.f_82480_ < current.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(eye.f_82479_), Mth.m_14107_(eye.f_82481_));
	}

	public static void onRenderIndoorSunbeamsStage(final RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
			return;
		}
		if (!FxConfig.indoorSunbeams) {
			Diagnostics.skip(Diagnostics.INDOOR_SUNBEAMS, "disabled");
			return;
		}
		final ClientLevel current = SkyGate.sky(event, Diagnostics.INDOOR_SUNBEAMS, true);
		if (current == null) {
			return;
		}
		if (!ViewCapture.fresh) {
			// The passes need this frame's view matrices.
			Diagnostics.skip(Diagnostics.INDOOR_SUNBEAMS, "no view captured this frame");
			return;
		}
		// Needs the dynamic fog handler, and no shader pack owning the image.
		if (!DynamicFogHandler.active() || ColorGrade.shaderPackActive()) {
			Diagnostics.skip(Diagnostics.INDOOR_SUNBEAMS, "fog handler off or a shader pack owns the image");
			return;
		}
		final SkyProgram litProgram = SkyProgram.SUNBEAM_LIT;
		final SkyProgram airProgram = SkyProgram.SUNBEAM_AIR;
		final SkyProgram mixProgram = SkyProgram.SUNBEAM_MIX;
		final SkyProgram dustProgram = SkyProgram.SUNBEAM_DUST;
		final SkyProgram soften = SkyProgram.NETHER_SOFTEN;
		if (!litProgram.ready() || !airProgram.ready() || !mixProgram.ready() || !dustProgram.ready() || !soften.ready()) {
			Diagnostics.skip(Diagnostics.INDOOR_SUNBEAMS, "shader failed to load, see the log");
			return;
		}
		final float partialTick = event.getPartialTick();
		final Camera camera = event.getCamera();
		final Vec3 eye = camera.m_90583_();
		final float angle = current.m_46942_(partialTick) * 6.2831855F;
		final float sunX = -Mth.m_14031_(angle);
		final float sunY = Mth.m_14089_(angle);
		final float clear = 1 - current.m_46722_(partialTick);
		final long now = Util.m_137569_();
		// The first frame uses dt 1, and a long stall is capped at one second. The ease 1 -
		// exp(-2.5 dt) has a half-life of about 0.28 s.
		final float dt = indoorAt == 0 ? 1 : Math.min((now - indoorAt) / 1E9f, 1);
		indoorAt = now;
		indoor += (enclosed - indoor) * (1 - (float) Math.exp(-dt * 2.5f));
		// Clear is squared, so rain at 0.5 leaves a quarter of the strength.
		final float strength = SkyGlow.smooth(0.14f, 0.30f, sunY) * clear * clear * indoor;
		if (strength < 0.004f) {
			Diagnostics.skip(Diagnostics.INDOOR_SUNBEAMS, "night, rain or open sky");
			return;
		}
		// The live patch must belong to this level and hold the viewer at least four blocks from its faces.
		final float cx = (float) (eye.f_82479_ - liveX);
		final float cy = (float) (eye.f_82480_ - liveY);
		final float cz = (float) (eye.f_82481_ - liveZ);
		// With the four-block snap, a settled patch leaves cx and cz in [16, 20) and cy in [12,
		// 16). This test therefore fails only while a rebuild lags behind a viewer who has moved.
		if (!live || current != level || cx < 4 || cx > SIZE - 4 || cy < 4 || cy > SIZE - 4 || cz < 4 || cz > SIZE - 4) {
			Diagnostics.skip(Diagnostics.INDOOR_SUNBEAMS, "still reading the blocks around you");
			return;
		}
		CaptureHook.probeBegin("sunbeams");
		upload();

		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.disableBlend();

		// 1. Lit map in patch coordinates, rebuilt after an upload or once per game tick.
		final float k = Mth.m_14036_(sunX / Math.max(sunY, 0.01f), -MAX_SLOPE, MAX_SLOPE);
		final long tick = current.m_46467_();
		// The sun moves every game tick, so the lit map is rebuilt at most once a tick, or sooner
		// after new blocks are uploaded.
		if (litStale || tick != litTick) {
			litTick = tick;
			litStale = false;
			litFresh = true;
			buildLit(litProgram, k);
		}

		// 2. Beams marched at a quarter of the main framebuffer's size against this frame's depth.
		final RenderTarget main = Minecraft.m_91087_().m_91385_();
		// At least one texel on each axis, so a tiny window still gets a target.
		final int width = Math.max(main.f_83915_ / 4, 1);
		final int height = Math.max(main.f_83916_ / 4, 1);
		raw = SunPass.fit(raw, width, height, true);
		beam = SunPass.fit(beam, width, height, true);

		// Close to the last fresh march, within the cadence, the banked beams are reprojected instead
		// of marched again.
		final double dx = eye.f_82479_ - freshX;
		final double dy = eye.f_82480_ - freshY;
		final double dz = eye.f_82481_ - freshZ;
		// Reuse needs four things: the cadence is not due, the beam size is unchanged, the lit
		// map was not rebuilt this frame, and the eye has moved less than two blocks (squared
		// distance 4).
		final boolean reuse = !Cadence.due(freshAge, Cadence.interval() / 4) && freshWidth == width
				&& freshHeight == height && !litFresh && dx * dx + dy * dy + dz * dz < 4.0;
		// Cleared after the reuse test, so only the first frame after a lit rebuild is forced to
		// march.
		litFresh = false;
		if (reuse) {
			freshAge++;
		} else {
			airProgram.begin();
			SkyProgram.texture(2, heightTexture);
			SkyProgram.texture(1, litMap.m_83975_());
			SkyProgram.texture(0, main.m_83980_());
			ViewCapture.INVERSE.get(MATRIX);
			GL20.glUniformMatrix4fv(airProgram.uniform(0), false, MATRIX);
			GL20.glUniform4f(airProgram.uniform(1), SLOPE[0], SLOPE[1], SLOPE[2], SLOPE[3]);
			GL20.glUniform4f(airProgram.uniform(2), cx, cy, cz, REACH);
			GL20.glUniform4f(airProgram.uniform(3), sunX, sunY, 0, 0.7f);
			raw.m_83947_(true);
			airProgram.draw(3);
			airProgram.end();

			// 3. Soften the raw beams into the beam target.
			soften.begin();
			SkyProgram.texture(0, raw.m_83975_());
			beam.m_83947_(true);
			soften.draw(3);
			soften.end();

			// Bank the view this march used.
			FRESH_VIEW_PROJECTION.set(ViewCapture.VIEW_PROJECTION);
			freshX = eye.f_82479_;
			freshY = eye.f_82480_;
			freshZ = eye.f_82481_;
			freshAge = 0;
			freshWidth = width;
			freshHeight = height;
		}

		// 4. Composite the beams over the main target, reprojected through the banked view when reused.
		final float warm = SkyGlow.smooth(0.1f, 0.7f, sunY);
		final float red = 1;
		final float green = Mth.m_14179_(warm, 0.60f, 0.90f);
		final float blue = Mth.m_14179_(warm, 0.30f, 0.72f);

		main.m_83947_(true);
		RenderSystem.enableBlend();
		// Premultiplied blending: the shader's colour is added, and alpha dims what was there.
		RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
		mixProgram.begin();
		SkyProgram.texture(3, heightTexture);
		SkyProgram.texture(2, litMap.m_83975_());
		SkyProgram.texture(1, main.m_83980_());
		SkyProgram.texture(0, beam.m_83975_());
		ViewCapture.INVERSE.get(MATRIX);
		GL20.glUniformMatrix4fv(mixProgram.uniform(0), false, MATRIX);
		GL20.glUniform1f(mixProgram.uniform(6), reuse ? 1 : 0);
		if (reuse) {
			// Maps this frame's clip space to the banked one. INVERSE gives a point relative to
			// the current eye, the translation shifts it by the eye's movement since the fresh
			// march, and FRESH_VIEW_PROJECTION projects it as that march saw it.
			REPROJECT.set(FRESH_VIEW_PROJECTION).translate((float) dx, (float) dy, (float) dz).mul(ViewCapture.INVERSE).get(MATRIX);
			GL20.glUniformMatrix4fv(mixProgram.uniform(5), false, MATRIX);
		}
		GL20.glUniform4f(mixProgram.uniform(1), SLOPE[0], SLOPE[1], SLOPE[2], SLOPE[3]);
		GL20.glUniform4f(mixProgram.uniform(2), cx, cy, cz, REACH);
		GL20.glUniform4f(mixProgram.uniform(3), red, green, blue, 0.4f * strength);
		GL20.glUniform4f(mixProgram.uniform(4), 0.16f * strength, 0, 0, 0);
		mixProgram.draw(3);
		mixProgram.end();

		// 5. Dust motes wrapped into a box around the viewer, drifting slowly. The drift is kept in
		//    doubles and only the wrapped remainder reaches the shader.
		drift(now);
		final float tx = (float) wrap(eye.f_82479_ - driftX, 12);
		final float ty = (float) wrap(eye.f_82480_ - driftY, 7);
		final float tz = (float) wrap(eye.f_82481_ - driftZ, 12);

		final Vector3f left = camera.m_252775_();
		final Vector3f up = camera.m_253028_();
		RenderSystem.enableDepthTest();
		RenderSystem.disableCull();
		dustProgram.begin();
		SkyProgram.texture(1, heightTexture);
		SkyProgram.texture(0, litMap.m_83975_());
		ViewCapture.VIEW_PROJECTION.get(MATRIX);
		GL20.glUniformMatrix4fv(dustProgram.uniform(0), false, MATRIX);
		GL20.glUniform4f(dustProgram.uniform(1), SLOPE[0], SLOPE[1], SLOPE[2], SLOPE[3]);
		GL20.glUniform4f(dustProgram.uniform(2), cx, cy, cz, REACH);
		// Taken modulo an hour, so the float time keeps its precision.
		GL20.glUniform4f(dustProgram.uniform(3), tx, ty, tz, (float) (Tempo.seconds() % 3600));
		GL20.glUniform3f(dustProgram.uniform(4), -left.x(), -left.y(), -left.z());
		GL20.glUniform3f(dustProgram.uniform(5), up.x(), up.y(), up.z());
		GL20.glUniform4f(dustProgram.uniform(6), red, Math.min(green + 0.05f, 1), Math.min(blue + 0.08f, 1), 0.9f * strength);
		dustProgram.draw(MOTES * 6); // six vertices per mote
		dustProgram.end();

		RenderSystem.enableCull();
		// Restores the blend, cull and depth-write state that this pass changed.
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableBlend();
		RenderSystem.depthMask(true);
		CaptureHook.probeEnd("sunbeams");

		Diagnostics.mark(Diagnostics.INDOOR_SUNBEAMS, Diagnostics.detail()
				? String.format("strength %.2f, indoors %.2f, slope %.2f", strength, indoor, k) : null);
	}

	/** Renders the lit map for the sun slope k into a single-channel float target. */
	private static void buildLit(final SkyProgram program, final float k) {
		if (litMap == null) {
			litMap = new TextureTarget(LIT_WIDTH, SIZE, false, Minecraft.f_91002_);
			litMap.m_83936_(GL11.GL_NEAREST);
			GlStateManager._bindTexture(litMap.m_83975_());
			// The storage is re-specified as single-channel 32-bit float.
			GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R32F, LIT_WIDTH, SIZE, 0, GL11.GL_RED, GL11.GL_FLOAT, null);
		}
		// Width grows with the slope: sixteen texels per block across the sheared patch.
		final int width = Math.min(Mth.m_14167_((SIZE + SIZE * Math.abs(k)) * 16), LIT_WIDTH);
		SLOPE[0] = k;
		// A negative slope needs no offset. A positive one shifts the sheared range; for example,
		// k 2 gives -64.
		SLOPE[1] = Math.min(0, -SIZE * k);
		SLOPE[2] = REACH;
		SLOPE[3] = width;
		program.begin();
		SkyProgram.texture(1, heightTexture);
		SkyProgram.texture(0, occTexture);
		GL20.glUniform4f(program.uniform(0), SLOPE[0], SLOPE[1], SLOPE[2], SLOPE[3]);
		litMap.m_83947_(false);
		// The target is allocated at LIT_WIDTH, so the viewport limits drawing to the width this
		// slope needs.
		RenderSystem.viewport(0, 0, width, SIZE);
		program.draw(3);
		program.end();
	}

	// Occluder and heightfield textures, created lazily with the GL context.
	private static int occTexture;
	private static int heightTexture;

	private static void upload() {
		if (occTexture == 0) {
			occTexture = texture();
			heightTexture = texture();
			dirty = true;
		}
		if (!dirty) {
			return;
		}
		dirty = false;
		litStale = true;
		SkyHeights.unpack();
		OCC_UPLOAD.clear();
		OCC_UPLOAD.put(OCC).flip();
		GlStateManager._bindTexture(occTexture);
		// An unsigned integer texture keeps each column's 32 occluder bits exact for the shader.
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R32UI, SIZE, SIZE, 0, GL30.GL_RED_INTEGER, GL11.GL_UNSIGNED_INT, OCC_UPLOAD);
		HEIGHT_UPLOAD.clear();
		HEIGHT_UPLOAD.put(HEIGHTS).flip();
		GlStateManager._bindTexture(heightTexture);
		// Two floats per texel, matching the top and cover pair in HEIGHTS, across COLUMNS (128)
		// columns.
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RG32F, COLUMNS, SIZE, 0, GL30.GL_RG, GL11.GL_FLOAT, HEIGHT_UPLOAD);
	}

	private static int texture() {
		final int id = GlStateManager._genTexture();
		GlStateManager._bindTexture(id);
		GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		return id;
	}

	/** Advances the dust drift by the elapsed time, capped at a tenth of a second and scaled by the tempo. */
	private static void drift(final long now) {
		// The first call moves nothing, and the 0.1 s cap keeps a pause from jumping the dust.
		final float dt = driftAt == 0 ? 0 : Mth.m_14036_((now - driftAt) / 1E9f, 0, 0.1f) * Tempo.rate();
		driftAt = now;
		driftX += 0.05 * dt;
		driftY -= 0.02 * dt;
		driftZ += 0.03 * dt;
	}

	/** Wraps value into [0, box). */
	private static double wrap(final double value, final double box) {
		// Floor rather than truncation keeps negative values in range: wrap(-1, 12) is 11.
		return value - Math.floor(value / box) * box;
	}

}
