package com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeBlend;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeColorModifier;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.ColorGrade;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.DayCurves;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.DeepDark;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.EndAir;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FogDepth;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.StoryCloudConfig;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.SunTint;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WeatherStorms;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WeatherTint;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.config.ConfigText;
import com.wellevo.linggango.let_there_be_atmosphere.config.SettingsWriter;
import com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere.LevelRendererStarAccessor;

import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.mojang.blaze3d.shaders.FogShape;
import net.minecraft.client.Camera;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The mod's master switch, its fog and its settings store. The public static fields are the
 * world-wide fog, sky and colour settings (the editor reflects on them); settings.properties holds
 * them beside FxConfig's and StoryCloudConfig's. Each frame the fog colour and distances are
 * computed from these settings, the blended biome look around the camera and the effects that
 * shape the fog (storms, the deep dark, the End air).
 */
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class DynamicFogHandler {
    private DynamicFogHandler() {}

    // ---- settings ---------------------------------------------------------------------------
    public static boolean masterEnabled = true;
    public static boolean dynamicFogEnabled = true;
    public static boolean voidFogEnabled = true;
    public static boolean waterFogEnabled = true;
    public static boolean hazeOverlayEnabled = true;
    public static boolean starsEnabled = true;
    public static boolean dayStarsEnabled = false;
    public static boolean cloudFogEnabled = true;
    public static boolean biomeColorsEnabled = true;

    /** Fog colour where no biome sets one. */
    public static int defaultFogHex = 0x88BFEA;
    public static int cloudRangeChunks = 24;

    public static double fogStartMultiplier = 0.25;
    public static double nearHazeStrength = 0.15;
    public static double fogColorVivid = 0.25;
    public static double biomeTintStrength = 0.6;
    public static double skyFogBlendStrength = 0.35;
    public static double chunkBorderFogSoftness = 0.12;
    public static double skyFogEnd = 0.85;
    public static double fogDensity = 1.0;
    public static double nightFogStartMul = 0.8;
    public static double nightFogEndMul = 0.85;
    public static double caveFogScale = 0.7;
    public static double caveFogMinEnd = 24.0;
    public static double fogTransitionSpeed = 0.02;
    public static double distanceTransitionSpeed = 0.02;
    public static double rainFogDensity = 0.2;
    public static double weatherFogDarken = 1.0;
    public static double weatherSkyDarken = 0.4;
    public static double weatherCloudDarken = 0.4;
    public static double hazeOverlayStrength = 0.35;
    public static double waterFogDistance = 1.0;
    /** Star count in percent of vanilla's. */
    public static double starAmount = 100.0;
    public static double starBrightness = 1.0;
    public static double starTwinkle = 0.3;
    public static double dayStarAmount = 50.0;
    public static double dayStarBrightness = 0.5;
    public static double dayStarTwinkle = 0.2;
    public static double vegSaturation = 1.0;
    public static double vegBrightness = 1.0;
    public static double vegSunny = 0.0;
    public static double vegVariation = 0.0;
    public static double waterSaturation = 1.0;
    public static double waterBrightness = 1.0;

    /** Keys of this class's settings in settings.properties. */
    private static final String P = "fog.";
    private static final Map<Field, Object> DEFAULTS = new LinkedHashMap<>();

    static {
        // The field initialisers are the defaults resetDefaults() returns to.
        for (Field field : DynamicFogHandler.class.getDeclaredFields()) {
            int mods = field.getModifiers();
            if (Modifier.isPublic(mods) && Modifier.isStatic(mods) && !Modifier.isFinal(mods)) {
                try {
                    DEFAULTS.put(field, field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    // ---- live state -------------------------------------------------------------------------
    private static float skyVisibility = 1f;
    private static float fogR = 0.53f, fogG = 0.75f, fogB = 0.92f;
    private static boolean colorReady;
    private static float nearNow = -1f, farNow = -1f;
    private static final float[] SPREAD = new float[2];
    private static final float[] TINT = new float[4];

    // ---- gates ------------------------------------------------------------------------------

    /** Why the effects are paused, or null when nothing pauses them. */
    public static String pausedBy() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_ != null && mc.f_91066_.m_232060_().m_231551_() == GraphicsStatus.FAST) return "Fast graphics";
        if (ColorGrade.shaderPackActive()) return "a shader pack";
        return null;
    }

    /** True when the mod is on and nothing pauses it: every effect runs. */
    public static boolean active() {
        return masterEnabled && pausedBy() == null;
    }

    /** True when the mod is on and not paused by Fast graphics: a shader pack leaves biome
     *  colours and mist running. */
    public static boolean running() {
        return masterEnabled && (pausedBy() == null || ColorGrade.shaderPackActive());
    }

    // ---- settings file ----------------------------------------------------------------------

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("let_there_be_atmosphere").resolve("settings.properties");
    }

    /** Reads settings.properties into this class, FxConfig and StoryCloudConfig, then writes it back
     *  unless it could not be read, so a fresh game gets the file and a player's file gains new keys. A missing file or key gives
     *  the default. */
    public static void load() {
        Properties props = new Properties();
        Path path = file();
        boolean readable = true;
        if (Files.exists(path)) {
            try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                props.load(in);
            } catch (Exception ignored) {
                // An unreadable file reads as empty: every setting takes its default, and the file is kept.
                readable = false;
            }
        }
        read(props);
        FxConfig.read(props);
        StoryCloudConfig.read(props);
        if (readable) save();
    }

    private static void read(Properties props) {
        for (Map.Entry<Field, Object> entry : DEFAULTS.entrySet()) {
            Field field = entry.getKey();
            String value = props.getProperty(P + field.getName());
            Object parsed = entry.getValue();
            if (value != null) {
                try {
                    String v = value.trim();
                    Class<?> type = field.getType();
                    if (type == boolean.class) parsed = Boolean.parseBoolean(v);
                    else if (type == int.class) parsed = field.getName().endsWith("Hex") ? Integer.parseInt(v.replace("#", ""), 16) : Integer.parseInt(v);
                    else parsed = Double.parseDouble(v);
                } catch (NumberFormatException ignored) {
                    // A value that does not parse gives the default.
                }
            }
            set(field, parsed);
        }
    }

    /** The whole settings file: this class's settings, then FxConfig's and StoryCloudConfig's. */
    public static String settingsText() {
        ConfigText out = new ConfigText().header("Let There Be Atmosphere settings.",
                "Edited by the Atmosphere Editor (F8); per-biome looks live in biomes.json.");
        out.section("Fog, sky and colours");
        for (Field field : DEFAULTS.keySet()) {
            try {
                if (field.getName().endsWith("Hex")) out.putHex(P + field.getName(), field.getInt(null));
                else out.put(P + field.getName(), field.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        FxConfig.write(out);
        StoryCloudConfig.write(out);
        return out.toString();
    }

    /** Writes settings.properties on the settings writer thread. */
    public static void save() {
        String text = settingsText();
        Path path = file();
        SettingsWriter.submit("settings.properties", () -> {
            Files.createDirectories(path.getParent());
            Files.writeString(path, text);
        });
    }

    /** Puts every setting of this class, FxConfig and StoryCloudConfig back to its default. */
    public static void resetDefaults() {
        DEFAULTS.forEach(DynamicFogHandler::set);
        FxConfig.read(new Properties());
        StoryCloudConfig.read(new Properties());
    }

    private static void set(Field field, Object value) {
        try {
            field.set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- rebuilds ---------------------------------------------------------------------------

    /** Rebuilds the vanilla star mesh so a changed star count reaches it. */
    public static void rebuildStars() {
        Object renderer = Minecraft.m_91087_().f_91060_;
        if (renderer instanceof LevelRendererStarAccessor stars) stars.linggango$createStars();
    }

    /** Drops cached biome colours and redraws the chunks, so colour settings show at once. */
    public static void refreshBiomeColors() {
        BiomeColorModifier.clearCache();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && mc.f_91060_ != null) mc.f_91060_.m_109818_();
    }

    // ---- values read by the effects ---------------------------------------------------------

    /** How much open sky is above the camera, 0 to 1, eased per tick. */
    public static float skyVisibility() {
        return skyVisibility;
    }

    /** The star count in percent of vanilla's: the night amount, or the day amount when that is
     *  higher and day stars are on; vanilla's 100 with the star settings off. */
    public static double effectiveStarDensity() {
        if (!active() || !starsEnabled) return 100.0;
        return Math.max(starAmount, dayStarsEnabled ? dayStarAmount : 0.0);
    }

    /** Cloud cells each way from the camera (vanilla draws 3 to 4). */
    public static int cloudCells() {
        return Math.max(1, (cloudRangeChunks * 16 + 95) / 96);
    }

    /** Where the cloud fog ends, in blocks: the cloud range, or the terrain's view with the
     *  cloud fog off. */
    public static float cloudFogEnd() {
        if (cloudFogEnabled) return cloudRangeChunks * 16f;
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91066_ == null ? 192f : mc.f_91066_.m_193772_() * 16f;
    }

    public static float fogColorR() { return fogR; }
    public static float fogColorG() { return fogG; }
    public static float fogColorB() { return fogB; }

    /** The horizon glow: fills rgb with its colour and returns its strength, 0 when off. */
    public static float horizonGlow(float partialTick, float[] rgb) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (!active() || !hazeOverlayEnabled || level == null) return 0f;
        rgb[0] = fogR;
        rgb[1] = fogG;
        rgb[2] = fogB;
        float strength = (float) hazeOverlayStrength * skyVisibility;
        // Dawn and dusk warm the glow and lift it by their intensity.
        if (DayCurves.sunriseSunset(level.m_46468_() + partialTick, TINT)) {
            for (int i = 0; i < 3; i++) rgb[i] = Mth.m_14179_(TINT[3] * 0.6f, rgb[i], TINT[i]);
            strength *= 1f + TINT[3];
        }
        return strength * (1f - level.m_46722_(partialTick) * 0.5f);
    }

    // ---- tick and fog -----------------------------------------------------------------------

    /** Client tick: eases the sky visibility toward the sky light at the camera. */
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) {
            BiomeBlend.reset();
            colorReady = false;
            nearNow = farNow = -1f;
            return;
        }
        Vec3 eye = mc.f_91074_.m_146892_();
        float target = level.m_45517_(LightLayer.SKY, BlockPos.m_274446_(eye)) / 15f;
        skyVisibility += (target - skyVisibility) * 0.1f;
    }

    /** Skips the effect report's fog row with the reason the fog is left to vanilla this frame
     *  (switched off, paused, no level) and returns true; false when the fog applies. */
    private static boolean skipped(ClientLevel level) {
        String paused = pausedBy();
        String why = !masterEnabled || !dynamicFogEnabled ? "off" : paused != null ? paused : level == null ? "no level" : null;
        if (why != null) Diagnostics.skip(Diagnostics.FOG, why);
        return why != null;
    }

    /** Fog colour: the blended biome colour, tinted by time of day and weather, the sky above,
     *  the sunset ahead and the rain or snow falling here, and by the effects that colour the
     *  air, eased toward its target. */
    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (skipped(level)) return;
        float pt = (float) event.getPartialTick();
        Camera camera = event.getCamera();
        if (camera.m_167685_() == FogType.WATER && !waterFogEnabled) {
            Diagnostics.skip(Diagnostics.FOG, "water fog off");
            return;
        }
        BiomeBlend.update(level, camera.m_90583_());
        BiomeBlend.ease(!colorReady);
        AtmosphereConfigManager.AtmosphereSettings s = BiomeBlend.settings();

        float[] rgb = {event.getRed(), event.getGreen(), event.getBlue()};
        float tint = (float) biomeTintStrength;
        rgb[0] = Mth.m_14179_(tint, rgb[0], BiomeBlend.fogR());
        rgb[1] = Mth.m_14179_(tint, rgb[1], BiomeBlend.fogG());
        rgb[2] = Mth.m_14179_(tint, rgb[2], BiomeBlend.fogB());
        float dayTime = level.m_46468_() + pt;
        if (s != null) {
            pull(rgb, s.ambientHex, BiomeBlend.ambientHexCoverage() * 0.5f);
            if (DayCurves.sunriseSunset(dayTime, TINT)) pull(rgb, s.dawnDuskHex, TINT[3] * s.dawnDuskStr * BiomeBlend.dawnDuskHexCoverage());
            pull(rgb, s.nightHex, DayCurves.nightFraction(dayTime) * s.nightStr * BiomeBlend.nightHexCoverage());
            pull(rgb, s.rainFogHex, level.m_46722_(pt));
            pull(rgb, s.thunderFogHex, level.m_46661_(pt));
            if (camera.m_167685_() == FogType.WATER) pull(rgb, s.waterFogHex, 1f);
            saturate(rgb, s.satBoost);
            for (int i = 0; i < 3; i++) rgb[i] = Mth.m_14036_(rgb[i] + s.brightness, 0f, 1f);
        }
        saturate(rgb, (float) fogColorVivid);
        float dark = 1f - Mth.m_14036_(level.m_46661_(pt) * (float) weatherFogDarken * 0.35f, 0f, 0.9f);
        for (int i = 0; i < 3; i++) rgb[i] *= dark;

        if (camera.m_167685_() == FogType.NONE) {
            // Follow Sky Colour: the fog takes on the sky above by skyFogBlendStrength.
            Vec3 sky = level.m_171660_(camera.m_90583_(), pt);
            float follow = (float) skyFogBlendStrength * skyVisibility;
            rgb[0] = Mth.m_14179_(follow, rgb[0], (float) sky.f_82479_);
            rgb[1] = Mth.m_14179_(follow, rgb[1], (float) sky.f_82480_);
            rgb[2] = Mth.m_14179_(follow, rgb[2], (float) sky.f_82481_);
            // Sunset colour in fog: facing the rising or setting sun warms the fog.
            float sun = SunTint.amount(level, camera.m_253058_(), pt, FxConfig.sunsetWide, FxConfig.sunsetFogStrength, TINT) * skyVisibility;
            for (int i = 0; i < 3; i++) rgb[i] = Mth.m_14179_(sun, rgb[i], TINT[i]);
            // Weather tint: rain or snow falling here casts the fog toward its colour.
            BlockPos at = camera.m_90588_();
            Biome.Precipitation fall = level.m_204166_(at).m_203334_().m_264600_(at);
            if (FxConfig.weatherTintEnabled && fall != Biome.Precipitation.NONE) {
                float cast = WeatherTint.amount(level.m_46722_(pt), level.m_46661_(pt), skyVisibility,
                        1f - DayCurves.nightFraction(dayTime), FxConfig.weatherTintStrength);
                pull(rgb, WeatherTint.color(FxConfig.rainTintHex, FxConfig.snowTintHex, fall == Biome.Precipitation.SNOW ? 1f : 0f), cast);
            }
        }

        float[] storm = WeatherStorms.fogColor(level, pt, rgb[0], rgb[1], rgb[2]);
        if (storm != null) System.arraycopy(storm, 0, rgb, 0, 3);
        if (DeepDark.presence() > 0f) DeepDark.tint(rgb);
        if (EndAir.fog(level)) EndAir.tint(rgb, rgb[0], rgb[1], rgb[2], voidDepth(level, camera));

        float k = colorReady ? Mth.m_14036_((float) fogTransitionSpeed * 10f, 0f, 1f) : 1f;
        fogR += (rgb[0] - fogR) * k;
        fogG += (rgb[1] - fogG) * k;
        fogB += (rgb[2] - fogB) * k;
        colorReady = true;
        event.setRed(fogR);
        event.setGreen(fogG);
        event.setBlue(fogB);
        Diagnostics.mark(Diagnostics.FOG, Diagnostics.detail() ? String.format("colour %.2f %.2f %.2f", fogR, fogG, fogB) : null);
    }

    /** Fog distances: the view scaled by the fog settings and the blended biome look, then
     *  pulled in by night and enclosure, pushed out or spread by clear air and depth haze by day,
     *  and pulled in by rain, the void and the effects that thicken the air. */
    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (skipped(level)) return;
        Camera camera = event.getCamera();
        FogType fluid = camera.m_167685_();
        AtmosphereConfigManager.AtmosphereSettings s = BiomeBlend.settings();
        if (fluid == FogType.WATER) {
            if (!waterFogEnabled) {
                Diagnostics.skip(Diagnostics.FOG, "water fog off");
                return;
            }
            float biome = s == null ? 1f : Mth.m_14179_(BiomeBlend.coverage(), 1f, s.waterFogDist);
            event.setFarPlaneDistance(event.getFarPlaneDistance() * (float) waterFogDistance * biome);
            event.setCanceled(true);
            Diagnostics.mark(Diagnostics.FOG, Diagnostics.detail() ? String.format("water, far %.0f", event.getFarPlaneDistance()) : null);
            return;
        }
        if (fluid != FogType.NONE) {
            Diagnostics.skip(Diagnostics.FOG, "the camera is in lava or powder snow");
            return;
        }
        float view = event.getFarPlaneDistance();
        if (event.getMode() == FogRenderer.FogMode.FOG_SKY) {
            event.setFarPlaneDistance(view * (float) skyFogEnd);
            event.setCanceled(true);
            Diagnostics.mark(Diagnostics.FOG, Diagnostics.detail() ? String.format("sky, far %.0f", event.getFarPlaneDistance()) : null);
            return;
        }
        float pt = (float) event.getPartialTick();
        float cover = s == null ? 0f : BiomeBlend.coverage();
        float near = view * (float) fogStartMultiplier;
        float far = view * (1f - (float) chunkBorderFogSoftness * 0.5f);
        float nightNear = (float) nightFogStartMul, nightFar = (float) nightFogEndMul, density = (float) fogDensity;
        float haze = (float) nearHazeStrength;
        if (s != null) {
            near = Mth.m_14179_(cover, near, Math.min(s.fogStart, far));
            far = Mth.m_14179_(cover, far, Math.min(s.fogEnd, far));
            nightNear = s.nightFogStartMul;
            nightFar = s.nightFogEndMul;
            density = s.fogDensity;
            haze = Math.max(haze, s.nearHaze * cover);
            event.setFogShape(s.sphereFog ? FogShape.SPHERE : FogShape.CYLINDER);
        }
        near *= 1f - haze;
        float night = DayCurves.nightFraction(level.m_46468_() + pt);
        FogDepth.spread(near, far, night, nightNear, nightFar, density, skyVisibility,
                voidFogEnabled ? (float) caveFogScale : 1f, (float) caveFogMinEnd, SPREAD);
        near = SPREAD[0];
        far = SPREAD[1];

        float wet = Mth.m_14036_(level.m_46722_(pt) * (s == null ? 1f : s.rainMult), 0f, 1f) * skyVisibility;
        // Clear air pushes the day fog under open sky out to the edge of the view; caves, rain and
        // tuned biomes keep theirs. Depth haze starts the day fog closer and fades it on past the view.
        float day = (1f - night) * skyVisibility;
        float clear = (float) FxConfig.fogClarity * day * (1f - wet) * (1f - cover);
        near = Mth.m_14179_(clear, near, view * 0.9f);
        far = Mth.m_14179_(clear, far, view);
        float deep = (float) FxConfig.depthHaze * day;
        near *= 1f - 0.75f * deep;
        far = Mth.m_14179_(deep, far, view * 1.5f);
        // Rain pulls the far plane in toward rainFogDensity of the view; lower is heavier.
        far = Mth.m_14179_(wet, far, Math.max(near + 1f, far * (0.25f + (float) rainFogDensity * 1.5f)));
        // Ground fog: low ground thickens the near air.
        if (s != null && s.heightFogStr > 0f) {
            float low = Mth.m_14036_((float) (72.0 - camera.m_90583_().f_82480_) / 40f, 0f, 1f);
            near *= 1f - 0.6f * low * s.heightFogStr * cover;
        }
        // Void fog: the last 32 blocks above the world's floor close in.
        if (voidFogEnabled) {
            float depth = voidDepth(level, camera) * (s == null ? 1f : Mth.m_14179_(cover, 1f, s.voidFogStr));
            far = Mth.m_14179_(depth, far, Math.max(near + 1f, 12f));
        }
        near = WeatherStorms.fogNear(near);
        far = WeatherStorms.fogFar(far);
        float dark = DeepDark.presence();
        if (dark > 0f) {
            near = Mth.m_14179_(dark, near, DeepDark.fogNear());
            far = Mth.m_14179_(dark, far, DeepDark.fogFar());
        }
        if (EndAir.fog(level)) {
            near = EndAir.fogNear();
            far = EndAir.fogFar();
        }

        float k = nearNow < 0f ? 1f : Mth.m_14036_((float) distanceTransitionSpeed * 10f, 0f, 1f);
        nearNow = nearNow < 0f ? near : nearNow + (near - nearNow) * k;
        farNow = farNow < 0f ? far : farNow + (far - farNow) * k;
        event.setNearPlaneDistance(Math.min(nearNow, farNow));
        event.setFarPlaneDistance(farNow);
        event.setCanceled(true);
        Diagnostics.mark(Diagnostics.FOG, Diagnostics.detail() ? String.format("near %.0f, far %.0f", event.getNearPlaneDistance(), farNow) : null);
    }

    /** 1 at the world's floor, 0 from 32 blocks above it. */
    private static float voidDepth(ClientLevel level, Camera camera) {
        return Mth.m_14036_((float) (level.m_141937_() + 32 - camera.m_90583_().f_82480_) / 32f, 0f, 1f);
    }

    /** Pulls rgb toward the colour hex by amount; a negative hex (unset) leaves it. */
    private static void pull(float[] rgb, int hex, float amount) {
        if (hex < 0 || amount <= 0f) return;
        float a = Mth.m_14036_(amount, 0f, 1f);
        rgb[0] = Mth.m_14179_(a, rgb[0], ((hex >> 16) & 0xFF) / 255f);
        rgb[1] = Mth.m_14179_(a, rgb[1], ((hex >> 8) & 0xFF) / 255f);
        rgb[2] = Mth.m_14179_(a, rgb[2], (hex & 0xFF) / 255f);
    }

    /** Pushes rgb away from its grey by amount (negative toward grey). */
    private static void saturate(float[] rgb, float amount) {
        float grey = rgb[0] * 0.299f + rgb[1] * 0.587f + rgb[2] * 0.114f;
        for (int i = 0; i < 3; i++) rgb[i] = Mth.m_14036_(grey + (rgb[i] - grey) * (1f + amount), 0f, 1f);
    }
}
