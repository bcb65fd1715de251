/*
 * Drives each world-bound effect family through the client tick and checks that nothing shows
 * while its FxConfig switches are off and that the effect appears once they are on. Each test
 * calls enter to set the level and the player's position, then fills stone, water, lava or other
 * blocks and sets the light, biome, time or weather its effect needs, then advances ticks. The
 * switches are static fields on FxConfig, so each test sets every switch it checks. Results are
 * read back through state, motes and static queries such as DeepWater.depth and WaveField.tiles.
 * The End check also sends a render-stage event straight to StageDispatch.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;
import com.wellevo.linggango.let_there_be_atmosphere.client.StageDispatch;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

/**
 * The families that need a world around the player: water, caves, the End, lava and portals, driven by
 * StageDispatch through the client tick in a stand-in level given the blocks, light, biome, time and weather each
 * effect's conditions need; each family is checked with its switch off and then on.
 */
class WaterAndCaveFamiliesTest extends FxWorld {
    @Test
    void underwaterBubblesSiltAndDeepWaterOnlyWithTheCameraInWaterAndTheirSwitches() {
        // The player is entered at y 55, inside the water that is filled below from y 50 to 64
        // over a stone bed at y 49; the camera is then given FogType.WATER at the player's x and
        // z.
        enter(Level.f_46428_, 0.5, 55, 0.5);
        fill(STONE, -12, 49, -12, 12, 49, 12);
        fill(WATER, -12, 50, -12, 12, 64, 12);
        camera.place(new Vec3(0.5, player.m_20188_(), 0.5), 0f, 0f, FogType.WATER);
        // The chained assignment turns all three switches off in one statement; 100 ticks then
        // pass, and no effect may start in that time.
        FxConfig.underwaterBubbles = FxConfig.caustics = FxConfig.deepWater = false;
        ticks(100);
        // With the switches off there must be no bubble columns, no motes of either kind, and a
        // depth of exactly 0f.
        assertEquals(0, state(Bubbles.class, "streams"));
        assertEquals(0, motes(10) + motes(32));
        assertEquals(0f, DeepWater.depth(1f));
        FxConfig.underwaterBubbles = FxConfig.caustics = FxConfig.deepWater = true;
        // The on phase runs 200 ticks, twice as long as the off phase.
        ticks(200);
        assertTrue((int) state(Bubbles.class, "streams") > 0, "bubble columns stand on the bed");
        assertTrue(motes(32) > 0, "they rise as motes");
        assertTrue(motes(10) > 0, "silt hangs in the water");
        // The player stands at y 55 and the water reaches y 64, so more than 5 blocks of water lie
        // above.
        assertTrue(DeepWater.depth(1f) > 5f, "the water overhead is measured");
        // Out of the water, the columns go and the depth eases back.
        camera.place(new Vec3(0.5, 70, 0.5), 0f, 0f, FogType.NONE);
        // At y 70 with FogType.NONE the camera is above the water, which ends at y 64; the depth
        // only has to fall below 1, because it eases down rather than dropping straight to zero.
        ticks(100);
        assertEquals(0, state(Bubbles.class, "streams"));
        assertTrue(DeepWater.depth(1f) < 1f);
    }

