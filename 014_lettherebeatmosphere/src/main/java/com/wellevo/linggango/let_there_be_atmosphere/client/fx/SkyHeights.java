package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * A streaming texture of per-column surface heights around the view centre, one 16x16 patch per
 * chunk in an 8x8 grid of chunks.
 *
 * <p>The texture is 128x128 {@link GL30#GL_RGB32F RGB32F}:
 * R is the surface top plus the leaf and dry flags;
 * G is the height rain stops at, or the no-rain sentinel;
 * and B is the base of a leaf canopy, or the open sentinel.
 */
public final class SkyHeights {
	/** Texture size in texels: 8x8 chunks of 16x16 columns. */
	static final int SIZE = 128;
	private static final int CHUNKS = SIZE / 16;
	/** Cells re-baked per tick for age; refills of moved cells may take four times as many. */
	private static final int PER_TICK = 2;
	/** Age after which a held cell is re-baked so slow changes are picked up. */
	private static final int MAX_AGE = 100;
	/** Sentinels for no surface and for no rain. */
	private static final float OPEN = -10000.0f, NO_RAIN = -30000.0f;
	/** Flags added to the R channel for leaf tops and for surfaces that stay dry. */
	static final float LEAF_FLAG = 4096.0f, DRY_FLAG = 16384.0f;

	private SkyHeights() {}

	private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
	/** Packed chunk column ({@code chunkX << 32 | chunkZ}) held in each cell; {@link Long#MIN_VALUE} marks a cell not yet filled. */
	private static final long[] HELD = new long[CHUNKS * CHUNKS];
	private static final int[] AGE = new int[CHUNKS * CHUNKS];
	private static final boolean[] DIRTY = new boolean[CHUNKS * CHUNKS];
	/** Whether it rains in each 4x4 column quarter of the chunk being baked. */
	private static final boolean[] RAIN = new boolean[16];
	private static final FloatBuffer COLUMN = BufferUtils.createFloatBuffer(16 * 16 * 3);
	private static final int THIN_REACH = 4;
	/** Scratch for summing a block shape's volume inside a lambda. */
	private static final double[] BULK = new double[1];

	private static int texture;
	/** {@link FxConfig#stormRain} and {@link FxConfig#wetSurfaces} at the last fill; a change refills every cell. */
	private static int rainMode;
	/** World the held columns were sampled from. */
	private static ClientLevel level;
	/** Round-robin start of the per-tick scan over the cells. */
	private static int sweep;
	private static int centerX, centerZ;
	/** Set by the block-update hook, consumed by the next {@link #flush}. */
	private static boolean anyDirty;

	static {
		Arrays.fill(HELD, Long.MIN_VALUE);
	}

	static int texture() {
		return texture;
	}

	/** Refills cells whose chunk no longer matches the view centre, then re-bakes cells that have aged out. */
	static void tick(ClientLevel current, int blockX, int blockZ) {
		if (texture == 0) create();
		// A new world or changed rain settings invalidate every held cell.
		final int mode = (FxConfig.stormRain ? 2 : 0) | (FxConfig.wetSurfaces ? 1 : 0);
		if (current != level || mode != rainMode) {
			rainMode = mode;
			level = current;
			// Unfilled keys match no chunk, so the first pass of the following ticks refills every
			// cell, eight per tick.
			Arrays.fill(HELD, Long.MIN_VALUE);
		}
		centerX = SectionPos.m_123171_(blockX);
		centerZ = SectionPos.m_123171_(blockZ);
		int done = 0;
		// First pass refills cells holding the wrong chunk, second pass re-bakes aged cells.
		for (int pass = 0; pass < 2; pass++) {
			// done is shared by both passes, so aged cells are re-baked only on ticks that
			// refilled fewer than two moved cells.
			final int limit = pass == 0 ? PER_TICK * 4 : PER_TICK;
			for (int i = 0; i < HELD.length && done < limit; i++) {
				int slot = (sweep + i) % HELD.length;
				int sx = slot % CHUNKS, sz = slot / CHUNKS;
				int cx = wanted(centerX, sx), cz = wanted(centerZ, sz);
				// The mask keeps a negative cz from sign-extending over cx. Without it, cz = -1
				// would turn every key into -1.
				long key = (long) cx << 32 | cz & 0xFFFFFFFFL;
				// Age counts visits, not ticks, so a cell scanned in both passes gains two.
				AGE[slot]++;
				boolean stale = pass == 0 ? HELD[slot] != key : AGE[slot] >= MAX_AGE;
				if (stale) {
					refresh(slot, sx, sz, cx, cz, key);
					done++;
				}
			}
		}
		// Moving the start by one each tick rotates which cells get first claim on the per-tick
		// budget.
		sweep = (sweep + 1) % HELD.length;
	}

	/** Marks the cell holding a block changed at or near the surface for re-bake in the next {@link #flush}. */
	public static void changed(ClientLevel current, BlockPos pos) {
		// Only blocks at or above the topmost motion-blocking block can change what is baked, so
		// lower ones are ignored.
		if (current != level || pos.m_123342_() < current.m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) - 1) return;
		int cx = SectionPos.m_123171_(pos.m_123341_()), cz = SectionPos.m_123171_(pos.m_123343_());
		int slot = Math.floorMod(cx, CHUNKS) + Math.floorMod(cz, CHUNKS) * CHUNKS;
		// A chunk that its cell does not hold yet is left to the refill pass.
		if (HELD[slot] != ((long) cx << 32 | cz & 0xFFFFFFFFL)) return;
		DIRTY[slot] = true;
		anyDirty = true;
	}

	/** Re-bakes the cells marked dirty by {@link #changed}. */
	public static void flush() {
		if (!anyDirty) return;
		anyDirty = false;
		for (int slot = 0; slot < DIRTY.length; slot++) {
			if (!DIRTY[slot]) continue;
			DIRTY[slot] = false;
			long key = HELD[slot];
			// Splits the key back into cx (high half) and cz (low half). Unfilled cells are
			// skipped.
			if (key != Long.MIN_VALUE) refresh(slot, slot % CHUNKS, slot / CHUNKS, (int) (key >> 32), (int) key, key);
		}
	}

	/** The chunk coordinate along one axis that grid row/column {@code slot} should hold when the view centre sits at {@code center}. */
	private static int wanted(int center, int slot) {
		int low = center - THIN_REACH;
		// Picks the one chunk in [center - 4, center + 3] that is congruent to slot mod 8, so each
		// chunk lands in the same cell changed() finds with floorMod. Example: center 10 and slot
		// 3 give low 6 and floorMod(-3, 8) = 5, so the result is chunk 11.
		return low + Math.floorMod(slot - low, CHUNKS);
	}

	/** Re-bakes one 16x16 block patch of the texture from chunk {@code (cx, cz)}; writes sentinels where the chunk is not loaded. */
	private static void refresh(int slot, int sx, int sz, int cx, int cz, long key) {
		LevelChunk chunk = level.m_7726_().m_62227_(cx, cz, false);
		boolean rain = (FxConfig.stormRain || FxConfig.wetSurfaces) && chunk != null;
		if (chunk != null) quarts(chunk, cx, cz);
		COLUMN.clear();
		for (int z = 0; z < 16; z++) {
			for (int x = 0; x < 16; x++) {
				if (chunk == null) COLUMN.put(OPEN).put(NO_RAIN).put(OPEN);
				else {
					int top = caster(chunk, cx, cz, x, chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, x, z), z);
					CURSOR.m_122178_(x, top, z);
					var surface = chunk.m_8055_(CURSOR);
					boolean leaf = surface.m_204336_(BlockTags.f_13035_);
					// This is the same quarter index quarts() fills. For x 9, z 5 it gives 1 * 4 +
					// 2 = 6, and quarter 6 was sampled at x 9, z 5.
					boolean wet = RAIN[(z >> 2) * 4 + (x >> 2)];
					// Fluid tops sit at their fluid height, everything else at the full block.
					float wetS = surface.m_60819_().m_76178_() ? 1.0f : surface.m_60819_().m_76182_();
					COLUMN.put((float) top + wetS + (leaf ? LEAF_FLAG : 0f) + (dry(chunk, surface, x, top, z, wet) ? DRY_FLAG : 0f));
					// Rain lands on the top face of the surface, or, for leaf tops with storm
					// rain, on the ground beneath the canopy. Columns without rain get the
					// sentinel.
					COLUMN.put(rain && RAIN[(z >> 2) * 4 + (x >> 2)] ? leaf && FxConfig.stormRain ? below(chunk, x, top, z) : (float) top + 1f : NO_RAIN);
					COLUMN.put(leaf ? canopyBase(chunk, x, top, z) : OPEN);
				}
			}
		}
		COLUMN.flip();
		GlStateManager._bindTexture(texture);
		unpack();
		GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, sx * 16, sz * 16, 16, 16, GL11.GL_RGB, GL11.GL_FLOAT, COLUMN);
		// An unloaded chunk leaves the cell marked unfilled, so the first pass retries it on every
		// later tick.
		HELD[slot] = chunk == null ? Long.MIN_VALUE : key;
		AGE[slot] = 0;
	}

	/** Steps down at most 4 blocks from the heightmap top to the first fluid, full block or shape of at least half a block's volume; falls back to the heightmap top. */
	private static int caster(LevelChunk chunk, int cx, int cz, int x, int top, int z) {
		// Never steps below the chunk's minimum build height.
		int stop = Math.max(top - 4, chunk.m_141937_());
		for (int y = top; y > stop; y--) {
			CURSOR.m_122178_((cx << 4) + x, y, (cz << 4) + z);
			BlockState state = chunk.m_8055_(CURSOR);
			if (!state.m_60819_().m_76178_() || state.m_60804_(chunk, CURSOR)) return y;
			BULK[0] = 0.0;
			state.m_60808_(chunk, CURSOR)
					.m_83286_((x0, y0, z0, x1, y1, z1) -> BULK[0] += (x1 - x0) * (y1 - y0) * (z1 - z0));
			// A bottom slab fills exactly 0.5 and stops the search; a carpet does not.
			if (BULK[0] >= 0.5) return y;
		}
		return top;
	}

	/** Samples the precipitation of each 4x4 column quarter of the chunk. */
	private static void quarts(LevelChunk chunk, int cx, int cz) {
		for (int q = 0; q < 16; q++) {
			int x = (q & 3) * 4 + 1;
			int z = (q >> 2) * 4 + 1;
			int top = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, x, z) + 1;
			CURSOR.m_122178_((cx << 4) + x, top, (cz << 4) + z);
			// The biome lookup takes quart coordinates (block / 4). Precipitation is checked one
			// block above the surface.
			RAIN[q] = chunk.m_203495_(QuartPos.m_175400_(x), QuartPos.m_175400_(top), QuartPos.m_175400_(z))
					.m_203334_().m_264600_(CURSOR) == Biome.Precipitation.RAIN;
		}
	}

	/** Whether the surface stays dry: no rain, a fluid or tagged surface, or a covering fluid or tagged block right above it. */
	private static boolean dry(LevelChunk chunk, BlockState surface, int x, int top, int z, boolean wet) {
		if (wet && surface.m_60819_().m_76178_() && !surface.m_204336_(BlockTags.f_13047_)
				&& !surface.m_204336_(BlockTags.f_144279_)) {
			CURSOR.m_122178_(x, top + 1, z);
			BlockState above = chunk.m_8055_(CURSOR);
			return above.m_204336_(BlockTags.f_144279_) || !above.m_60819_().m_76178_();
		}
		return true;
	}

	/** The height rain falling through a leaf top lands on: just above the first non-leaf solid or fluid block, searching at most 24 blocks down. */
	private static float below(LevelChunk chunk, int x, int top, int z) {
		int y = top - 1;
		int stop = Math.max(top - 24, chunk.m_141937_());
		for (; y > stop; y--) {
			CURSOR.m_122178_(x, y, z);
			BlockState state = chunk.m_8055_(CURSOR);
			if (!state.m_204336_(BlockTags.f_13035_) && (state.m_280555_() || !state.m_60819_().m_76178_())) break;
		}
		// If no stopping block lies within range, this returns the height just above the search
		// limit.
		return y + 1;
	}

	/** The lowest leaf or log block of the canopy under a leaf top, or {@link #OPEN} when the canopy rests directly on the ground. */
	private static float canopyBase(LevelChunk chunk, int x, int top, int z) {
		int lowest = top;
		int y = top - 1;
		int stop = Math.max(top - 24, chunk.m_141937_());
		for (; y > stop; y--) {
			CURSOR.m_122178_(x, y, z);
			BlockState state = chunk.m_8055_(CURSOR);
			if (!state.m_204336_(BlockTags.f_13035_) && !state.m_204336_(BlockTags.f_13106_)) {
				if (state.m_280555_() || !state.m_60819_().m_76178_()) break;
			} else {
				lowest = y;
			}
		}
		// lowest equals y + 1 when the leaf and log run reaches down to the block that stopped the
		// search, or to the 24-block limit. Either way this counts as a canopy resting on the
		// ground.
		return lowest == y + 1 ? OPEN : lowest;
	}

	/** Resets the unpack state so tightly packed float rows upload as-is. */
	static void unpack() {
		GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
		GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
		GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
		// A 16-texel row of RGB floats is 192 bytes, a multiple of 4, so this alignment adds no
		// row padding.
		GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
	}

	static int centerX() {
		return centerX;
	}

	static int centerZ() {
		return centerZ;
	}

	/** Allocates the texture with every texel set to the open and no-rain sentinels. */
	private static void create() {
		texture = GlStateManager._genTexture();
		GlStateManager._bindTexture(texture);
		GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		FloatBuffer open = BufferUtils.createFloatBuffer(SIZE * SIZE * 3);
		for (int i = 0; i < SIZE * SIZE; i++) {
			open.put(OPEN).put(NO_RAIN).put(OPEN);
		}
		open.flip();
		unpack();
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGB32F, SIZE, SIZE, 0, GL11.GL_RGB, GL11.GL_FLOAT, open);
	}
}
