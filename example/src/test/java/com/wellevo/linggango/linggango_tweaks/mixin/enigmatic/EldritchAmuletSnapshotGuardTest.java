/*
 * Tests the head check on the amulet's inventory store, where a cancelled callback means the store
 * is skipped. The outcome depends on the player's persisted data and whether their main inventory
 * holds anything.
 */
package com.wellevo.linggango.linggango_tweaks.mixin.enigmatic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import example.Handlers;
import example.Host;
import example.Mixins;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

class EldritchAmuletSnapshotGuardTest {
    private final Object amulet = Mixins.create(EldritchAmuletSnapshotGuard.class, Object.class);

    private boolean stores(ServerPlayer player) {
        CallbackInfo ci = new CallbackInfo("storeInventory", true);
        Handlers.call(amulet.getClass(), amulet, "linggango_tweaks$keepFirstSnapshot", player, ci);
        return !ci.isCancelled();
    }

    @Test
    void aStoredSnapshotIsKeptWhileTheInventoryIsEmpty() {
        ServerPlayer player = Host.get().addPlayer("Eldritch", 0);
        // A fresh player has no PlayerPersisted tag yet, so the store runs.
        assertEquals(true, stores(player));
        CompoundTag persisted = new CompoundTag();
        persisted.m_128365_("ELPersistentInventory", new CompoundTag());
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        // Once an ELPersistentInventory snapshot exists and the inventory is empty, the store is
        // cancelled, so the kept snapshot is not replaced by an empty one.
        assertEquals(false, stores(player));
        player.m_150109_().f_35976_.set(0, new ItemStack(new Item()));
        // One item in slot 0 makes the inventory non-empty, and storing is allowed again.
        assertEquals(true, stores(player));
    }
}
