/*
 * Gives each block state a small glow code, packs it into bits 5-7 of its vertex material params,
 * and patches Sodium's terrain shaders so the vertex stage reads the code back and the fragment
 * stage brightens texels with it. code() picks the code from config switches, block identity and
 * tags. Ore kinds are judged once per block from its particle texture and cached in KINDS until
 * refresh() clears them. The two patch methods splice GLSL text after fixed anchor strings.
 * update() fills GLOW with the values for the shader uniforms.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import me.jellysquid.mods.sodium.client.gl.shader.ShaderLoader;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.common.Tags;

/**
 * Per-block glow tags and the terrain shader patches that read them. The tag code sits in bits 5-7
 * of the vertex material params; the shader only reads it when bits 3-4 are zero.
 */
public final class GlowTag {
    /**
     * Codes must fit in three bits, and 0 means no glow. The shader treats ORE, DEBRIS, PALE and
     * DIM as shimmering masks, STEM and SOFT as breathing, and SCULK on its own.
     */
    public static final int ORE = 1, STEM = 2, SOFT = 3, DEBRIS = 4, PALE = 5, DIM = 6, SCULK = 7;

    private GlowTag() {
    }

    /**
     * Block to ore kind cache, filled lazily by code() and emptied by refresh().
     * ConcurrentHashMap.computeIfAbsent runs oreKind at most once per block, so each texture is
     * read only once between refreshes.
     */
    private static final Map<Block, Integer> KINDS = new ConcurrentHashMap<>();

    /**
     * Shader uniform values, written in update(): [0] the wind time, [1] the ore glow strength
     * (0 when ore glow is off), [2] the stem pulse switch as 1 or 0, [3] 1 plus the deep dark pulse
     * when the deep dark haze is on, else 0.
     */
    public static final float[] GLOW = new float[4];

    /** Bumped by refresh(). */
    public static volatile int epoch;

    // Anchors the patches need to find their place. If any is missing the shader is left as it is
    // and the effects stay off.
    private static final String V_DECL = "out float v_MaterialMipBias;";
    /**
     * The vertex additions go right after this assignment, so _material_params is already in scope
     * there.
     */
    private static final String V_HOOK = "v_MaterialMipBias = _material_mip_bias(_material_params);";
    private static final String F_DECL = "in float v_MaterialMipBias;";
    /**
     * The raw texel is copied right after this sampling line, before later lines change
     * diffuseColor.
     */
    private static final String F_TEXEL = "vec4 diffuseColor = texture(u_BlockTex, v_TexCoord, v_MaterialMipBias);";
    /**
     * The glow call is inserted just before this fog write, so it changes the color before fog is
     * applied.
     */
    private static final String F_HOOK = "fragColor = _linearFog(";

