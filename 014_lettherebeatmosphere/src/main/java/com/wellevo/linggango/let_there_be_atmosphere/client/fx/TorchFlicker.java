package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import java.nio.FloatBuffer;
import java.util.Arrays;

import me.jellysquid.mods.sodium.client.gl.shader.uniform.GlUniform;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20C;

/**
 * Makes the light of nearby torches, candles and similar small flames flicker.
 *
 * <p>Flame blocks are collected from the sections around the camera on the client tick, the nearest
 * {@link #MAX} are picked, and every frame their positions plus a noise-driven flicker are packed into
 * uniforms. A function patched into Sodium's terrain shader then shifts the block-light coordinate of
 * each fragment near a flame before the lightmap is sampled.
 */
public final class TorchFlicker {
    /** How many nearby flames the shader uniform can carry. */
    public static final int MAX = 48;

    private static final int SPAN = 5; // sections scanned around the camera on the horizontal axes
    private static final int SPAN_Y = 3;
    private static final int SLOTS = SPAN * SPAN * SPAN_Y;
    private static final int PER_SECTION = 64;

    /** Newly wanted sections scanned per tick, to bound the cost of moving into a new area. */
    private static final int FRESH_PER_TICK = 16;

    /** Already held sections rescanned per tick, so placed or removed flames are noticed. */
    private static final int SWEEP_PER_TICK = 3;

    private static final long EMPTY = Long.MIN_VALUE;

    private static final long[] HELD = new long[SLOTS]; // section key each slot was last scanned for, or EMPTY
    private static final long[] WANT = new long[SLOTS];
    private static final int[] COUNT = new int[SLOTS];
    private static final long[] FOUND = new long[SLOTS * PER_SECTION];
    private static final byte[] INFO = new byte[SLOTS * PER_SECTION]; // soul flag (16) | light emission

    private static final long[] PICK = new long[MAX];
    private static final byte[] PICK_INFO = new byte[MAX];
    private static final long[] PICK_DIST = new long[MAX];

    private static final ValueNoise NOISE = new ValueNoise(1891954972L);

    /** Per flame {@code [x, y, z, w]}: position relative to the camera, w packs emission and flicker. Packed in {@link #update}. */
    public static final FloatBuffer FLAMES = BufferUtils.createFloatBuffer(MAX * 4);

    /** Flame count, flicker strength close to a flame, flicker strength further away. Packed in {@link #update}. */
    public static final float[] STATE = new float[4];

    /** Whether the patched terrain shader is in use; everything stays dormant otherwise. */
    public static volatile boolean bound;

    private static ClientLevel level;
    private static int picked;

    private static int sweep;

    private TorchFlicker() {
    }

    private static final String DECL_ANCHOR = "uvec3 _get_relative_chunk_coord(uint pos) {";
    private static final String CALL = "_sample_lightmap(u_LightTex, _vert_tex_light_coord)";

    /**
     * The uniform array length 48 must match MAX, since update fills up to MAX entries. Each
     * flame's w is 8 * emission + 4 + wave, so floor(w / 8) recovers the emission and w - 8 *
     * emission - 4 recovers the wave, as long as the wave stays in [-4, 4). For example, emission
     * 14 with wave 0.5 gives 116.5, which decodes to 14 and 0.5. A count of 0 leaves the lightmap
     * sample unchanged.
     */
    private static final String DECL = """
            uniform vec4 u_LinggangoFlameState;
            uniform vec4 u_LinggangoFlames[48];

            vec4 linggango_flame_light(sampler2D lightMap, ivec2 uv, vec3 position) {
                vec2 coord = vec2(uv);
                int count = int(u_LinggangoFlameState.x);
                if (count > 0 && uv.x >= 24) {
                    float level = coord.x / 16.0;
                    float sum = 0.0;
                    float weight = 0.0;
                    for (int i = 0; i < count; i++) {
                        vec4 flame = u_LinggangoFlames[i];
                        vec3 gap = abs(position - flame.xyz);
                        float d = gap.x + gap.y + gap.z;
                        if (d > 16.5) continue;
                        float emit = floor(flame.w * 0.125);
                        float reach = emit + 0.5 - d;
                        float k = smoothstep(level - 2.5, level - 0.5, reach) * (1.0 - smoothstep(level + 1.5, level + 3.0, reach));
                        sum += k * (flame.w - emit * 8.0 - 4.0) * mix(u_LinggangoFlameState.y, u_LinggangoFlameState.z, smoothstep(1.5, 7.0, d));
                        weight += k;
                    }
                    coord.x += 16.0 * sum / max(weight, 1.0);
                }
                return texture(lightMap, clamp(coord / 256.0, vec2(0.5 / 16.0), vec2(15.5 / 16.0)));
            }

            """;

