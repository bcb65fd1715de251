/*
 * Tests the Terramity curio attribute fixes on a player whose curios inventory is a plain
 * ItemStackHandler. The mod's own base-value procedure is cancelled. Equipped curios add one
 * modifier to Attributes.f_22276_ however many copies are worn, and that modifier is reconciled on
 * a 20-tick cycle. Login removes leftover modifiers and resets the base. All steps share one
 * player and one attribute instance, so each assertion depends on the state left by the step
 * before it.
 */
package com.wellevo.linggango.linggango_fixes.fixes.terramity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.wellevo.linggango.linggango_fixes.mixin.fixes.terramity.TerramityBaubleAttributeMixin;

import example.Handlers;
import example.Host;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;
import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

class TerramityCurioAttributesTest {
    /** A curios inventory of plain slots, as the Curios capability would hand it over. */
    static ServerPlayer wearer(String name, ItemStackHandler slots) {
        ServerPlayer player = Host.get().addPlayer(name, 0);
        // getCurios returns an empty map, so the slots reach the code under test only through
        // getEquippedCurios.
        player.putCapability(CuriosCapability.INVENTORY, new ICuriosItemHandler() {
            @Override
            public Map<String, ICurioStacksHandler> getCurios() { return Map.of(); }

            @Override
            public IItemHandlerModifiable getEquippedCurios() { return slots; }
        });
        return player;
    }

    @Test
    void curiosKeepOneModifierPerAttributeAndLoginRepairsTheBase() {
        Item ambrosia = new Item();
        ForgeRegistries.ITEMS.register(new ResourceLocation("terramity", "ambrosia"), ambrosia);
        ItemStackHandler slots = new ItemStackHandler(2);
        ServerPlayer player = wearer("Bauble", slots);
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);

        // The static hook gets a cancellable CallbackInfo and must cancel it for this player.
        CallbackInfo procedure = new CallbackInfo("execute", true);
        Handlers.call(TerramityBaubleAttributeMixin.class, null, "linggango_fixes$skipBaseValueMath", player, procedure);
        assertTrue(procedure.isCancelled());

        // Two ambrosia stacks give one modifier: the value reads 36 on a base of 20, so that
        // single modifier carries 16 for both stacks together.
        slots.setStackInSlot(0, new ItemStack(ambrosia));
        slots.setStackInSlot(1, new ItemStack(ambrosia));
        MinecraftForge.EVENT_BUS.post(new CurioChangeEvent(player, "necklace", 0, ItemStack.f_41583_, slots.getStackInSlot(0)));
        assertEquals(1, health.m_22122_().size());
        assertEquals(36.0, health.m_22135_());
        assertEquals(20.0, health.m_22115_());

        // No event is posted for this removal, so only the periodic check sees it: at f_19797_ 39
        // the value stays 36, and at 40 it drops to 28, one stack's 8 above the base of 20.
        slots.setStackInSlot(1, ItemStack.f_41583_);
        player.f_19797_ = 39;
        Host.get().serverTick();
        assertEquals(36.0, health.m_22135_(), "only every 20th tick reconciles");
        player.f_19797_ = 40;
        Host.get().serverTick();
        assertEquals(28.0, health.m_22135_());

        // With no curios left and the base pushed to 6, login must remove the modifier and put the
        // base back to 20.
        slots.setStackInSlot(0, ItemStack.f_41583_);
        health.m_22100_(6);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertTrue(health.m_22122_().isEmpty());
        assertEquals(20.0, health.m_22115_());
    }
}