    /**
     * The outputs are flat, so the tag and phase are the same across a whole triangle. The uniform
     * is added to the vertex position to get a block cell.
     */
    private static final String VERTEX_DECL = """

            flat out uint v_LinggangoTag;
            flat out float v_LinggangoPhase;
            uniform vec4 u_LinggangoGlowCam;
            """;
    /**
     * The tag is read only when bits 3-4 are zero. Params 32 (bit 5 only) give tag 1, while params
     * 40 (bits 3 and 5) give 0. Shimmer tags 1 and 4-6 get a scattered per-cell phase between 0
     * and 2π. The other tags get a phase that grows linearly with the cell, so neighbouring blocks
     * pulse as a wave.
     */
    private static final String VERTEX_HOOK = """

            v_LinggangoTag = ((_material_params >> 3u) & 3u) == 0u ? (_material_params >> 5u) & 7u : 0u;
            v_LinggangoPhase = 0.0;
            if (v_LinggangoTag != 0u) {
                vec3 cell = mod(floor(position + u_LinggangoGlowCam.xyz + 0.5), 289.0);
                v_LinggangoPhase = (v_LinggangoTag == 1u || (v_LinggangoTag >= 4u && v_LinggangoTag <= 6u))
                    ? fract(sin(dot(cell, vec3(12.9898, 78.233, 37.719))) * 43758.5453) * 6.2831853
                    : dot(cell, vec3(0.35, 0.6, 0.35));
            }""";
    /**
     * dark falls from 1 to 0 as the brightest light channel goes from 0.3 to 0.95, so glow mostly
     * shows in dim light. max(lit, ...) means the result is never darker than the lit color, and
     * every amount is clamped to 0-1. Sculk glows only when u_LinggangoGlow.w is at least 0.5, and
     * anything above 1 adds a flash.
     */
    private static final String FRAGMENT_DECL = """

            flat in uint v_LinggangoTag;
            flat in float v_LinggangoPhase;
            uniform vec4 u_LinggangoGlow;

            vec3 linggango_glow(vec3 lit, vec3 texel, vec3 light) {
                uint tag = v_LinggangoTag;
                float t = u_LinggangoGlow.x;
                float hi = max(texel.r, max(texel.g, texel.b));
                float dark = 1.0 - smoothstep(0.3, 0.95, max(light.r, max(light.g, light.b)));
                float sat = hi - min(texel.r, min(texel.g, texel.b));
                if (tag == 7u) {
                    float cyan = smoothstep(0.08, 0.25, 0.5 * (texel.g + texel.b) - texel.r) * smoothstep(0.3, 0.55, hi);
                    float wave = 0.5 + 0.5 * sin(t * 0.55 + v_LinggangoPhase * 0.8);
                    float flash = max(u_LinggangoGlow.w - 1.0, 0.0);
                    float amount = clamp(cyan * step(0.5, u_LinggangoGlow.w) * (0.3 + 0.3 * wave + 0.6 * flash) * (0.35 + 0.65 * dark), 0.0, 1.0);
                    return mix(lit, max(lit, texel * (1.2 + 0.3 * wave + 0.5 * flash)), amount);
                }
                if (tag == 1u || (tag >= 4u && tag <= 6u)) {
                    float mask = tag == 1u ? smoothstep(0.08, 0.28, sat) * smoothstep(0.45, 0.75, hi)
                        : tag == 5u ? smoothstep(0.66, 0.86, hi)
                        : tag == 6u ? smoothstep(0.06, 0.18, sat) * smoothstep(0.22, 0.4, hi)
                        : smoothstep(0.32, 0.5, dot(texel, vec3(0.299, 0.587, 0.114)));
                    float shimmer = 0.88 + 0.12 * sin(t * 0.7 + v_LinggangoPhase) + 0.04 * sin(t * 1.9 + v_LinggangoPhase * 2.3);
                    float amount = clamp(0.9 * mask * u_LinggangoGlow.y * (0.06 + 0.94 * dark) * shimmer, 0.0, 1.0);
                    return mix(lit, max(lit, texel * (1.0 + (tag == 6u ? 0.7 : 0.25) * mask)), amount);
                }
                float breath = 0.5 + 0.5 * sin(t * 0.8 + v_LinggangoPhase);
                float mask = smoothstep(0.42, 0.68, hi);
                float amount = clamp(0.8 * mask * (tag == 3u ? 0.5 : 1.0) * (0.15 + 0.85 * breath) * (0.4 + 0.6 * dark) * u_LinggangoGlow.z, 0.0, 1.0);
                return mix(lit, max(lit, texel * (1.3 + 0.2 * breath)), amount);
            }
            """;

    /**
     * The vertex color is passed as the light value for the dark factor.
     */
    private static final String FRAGMENT_APPLY =
            "if (v_LinggangoTag != 0u) diffuseColor.rgb = linggango_glow(diffuseColor.rgb, linggango_texel, v_Color.rgb);\n    ";

    private static boolean vertexAnchors(String source) {
        return source.contains(V_DECL) && source.contains(V_HOOK);
    }

