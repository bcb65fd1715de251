/*
 * Checks TerraCurioFixes on a private event bus while confluence is in the mod list. On a player
 * clone, the old ability's invulnerable time is copied to the new player only when the clone is
 * not from a death. A curio change clears the cached fluid state the wearer last walked on. Each
 * test adds the mod entry before registering the handlers and removes it in finally, and setTime
 * writes the private invulnerableTime field by reflection.
 */
package com.wellevo.linggango.linggango_fixes.fixes.terracurio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import example.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import org.confluence.mod.capability.ability.AbilityProvider;
import org.confluence.mod.capability.ability.PlayerAbility;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

class TerraCurioFixesTest {
    @Test
    void abilityIsCarriedOnlyAcrossANonDeathCloneWhenConfluenceIsLoaded() {
        Host host = Host.get();
        ServerPlayer original = host.addPlayer("Leaving", 0);
        PlayerAbility old = new PlayerAbility();
        original.putCapability(AbilityProvider.CAPABILITY, old);
        // The old ability holds 33, so a copied value can be told apart from a fresh ability's 0.
        setTime(old, 33);
        ModList.get().add(new ModContainer("confluence"));
        try {
            EventBus bus = new EventBus();
            TerraCurioFixes.register(bus);
            // Each pass makes its own fresh player and ability, so the death case cannot see a
            // value copied in the non-death pass.
            for (boolean death : new boolean[] { false, true }) {
                ServerPlayer fresh = host.addPlayer("Fresh", 0);
                PlayerAbility ability = new PlayerAbility();
                fresh.putCapability(AbilityProvider.CAPABILITY, ability);
                // The non-death case still expects 33, so the handler must read the ability from a
                // player whose capabilities have been invalidated.
                original.invalidateCaps();
                bus.post(new PlayerEvent.Clone(fresh, original, death));
                assertEquals(death ? 0 : 33, ability.getInvulnerableTime());
            }
        } finally {
            ModList.get().remove("confluence");
        }
    }

    @Test
    void aCurioChangeForgetsTheFluidTheWearerLastWalkedOn() throws Exception {
        ServerPlayer player = Host.get().addPlayer("Strider", 0);
        // The cache is a field mixed into LivingEntity under the confluence$ prefix; it is seeded
        // with a non-null state so that null afterwards shows the event cleared it.
        Field cache = LivingEntity.class.getDeclaredField("confluence$lastWalkableFluidState");
        cache.setAccessible(true);
        cache.set(player, new FluidState(Fluids.f_76193_));
        ModList.get().add(new ModContainer("confluence"));
        try {
            EventBus bus = new EventBus();
            TerraCurioFixes.register(bus);
            // Both stacks in the change are empty, so the cache is cleared by any curio change and
            // not only by one that swaps items.
            bus.post(new CurioChangeEvent(player, "charm", 0, ItemStack.f_41583_, ItemStack.f_41583_));
            assertNull(cache.get(player));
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
