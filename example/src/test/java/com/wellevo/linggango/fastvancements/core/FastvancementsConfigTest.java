/*
 * Switches every boolean in the common config off, sets the location skip to 3 and reloads. It
 * then checks that each mixin handler defers to the game. Slot set leaves no previous-size stamp,
 * neither the inventory trigger nor the location trigger is cancelled, and item matching neither
 * cancels nor offers a fast fail. The finally block restores the file and reloads, after which the
 * four switches must be on again and the skip back at 10.
 */
package com.wellevo.linggango.fastvancements.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import com.wellevo.linggango.fastvancements.duck.FastDuck;
import com.wellevo.linggango.fastvancements.mixin.Applied;
import com.wellevo.linggango.fastvancements.mixin.PlayerTriggerMixin;

import example.Handlers;
import example.Host;
import example.Mixins;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.MinMaxBounds.Ints;
import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;

class FastvancementsConfigTest {
    @Test
    void theSwitchesAreReadOnReloadAndEachTurnsItsPartOff() throws Exception {
        Host host = Host.get();
        ServerPlayer player = host.addPlayer("Tinkerer", 0);
        Inventory inventory = new Inventory(player);
        Item cobblestone = new Item();
        Path file = FMLPaths.CONFIGDIR.get().resolve("fastvancements-common.toml");
        String original = Files.readString(file);
        try {
            // Replacing "= true" flips every boolean in the file, not just the four switches
            // checked later.
            Files.writeString(file, original.replace("= true", "= false").replace("locationTickSkipTicks = 10", "locationTickSkipTicks = 3"));
            host.reloadConfigs("fastvancements");
            assertEquals(3, FastvancementsConfig.locationSkipTicks);

            // A menu slot whose set runs the stamp handler before storing the stack.
            Slot slot = Applied.slot(inventory, 0);
            slot.set(Applied.stack(cobblestone, 10));
            // The second set has an earlier stack to stamp from; with the container-menu switch
            // off it stays at -1.
            slot.set(Applied.stack(cobblestone, 12));
            assertEquals(-1, ((FastDuck.ItemStackDuck) slot.getItem()).fastvancements$getPrevSize(), "container menu: no stamp");

            InventoryChangeTrigger trigger = Applied.inventoryChanged();
            CallbackInfo inventoryChanged = new CallbackInfo("trigger", true);
            // An uncancelled callback means the game's own dispatch would go ahead.
            Handlers.call(trigger.getClass(), trigger, "fastvancements$fastTrigger", player, inventory, slot.getItem(), inventoryChanged);
            assertFalse(inventoryChanged.isCancelled(), "inventory change: the game's dispatch runs");

            PlayerTrigger location = Mixins.create(PlayerTriggerMixin.class, PlayerTrigger.class);
            // Three calls match the lowered skip of 3; with the switch off, none of them is held
            // back.
            for (int call = 0; call < 3; call++) {
                CallbackInfo ci = new CallbackInfo("trigger", true);
                Handlers.call(location.getClass(), location, "fastvancements$throttleTrigger", player, ci);
                assertFalse(ci.isCancelled(), "location/tick: every call runs");
            }

            InventoryChangeTrigger.TriggerInstance instance = Applied.instance(InventoryChangeTrigger.TriggerInstance.Slots.ANY,
                    Applied.predicate(new Item(), Ints.ANY, java.util.Map.of()));
            CallbackInfoReturnable<Boolean> matches = new CallbackInfoReturnable<>("matches", true);
            // 0, 40 and 1 fill the full, empty and occupied arguments of Instance.matches.
            Handlers.call(instance.getClass(), instance, "fastvancements$fastMatches", inventory, slot.getItem(), 0, 40, 1, matches);
            assertFalse(matches.isCancelled() || ((FastDuck.TriggerInstanceDuck) instance).fastvancements$canFastFail(slot.getItem()),
                    "item matching: the game's matching runs");
        } finally {
            Files.writeString(file, original);
            host.reloadConfigs("fastvancements");
        }
        // Checked after the finally block, so the reload of the original file restored every
        // switch.
        assertTrue(FastvancementsConfig.containerMenuOpt && FastvancementsConfig.inventoryChangeOpt && FastvancementsConfig.locationTickOpt
                && FastvancementsConfig.fastItemMatching);
        assertEquals(10, FastvancementsConfig.locationSkipTicks);
    }
}
