/*
 * Drives the server-side guard handlers that the fixes add to four client-to-server packets and
 * checks which calls they cancel. The four cases are a Create arm placement far from the sender
 * and a Goety prisoner mining packet repeated too soon. They also include a Powah channel change
 * on a tile the sender does not own or with a rejected channel, and a Modular Routers module
 * settings packet that is too large or targets a spot with no router. Packet fields are filled by
 * reflection on empty mixin subclasses. Each guard is invoked through Handlers.call with a fresh
 * cancellable CallbackInfo, whose cancelled flag is the result.
 */
package com.wellevo.linggango.linggango_fixes.fixes.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.Polarice3.Goety.common.entities.ally.illager.raider.Prisoner;
import com.Polarice3.Goety.common.network.client.CPrisonerMinePacket;
import com.mojang.authlib.GameProfile;
import com.wellevo.linggango.linggango_fixes.mixin.fixes.create.CreatePacketGuards;
import com.wellevo.linggango.linggango_fixes.mixin.fixes.goety.GoetyPacketGuards;
import com.wellevo.linggango.linggango_fixes.mixin.fixes.modularrouters.RouterPacketGuards;
import com.wellevo.linggango.linggango_fixes.mixin.fixes.powah.PowahPacketGuards;

import example.Handlers;
import example.Host;
import me.desht.modularrouters.block.tile.ModularRouterBlockEntity;
import me.desht.modularrouters.util.MFLocator;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import owmii.powah.block.ender.AbstractEnderTile;

class C2SGuardsTest {
    /**
     * Empty subclasses give concrete instances of the mixin classes, so with() can fill their
     * declared fields.
     */
    static class Arm extends CreatePacketGuards.ArmPlacementMixin { }

    static class Channel extends PowahPacketGuards.SetChannelMixin { }

    static class Module extends RouterPacketGuards.ModuleSettingsMixin { }

    /**
     * Takes alternating field names and values; names are looked up on the superclass, the mixin
     * itself, because the subclass declares no fields, and an odd-length array fails on the
     * missing value.
     */
    private static <T> T with(T mixin, Object... fieldsAndValues) throws ReflectiveOperationException {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            Field f = mixin.getClass().getSuperclass().getDeclaredField((String) fieldsAndValues[i]);
            f.setAccessible(true);
            f.set(mixin, fieldsAndValues[i + 1]);
        }
        return mixin;
    }

    /**
     * Appends a cancellable CallbackInfo as the last argument, invokes the method lf$guard on
     * owner, and reports whether that call cancelled it.
     */
    private static boolean cancelled(Class<?> owner, Object mixin, Object... args) {
        CallbackInfo ci = new CallbackInfo("handle", true);
        Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = ci;
        Handlers.call(owner, mixin, "lf$guard", all);
        return ci.isCancelled();
    }

    @Test
    void packetsOutOfReachOnCooldownNotOwnedOrTooLargeAreCancelledValidOnesPass() throws Exception {
        Host host = Host.get();
        ServerLevel level = host.server().m_129783_();
        ServerPlayer player = host.addPlayer("Sender", 0);
        NetworkEvent.Context context = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, player);
        Supplier<NetworkEvent.Context> supplier = () -> context;

        // The same packet is accepted at BlockPos(2, 1, 0) and cancelled at BlockPos(40, 1, 0), so
        // the reach check allows the first distance from the sender but not the second.
        assertEquals(false, cancelled(CreatePacketGuards.ArmPlacementMixin.class, with(new Arm(), "pos", new BlockPos(2, 1, 0)), context));
        assertEquals(true, cancelled(CreatePacketGuards.ArmPlacementMixin.class, with(new Arm(), "pos", new BlockPos(40, 1, 0)), context));

        Prisoner prisoner = new Prisoner(null, level);
        prisoner.setMining(true);
        level.m_7967_(prisoner);
        // The packet carries only the prisoner's entity id, which is why the prisoner is added to
        // the level first.
        CPrisonerMinePacket swing = new CPrisonerMinePacket();
        swing.mob = prisoner.m_19879_();
        CallbackInfo first = new CallbackInfo("consume", true);
        CallbackInfo second = new CallbackInfo("consume", true);
        // The Goety guard is static and takes the context supplier; between the two calls the
        // prisoner's f_19797_ advances by only 5, so the first call passes and the second is
        // cancelled.
        Handlers.call(GoetyPacketGuards.PrisonerMineMixin.class, null, "lf$guard", supplier, swing, first);
        prisoner.f_19797_ += 5;
        Handlers.call(GoetyPacketGuards.PrisonerMineMixin.class, null, "lf$guard", supplier, swing, second);
        assertEquals(false, first.isCancelled());
        assertEquals(true, second.isCancelled());

        BlockPos cellPos = new BlockPos(1, 0, 1);
        // An anonymous subclass gives a concrete tile, built with 12 as its second argument; with
        // the sender as owner, channel 3 passes and channel 12 is cancelled.
        AbstractEnderTile<Object> cell = new AbstractEnderTile<>(cellPos, 12) { };
        level.m_151523_(cell);
        cell.setOwner(new GameProfile(player.m_20148_(), "Sender"));
        assertEquals(false, cancelled(PowahPacketGuards.SetChannelMixin.class, with(new Channel(), "pos", cellPos, "channel", 3), player));
        assertEquals(true, cancelled(PowahPacketGuards.SetChannelMixin.class, with(new Channel(), "pos", cellPos, "channel", 12), player));
        // Handing ownership to a random profile cancels even channel 3, so ownership is checked
        // apart from the channel value.
        cell.setOwner(new GameProfile(UUID.randomUUID(), "Owner"));
        assertEquals(true, cancelled(PowahPacketGuards.SetChannelMixin.class, with(new Channel(), "pos", cellPos, "channel", 3), player));

        BlockPos routerPos = new BlockPos(0, 1, 2);
        level.m_151523_(new ModularRouterBlockEntity(routerPos));
        MFLocator module = MFLocator.moduleInRouter(routerPos, 0);
        // A one-character filter passes while a 20000-character one is cancelled; the small
        // payload is also cancelled when the locator points at BlockPos(5, 1, 5), where no router
        // block entity was placed.
        CompoundTag small = new CompoundTag();
        small.m_128359_("filter", "x");
        CompoundTag large = new CompoundTag();
        large.m_128359_("filter", "x".repeat(20000));
        assertEquals(false, cancelled(RouterPacketGuards.ModuleSettingsMixin.class, with(new Module(), "locator", module, "payload", small), supplier));
        assertEquals(true, cancelled(RouterPacketGuards.ModuleSettingsMixin.class, with(new Module(), "locator", module, "payload", large), supplier));
        assertEquals(true, cancelled(RouterPacketGuards.ModuleSettingsMixin.class,
                with(new Module(), "locator", MFLocator.moduleInRouter(new BlockPos(5, 1, 5), 0), "payload", small), supplier));
    }
}