    /**
     * The patch is skipped if the source already has the tag, so patching twice changes nothing.
     * String.replace hits every copy of an anchor.
     */
    public static String patchVertex(String source) {
        if (source.contains("v_LinggangoTag")) return source;
        if (!vertexAnchors(source)) {
            Diagnostics.once("ore glow and stem pulse could not find their place in the terrain vertex shader, so they stay off");
            return source;
        }
        Diagnostics.once("ore glow and stem pulse patched into the terrain vertex shader");
        return source.replace(V_DECL, V_DECL + VERTEX_DECL).replace(V_HOOK, V_HOOK + VERTEX_HOOK);
    }

    /**
     * The fragment stage declares flat inputs that only the patched vertex stage writes. It is
     * patched only when the opaque vertex source has its anchors, so the two stages stay matched.
     */
    public static String patchFragment(String source) {
        if (source.contains("linggango_glow(")) return source;
        if (!source.contains(F_DECL) || !source.contains(F_TEXEL) || !source.contains(F_HOOK) || !vertexReady()) {
            Diagnostics.once("ore glow and stem pulse could not find their place in the terrain fragment shader, so they stay off");
            return source;
        }
        Diagnostics.once("ore glow and stem pulse patched into the terrain fragment shader");
        return source.replace(F_DECL, F_DECL + FRAGMENT_DECL)
            .replace(F_TEXEL, F_TEXEL + "\n    vec3 linggango_texel = diffuseColor.rgb;")
            .replace(F_HOOK, FRAGMENT_APPLY + F_HOOK);
    }

