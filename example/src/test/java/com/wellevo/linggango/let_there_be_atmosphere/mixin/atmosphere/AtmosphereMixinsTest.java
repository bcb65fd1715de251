/*
 * Calls the atmosphere mixin handlers on classes built by Mixins.apply and checks grass colour
 * overrides, per-biome sky tint strength, storm darkening of sky and clouds, star brightness and
 * star count. Handlers are invoked by name through Handlers.call, with the arguments each handler
 * is given. Before each test, fancy switches graphics to FANCY and saves the client level's biome.
 * The tests write static settings on FxConfig, DynamicFogHandler and AtmosphereConfigManager
 * directly; restore puts the biome back, returns graphics to FAST and resets the last two.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeBlend;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.DayCurves;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import example.Handlers;
import example.Host;
import example.Mixins;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

class AtmosphereMixinsTest {
    private final Host host = Host.get();
    private Holder<Biome> biome;

    @BeforeEach
    void fancy() {
        host.client().f_91066_.m_232060_().m_231514_(GraphicsStatus.FANCY);
        biome = host.client().f_91073_.m_204166_(BlockPos.f_121853_);
    }

    @AfterEach
    void restore() {
        // The cast is needed because setBiome takes a Holder.Reference, while m_204166_ gave back
        // a plain Holder.
        host.client().f_91073_.setBiome((Holder.Reference<Biome>) biome);
        host.client().f_91066_.m_232060_().m_231514_(GraphicsStatus.FAST);
        DynamicFogHandler.resetDefaults();
        AtmosphereConfigManager.loadDefaults();
    }

    private static ClientLevel applied(Class<?> mixin) throws Exception {
        // Builds a ClientLevel subclass with the given mixin applied and constructs it through its
        // ResourceKey constructor, with Level.f_46428_.
        return Mixins.apply(mixin, ClientLevel.class).getConstructor(ResourceKey.class).newInstance(Level.f_46428_);
    }

    @Test
    void biomeColoursFollowTheBiomesOverrideAndTheSwitch() throws Exception {
        // A Biome with BiomeColorMixin applied, built from 0.8, 0.4 and true, and then set on the
        // client level under the id meadow.
        Biome mixed = Mixins.apply(BiomeColorMixin.class, Biome.class).getConstructor(float.class, float.class, boolean.class).newInstance(0.8f, 0.4f, true);
        host.client().f_91073_.setBiome(Holder.Reference.of(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("meadow")), mixed));
        // The colour cache is cleared so that no colour cached by an earlier test answers ahead of
        // the new override.
        com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeColorModifier.clearCache();
        AtmosphereConfigManager.AtmosphereSettings look = new AtmosphereConfigManager.AtmosphereSettings();
        look.grassHex = 0x123456;
        AtmosphereConfigManager.ATMOSPHERES.put(new ResourceLocation("meadow"), look);
        // Each test calls refreshOverrideFlags after putting its settings and before any handler
        // runs.
        AtmosphereConfigManager.refreshOverrideFlags();
        // The override is looked up by the biome's id in the level's registry.
        assertEquals(0x123456, Handlers.call(mixed.getClass(), mixed, "lta$grassColor", 0x00FF00));
        DynamicFogHandler.biomeColorsEnabled = false;
        // With biomeColorsEnabled false, the handler returns the 0x00FF00 it was passed and
        // ignores the override.
        assertEquals(0x00FF00, Handlers.call(mixed.getClass(), mixed, "lta$grassColor", 0x00FF00));
    }

    @Test
    void aBiomesSkyColourShowsByItsSkyColourStrength() throws Exception {
        // vividSky is set false before the sky handler runs.
        FxConfig.vividSky = false;
        AtmosphereConfigManager.AtmosphereSettings look = new AtmosphereConfigManager.AtmosphereSettings();
        look.skyHex = 0xFF0000;
        look.skyTintStr = 0f;
        AtmosphereConfigManager.ATMOSPHERES.put(new ResourceLocation("meadow"), look);
        AtmosphereConfigManager.refreshOverrideFlags();
        ClientLevel sky = applied(SkyColorMixin.class);
        sky.setBiome(Holder.Reference.of(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("meadow")), new Biome(0.8f, 0.4f, true)));
        sky.setDayTime(6000);
        Vec3 blue = new Vec3(0.4, 0.6, 1.0);
        // The blend around the camera, as the fog colour event eases it each frame.
        BiomeBlend.update(sky, Vec3.f_82478_);
        BiomeBlend.ease(true);
        // With skyTintStr 0, blue keeps the input's 1.0; after raising the strength to 1 and
        // blending again, it takes the red override's 0.0.
        assertEquals(1.0, ((Vec3) Handlers.call(sky.getClass(), sky, "applyCustomSkyColor", blue, Vec3.f_82478_, 0f)).f_82481_, 1e-6);
        // The blend is updated and eased again after the change, because the handler's result
        // follows the blend and not the settings alone.
        look.skyTintStr = 1f;
        BiomeBlend.update(sky, Vec3.f_82478_);
        BiomeBlend.ease(true);
        assertEquals(0.0, ((Vec3) Handlers.call(sky.getClass(), sky, "applyCustomSkyColor", blue, Vec3.f_82478_, 0f)).f_82481_, 1e-6);
    }

    @Test
    void skyAndCloudsDarkenInStormsAndStarsFollowTheirSettings() throws Exception {
        FxConfig.vividSky = false;
        FxConfig.cloudNightDarken = 0;
        // The two cloud settings are zeroed, so the weather darkening is the only change to the
        // cloud colour.
        FxConfig.cloudFogBlend = 0;
        DynamicFogHandler.weatherSkyDarken = 0.5;
        DynamicFogHandler.weatherCloudDarken = 0.25;
        ClientLevel sky = applied(SkyColorMixin.class);
        sky.setWeather(1f, 1f);
        Vec3 blue = new Vec3(0.4, 0.6, 1.0);
        Vec3 dark = (Vec3) Handlers.call(sky.getClass(), sky, "applyCustomSkyColor", blue, Vec3.f_82478_, 0f);
        // weatherSkyDarken 0.5 with the weather at 1, 1 takes blue from 1.0 to 0.5.
        assertEquals(0.5, dark.f_82481_, 1e-6);
        ClientLevel clouds = applied(CloudColorMixin.class);
        clouds.setWeather(1f, 0f);
        // weatherCloudDarken 0.25 with the weather at 1, 0 takes white's red from 1 to 0.75.
        assertEquals(0.75, ((Vec3) Handlers.call(clouds.getClass(), clouds, "linggango$shadeClouds", new Vec3(1, 1, 1), 0f)).f_82479_, 1e-6);

        ClientLevel stars = applied(ClientLevelStarsMixin.class);
        stars.setDayTime(18000);
        DynamicFogHandler.starBrightness = 0.5;
        DynamicFogHandler.starTwinkle = 0;
        // At day time 18000 the handler returns DayCurves.starBrightness(18000) scaled by
        // starBrightness 0.5; starTwinkle 0 keeps it steady.
        assertEquals(DayCurves.starBrightness(18000f) * 0.5f, (float) Handlers.call(stars.getClass(), stars, "linggango$modifyStarBrightness", 0.3f, 0f), 1e-6);
        stars.setDayTime(6000);
        // At day time 6000 the 0.3 passed in comes back unchanged.
        assertEquals(0.3f, (float) Handlers.call(stars.getClass(), stars, "linggango$modifyStarBrightness", 0.3f, 0f));

        Object renderer = Mixins.apply(LevelRendererStarsMixin.class, LevelRenderer.class).getConstructor().newInstance();
        DynamicFogHandler.starAmount = 250;
        // With starAmount 250 the count of 1500 passed in becomes 3750, and with 2000 it becomes
        // 18000.
        assertEquals(3750, Handlers.call(renderer.getClass(), renderer, "lta$starCount", 1500));
        DynamicFogHandler.starAmount = 2000;
        assertEquals(18000, Handlers.call(renderer.getClass(), renderer, "lta$starCount", 1500));
        FxConfig.starSky = true;
        // With starSky on, the count becomes 0 whatever starAmount says.
        assertEquals(0, Handlers.call(renderer.getClass(), renderer, "lta$starCount", 1500));

        host.client().f_91066_.m_232060_().m_231514_(GraphicsStatus.FAST);
        // Under FAST graphics the sky handler returns a colour equal to the blue passed in, even
        // though the weather settings and the rain and thunder are still set.
        assertEquals(blue, Handlers.call(sky.getClass(), sky, "applyCustomSkyColor", blue, Vec3.f_82478_, 0f));
    }
}