    static {
        Arrays.fill(HELD, EMPTY);
    }

    /** Inserts the flame lighting function into the terrain shader source and routes the lightmap sample through it. */
    public static String patch(final String source) {
        // This makes patching idempotent when the same source is passed in again.
        if (source.contains("linggango_flame_light(")) {
            return source; // already patched
        }

        if (!source.contains(DECL_ANCHOR) || !source.contains(CALL)) {
            Diagnostics.once("torch flicker could not find its place in the terrain shader, so flames stay steady");
            return source;
        }

        Diagnostics.once("torch flicker patched into the terrain shader");

        // The declaration goes in front of the anchor so it sits at top level before the function
        // that calls it. Every occurrence of CALL is rerouted.
        return source
                .replace(DECL_ANCHOR, DECL + DECL_ANCHOR)
                .replace(CALL, "linggango_flame_light(u_LightTex, _vert_tex_light_coord, position)");
    }

    public static boolean flame(final BlockState state) {
        final Block block = state.m_60734_();
        return block == Blocks.f_50081_
                || block == Blocks.f_50082_
                || block == Blocks.f_50681_
                || block == Blocks.f_50683_
                || block == Blocks.f_50083_
                || block == Blocks.f_50144_
                || soul(block)
                || state.m_204336_(BlockTags.f_144265_)
                || state.m_204336_(BlockTags.f_144268_);
    }

    private static boolean soul(final Block block) {
        return block == Blocks.f_50139_
                || block == Blocks.f_50140_
                || block == Blocks.f_50682_
                || block == Blocks.f_50684_
                || block == Blocks.f_50084_;
    }

    private static boolean on() {
        return bound && FxConfig.torchFlicker && DynamicFogHandler.active();
    }

    /** Keeps the scanned sections around the camera up to date and picks the nearest flames. */
    public static void onTorchFlickerTick(final TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        final Minecraft mc = Minecraft.m_91087_();
        final ClientLevel current = mc.f_91073_;

        if (current == null || !on()) {
            // HELD is kept here, so the sections are still valid when flickering resumes in the
            // same level.
            picked = 0;
            return;
        }

        if (current != level) {
            level = current;
            // This drops sections held for the previous level, so they are not mistaken for
            // current ones.
            Arrays.fill(HELD, EMPTY);
        }

        final BlockPos eye = mc.f_91063_.m_109153_().m_90588_();
        final int ecx = SectionPos.m_123171_(eye.m_123341_());
        final int ecy = SectionPos.m_123171_(eye.m_123342_());
        final int ecz = SectionPos.m_123171_(eye.m_123343_());
        int fresh = 0;

        // Each slot keeps the section whose coordinates match it modulo the span, so moving the
        // window only changes the slots on its new edge.
        for (int slot = 0; slot < SLOTS; slot++) {
            // The slot index splits into x (slot % 5), y (slot / 5 % 3) and z (slot / 15), giving
            // 75 slots.
            final int sx = wanted(ecx, slot % SPAN, SPAN);
            final int sy = wanted(ecy, slot / SPAN % SPAN_Y, SPAN_Y);
            final int sz = wanted(ecz, slot / (SPAN * SPAN_Y), SPAN);

            WANT[slot] = SectionPos.m_123209_(sx, sy, sz);

            // With 16 fresh scans per tick, filling all 75 slots takes 5 ticks. Stale slots are
            // left out of pick until they are scanned.
            if (HELD[slot] != WANT[slot] && fresh < FRESH_PER_TICK) {
                scan(slot, sx, sy, sz);
                fresh++;
            }
        }

        // Rescan a few up-to-date slots each tick in rotation to catch block changes.
        for (int i = 0; i < SWEEP_PER_TICK; i++) {
            sweep = (sweep + 1) % SLOTS;
            final long key = HELD[sweep];

            // Slots still waiting for a fresh scan are skipped here. The sweep covers all 75 slots
            // every 25 ticks.
            if (key == WANT[sweep]) {
                scan(sweep, SectionPos.m_123213_(key), SectionPos.m_123225_(key), SectionPos.m_123230_(key));
            }
        }

        pick(eye);
    }

