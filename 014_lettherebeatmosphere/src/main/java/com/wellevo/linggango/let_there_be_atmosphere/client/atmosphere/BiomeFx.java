package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;

/**
 * Per-biome switches and amounts for the mod's particle effects, read from the
 * "effects" object of the atmosphere configured for the biome under the camera.
 */
public final class BiomeFx {
    private BiomeFx() {}

    /** Effect keys as written in the config; the index of each is its effect id. */
    public static final String[] KEYS = {
        "heatHaze", "coldAir", "netherMist", "netherRays", "netherDust", "netherStorms", "caveDust", "caveSparkle", "groundMist",
        "swampMist", "fireflies", "butterflies", "birds", "fallingLeaves", "tumbleweeds", "windParticles", "windBits", "endDust", "endMist",
        "endFog"
    };

    /**
     * These ids must stay in the same order as KEYS.
     */
    public static final int HEAT_HAZE = 0, COLD_AIR = 1, NETHER_MIST = 2, NETHER_RAYS = 3, NETHER_DUST = 4;
    public static final int NETHER_STORMS = 5, CAVE_DUST = 6, CAVE_SPARKLE = 7, GROUND_MIST = 8, SWAMP_MIST = 9;
    public static final int FIREFLIES = 10, BUTTERFLIES = 11, BIRDS = 12, FALLING_LEAVES = 13, TUMBLEWEEDS = 14;
    public static final int WIND_PARTICLES = 15, WIND_BITS = 16, END_DUST = 17, END_MIST = 18, END_FOG = 19;

    static final byte INHERIT = 0, ON = 1, OFF = 2;
    private static final byte[] SWITCH = new byte[KEYS.length];
    private static final float[] AMOUNT = new float[KEYS.length];
    // Whether the current biome switches any effect on.
    private static boolean forcesOn;
    private static Biome biome;
    private static ClientLevel checkedLevel;
    private static long checkedAt = Long.MIN_VALUE;
    /**
     * This starts at -1, so the first refresh re-reads unless effectsVersion() itself returns -1.
     */
    private static int version = -1;

    static {
        Arrays.fill(AMOUNT, 1f);
    }

    /** The global setting, unless the current biome switches the effect on or off. */
    public static boolean on(boolean p, int fx) {
        refresh();
        // fx must be an index into KEYS. index() returns -1 for an unknown key, which would throw
        // here.
        return SWITCH[fx] == INHERIT ? p : SWITCH[fx] == ON;
    }

    /** The global amount scaled by the current biome's amount for the effect. */
    public static double amount(double system, int fx) {
        refresh();
        return system * AMOUNT[fx];
    }

    /** Whether the current biome switches any effect on. */
    public static boolean forcesOn() {
        refresh();
        return forcesOn;
    }

    public static int index(String key) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(key)) return i;
        }
        return -1;
    }

    /** Re-reads the biome under the camera at most once a tick, and on any config reload. */
    private static void refresh() {
        // The version is taken before any early return, so a reload counts as stale for exactly
        // one call.
        int current = AtmosphereConfigManager.effectsVersion();
        boolean stale = current != version;
        version = current;

        if (!AtmosphereConfigManager.hasEffectOverrides()) {
            // Overrides are cleared once, and later calls return early while nothing changes.
            if (stale || biome != null) apply(null);
            biome = null;
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        Entity cam = mc.m_91288_();
        if (level == null || cam == null) {
            if (stale || biome != null) apply(null);
            biome = null;
            checkedLevel = null;
            return;
        }
        long now = cam.f_19797_;
        // A level change or config reload forces a fresh read even within the same tick value.
        if (!stale && level == checkedLevel && now == checkedAt) return;
        checkedLevel = level;
        checkedAt = now;

        var holder = level.m_204166_(BlockPos.m_274446_(cam.m_146892_()));
        // If this is the same biome object as last time, SWITCH and AMOUNT already hold its
        // effects.
        if (!stale && holder.m_203334_() == biome) return;
        biome = holder.m_203334_();

        var s = holder.m_203543_().map(ResourceKey::m_135782_)
            .map(AtmosphereConfigManager.ATMOSPHERES::get).orElse(null);
        apply(s == null ? null : s.effects);
    }

    private static void apply(JsonObject effects) {
        parse(effects, SWITCH, AMOUNT);
        boolean wants = false;
        for (byte b : SWITCH) wants |= b == ON;
        forcesOn = wants;
    }

    /**
     * Resets all switches to INHERIT and amounts to 1, then reads the effects object.
     * A value is either a primitive or an object with "on" and/or "amount"; unknown
     * keys are skipped.
     */
    static void parse(JsonObject effects, byte[] s, float[] a) {
        Arrays.fill(s, INHERIT);
        Arrays.fill(a, 1f);
        if (effects == null) return;
        for (var e : effects.entrySet()) {
            int i = index(e.getKey());
            if (i < 0) continue;
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                JsonObject o = v.getAsJsonObject();
                // Both entries go through read(), so "on" may hold an amount and "amount" a
                // switch. "amount" is read second and wins when both set the same thing.
                if (o.has("on")) read(o.get("on"), i, s, a);
                if (o.has("amount")) read(o.get("amount"), i, s, a);
            } else {
                read(v, i, s, a);
            }
        }
    }

    // Booleans and on/off/true/false set the switch; anything else is read as an amount.
    private static void read(JsonElement v, int i, byte[] s, float[] a) {
        if (!v.isJsonPrimitive()) return;
        var p = v.getAsJsonPrimitive();
        String t = p.getAsString().trim().toLowerCase(Locale.ROOT);
        // Values are matched case-insensitively after trimming, but effect keys must match KEYS
        // exactly.
        if (!(p.isBoolean() || t.equals("on") || t.equals("off") || t.equals("true") || t.equals("false"))) {
            try {
                float share = Float.parseFloat(t);
                // Negative amounts become 0. NaN and infinite values are ignored, leaving the
                // amount at 1.
                if (Float.isFinite(share)) a[i] = Math.max(share, 0);
            } catch (NumberFormatException e) {
                // Not a number: the value is ignored.
            }
            return;
        }
        // This is only reached for booleans and the four words: "true" and "on" switch the effect
        // on, "false" and "off" switch it off.
        s[i] = t.equals("true") || t.equals("on") ? ON : OFF;
    }
}