    /**
     * Any RuntimeException while loading the source counts as not ready, which leaves the fragment
     * shader unpatched.
     */
    private static boolean vertexReady() {
        try {
            return vertexAnchors(ShaderLoader.getShaderSource(new ResourceLocation("sodium", "blocks/block_layer_opaque.vsh")));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The block's tag code shifted into bits 5-7 of the vertex material params. */
    public static int bits(BlockState state) { return code(state) << 5; }

    /**
     * Checks run in order: stem pulse blocks first, then ore glow, then sculk. A block that
     * matches several groups gets the first code. Sculk is not gated by any config switch here;
     * the shader hides it through GLOW[3]. Anything else returns 0.
     */
    private static int code(BlockState state) {
        Block block = state.m_60734_();
        if (FxConfig.stemPulse) {
            if (block == Blocks.f_50696_ || block == Blocks.f_50698_
                    || block == Blocks.f_50687_ || block == Blocks.f_50689_
                    || block == Blocks.f_50701_ || block == Blocks.f_50451_
                    || block == Blocks.f_50692_) return SOFT;
            if (state.m_204336_(BlockTags.f_13113_) || state.m_204336_(BlockTags.f_13027_)) return STEM;
        }
        if (FxConfig.oreGlow) {
            if (block == Blocks.f_50722_) return DEBRIS;
            if (state.m_204336_(Tags.Blocks.ORES)) {
                // The lambda judges the state that first reaches this line; later states of the
                // same block reuse its kind.
                return KINDS.computeIfAbsent(block, b -> oreKind(state));
            }
        }
        // sculk family blocks, tinted by the deep dark pulse
        if (block == Blocks.f_220855_ || block == Blocks.f_220856_
                || block == Blocks.f_220857_ || block == Blocks.f_152500_
                || block == Blocks.f_276595_ || block == Blocks.f_220858_) {
            return SCULK;
        }
        return 0;
    }

    /**
     * Picks an ore's kind (plain, pale or dim) from the pixels of its particle texture, using the
     * same masks as the fragment shader. Falls back to plain. Cached in KINDS.
     */
    private static int oreKind(BlockState state) {
        // Any failure while finding or decoding the texture gives plain ORE.
        Minecraft mc = Minecraft.m_91087_();
        try {
            ResourceLocation name = mc.m_91289_().m_110910_(state).getParticleIcon(ModelData.EMPTY).m_245424_().m_246162_();
            Optional<Resource> resource = mc.m_91098_().m_213713_(name.m_247449_("textures/" + name.m_135815_() + ".png"));
            if (resource.isEmpty()) return ORE;
            try (InputStream in = resource.get().m_215507_(); NativeImage tile = NativeImage.m_85058_(in)) {
                // Only the top-left square is scanned, so a tall texture has just its top square
                // read. The buffers are sized for the worst case where every pixel is opaque.
                int size = Math.min(tile.m_84982_(), tile.m_85084_()), total = 0;
                int bright = 0, pale = 0, dim = 0;
                float[] his = new float[size * size], sats = new float[size * size];
                for (int py = 0; py < size; py++)
                    for (int px = 0; px < size; px++) {
                        int c = tile.m_84985_(px, py);
                        // Pixels with alpha under 200 are skipped. The red channel sits in the low
                        // byte.
                        if (c >>> 24 < 200) continue;
                        float r = (c & 0xff) / 255f, g = (c >> 8 & 0xff) / 255f, b = (c >> 16 & 0xff) / 255f;
                        float hi = Math.max(r, Math.max(g, b));
                        float sat = hi - Math.min(r, Math.min(g, b));
                        his[total] = hi;
                        sats[total] = sat;
                        total++;
                        // each opaque pixel counts toward the first kind whose shader mask it passes
                        float bm = ramp(0.08f, 0.28f, sat) * ramp(0.45f, 0.75f, hi);
                        float pm = ramp(0.66f, 0.86f, hi);
                        float vm = ramp(0.06f, 0.18f, sat) * ramp(0.22f, 0.4f, hi);
                        if (bm > 0.3f) bright++;
                        else if (pm > 0.3f) pale++;
                        else if (vm > 0.3f) dim++;
                    }
                if (total == 0) return ORE;
                // median brightness and saturation of the opaque pixels stand for the host stone
                Arrays.sort(his, 0, total);
                Arrays.sort(sats, 0, total);
                // This takes the middle of the sorted values; with 10 opaque pixels it is index 5.
                float hostHi = his[total / 2], hostSat = sats[total / 2];
                // A kind qualifies when 4% to 45% of opaque pixels pass its mask. With 256 opaque
                // pixels, that means 11 to 115 pixels. Bright takes priority. Pale needs host
                // stone darker than 0.6, and dim needs host stone with saturation under 0.05.
                if (fits(bright, total)) return ORE;
                if (fits(pale, total) && hostHi < 0.6f) return PALE;
                if (fits(dim, total) && hostSat < 0.05f) return DIM;
                return ORE;
            }
        } catch (Exception e) {
            return ORE;
        }
    }

    /**
     * Too few matching pixels is treated as noise. Too many means the mask is catching the host
     * stone rather than the ore.
     */
    private static boolean fits(int count, int total) {
        return count >= total * 0.04f && count <= total * 0.45f;
    }

    /**
     * This is the same curve as GLSL smoothstep, so the CPU masks agree with the shader. For
     * a=0.08, b=0.28 and x=0.18, k is 0.5 and the result is 0.5.
     */
    private static float ramp(float a, float b, float x) {
        float k = Mth.m_14036_((x - a) / (b - a), 0f, 1f);
        return k * k * (3f - 2f * k);
    }

    /**
     * WindSway.update() runs first, so GLOW[0] copies the fresh wind time.
     */
    public static void update() {
        WindSway.update();
        GLOW[0] = WindSway.WIND[0];
        GLOW[1] = FxConfig.oreGlow ? (float) FxConfig.oreGlowStrength : 0f;
        GLOW[2] = FxConfig.stemPulse ? 1f : 0f;
        GLOW[3] = FxConfig.deepDarkHaze ? 1f + DeepDark.pulse() : 0f;
    }

    /**
     * Bumps the epoch, forgets the cached ore kinds and reloads all chunks on the main thread so
     * the new tags get baked in.
     */
    public static void refresh() {
        // Codes depend on config and the cache, so both are reset before chunks are rebuilt. The
        // rebuild is queued on the main thread and skipped while that field is null.
        epoch++;
        KINDS.clear();
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> {
            if (mc.f_91060_ != null) mc.f_91060_.m_109818_();
        });
    }
}