    private static int wanted(final int center, final int slot, final int span) {
        final int min = center - span / 2;
        // For example, center 10 and span 5 give min 8, and slot 2 maps to 8 + floorMod(-6, 5) =
        // 12. The result is always in [8, 12] and congruent to slot modulo the span.
        return min + Math.floorMod(slot - min, span); // the coordinate in [min, min + span) congruent to slot
    }

    private static void scan(final int slot, final int sx, final int sy, final int sz) {
        // HELD is set before the early returns, so a missing chunk or an empty section counts as
        // scanned with no flames. Only the sweep rescans it later.
        HELD[slot] = SectionPos.m_123209_(sx, sy, sz);
        COUNT[slot] = 0;

        final LevelChunk chunk = level.m_7726_().m_62227_(sx, sz, false);

        if (chunk == null) {
            return;
        }

        final int index = level.m_151566_(sy);

        if (index < 0 || index >= chunk.m_151559_()) {
            return;
        }

        final LevelChunkSection section = chunk.m_183278_(index);

        if (section.m_188008_() || !section.m_63002_(TorchFlicker::flame)) {
            return;
        }

        final int base = slot * PER_SECTION;
        int n = 0;

        scan:
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    final BlockState state = section.m_62982_(x, y, z);

                    if (!flame(state)) {
                        continue;
                    }

                    final int emit = state.m_60791_();

                    if (emit <= 0) {
                        continue;
                    }

                    FOUND[base + n] = BlockPos.m_121882_((sx << 4) + x, (sy << 4) + y, (sz << 4) + z);
                    // Emission is capped at 15 so it fits in the low four bits, leaving 16 as the
                    // soul flag.
                    INFO[base + n] = (byte) (Math.min(emit, 15) | (soul(state.m_60734_()) ? 16 : 0));

                    // Flames beyond 64 in one section are dropped, in y, z, x scan order.
                    if (++n == PER_SECTION) {
                        break scan;
                    }
                }
            }
        }

        COUNT[slot] = n;
    }

    private static void pick(final BlockPos eye) {
        int n = 0;

        for (int slot = 0; slot < SLOTS; slot++) {
            if (HELD[slot] != WANT[slot]) {
                continue;
            }

            final int base = slot * PER_SECTION;

            for (int i = 0; i < COUNT[slot]; i++) {
                final long pos = FOUND[base + i];
                final long dx = BlockPos.m_121983_(pos) - eye.m_123341_();
                final long dy = BlockPos.m_122008_(pos) - eye.m_123342_();
                final long dz = BlockPos.m_122015_(pos) - eye.m_123343_();
                final long dist = dx * dx + dy * dy + dz * dz;

                // A flame that ties with the current farthest pick is skipped, so an earlier find
                // keeps its place.
                if (n == MAX && dist >= PICK_DIST[MAX - 1]) {
                    continue;
                }

                // Insertion into the list sorted by distance; when full, the farthest is replaced.
                final int insertAt = n == MAX ? MAX - 1 : n++;
                int at = insertAt;

                while (at > 0 && PICK_DIST[at - 1] > dist) {
                    PICK[at] = PICK[at - 1];
                    PICK_INFO[at] = PICK_INFO[at - 1];
                    PICK_DIST[at] = PICK_DIST[at - 1];
                    at--;
                }

                PICK[at] = pos;
                PICK_INFO[at] = INFO[base + i];
                PICK_DIST[at] = dist;
            }
        }

        picked = n;
    }

    /**
     * Long.MIN_VALUE never equals the clock value, so the first call always packs.
     */
    private static long frameAt = Long.MIN_VALUE;

    /** Packs {@link #FLAMES} and {@link #STATE} for the current frame. */
    public static void update() {
        // Pack at most once per millisecond.
        final long now = Util.m_137550_();

        if (now == frameAt) {
            return;
        }

        frameAt = now;

        if (!on() || level == null) {
            // A count of 0 makes the shader skip the stale FLAMES contents.
            STATE[0] = 0;
            Diagnostics.skip(Diagnostics.TORCH_FLICKER, bound ? "disabled" : "terrain shader not patched");
            return;
        }

        final Vec3 eye = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        // Wrapping at an hour keeps float precision in the noise input, at the cost of one jump
        // each hour.
        final float t = (float) (Tempo.seconds() % 3600.0);

        FLAMES.clear();

        for (int i = 0; i < picked; i++) {
            final long pos = PICK[i];
            final int x = BlockPos.m_121983_(pos);
            final int y = BlockPos.m_122008_(pos);
            final int z = BlockPos.m_122015_(pos);
            final int info = PICK_INFO[i];

            FLAMES.put((float) (x + 0.5 - eye.f_82479_))
                    .put((float) (y + 0.5 - eye.f_82480_))
                    .put((float) (z + 0.5 - eye.f_82481_))
                    .put(4.0f + 8.0f * (info & 15) + wave(t, (int) Mth.m_14130_(x, y, z), (info & 16) != 0));
        }

        // Sets the limit to picked * 4, and glUniform4fv takes its vec4 count from the remaining
        // floats. Without the flip, the wrong part of the buffer would be uploaded.
        FLAMES.flip();

        STATE[0] = picked;
        STATE[1] = 0.6f; // flicker strength right next to a flame
        STATE[2] = 0.32f; // flicker strength further away
        Diagnostics.mark(Diagnostics.TORCH_FLICKER, Diagnostics.detail() ? picked + " flames" : null);
    }

    /** Flicker offset for one flame at time {@code t}; soul flames flicker slower and weaker. */
    static float wave(final float t, final int hash, final boolean soul) {
        final float rate = soul ? 0.6f : 1.0f;
        // Separate bit ranges of the position hash pick the noise row and phase of each term, so
        // flames that sit near each other do not flicker in step.
        final float r = hash & 255;
        final float phase = (hash >>> 8 & 1023) * 0.37f;
        final float neck = NOISE.at(t * 0.8f * rate + phase, r) - 0.5f; // slow breathing
        final float tongue = NOISE.at(t * 2.2f * rate + phase * 1.7f, hash >>> 18 & 255) - 0.5f; // faster flutter
        final float out = NOISE.at(t * 0.4f * rate + phase * 0.6f, hash >>> 24 & 255);
        // The dip is zero until the noise exceeds 0.7 and reaches full strength at 0.92.
        final float gutter = Mth.m_14036_((out - 0.7f) / 0.22f, 0.0f, 1.0f);
        final float sag = gutter * gutter * (3.0f - 2.0f * gutter); // occasional dips

        // Within [-4, 4) the shader can separate this value from the emission packed beside it.
        // With each noise term in [0, 1], a normal flame ranges from -2.5 to 1.1, and a soul flame
        // gets 0.6 of that.
        return (soul ? 0.6f : 1.0f) * (1.5f * neck + 0.7f * tongue - 1.4f * sag);
    }

    /**
     * Uploads the flame buffer as an array of {@code vec4} uniforms.
     */
    public static final class Flames extends GlUniform<FloatBuffer> {
        public Flames(final int index) {
            super(index);
        }

        @Override
        public void set(final FloatBuffer value) {
            // The uniform count comes from the buffer's remaining floats divided by four.
            GL20C.glUniform4fv(this.index, value);
        }
    }
}