    @Test
    void rainRipplesAndAWadersSplashOnlyUnderTheirSwitches() {
        // y 63.2 lies inside the top water layer, which is filled from y 60 to 63.
        enter(Level.f_46428_, 0.5, 63.2, 0.5);
        fill(STONE, -16, 59, -16, 16, 59, 16);
        fill(WATER, -16, 60, -16, 16, 63, 16);
        // Rain is set to 1 here so that turning on ripples in the second phase gives the rain
        // something to ring.
        world.setWeather(1f, 0f);
        world.addEntity(player);
        // The reset clears splash state left over from earlier tests, so 'newest' starts at -100
        // and any higher value later on means a splash in this test.
        WaveSplash.reset();
        FxConfig.ripples = FxConfig.waterWake = false;
        ticks(40);
        assertEquals(0, WaveField.tiles());
        // -100 is what 'newest' holds while no splash has happened.
        assertEquals(-100f, state(WaveSplash.class, "newest"));
        // Rain on open water rings the surface.
        FxConfig.ripples = true;
        ticks(40);
        assertTrue(WaveField.tiles() > 0, "rain rings the pool");
        // With only ripples on, the rain rings count as tiles but leave 'newest' at -100.
        assertEquals(-100f, state(WaveSplash.class, "newest"), "nobody splashed");
        // Dropping into the water with the wake on throws a splash.
        FxConfig.waterWake = true;
        // Ten ticks pass with the wake on while the player is still dry, before the entry below.
        ticks(10);
        player.setInWater(true);
        // player.f_19855_ is set to 63.8, above the 63.2 the player was entered at, alongside
        // setInWater(true).
        player.f_19855_ = 63.8;
        ticks(5);
        assertTrue((float) state(WaveSplash.class, "newest") > -100f, "the wader splashes");
        FxConfig.ripples = FxConfig.waterWake = false;
        ticks(2);
        // Two ticks after both switches go off, the tile count must be exactly zero, not fading.
        assertEquals(0, WaveField.tiles());
    }

    @Test
    void aBoatLeftToDriftAfterARideAtASlowRateStillLeavesAWake() {
        enter(Level.f_46428_, 0.5, 63.2, 0.5);
        fill(STONE, -16, 59, -16, 16, 59, 16);
        fill(WATER, -16, 60, -16, 16, 63, 16);
        FxConfig.ripples = FxConfig.waterWake = true;
        // The Boat is built with a new EntityType under the id "boat", with null as that type's
        // second argument, and placed in this world.
        Boat boat = new Boat(new EntityType<>(new ResourceLocation("boat"), null), world);
        // m_6034_ places the boat at x -8, and the three f_1985x_ fields get the same coordinates,
        // so before the drift loop they match the boat's position.
        boat.m_6034_(-8, 63.5, 0.5);
        boat.f_19854_ = -8;
        boat.f_19855_ = 63.5;
        boat.f_19856_ = 0.5;
        // A slow rate supplied as 3 stays in effect for the whole test; the finally block passes
        // null so it does not carry into later tests.
        Tempo.slowWith(() -> 3);
        try {
            ticks(60);
            world.addEntity(boat);
            player.setVehicle(boat);
            // The player rides for 30 ticks on a boat that never moves; the vehicle is cleared
            // before the assert, so nobody is aboard during the drift below.
            ticks(30);
            player.setVehicle(null);
            assertEquals(0, WaveField.tiles(), "a still boat stirs nothing");
            // Each step sets f_19854_ to the current x from m_20185_ and then moves the boat 0.2
            // further in x, so 30 steps carry it from x -8 to x -2; host.clientTick runs exactly
            // one client tick per step.
            for (int i = 0; i < 30; i++) {
                boat.f_19854_ = boat.m_20185_();
                boat.m_6034_(boat.f_19854_ + 0.2, 63.5, 0.5);
                host.clientTick();
            }
            assertTrue(WaveField.tiles() > 0, "the drifting boat leaves a wake");
        } finally {
            Tempo.slowWith(null);
            // Clearing the vehicle again in finally covers a failure thrown while the player was
            // still riding.
            player.setVehicle(null);
        }
    }

    /** A torchlit cave open at its sides, under a wet stone roof: no sky light inside, some block light. */
    private void cave() {
        // Floor slab at y 18, roof slab at y 25 and a water layer on the roof at y 26, each 25 by
        // 25 blocks from -12 to 12.
        fill(STONE, -12, 18, -12, 12, 18, 12);
        fill(STONE, -12, 25, -12, 12, 25, 12);
        fill(WATER, -12, 26, -12, 12, 26, 12);
        // The six air layers in between, y 19 to 24, get sky light 0 and block light 8, so a
        // player entered at y 19 or 20 stands in dark air lit only by block light.
        for (int x = -12; x <= 12; x++) for (int y = 19; y <= 24; y++) for (int z = -12; z <= 12; z++) {
            world.setSkyLight(new BlockPos(x, y, z), 0);
            world.setBlockLight(new BlockPos(x, y, z), 8);
        }
    }

