package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;

/**
 * Post-transforms biome grass, foliage and water colors on top of vanilla's computed color.
 *
 * <p>Stages: an optional per-biome config override from
 * {@link AtmosphereConfigManager#ATMOSPHERES}, then saturation/brightness adjustment, then
 * the sunny lift for vegetation. {@link #vary} adds per-position variation.
 */
public final class BiomeColorModifier {

    private BiomeColorModifier() {}

    /**
     * Resolved settings per biome; cleared via {@link #clearCache()}.
     */
    private static final Map<Biome, AtmosphereConfigManager.AtmosphereSettings> CACHE = new ConcurrentHashMap<>();
    /**
     * Negative-cache sentinel for biomes without settings.
     */
    private static final AtmosphereConfigManager.AtmosphereSettings NONE = new AtmosphereConfigManager.AtmosphereSettings();

    /**
     * Entries are removed only here, so cached settings stay until this runs.
     */
    public static void clearCache() {
        CACHE.clear();
    }

    /**
     * Which of a biome record's color overrides a channel reads.
     */
    private enum Type { GRASS, FOLIAGE, WATER }

    public static int grass(int original, Biome biome) { return apply(original, biome, Type.GRASS); }

    public static int foliage(int original, Biome biome) { return apply(original, biome, Type.FOLIAGE); }

    public static int water(int original, Biome biome) { return apply(original, biome, Type.WATER); }

    private static int apply(int original, Biome biome, Type type) {
        // Returns the input untouched while the handler is off or biome colors are disabled.
        if (!DynamicFogHandler.running() || !DynamicFogHandler.biomeColorsEnabled) return original;

        int base = original;
        if (AtmosphereConfigManager.hasColorOverrides()) {
            AtmosphereConfigManager.AtmosphereSettings s = lookup(biome);
            if (s != null) {
                int ov = switch (type) {
                    case GRASS -> s.grassHex;
                    case FOLIAGE -> s.foliageHex;
                    case WATER -> s.waterHex;
                };
                // A negative override means none, so the incoming color is kept.
                if (ov >= 0) base = ov;
            }
        }

        float sat, bri;
        if (type == Type.WATER) {
            // Water uses its own saturation/brightness controls.
            sat = (float) DynamicFogHandler.waterSaturation;
            bri = (float) DynamicFogHandler.waterBrightness;
        } else {
            sat = (float) DynamicFogHandler.vegSaturation;
            bri = (float) DynamicFogHandler.vegBrightness;
        }
        // The sunny lift applies to grass and foliage only.
        float sunny = type == Type.WATER ? 0 : (float) DynamicFogHandler.vegSunny;

        // With identity settings the exact input is returned, skipping the float conversion.
        if (base == original && sat == 1f && bri == 1f && sunny <= 0) return original;
        int adjusted = adjust(base, sat, bri);
        return sunny > 0 ? sunlit(adjusted, sunny) : adjusted;
    }

