/*
 * Tests two Summonity handlers registered on a private event bus. One sets the minion_slots
 * attribute base on respawn from a value kept in the player's persistent data. The other points
 * the missing war_horn item mapping at war_whistle. The attribute, the item and a summonity mod
 * entry are set up before anything is posted, and the finally block takes the mod entry out again.
 */
package com.wellevo.linggango.linggango_fixes.fixes.summonity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import example.Host;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

class SummonityFixesTest {
    @Test
    void configuredDefaultsComeBackOnRespawnAndTheWarHornBecomesTheWhistle() {
        Host host = Host.get(); // started before summonity counts as loaded, so the host's own fixes stay as they are
        Attribute slots = new RangedAttribute("summonity.minion_slots", 1, 0, 100);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("summonity", "minion_slots"), slots);
        Item whistle = new Item();
        ForgeRegistries.ITEMS.register(new ResourceLocation("summonity", "war_whistle"), whistle);
        ModList.get().add(new ModContainer("summonity"));
        try {
            EventBus bus = new EventBus();
            SummonityDefaultsOnRespawnFix.register(bus);
            SummonityWarHornRemap.register(bus);
            ServerPlayer player = host.addPlayer("Summoner", 0);
            // Stores 4 under SummonityConfiguredDefaultSlots; the respawn must move the base from
            // the attribute's default of 1 to 4.
            player.getPersistentData().m_128347_("SummonityConfiguredDefaultSlots", 4);
            bus.post(new PlayerEvent.PlayerRespawnEvent(player, false));
            assertEquals(4.0, player.m_21051_(slots).m_22115_());
            // A base of 7, differing from the stored 4, must survive a login, unlike the respawn
            // above.
            player.m_21051_(slots).m_22100_(7);
            bus.post(new PlayerEvent.PlayerLoggedInEvent(player));
            assertEquals(7.0, player.m_21051_(slots).m_22115_(), "a base changed elsewhere is kept");

            // Only war_horn gets a target; drum, in the same summonity namespace, is left
            // untouched, so the remap matches the exact path and not the namespace.
            MissingMappingsEvent.Mapping<Item> horn = new MissingMappingsEvent.Mapping<>(new ResourceLocation("summonity", "war_horn"));
            MissingMappingsEvent.Mapping<Item> other = new MissingMappingsEvent.Mapping<>(new ResourceLocation("summonity", "drum"));
            bus.post(new MissingMappingsEvent(Registries.f_256913_, List.of(horn, other)));
            assertSame(whistle, horn.getTarget());
            assertSame(null, other.getTarget());
        } finally {
            // Runs even when an assertion fails, so the summonity entry does not stay in the
            // shared ModList for later tests.
            ModList.get().remove("summonity");
        }
    }
}
