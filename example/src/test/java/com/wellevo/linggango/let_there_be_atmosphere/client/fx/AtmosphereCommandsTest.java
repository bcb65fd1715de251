package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import example.Host;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

class AtmosphereCommandsTest {
    private final Host host = Host.get();
    private final ClientLevel overworld = host.client().f_91073_;

    @AfterEach
    void restore() {
        NetherDust.stopStorm();
        host.client().f_91073_ = overworld;
        host.client().f_91066_.m_232060_().m_231514_(GraphicsStatus.FAST);
        FxConfig.read(new java.util.Properties());
    }

    @Test
    void netherStormIsStartedStoppedAndToggledOnlyInAnUltraWarmDimensionWithStormsOn() {
        assertEquals(List.of("Nether storms only blow in the Nether and other ultra warm dimensions."), host.runClient("atmosphere netherstorm start"));
        host.client().f_91073_ = new ClientLevel(Level.f_46429_);
        host.client().f_91066_.m_232060_().m_231514_(GraphicsStatus.FANCY);
        FxConfig.netherStorms = false;
        assertEquals(List.of("Nether Storms are switched off. Turn them on in the Nether page of the settings first."), host.runClient("atmosphere netherstorm start"));
        assertFalse(NetherDust.stormActive());
        FxConfig.netherStorms = true;
        assertEquals(List.of("The Nether storm rolls in."), host.runClient("atmosphere netherstorm start"));
        assertTrue(NetherDust.stormActive());
        assertEquals(List.of("The Nether storm is dying down."), host.runClient("atmosphere netherstorm toggle"));
        assertFalse(NetherDust.stormActive());
        assertEquals(List.of("The Nether storm rolls in."), host.runClient("atmosphere netherstorm toggle"));
        host.runClient("atmosphere netherstorm stop");
        assertFalse(NetherDust.stormActive());
    }

    @Test
    void batSwarmSaysASwarmPoursOutOnlyWhenOneStarts() {
        FxConfig.batSwarm = false;
        assertEquals(List.of("Bat Swarms are switched off. Turn them on in the Wildlife page of the settings first."), host.runClient("atmosphere batswarm"));
        FxConfig.batSwarm = true;
        assertEquals(List.of("No cave mouth found nearby, or a swarm is already out."), host.runClient("atmosphere batswarm"));
    }
}