    @Test
    void caveDustDripsAndDeepDarkOnlyUnderStoneAndTheirSwitches() {
        enter(Level.f_46428_, 0.5, 20, 0.5);
        world.setBiome(biome(Biomes.f_220594_, 0.8f));
        cave();
        // DeepDark's mote kind is read from its 'MOTE' value at run time, so the counts below
        // follow whatever kind it uses.
        int mote = (int) state(DeepDark.class, "MOTE");
        FxConfig.caveDust = FxConfig.caveSparkle = FxConfig.caveDrips = FxConfig.deepDarkHaze = false;
        // The drip clock is recorded before the off phase; if it is unchanged after 100 ticks, the
        // drips did not even advance their timer while off.
        int clock = (int) state(CaveDrips.class, "clock");
        ticks(100);
        assertEquals(0, motes(CaveMotes.DUST) + motes(40) + motes(mote));
        assertEquals(clock, state(CaveDrips.class, "clock"));
        assertEquals(0f, DeepDark.presence());
        FxConfig.caveDust = FxConfig.caveSparkle = FxConfig.caveDrips = FxConfig.deepDarkHaze = true;
        // The on phase runs 300 ticks, three times the off phase, before presence must pass 0.9.
        ticks(300);
        assertTrue((float) state(CaveDust.class, "cave") > 0.5f, "the dark eye reads as a cave");
        assertTrue(motes(CaveMotes.DUST) > 0, "dust hangs in the torchlight");
        assertTrue(motes(40) > 0, "drops fall from the wet roof");
        assertTrue(DeepDark.presence() > 0.9f, "the deep dark closes in");
        assertTrue(motes(mote) > 0);
    }

