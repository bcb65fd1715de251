package com.wellevo.linggango.linggango_fixes.fixes.terracurio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import example.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import org.confluence.mod.capability.ability.AbilityProvider;
import org.confluence.mod.capability.ability.PlayerAbility;

class TerraCurioFixesTest {
    @Test
    void abilityIsCarriedOnlyAcrossANonDeathCloneWhenConfluenceIsLoaded() {
        Host host = Host.get();
        ServerPlayer original = host.addPlayer("Leaving", 0);
        PlayerAbility old = new PlayerAbility();
        original.putCapability(AbilityProvider.CAPABILITY, old);
        setTime(old, 33);
        ModList.get().add(new ModContainer("confluence"));
        try {
            EventBus bus = new EventBus();
            TerraCurioFixes.register(bus);
            for (boolean death : new boolean[] { false, true }) {
                ServerPlayer fresh = host.addPlayer("Fresh", 0);
                PlayerAbility ability = new PlayerAbility();
                fresh.putCapability(AbilityProvider.CAPABILITY, ability);
                original.invalidateCaps();
                bus.post(new PlayerEvent.Clone(fresh, original, death));
                assertEquals(death ? 0 : 33, ability.getInvulnerableTime());
            }
        } finally {
            ModList.get().remove("confluence");
        }
    }

    private static void setTime(PlayerAbility ability, int time) {
        try {
            java.lang.reflect.Field f = PlayerAbility.class.getDeclaredField("invulnerableTime");
            f.setAccessible(true);
            f.setInt(ability, time);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
