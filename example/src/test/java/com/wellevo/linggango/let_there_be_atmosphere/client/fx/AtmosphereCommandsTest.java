/*
 * Runs the client commands "atmosphere netherstorm" and "atmosphere batswarm" through the host and
 * compares the single reply line each returns. It also checks NetherDust's storm flag and
 * BatSwarm's private "live" field, read by reflection. The storm command is first refused in the
 * host's starting level. It is then tried in a fresh level of Level.f_46429_ with Fancy graphics,
 * once with storms switched off and then with them on.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

class AtmosphereCommandsTest extends FxWorld {
    @AfterEach
    void stopTheStorm() {
        // Clears any storm a test left running, so no later test starts with one blowing.
        NetherDust.stopStorm();
    }

    @Test
    void netherStormIsStartedStoppedAndToggledOnlyInAnUltraWarmDimensionWithStormsOn() {
        // Still the host's starting level here, so the command is refused before any switch is
        // looked at.
        assertEquals(List.of("Nether storms only blow in the Nether and other ultra warm dimensions."), host.runClient("atmosphere netherstorm start"));
        host.client().f_91073_ = new ClientLevel(Level.f_46429_);
        host.client().f_91066_.m_232060_().m_231514_(GraphicsStatus.FANCY);
        FxConfig.netherStorms = false;
        assertEquals(List.of("Nether Storms are switched off. Turn them on in the Nether page of the settings first."), host.runClient("atmosphere netherstorm start"));
        assertFalse(NetherDust.stormActive());
        FxConfig.netherStorms = true;
        // Only with both the right dimension and the switch on does start change NetherDust's
        // state.
        assertEquals(List.of("The Nether storm rolls in."), host.runClient("atmosphere netherstorm start"));
        assertTrue(NetherDust.stormActive());
        // Toggle reports the direction it went: a live storm dies down, and none rolls in.
        assertEquals(List.of("The Nether storm is dying down."), host.runClient("atmosphere netherstorm toggle"));
        assertFalse(NetherDust.stormActive());
        assertEquals(List.of("The Nether storm rolls in."), host.runClient("atmosphere netherstorm toggle"));
        // Stop's reply is not compared; only the flag is checked.
        host.runClient("atmosphere netherstorm stop");
        assertFalse(NetherDust.stormActive());
    }

    @Test
    void batSwarmSaysASwarmPoursOutOnlyWhenOneStarts() {
        FxConfig.batSwarm = false;
        assertEquals(List.of("Bat Swarms are switched off. Turn them on in the Wildlife page of the settings first."), host.runClient("atmosphere batswarm"));
        FxConfig.batSwarm = true;
        // Dusk, standing in the open west of a cave, facing its mouth; one tick lets the swarm see this level.
        enter(Level.f_46428_, -30.5, 19, 0.5);
        // A floor at y 18 and a roof at y 25 leave a six-block gap, y 19 to 24, under the roof's
        // span from -12 to 12.
        fill(STONE, -40, 18, -12, 12, 18, 12);
        fill(STONE, -12, 25, -12, 12, 25, 12);
        player.m_146922_(-90f);
        world.setDayTime(12950);
        host.clientTick();
        // Ticking alone starts no swarm; only the command does.
        assertFalse((boolean) state(BatSwarm.class, "live"));
        assertEquals(List.of("A swarm of bats pours out of a cave."), host.runClient("atmosphere batswarm"));
        assertTrue((boolean) state(BatSwarm.class, "live"));
        // A second request while the first swarm is live is refused with the combined message.
        assertEquals(List.of("No cave mouth found nearby, or a swarm is already out."), host.runClient("atmosphere batswarm"));
    }
}