    private void frameAfterWeather() {
        // Sends one AFTER_WEATHER event straight to StageDispatch.onStageHighest, with a new
        // PoseStack, a perspective projection and the test camera; 'captured' is checked only
        // after such a frame.
        StageDispatch.onStageHighest(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_WEATHER, new PoseStack(),
                new Matrix4f().perspective(1.2f, 1.6f, 0.05f, 512f), 0, 0f, camera, null));
    }

    @Test
    void endDustAndEndAirOnlyInTheEndAndUnderTheirSwitches() {
        // The player is entered in the level keyed Level.f_46430_ at y 64.
        enter(Level.f_46430_, 0.5, 64, 0.5);
        FxConfig.endDust = FxConfig.endMist = FxConfig.endShadows = false;
        ticks(60);
        frameAfterWeather();
        assertEquals(0, motes(EndDust.KIND));
        // Even after a frame, 'captured' stays false while the switches are off.
        assertEquals(false, state(EndAir.class, "captured"));
        FxConfig.endDust = FxConfig.endMist = FxConfig.endShadows = true;
        ticks(60);
        frameAfterWeather();
        assertTrue(motes(EndDust.KIND) > 0, "dust glows over the void");
        assertEquals(true, state(EndAir.class, "captured"), "the End air takes the frame's view");
        // Re-entering the level keyed f_46428_ and drawing one frame, with the switches still on,
        // must return 'captured' to false, so capture depends on the level and not only on the
        // switches.
        enter(Level.f_46428_, 0.5, 64, 0.5);
        frameAfterWeather();
        assertEquals(false, state(EndAir.class, "captured"));
    }

    @Test
    void lavaLifeAndPortalGlowOnlyNearTheirBlocksAndUnderTheirSwitches() {
        enter(Level.f_46428_, 0.5, 61, 0.5);
        fill(STONE, -8, 59, -8, 8, 59, 8);
        // Lava covers x 3 to 6 and z -2 to 2 at y 60, on the stone floor.
        fill(LAVA, 3, 60, -2, 6, 60, 2);
        // Blocks.f_50257_ fills x -5 to -3 and z -1 to 1, 3 by 3 = 9 cells, which is the count
        // 'portals' must reach below.
        fill(Blocks.f_50257_, -5, 60, -1, -3, 60, 1);
        int ray = (int) state(PortalGlow.class, "RAY");
        FxConfig.lavaLife = FxConfig.portalGlow = FxConfig.endPortalFx = false;
        ticks(100);
        assertEquals(0, state(LavaLife.class, "surfaces"));
        assertEquals(0, state(PortalGlow.class, "portals"));
        assertEquals(0, motes(CaveMotes.EMBER) + motes(CaveMotes.ASH) + motes(ray));
        FxConfig.lavaLife = FxConfig.portalGlow = FxConfig.endPortalFx = true;
        ticks(150);
        assertTrue((int) state(LavaLife.class, "surfaces") > 0, "the open lava is found");
        assertTrue(motes(CaveMotes.EMBER) + motes(CaveMotes.ASH) > 0, "embers and ash rise from it");
        assertEquals(9, state(PortalGlow.class, "portals"), "each portal cell is found");
        assertTrue(motes(ray) > 0, "the portal sends up rays");
    }

    /** Dusk after dusk until the swarm is out (each dusk rolls its chance once), at most 30. */
    private boolean duskUntilASwarm() {
        // Day d sets the day time to d * 24000 + 12950 (36950 on day 1) and then runs up to 60
        // client ticks; after 30 days with no swarm the method returns false.
        for (int day = 1; day <= 30; day++) {
            world.setDayTime(day * 24000L + 12950);
            for (int i = 0; i < 60; i++) {
                host.clientTick();
                // Checking after every tick returns at the first live swarm, so a swarm that ends
                // within the 60 ticks is still seen.
                if ((boolean) state(BatSwarm.class, "live")) return true;
            }
        }
        return false;
    }

    @Test
    void batsPourFromACaveMouthAtDuskOnlyWhenOn() {
        // Standing in the open west of the cave, facing its mouth.
        enter(Level.f_46428_, -30.5, 19, 0.5);
        // A stone floor from x -40 to -13 at y 18 extends the cave floor west, out to where the
        // player stands at x -30.5.
        fill(STONE, -40, 18, -12, -13, 18, 12);
        cave();
        // m_146922_ is given -90, the turn that the comment above describes as facing the mouth.
        player.m_146922_(-90f);
        FxConfig.batSwarm = false;
        // With the switch off, all 30 dusks run their full 60 ticks and none may bring a swarm.
        assertEquals(false, duskUntilASwarm());
        FxConfig.batSwarm = true;
        assertEquals(true, duskUntilASwarm(), "a swarm pours out at one dusk or another");
    }

    @Test
    void foamRingsAWaterfallsFootOnlyWhenOn() {
        enter(Level.f_46428_, 0.5, 60, 0.5);
        fill(STONE, -8, 59, -8, 8, 59, 8);
        // Blocks.WATER fills a single column five blocks high at x 3, z 3, from y 60 to 64.
        fill(Blocks.WATER, 3, 60, 3, 3, 64, 3);
        FxConfig.waterfallFoam = true;
        ticks(60);
        assertEquals(0, state(WaterfallFoam.class, "count"), "still water is no waterfall");
        // With LEVEL set to 8 on Blocks.WATER's m_49966_, the column is expected to count as a
        // waterfall; the finally block sets LEVEL back to 0 so later tests are not left with it.
        Blocks.WATER.m_49966_().with(LiquidBlock.LEVEL, 8);
        try {
            FxConfig.waterfallFoam = false;
            ticks(60);
            assertEquals(0, state(WaterfallFoam.class, "count"));
            FxConfig.waterfallFoam = true;
            ticks(60);
            assertEquals(1, state(WaterfallFoam.class, "count"), "one spot at the column's foot");
        } finally {
            Blocks.WATER.m_49966_().with(LiquidBlock.LEVEL, 0);
        }
    }
}
