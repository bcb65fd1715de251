/*
 * Checks, on the shared test host, that the fixes mod starts with its config file. It then checks
 * that a fix with no mod guard acts on the Forge bus, and that a fix for an absent mod stays
 * inactive until that mod is listed and the fix is registered.
 */
package com.wellevo.linggango.linggango_fixes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.Polarice3.Goety.common.entities.hostile.Wight;
import com.wellevo.linggango.linggango_fixes.fixes.summonity.SummonityDroneModifierFix;

import example.Host;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.unusual.blockfactorysbosses.entity.UnderworldKnightEntity;

class Linggango_fixesTest {
    @Test
    void startsWithItsConfigItsFixesAndOptionalFixesOnlyForLoadedMods() {
        Host host = Host.get();
        assertTrue(host.modIds().containsAll(List.of("linggango_fixes", "attributefix", "fallen_lib")));
        assertTrue(Files.exists(FMLPaths.CONFIGDIR.get().resolve("linggango_fixes-common.toml")));

        // An unguarded fix is on the Forge bus: health above a lowered maximum is clamped on joining.
        ServerLevel level = host.server().m_129783_();
        Wight joining = new Wight(null, level);
        joining.m_21051_(Attributes.f_22276_).m_22100_(10);
        // Lowering the maximum to 10 leaves health at 20 here; only joining the level brings it
        // down to 10.
        assertEquals(20f, joining.m_21223_());
        level.m_7967_(joining);
        assertEquals(10f, joining.m_21223_());

        // A fix for an absent mod is not: the knight keeps its pace, the drone modifier stays.
        UnderworldKnightEntity knight = new UnderworldKnightEntity(null, level);
        level.m_7967_(knight);
        // The knight's fix belongs to a mod that is not loaded, so joining adds no modifier to
        // this attribute.
        assertTrue(knight.m_21051_(Attributes.f_22279_).m_22122_().isEmpty());
        ServerPlayer player = host.addPlayer("Drone", 0);
        // A random id ties the later checks to exactly the modifier added here.
        UUID drone = UUID.randomUUID();
        player.m_21051_(Attributes.f_22284_).m_22118_(new AttributeModifier(drone, "Copper drone armor", 4, AttributeModifier.Operation.ADDITION));
        // Posted on the global bus, where the drone fix was never registered, so the modifier
        // survives.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertNotNull(player.m_21051_(Attributes.f_22284_).m_22111_(drone));

        // With the mod loaded, the same fix registers and purges it.
        ModList.get().add(new ModContainer("summonity"));
        try {
            // A fresh bus keeps the drone listener off the shared Forge bus that the other tests
            // post to.
            EventBus bus = new EventBus();
            SummonityDroneModifierFix.register(bus);
            bus.post(new PlayerEvent.PlayerLoggedInEvent(player));
            assertNull(player.m_21051_(Attributes.f_22284_).m_22111_(drone));
        } finally {
            // Taken out even when an assertion fails, so later tests do not see the mod as loaded.
            ModList.get().remove("summonity");
        }
    }
}
