/*
 * Each test sets FxConfig switches, runs client ticks on the host, and reads effect state through
 * public accessors or through private static fields by reflection. It then flips the switches and
 * ticks again. All tests share the host's own overworld, changing its biome, day time and weather
 * in place, and may swap in other levels. restore() puts back the level, clear weather, the day
 * time captured at construction, a plains biome, Fast graphics and the FxConfig that read() gives
 * from empty Properties. Switches are always set before the ticks meant to see them, because the
 * families read them during the tick.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.Host;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * Each family's tick state, driven by StageDispatch through the client tick, with its switches off and then on.
 * Effects that build GL textures in their tick (puddles, cloud shadows, wet surfaces, storm rain, rain splashes) stay
 * off here: there is no GL context.
 */
class EffectFamiliesTest {
    /**
     * JUnit builds a new instance per test, so these three fields are captured fresh before each
     * test changes anything.
     */
    private final Host host = Host.get();
    private final ClientLevel overworld = host.client().f_91073_;
    /**
     * Taken before any test sets a time, so restore() can put the overworld's clock back.
     */
    private final long dayTime = overworld.m_46468_();

    @BeforeEach
    void fancyAndGlFree() {
        host.client().f_91066_.m_232060_().m_231514_(GraphicsStatus.FANCY);
        FxConfig.puddles = FxConfig.cloudShadows = FxConfig.wetSurfaces = FxConfig.stormRain = FxConfig.rainSplashes = false;
    }

    @AfterEach
    void restore() {
        host.client().f_91073_ = overworld;
        // Clears the rain and storm weather that tests set with setWeather(1f, ...).
        overworld.setWeather(0f, 0f);
        overworld.setDayTime(dayTime);
        // Plains at 0.8 is the baseline biome these tests return to; several tests switch to snowy
        // plains.
        overworld.setBiome(biome("plains", 0.8f));
        host.client().f_91066_.m_232060_().m_231514_(GraphicsStatus.FAST);
        // An empty Properties gives every switch the value read() assigns with no keys, undoing
        // the flips above.
        FxConfig.read(new Properties());
    }

