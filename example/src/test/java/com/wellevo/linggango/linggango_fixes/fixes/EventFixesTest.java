package com.wellevo.linggango.linggango_fixes.fixes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.Polarice3.Goety.common.entities.hostile.Wight;
import com.mojang.authlib.GameProfile;

import example.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.ArrowNockEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;
import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

class EventFixesTest {
    private final Host host = Host.get();

    @Test
    void bowWithInfinityNocksWithoutArrows() {
        ServerPlayer archer = host.addPlayer("Archer", 0);
        ItemStack bow = new ItemStack(new Item());
        ArrowNockEvent plain = new ArrowNockEvent(archer, bow, InteractionHand.MAIN_HAND, archer.m_9236_(), false);
        MinecraftForge.EVENT_BUS.post(plain);
        assertNull(plain.getAction());
        bow.enchant(Enchantments.f_44952_, 1);
        ArrowNockEvent infinite = new ArrowNockEvent(archer, bow, InteractionHand.OFF_HAND, archer.m_9236_(), false);
        MinecraftForge.EVENT_BUS.post(infinite);
        assertSame(bow, infinite.getAction().m_19095_());
        assertEquals(InteractionHand.OFF_HAND, archer.m_7655_());
    }

    @Test
    void aFakePlayerKillsAQuakeOutright() {
        ServerLevel level = host.server().m_129783_();
        EntityType<Wight> quakeType = new EntityType<>(new ResourceLocation("species", "quake"), null);
        ForgeRegistries.ENTITY_TYPES.register(quakeType.id(), quakeType);
        Wight quake = new Wight(quakeType, level);
        FakePlayer fake = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "[Deployer]"));
        AttackEntityEvent hit = new AttackEntityEvent(fake, quake);
        MinecraftForge.EVENT_BUS.post(hit);
        assertTrue(hit.isCanceled());
        assertTrue(quake.m_21224_());
        Wight other = new Wight(null, level);
        AttackEntityEvent byPlayer = new AttackEntityEvent(host.player(), other);
        MinecraftForge.EVENT_BUS.post(byPlayer);
        assertFalse(byPlayer.isCanceled());
    }

    @Test
    void armageddonWingsAddToCriticalHitsOnly() {
        Item chaosWing = new Item();
        ForgeRegistries.ITEMS.register(new ResourceLocation("armageddon_mod", "chaoss_wing"), chaosWing);
        ItemStackHandler slots = new ItemStackHandler(1);
        slots.setStackInSlot(0, new ItemStack(chaosWing));
        ServerPlayer winged = host.addPlayer("Winged", 0);
        winged.putCapability(CuriosCapability.INVENTORY, new ICuriosItemHandler() {
            @Override
            public Map<String, ICurioStacksHandler> getCurios() { return Map.of(); }

            @Override
            public IItemHandlerModifiable getEquippedCurios() { return slots; }
        });
        CriticalHitEvent crit = new CriticalHitEvent(winged, host.player(), 1.5f, true);
        MinecraftForge.EVENT_BUS.post(crit);
        assertEquals(1.85f, crit.getDamageModifier(), 1e-6);
        CriticalHitEvent denied = new CriticalHitEvent(winged, host.player(), 1.5f, true);
        denied.setResult(Event.Result.DENY);
        MinecraftForge.EVENT_BUS.post(denied);
        assertEquals(1.5f, denied.getDamageModifier(), 1e-6);
    }

    @Test
    void breakingATreesLastLogDecaysItsLeavesOnly() {
        ServerLevel level = host.server().m_129783_();
        Block log = new Block();
        log.tags().add(BlockTags.f_13106_);
        Block leaves = new Block(false);
        leaves.tags().add(BlockTags.f_13035_);
        BlockPos felled = new BlockPos(5000, 70, 0), beside = felled.m_7918_(9, 0, 0);
        BlockPos canopy = felled.m_7918_(0, 3, 0), hedge = felled.m_7918_(0, 0, 2), shared = felled.m_7918_(5, 0, 0);
        level.m_46597_(felled, log.m_49966_());
        level.m_46597_(beside, log.m_49966_());
        level.m_46597_(canopy, leaves.m_49966_());
        level.m_46597_(shared, leaves.m_49966_());
        level.m_46597_(hedge, new BlockState(leaves).with(BlockStateProperties.f_61447_, true));
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, felled, log.m_49966_(), host.player()));
        assertTrue(level.m_8055_(canopy).m_60795_());
        assertSame(leaves, level.m_8055_(shared).m_60734_());
        assertSame(leaves, level.m_8055_(hedge).m_60734_());
        for (BlockPos pos : new BlockPos[] {felled, beside, shared, hedge}) {
            level.m_46961_(pos, false);
        }
    }
}
