/*
 * Calls the gameplay tweak mixins directly to check their effects. The offhand stack receives an
 * inventory tick, and the anvil limit handler turns 40 into Integer.MAX_VALUE. The enchanting
 * table's shelf offsets reach farther positions, eating is always allowed, and sweet berry bushes
 * spare players who sneak or wear leg armour. For the offhand case, LetMeEatMixin is applied to a
 * ServerPlayer subclass so its injected offHandInventoryTick can run on a real player instance.
 */
package com.wellevo.linggango.linggango_fixes.mixin.tweaks.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import example.Handlers;
import example.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

class GameplayTweaksTest {
    /** A player the applied LetMeEatMixin can extend (it needs a no-argument constructor). */
    public static class TickingPlayer extends ServerPlayer {
        /**
         * Builds the player on the host's server and level, so the applied class can be created
         * reflectively without arguments.
         */
        public TickingPlayer() { super(Host.get().server(), Host.get().server().m_129783_(), "Ticker"); }
    }

    @Test
    void offhandItemGetsAnInventoryTickAfterThePlayerTicks() throws Exception {
        List<Integer> ticked = new ArrayList<>();
        // Records the slot index of every inventory tick it gets, so the list shows both how often
        // and with which slot it was ticked.
        Item charm = new Item() {
            @Override
            public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { ticked.add(slot); }
        };
        ServerPlayer player = (ServerPlayer) Handlers.applied(LetMeEatMixin.class, TickingPlayer.class).getDeclaredConstructor().newInstance();
        // The first call runs with an empty offhand and must tick nothing; after the stack goes
        // into the offhand, the second call ticks it once, with slot index 99.
        Handlers.call(player.getClass(), player, "offHandInventoryTick", new CallbackInfo("tick", false));
        player.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(charm));
        Handlers.call(player.getClass(), player, "offHandInventoryTick", new CallbackInfo("tick", false));
        assertEquals(List.of(99), ticked);
    }

    @Test
    void anvilEnchantingEatingOffhandAndBerryBushTweaks() {
        assertEquals(Integer.MAX_VALUE, Handlers.call(AnvilMenuMixin.class, new AnvilMenuMixin(), "removeAnvilLimit", 40));

        // The checks accept an offset three blocks out along x and one two out on x and z, and
        // reject the diagonal neighbour (1, 0, 1) and a position four blocks out.
        List<BlockPos> shelves = EnchantmentTableBlockMixin.f_207902_;
        assertTrue(shelves.contains(new BlockPos(3, -1, 0)) && shelves.contains(new BlockPos(-2, 1, 2)));
        assertFalse(shelves.contains(new BlockPos(1, 0, 1)) || shelves.contains(new BlockPos(4, 0, 0)));

        ServerPlayer player = Host.get().addPlayer("Eater", 0);
        // The returnable starts at false and the hook is handed false, yet it must leave true.
        CallbackInfoReturnable<Boolean> canEat = new CallbackInfoReturnable<>("canEat", true, false);
        Handlers.call(LetMeEatMixin.class, new LetMeEatMixin(), "alwaysEat", false, canEat);
        assertTrue(canEat.getReturnValue());

        Class<?> bush = SweetBerryBushMixin.class;
        SweetBerryBushMixin berries = new SweetBerryBushMixin();
        // Three cancellable calls share one bush and player: standing bare is not cancelled,
        // sneaking is, and with sneaking off again any stack in the LEGS slot, even a plain new
        // Item, is enough.
        CallbackInfo bare = new CallbackInfo("entityInside", true);
        Handlers.call(bush, berries, "preventBushDamage", null, player.m_9236_(), BlockPos.f_121853_, player, bare);
        player.m_20260_(true);
        CallbackInfo sneaking = new CallbackInfo("entityInside", true);
        Handlers.call(bush, berries, "preventBushDamage", null, player.m_9236_(), BlockPos.f_121853_, player, sneaking);
        // Sneaking is turned off first, so the armoured case cannot pass on sneaking alone.
        player.m_20260_(false);
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(new Item()));
        CallbackInfo armoured = new CallbackInfo("entityInside", true);
        Handlers.call(bush, berries, "preventBushDamage", null, player.m_9236_(), BlockPos.f_121853_, player, armoured);
        assertFalse(bare.isCancelled());
        assertTrue(sneaking.isCancelled() && armoured.isCancelled());
    }
}