    private static Holder.Reference<Biome> biome(String name, float temperature) {
        // Builds a biome holder keyed by the given name, with the given temperature and fixed
        // values for the other two arguments.
        return Holder.Reference.of(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name)), new Biome(temperature, 0.5f, true));
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) host.clientTick();
    }

    /**
     * Reads a static field only, since the receiver is null; a missing field fails the test as an
     * AssertionError.
     */
    private static Object state(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void skyAtAColdNightLivesOnlyUnderItsSwitches() {
        overworld.setBiome(biome("snowy_plains", -0.5f));
        overworld.setDayTime(18000);
        // Set while the switches are off, so the only difference between the two 300-tick runs is
        // the switches.
        FxConfig.cometRate = 1.0;
        FxConfig.auroraEnabled = FxConfig.cometsEnabled = FxConfig.rainbowsEnabled = false;
        ticks(300);
        assertEquals(0, Aurora.glowCount());
        assertEquals(false, state(Aurora.class, "awake"));
        assertEquals(0, Comets.liveCount());
        FxConfig.auroraEnabled = FxConfig.cometsEnabled = true;
        ticks(300);
        assertTrue(Aurora.bands() > 0 && Aurora.glowCount() > 0);
        assertTrue(Comets.liveCount() > 0);
        // A shower passing leaves the rainbow armed only when rainbows are on.
        overworld.setWeather(1f, 0f);
        ticks(100);
        assertEquals(false, state(Rainbow.class, "armed"));
        FxConfig.rainbowsEnabled = true;
        ticks(100);
        assertEquals(true, state(Rainbow.class, "armed"));
    }

    @Test
    void eachAuroraLayerIsLitByItsOwnTint() {
        overworld.setBiome(biome("snowy_plains", -0.5f));
        overworld.setDayTime(18000);
        FxConfig.auroraEnabled = false;
        ticks(20);
        FxConfig.auroraEnabled = true;
        ticks(20);
        // At the pole no storm reaches the tints, so the top, middle and low layers sit at their floors.
        float[] floor = {0.2f, 0.15f, 0.1f};
        for (int layer = 0; layer < 3; layer++) {
            int i = layer * 3;
            assertEquals(floor[layer], Math.max(Aurora.color(i), Math.max(Aurora.color(i + 1), Aurora.color(i + 2))), 0.005f);
        }
    }

    @Test
    void airAndGroundAnchorAroundThePlayerOnlyWhenOn() {
        // Eight switches off together, so none of these families can anchor through another's
        // switch.
        FxConfig.airMist = FxConfig.butterflies = FxConfig.groundLitter = FxConfig.fallingLeaves = FxConfig.grassBlades = false;
        FxConfig.tumbleweeds = FxConfig.shoreFoam = FxConfig.riverFoam = false;
        ticks(100);
        assertEquals(0, state(AirMist.class, "alive"));
        // Each of these five classes keeps a static "anchored" flag, and the class name labels a
        // failing assertion.
        for (Class<?> c : new Class<?>[] {Butterflies.class, Litter.class, GrassBlades.class, Tumbleweeds.class, WaterEdge.class})
            assertEquals(false, state(c, "anchored"), c.getSimpleName());
        FxConfig.airMist = FxConfig.butterflies = FxConfig.groundLitter = FxConfig.fallingLeaves = FxConfig.grassBlades = true;
        FxConfig.tumbleweeds = FxConfig.shoreFoam = FxConfig.riverFoam = true;
        ticks(200);
        assertTrue((int) state(AirMist.class, "alive") > 0);
        for (Class<?> c : new Class<?>[] {Butterflies.class, Litter.class, GrassBlades.class, Tumbleweeds.class, WaterEdge.class})
            assertEquals(true, state(c, "anchored"), c.getSimpleName());
    }

    @Test
    void aColdThunderstormBlowsABlizzardFrostAndLivingWindOnlyWhenOn() {
        overworld.setBiome(biome("snowy_plains", -0.5f));
        // The blizzard and frost switches are off before the storm begins, and the 100 clear ticks
        // settle the cold biome first.
        FxConfig.blizzard = false;
        FxConfig.screenFrost = false;
        ticks(100);
        // Living wind goes off only now, just before the thunderstorm weather is set.
        FxConfig.livingWind = false;
        overworld.setWeather(1f, 1f);
        ticks(200);
        // The blizzard level follows the weather even with every switch off; only howl, frost and
        // wind depend on them.
        assertTrue(WeatherStorms.blizzard() > 0.9f, "the storm's state follows the weather");
        assertEquals(0f, (float) state(WeatherStorms.class, "howlVolume"));
        assertEquals(0f, ScreenFrost.cover());
        assertTrue((float) state(Wind.class, "storm") < 0.01f, "the still wind model ignores the storm");
        FxConfig.blizzard = FxConfig.screenFrost = FxConfig.livingWind = true;
        ticks(200);
        assertTrue((float) state(Wind.class, "storm") > 0.9f, "the living wind rises with the storm");
        assertTrue(AmbientParticles.windForce() > 1f);
        assertTrue((float) state(WeatherStorms.class, "howlVolume") > 0f);
        assertTrue(ScreenFrost.cover() > 0f);
        // With storm weather set, Mist's wetness has reached exactly 1 by this point.
        assertEquals(1f, (float) state(Mist.class, "wetness"));
    }

    @Test
    void netherAirAndStormsRunOnlyInTheNetherAndUnderTheirSwitches() {
        FxConfig.netherStorms = false;
        // A fresh Nether level; with storms off, nextStorm keeps Long.MIN_VALUE, so no storm has
        // been scheduled.
        host.client().f_91073_ = new ClientLevel(Level.f_46429_);
        ticks(100);
        assertEquals(Long.MIN_VALUE, state(NetherDust.class, "nextStorm"));
        FxConfig.netherStorms = true;
        ticks(100);
        assertTrue((long) state(NetherDust.class, "nextStorm") > 0, "a storm is scheduled");
        // In this level NetherAir sets a real floor target; NaN is what it holds elsewhere.
        assertFalse(Float.isNaN((float) state(NetherAir.class, "floorTarget")));
        // Moving to another dimension drops the scheduled storm back to Long.MIN_VALUE and the
        // floor target back to NaN within 20 ticks.
        host.client().f_91073_ = new ClientLevel(Level.f_46430_);
        ticks(20);
        assertEquals(Long.MIN_VALUE, state(NetherDust.class, "nextStorm"));
        assertTrue(Float.isNaN((float) state(NetherAir.class, "floorTarget")));
    }
}