    /** Config biome colors, resolved once per Biome reference. */
    private static AtmosphereConfigManager.AtmosphereSettings lookup(Biome biome) {
        AtmosphereConfigManager.AtmosphereSettings s = CACHE.get(biome);
        if (s == null) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return null; // transient — no caching
            // A biome absent from the level's biome registry gets a null id and is cached as NONE.
            ResourceLocation id = mc.f_91073_.m_9598_()
                    .m_175515_(Registries.f_256952_).m_7981_(biome);
            AtmosphereConfigManager.AtmosphereSettings found = id == null ? null
                    : AtmosphereConfigManager.ATMOSPHERES.get(id);
            s = found == null ? NONE : found;
            CACHE.put(biome, s);
        }
        return s == NONE ? null : s;
    }

    /**
     * Pulls each channel toward a warmer, brighter version of itself (red and green
     * lifted, blue reduced) by {@code amount}.
     */
    private static int sunlit(int rgb, float amount) {
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        // Amount 0 keeps the color and 1 reaches the target; r = 0.5 at amount 1 becomes 0.73.
        // Results are clamped below.
        r = Mth.m_14179_(amount, r, r * 1.30f + 0.08f);
        g = Mth.m_14179_(amount, g, g * 1.18f + 0.06f);
        b = Mth.m_14179_(amount, b, b * 0.70f);
        int ir = (int) (Mth.m_14036_(r, 0f, 1f) * 255f + 0.5f);
        int ig = (int) (Mth.m_14036_(g, 0f, 1f) * 255f + 0.5f);
        int ib = (int) (Mth.m_14036_(b, 0f, 1f) * 255f + 0.5f);
        return (ir << 16) | (ig << 8) | ib;
    }

    /**
     * Per-position macro variation: two octaves of value noise shift the color toward a
     * warm or a cool tint, scaled by the variation setting.
     */
    public static int vary(int rgb, int x, int z) {
        float amount = (float) DynamicFogHandler.vegVariation;
        // Two octaves with lattice cells of 41 and 13 blocks, weighted 0.65/0.35 so n stays in
        // [0,1]. The offsets keep the fine lattice off the coarse one.
        float n = noise(x / 41f, z / 41f) * 0.65f + noise(x / 13f + 71.3f, z / 13f - 19.7f) * 0.35f;
        // Centred and steepened, so n ≥ 0.722 is fully warm and n ≤ 0.278 fully cool before amount
        // scales it.
        float t = Mth.m_14036_((n - 0.5f) * 4.5f, -1f, 1f) * amount;
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        float tr, tg, tb;
        if (t > 0f) { // warm pocket
            tr = r * 1.35f + 0.08f;
            tg = g * 1.10f + 0.04f;
            tb = b * 0.70f;
        } else { // cool pocket
            tr = r * 0.68f;
            tg = g * 0.86f;
            tb = b * 0.95f + 0.03f;
            // The lerp factor must be non-negative; the sign only chose the target.
            t = -t;
        }
        int ir = (int) (Mth.m_14036_(Mth.m_14179_(t, r, tr), 0f, 1f) * 255f + 0.5f);
        int ig = (int) (Mth.m_14036_(Mth.m_14179_(t, g, tg), 0f, 1f) * 255f + 0.5f);
        int ib = (int) (Mth.m_14036_(Mth.m_14179_(t, b, tb), 0f, 1f) * 255f + 0.5f);
        return (ir << 16) | (ig << 8) | ib;
    }

    /**
     * Smooth value noise in [0,1] — hashed lattice corners, smoothstep interpolation.
     */
    private static float noise(float x, float z) {
        int x0 = Mth.m_14143_(x), z0 = Mth.m_14143_(z);
        float fx = x - x0, fz = z - z0;
        // Smoothstep 3f² − 2f³ has zero slope at lattice lines, so the grid does not show.
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        return Mth.m_14179_(fz,
                Mth.m_14179_(fx, hash(x0, z0), hash(x0 + 1, z0)),
                Mth.m_14179_(fx, hash(x0, z0 + 1), hash(x0 + 1, z0 + 1)));
    }

    /**
     * Integer lattice hash mapped to [0,1].
     */
    private static float hash(int x, int z) {
        // Int overflow wraps in Java and is part of the mixing. Only the low 16 bits are kept,
        // giving [0,1] inclusive.
        int h = x * 374761393 + z * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        return ((h ^ (h >>> 16)) & 0xFFFF) / 65535f;
    }

    private static int adjust(int rgb, float sat, float bri) {
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        // Saturation scales each channel's distance from Rec. 601 luma: 0 gives grey, 1 keeps the
        // color. For example, 0xC86432 at sat 0 has luma 124.2/255 and becomes 0x7C7C7C.
        float lum = r * 0.299f + g * 0.587f + b * 0.114f;
        r = lum + (r - lum) * sat;
        g = lum + (g - lum) * sat;
        b = lum + (b - lum) * sat;
        r *= bri;
        g *= bri;
        b *= bri;
        // Adding 0.5 before truncation rounds to nearest after the clamp.
        int ir = (int) (Mth.m_14036_(r, 0f, 1f) * 255f + 0.5f);
        int ig = (int) (Mth.m_14036_(g, 0f, 1f) * 255f + 0.5f);
        int ib = (int) (Mth.m_14036_(b, 0f, 1f) * 255f + 0.5f);
        return (ir << 16) | (ig << 8) | ib;
    }
}
