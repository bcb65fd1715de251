package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The air, sky and weather families around the player in a stand-in world: each with its switch off, then on
 * under the time, biome and weather it needs.
 */
class AirSkyAndWeatherFamiliesTest extends FxWorld {
    private static final Block GRASS = new Block();
    private static final Block LEAVES = new Block();

    static {
        GRASS.tags().add(BlockTags.f_144274_);
        LEAVES.tags().add(BlockTags.f_13035_);
        // Registered once, as the game registers its blocks at start.
        ForgeRegistries.BLOCKS.register(new ResourceLocation("test", "oak_leaves"), LEAVES);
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
    void grassBladesFillEveryLoadedChunkAroundThePlayerWhenOneIsNotLoaded() {
        // In chunk 1 the 7x7 window reaches chunk column 4, which is not loaded: 42 of its chunks are.
        enter(Level.f_46428_, 16.5, 64, 0.5);
        fill(GRASS, -48, 63, -48, 63, 63, 63);
        FxConfig.grassBlades = true;
        ticks(100);
        assertEquals(42, java.util.Arrays.stream((long[]) state(GrassBlades.class, "HELD")).filter(k -> k != Long.MIN_VALUE).count());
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
        setLast(Long.MIN_VALUE / 2); // no flash left fading over the next test's sky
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

    @Test
    void pollenDriftsOnlyWhereBiomesJsonAsksForItAndWhenOn() {
        ResourceKey<Biome> forest = named("flower_forest");
        AtmosphereConfigManager.AtmosphereSettings pollen = new AtmosphereConfigManager.AtmosphereSettings();
        pollen.mistParticle = " minecraft:spore_blossom_air ";
        pollen.mistRate = 2f;
        // The biomes.json entry, as loaded: its particle id is matched trimmed.
        AtmosphereConfigManager.ATMOSPHERES.put(forest.m_135782_(), pollen);
        try {
            meadow(0.8f);
            FxConfig.mistEnabled = false;
            world.setBiome(biome(forest, 0.8f));
            ticks(40);
            assertEquals(0, motes(CaveMotes.POLLEN));
            // On, in a biome biomes.json names no particle for: none.
            FxConfig.mistEnabled = true;
            world.setBiome(biome(Biomes.f_186754_, 0.8f));
            ticks(40);
            assertEquals(0, motes(CaveMotes.POLLEN));
            world.setBiome(biome(forest, 0.8f));
            ticks(40);
            assertTrue(motes(CaveMotes.POLLEN) > 0, "pollen drifts in the flower forest");
        } finally {
            AtmosphereConfigManager.ATMOSPHERES.remove(forest.m_135782_());
        }
    }

    @Test
    void leavesFallFromACanopyOnlyWhileOn() {
        meadow(0.8f);
        fill(LEAVES, -24, 70, -24, 24, 71, 24);
        FxConfig.fallingLeaves = FxConfig.groundLitter = false;
        ticks(60);
        assertEquals(0, FallingLeaves.count());
        FxConfig.fallingLeaves = true;
        ticks(60);
        assertTrue(FallingLeaves.count() > 0, "leaves drift down from the canopy");
        // Switched off, the leaves in flight are dropped.
        FxConfig.fallingLeaves = false;
        ticks(1);
        assertEquals(0, FallingLeaves.count());
    }

    @Test
    void stonesOnASandFloorGoWhenGroundLitterIsSwitchedOff() {
        Block sand = new Block();
        sand.tags().add(BlockTags.f_13029_);
        meadow(0.8f);
        fill(sand, -40, 63, -40, 40, 63, 40);
        FxConfig.fallingLeaves = FxConfig.groundLitter = true;
        ticks(60);
        assertTrue(solids() > 0, "pebbles and rocks lie on the sand");
        // The leaves stay on, so only the ground is cleared.
        FxConfig.groundLitter = false;
        ticks(1);
        assertEquals(0, solids());
    }

    @Test
    void litterRustlesAgainInAWorldWhoseClockIsBehindTheLastOne() {
        FxConfig.groundLitter = true;
        FxConfig.groundLitterAmount = 2.0;
        assertTrue(walkTheBeach(100000L) > 0, "stones and shells click underfoot");
        // The next world's clock is far behind the last one's.
        assertTrue(walkTheBeach(1000L) > 4, "more than one window's worth of sounds");
        // The player's last position goes back as well, so no later test sees it walk.
        player.f_19854_ = player.f_19856_ = 0;
    }

    /** A fresh beach at the given game time, walked across; returns the sounds it played. */
    private int walkTheBeach(long time) {
        Block sand = new Block();
        sand.tags().add(BlockTags.f_13029_);
        enter(Level.f_46428_, 0.5, 64, 0.5).setBiome(biome(named("beach"), 0.8f));
        fill(sand, -40, 63, -40, 40, 63, 40);
        world.addEntity(player);
        player.m_6853_(true);
        ticks(40);
        for (int i = 0; i < 300; i++) {
            double x = -30 + (i % 150) * 0.4;
            player.m_6034_(x, 64, 0.5 + i / 150);
            player.f_19854_ = x - 0.4;
            player.f_19856_ = 0.5 + i / 150;
            world.setGameTime(time + i);
            host.clientTick();
        }
        return world.playedSounds().size();
    }

    /** Solid litter pieces in Litter's slots (row 1's fourth channel marks a placed one). */
    private static int solids() {
        int n = 0;
        for (int s = Litter.SOLID_BASE; s < Litter.SOLID_MOVE_BASE + Litter.SOLID_MOVERS; s++)
            if (Litter.ROW[1][s * 4 + 3] != 0f) n++;
        return n;
    }

    @Test
    void coldAirHazeAndSwampMistOnlyInTheirBiomesAndWhenOn() {
        // With their neighbours (heat haze, ground mist) on, so the families' own switches are what count.
        FxConfig.heatHaze = FxConfig.groundMist = true;
        FxConfig.coldAir = FxConfig.swampMist = false;
        enter(Level.f_46428_, 0.5, 64, 0.5).setBiome(biome(named("frozen_peaks"), -0.5f));
        ticks(40);
        assertEquals(0f, state(Haze.class, "coldTarget"));
        FxConfig.coldAir = FxConfig.swampMist = true;
        ticks(40);
        float clear = (float) state(Haze.class, "coldTarget");
        assertTrue(clear > 0f, "cold air refracts under the open sky");
        assertEquals(0f, state(Mist.class, "swampTarget"), "no swamp here");
        world.setWeather(1f, 0f);
        ticks(40);
        assertTrue((float) state(Haze.class, "coldTarget") > clear, "snow thickens it");
        // A warm swamp: swamp mist, no cold air.
        enter(Level.f_46428_, 0.5, 64, 0.5).setBiome(swamp(named("mangrove_swamp")));
        ticks(40);
        assertTrue((float) state(Mist.class, "swampTarget") > 0.9f, "swamp mist all around");
        assertEquals(0f, state(Haze.class, "coldTarget"));
        FxConfig.swampMist = false;
        ticks(40);
        assertEquals(0f, state(Mist.class, "swampTarget"));
        // The swamp's biomes.json entry switches its mist on over the global switch.
        enter(Level.f_46428_, 0.5, 64, 0.5).setBiome(swamp(named("swamp")));
        ticks(40);
        assertTrue((float) state(Mist.class, "swampTarget") > 0.9f);
    }

    private static Holder.Reference<Biome> swamp(ResourceKey<Biome> key) {
        Holder.Reference<Biome> swamp = biome(key, 0.8f);
        swamp.tags().add(Tags.Biomes.IS_SWAMP);
        return swamp;
    }
}
