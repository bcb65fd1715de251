package com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.shaders.FogShape;
import com.wellevo.linggango.let_there_be_atmosphere.Let_there_be_atmosphere;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.config.SettingsWriter;

import example.Host;
import net.minecraft.client.Camera;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;

/** The fog settings, read from settings.properties at the mod's start, as the fog events give them in an untuned biome. */
class DynamicFogHandlerTest {
    private static final Path SETTINGS = FMLPaths.CONFIGDIR.get().resolve("let_there_be_atmosphere").resolve("settings.properties");
    private static final float VIEW = 192f;
    private static final Vec3 AT = new Vec3(0.5, 70, 0.5);

    private final Host host = Host.get();
    private final ClientLevel level = host.client().f_91073_;
    private final Camera camera = host.client().f_91063_.m_109153_();
    private final Vec3 cameraAt = camera.m_90583_();
    private final FogType cameraIn = camera.m_167685_();
    private final long dayTime = level.m_46468_();
    private final Holder<Biome> biome = level.m_204166_(BlockPos.f_121853_);

    @BeforeEach
    void noonInAnUntunedMeadowUnderOpenSky() {
        level.setBiome(Holder.Reference.of(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("meadow")), new Biome(0.8f, 0.5f, true)));
        level.setDayTime(6000);
        camera.place(AT, 0f, 0f, FogType.NONE);
        // The sky visibility eases in over the ticks (paused by Fast graphics, the effects stay still).
        for (int i = 0; i < 100; i++) host.clientTick();
        host.client().f_91066_.m_232060_().m_231514_(GraphicsStatus.FANCY);
    }

    @AfterEach
    void restore() throws Exception {
        host.client().f_91066_.m_232060_().m_231514_(GraphicsStatus.FAST);
        level.setWeather(0f, 0f);
        level.setDayTime(dayTime);
        level.setBiome((Holder.Reference<Biome>) biome);
        camera.place(cameraAt, 0f, 0f, cameraIn);
        SettingsWriter.flush();
        DynamicFogHandler.resetDefaults();
        Files.deleteIfExists(SETTINGS);
    }

    /** Frames as Forge sets up each one's fog (the colour, then the terrain fog of a 192-block view), until eased:
     *  red, green, blue, near, far. */
    private float[] fog() {
        ViewportEvent.ComputeFogColor colour = null;
        ViewportEvent.RenderFog distances = null;
        for (int i = 0; i < 200; i++) {
            MinecraftForge.EVENT_BUS.post(colour = new ViewportEvent.ComputeFogColor(camera, 0f, 0.5f, 0.6f, 0.7f));
            MinecraftForge.EVENT_BUS.post(distances = new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN, camera, 0f, 160f, VIEW, FogShape.SPHERE));
        }
        return new float[] {colour.getRed(), colour.getGreen(), colour.getBlue(), distances.getNearPlaneDistance(), distances.getFarPlaneDistance()};
    }

    @Test
    void clearAirDepthHazeSkyColourWeatherTintAndSunsetShapeTheFogAndTheStartWritesTheFileBack() throws Exception {
        // A player's file with one setting: the start reads it and writes every setting back.
        Files.createDirectories(SETTINGS.getParent());
        Files.writeString(SETTINGS, "fx.fogClarity=1\n");
        new Let_there_be_atmosphere();
        SettingsWriter.flush();
        String written = Files.readString(SETTINGS);
        assertTrue(written.contains("fx.fogClarity=1.0") && written.contains("fog.skyFogBlendStrength=0.35"), written);

        // Clear air pushes the day fog out to the edge of the view.
        float[] clear = fog();
        FxConfig.fogClarity = 0;
        float[] plain = fog();
        assertEquals(VIEW, clear[4], 0.01f);
        assertTrue(clear[3] > plain[3] && plain[4] < VIEW);
        // Depth haze starts it closer and fades it on past the view.
        FxConfig.depthHaze = 1;
        float[] deep = fog();
        assertTrue(deep[3] < plain[3] && deep[4] > VIEW);
        FxConfig.depthHaze = 0;

        // Follow Sky Colour at 100 %: the sky's colour.
        DynamicFogHandler.skyFogBlendStrength = 1;
        Vec3 sky = level.m_171660_(AT, 0f);
        float[] followed = fog();
        assertArrayEquals(new float[] {(float) sky.f_82479_, (float) sky.f_82480_, (float) sky.f_82481_}, Arrays.copyOf(followed, 3), 1e-3f);
        assertTrue(Math.abs(plain[2] - (float) sky.f_82481_) > 0.1f, "the fog had its own colour");
        DynamicFogHandler.skyFogBlendStrength = 0;

        // Rain falling here casts the fog toward the rain colour, only with the tint on.
        level.setWeather(1f, 0f);
        FxConfig.rainTintHex = 0xFF0000;
        FxConfig.weatherTintEnabled = false;
        float[] dry = fog();
        FxConfig.weatherTintEnabled = true;
        assertTrue(fog()[0] > dry[0] + 0.05f);
        level.setWeather(0f, 0f);

        // At dusk, facing the setting sun in the west warms the fog.
        level.setDayTime(12500);
        camera.place(AT, 0f, 90f, FogType.NONE);
        float[] warm = fog();
        FxConfig.sunsetFogStrength = 0;
        float[] cool = fog();
        assertTrue(warm[0] - warm[2] > cool[0] - cool[2] + 0.2f);
    }

    @Test
    void aSettingsFileThatCannotBeReadIsLeftAsItIs() throws Exception {
        // Saved by an editor in Latin-1, so its accented comment is not UTF-8.
        byte[] edited = "# r\u00e9glages\nfx.fogClarity=1\n".getBytes(StandardCharsets.ISO_8859_1);
        Files.createDirectories(SETTINGS.getParent());
        Files.write(SETTINGS, edited);
        new Let_there_be_atmosphere();
        SettingsWriter.flush();
        assertArrayEquals(edited, Files.readAllBytes(SETTINGS));
    }
}
