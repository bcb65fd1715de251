package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * Job b, the air, sky and weather families around the player in a stand-in world: each with its switch off, then on
 * under the time, biome and weather it needs.
 */
class AirSkyAndWeatherFamiliesTest extends FxWorld {
    private static final Block GRASS = new Block();

    static {
        GRASS.tags().add(BlockTags.f_144274_);
    }

    private void meadow(float temperature) {
        enter(Level.f_46428_, 0.5, 64, 0.5);
        world.setBiome(biome(Biomes.f_186754_, temperature));
        fill(GRASS, -24, 63, -24, 24, 63, 24);
    }

    @Test
    void firefliesAndGroundMistRiseOnAWarmNightOnlyWhenOn() {
        meadow(0.8f);
        world.setDayTime(18000);
        FxConfig.fireflies = FxConfig.groundMist = FxConfig.swampMist = false;
        ticks(100);
        assertEquals(0, motes(CaveMotes.FIREFLY));
        assertEquals(0f, state(Mist.class, "target"));
        FxConfig.fireflies = FxConfig.groundMist = true;
        ticks(100);
        assertTrue(motes(CaveMotes.FIREFLY) > 0, "fireflies over the grass");
        assertTrue((float) state(Mist.class, "target") > 0f, "mist settles at night");
        // Rain puts the fireflies out.
        call(CaveMotes.class, "clear");
        world.setWeather(1f, 0f);
        ticks(50);
        assertEquals(0, motes(CaveMotes.FIREFLY));
    }

    @Test
    void birdsFlockAndHeatShimmersOnASunnyDayOnlyWhenOn() {
        meadow(0.8f);
        world.setDayTime(6000);
        FxConfig.birds = FxConfig.heatHaze = FxConfig.coldAir = false;
        ticks(60);
        assertEquals(false, state(Birds.class, "anchored"));
        assertEquals(0f, state(Haze.class, "mirageTarget"));
        FxConfig.birds = true;
        ticks(100);
        assertTrue((int) state(Birds.class, "here") >= 0, "the meadow is a bird habitat");
        assertTrue((float) state(Birds.class, "flockTimer") > 100f, "a flock went up and the next is timed");
        // A hot biome in the sun shimmers only with heat haze on.
        world.setBiome(biome(named("desert"), 2f));
        ticks(20);
        assertEquals(0f, state(Haze.class, "mirageTarget"));
        FxConfig.heatHaze = true;
        ticks(20);
        assertTrue((float) state(Haze.class, "mirageTarget") > 0.5f);
    }

    @Test
    void aThunderstormFlashesItsSkyAndBoltsOnlyWhenOn() {
        meadow(0.8f);
        world.setWeather(1f, 1f);
        setLast(Long.MIN_VALUE / 2);
        FxConfig.stormClouds = FxConfig.lightningFlash = false;
        ticks(300);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(bolt(), world));
        assertEquals(Long.MIN_VALUE / 2, state(Lightning.class, "last"), "no flash was struck");
        assertEquals(0f, Lightning.flashOrZero());
        // The storm sky throws sheet lightning.
        FxConfig.stormClouds = FxConfig.lightningFlash = true;
        ticks(300);
        assertTrue((long) state(Lightning.class, "last") > Long.MIN_VALUE / 2, "a sheet lit the sky");
        // A bolt joining the level flashes, with the storm sky off too.
        FxConfig.stormClouds = false;
        setLast(Long.MIN_VALUE / 2);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(bolt(), world));
        assertTrue(Lightning.flashOrZero() > 0f, "the bolt flashes");
    }

    private LightningBolt bolt() {
        LightningBolt bolt = new LightningBolt(null, world);
        bolt.m_6034_(80, 64, 0);
        return bolt;
    }

    private static void setLast(long value) {
        try {
            java.lang.reflect.Field f = Lightning.class.getDeclaredField("last");
            f.setAccessible(true);
            f.setLong(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void breathPuffsInTheColdAndAWetPlayerOnlyWhenOn() {
        meadow(-0.5f);
        world.addEntity(player);
        player.m_6853_(true);
        FxConfig.breathPuffs = FxConfig.footstepPuffs = FxConfig.wetPlayer = false;
        player.setInWater(true);
        ticks(150);
        assertEquals(0, state(Puffs.class, "alive"));
        assertEquals(0f, state(WetPlayer.class, "own"));
        FxConfig.breathPuffs = FxConfig.footstepPuffs = FxConfig.wetPlayer = true;
        ticks(150);
        assertTrue((int) state(Puffs.class, "alive") > 0, "breath shows in the cold");
        assertTrue((float) state(WetPlayer.class, "own") > 0f, "the player soaks");
        // Under water there is no breath to see; out of it, the soak dries.
        player.setEyeInFluid(FluidTags.f_13131_);
        float soaked = (float) state(WetPlayer.class, "own");
        player.setInWater(false);
        ticks(20);
        assertTrue((float) state(WetPlayer.class, "own") < soaked);
    }
}
