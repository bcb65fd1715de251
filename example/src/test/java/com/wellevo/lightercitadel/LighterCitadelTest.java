/*
 * Tests the tick-rate tracker mixin without applying it. An anonymous TickRateTrackerMixin is
 * pointed at a real tracker's own lists, and each handler is then invoked by name through
 * Handlers.call with hand-made callback objects. The assertions read the callback state and the
 * tracker's lists. Some tests flip a setting, either by rewriting the toml file and reloading it
 * or by setting a static config field directly, and each restores the setting in a finally block
 * so later tests see the defaults. The purge tests first cache trackers through the storeInCache
 * handlers, then post Forge events and check what the lists lose.
 */
package com.wellevo.lightercitadel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import com.github.alexthe666.citadel.client.tick.ClientTickRateTracker;
import com.github.alexthe666.citadel.server.tick.ServerTickRateTracker;
import com.github.alexthe666.citadel.server.tick.TickRateTracker;
import com.github.alexthe666.citadel.server.tick.modifier.TickRateModifier;
import com.github.alexthe666.citadel.server.world.CitadelServerData;
import com.wellevo.lightercitadel.mixin.CitadelServerDataMixin;
import com.wellevo.lightercitadel.mixin.ServerProxyMixin;
import com.wellevo.lightercitadel.mixin.TickRateTrackerMixin;
import com.wellevo.lightercitadel.mixin.client.ClientTickRateTrackerMixin;
import com.wellevo.lightercitadel.runtime.TickListAccess;

import example.Handlers;
import example.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.loading.FMLPaths;

class LighterCitadelTest {
    /** The tracker mixin's code, working on a tracker's lists as the applied mixin does. */
    static TickRateTrackerMixin mixinOn(TickRateTracker tracker, List<Entity> normal, int[] syncs) {
        // The handlers need three hooks, supplied here: tickBlockedEntity does nothing,
        // hasNormalTickRate answers from the given list, and sync bumps syncs[0] so a test can
        // count syncs through a one-element array.
        TickRateTrackerMixin mixin = new TickRateTrackerMixin() {
            @Override
            protected void tickBlockedEntity(Entity entity) {
            }

            @Override
            public boolean hasNormalTickRate(Entity entity) { return normal.contains(entity); }

            @Override
            protected void sync() { syncs[0]++; }
        };
        // Assigning the tracker's list objects, rather than new ones, makes every removal done by
        // the mixin show up in the tracker that the assertions inspect.
        mixin.tickRateModifierList = tracker.tickRateModifierList;
        mixin.specialTickRateEntities = tracker.specialTickRateEntities;
        return mixin;
    }

    /**
     * Forwards each TickListAccess purge to a mixin bound to this tracker's own lists, so purging
     * it empties the lists the test reads.
     */
    static class AppliedServerTracker extends ServerTickRateTracker implements TickListAccess {
        /**
         * Field initializers run after the superclass constructor, so the tracker's lists already
         * exist when mixinOn copies the references. The empty normal list means no entity counts
         * as normal-rate.
         */
        final TickRateTrackerMixin mixin = mixinOn(this, List.of(), new int[1]);

        public void lightercitadel$purgeEntity(Entity entity) { mixin.lightercitadel$purgeEntity(entity); }

        public void lightercitadel$purgeLevel(Level level) { mixin.lightercitadel$purgeLevel(level); }

        public void lightercitadel$purgeAll() { mixin.lightercitadel$purgeAll(); }
    }

    /**
     * Client-side twin of AppliedServerTracker, with the same forwarding to a mixin over its own
     * lists.
     */
    static class AppliedClientTracker extends ClientTickRateTracker implements TickListAccess {
        final TickRateTrackerMixin mixin = mixinOn(this, List.of(), new int[1]);

        public void lightercitadel$purgeEntity(Entity entity) { mixin.lightercitadel$purgeEntity(entity); }

        public void lightercitadel$purgeLevel(Level level) { mixin.lightercitadel$purgeLevel(level); }

        public void lightercitadel$purgeAll() { mixin.lightercitadel$purgeAll(); }
    }

    /**
     * A minimal entity built on an EntityType with the id "pig" and a null factory; tests use it
     * only as a list element tied to a level.
     */
    static class Mob extends Entity {
        Mob(Level level) { super(new EntityType<>(new net.minecraft.resources.ResourceLocation("pig"), null), level); }
    }

    /**
     * Made cancellable (true) so a handler may cancel the callback or set its return value; a
     * non-cancellable one would reject both.
     */
    private static <T> CallbackInfoReturnable<T> cir(String name) { return new CallbackInfoReturnable<>(name, true); }

    @Test
    void fastPathsAnswerAsTheirConfigSwitchesSay() throws Exception {
        Host host = Host.get();
        TickRateTracker tracker = new TickRateTracker();
        TickRateTrackerMixin mixin = mixinOn(tracker, List.of(), new int[1]);
        CallbackInfoReturnable<Float> length = cir("getEntityTickLengthModifier");
        // The entity argument is null, so the 1.0 answer cannot depend on any entity.
        Handlers.call(TickRateTrackerMixin.class, mixin, "lightercitadel$fastTickLengthModifier", null, length);
        assertEquals(1.0F, length.getReturnValue());

        CallbackInfoReturnable<Boolean> canTick = cir("canEntityTickServer");
        // The server tracker has no modifiers yet, so the fast check on the overworld answers true
        // by itself.
        Handlers.call(ServerProxyMixin.class, new ServerProxyMixin(), "lightercitadel$fastEntityTickCheck", host.server().m_129783_(), null, canTick);
        assertTrue(canTick.getReturnValue());
        // With one modifier present, the handler must leave the callback uncancelled so Citadel's
        // own check decides. The finally block clears the list so the other tests start from an
        // empty tracker.
        ServerTickRateTracker.getForServer(host.server()).tickRateModifierList.add(new TickRateModifier());
        try {
            CallbackInfoReturnable<Boolean> held = cir("canEntityTickServer");
            Handlers.call(ServerProxyMixin.class, new ServerProxyMixin(), "lightercitadel$fastEntityTickCheck", host.server().m_129783_(), null, held);
            assertFalse(held.isCancelled(), "a modifier sends the check to Citadel");
        } finally {
            ServerTickRateTracker.getForServer(host.server()).tickRateModifierList.clear();
        }

        // The switch is turned off by rewriting the file on disk and reloading it, so the test
        // runs the same loading path the mod uses. The original text is written back in the
        // finally block.
        Path file = FMLPaths.CONFIGDIR.get().resolve("lightercitadel-common.toml");
        String original = Files.readString(file);
        try {
            Files.writeString(file, original.replace("fastModifierQueries = true", "fastModifierQueries = false"));
            host.reloadConfigs("lightercitadel");
            assertFalse(LighterCitadelConfig.fastModifierQueries);
            CallbackInfoReturnable<Long> time = cir("getDayTimeIncrement");
            // With fast queries off, the day-time handler must return without cancelling; 7L is
            // the value it receives.
            Handlers.call(TickRateTrackerMixin.class, mixin, "lightercitadel$fastDayTimeIncrement", 7L, time);
            assertFalse(time.isCancelled());
        } finally {
            Files.writeString(file, original);
            host.reloadConfigs("lightercitadel");
        }
        // Confirms that writing back the original file also restored the switch.
        assertTrue(LighterCitadelConfig.fastModifierQueries);
    }

    @Test
    void masterTickCompactsBothListsInPlaceAndSyncsOnlyWhenAModifierLeft() {
        ServerLevel level = Host.get().server().m_129783_();
        TickRateTracker tracker = new TickRateTracker();
        Mob kept = new Mob(level), normal = new Mob(level), gone = new Mob(level);
        // Of the three entities, gone goes through m_146870_ and normal is the one
        // hasNormalTickRate accepts; the master tick must drop both and keep only kept.
        gone.m_146870_();
        tracker.specialTickRateEntities.addAll(List.of(kept, normal, gone));
        List<String> ticked = new ArrayList<>();
        TickRateModifier stays = new TickRateModifier() {
            public void masterTick() { ticked.add("stays"); }
        };
        TickRateModifier done = new TickRateModifier() {
            public boolean doRemove() { return true; }
        };
        // Of the two modifiers, done asks for removal and stays only records its masterTick. After
        // one tick only stays remains, it has ticked exactly once, and sync ran once because a
        // modifier was removed.
        tracker.tickRateModifierList.addAll(List.of(done, stays));
        int[] syncs = { 0 };
        TickRateTrackerMixin mixin = mixinOn(tracker, List.of(normal), syncs);
        CallbackInfo ci = new CallbackInfo("masterTick", true);
        Handlers.call(TickRateTrackerMixin.class, mixin, "lightercitadel$masterTick", ci);
        // Cancelled means the handler replaced Citadel's own masterTick body instead of running
        // alongside it.
        assertTrue(ci.isCancelled());
        assertEquals(List.of(kept), tracker.specialTickRateEntities);
        assertEquals(List.of(stays), tracker.tickRateModifierList);
        assertEquals(List.of("stays"), ticked);
        assertEquals(1, syncs[0]);

        CallbackInfoReturnable<Boolean> handled = cir("isTickingHandled");
        // The threshold is lowered from 16 to 1 around this one call and reset to 16 in finally;
        // kept is still in the list, so the answer is true.
        LighterCitadelConfig.tickListIndexThreshold = 1;
        try {
            Handlers.call(TickRateTrackerMixin.class, mixin, "lightercitadel$fastIsTickingHandled", kept, handled);
            assertTrue(handled.getReturnValue());
        } finally {
            LighterCitadelConfig.tickListIndexThreshold = 16;
        }
    }

    @Test
    void leakGuardsPurgeOnLeaveUnloadStopAndLogout() {
        // Called only to set up the host; the returned instance is not needed here.
        Host.get();
        // A fresh server, so the cache filled below holds this server's data and nothing else.
        MinecraftServer server = new MinecraftServer();
        ServerLevel overworld = server.m_129783_(), nether = server.m_129880_(Level.f_46429_);
        AppliedServerTracker tracker = new AppliedServerTracker();
        // The data hands back the applied tracker, so the purges caused by events reach lists this
        // test can inspect.
        CitadelServerData data = new CitadelServerData() {
            @Override
            public ServerTickRateTracker getOrCreateTickRateTracker() { return tracker; }
        };
        CallbackInfoReturnable<CitadelServerData> got = cir("get");
        got.setReturnValue(data);
        // A null instance, because the cache handlers are called without one. The callback already
        // carries data as its return value, which the handler stores for this server.
        Handlers.call(CitadelServerDataMixin.class, null, "lightercitadel$storeInCache", server, got);

        Mob leaving = new Mob(overworld), staying = new Mob(overworld), inNether = new Mob(nether);
        tracker.specialTickRateEntities.addAll(List.of(leaving, staying, inNether));
        // The leave event removes only the leaving entity; the one that stays and the nether one
        // remain in order.
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(leaving, overworld));
        assertEquals(List.of(staying, inNether), tracker.specialTickRateEntities);
        // Unloading the nether removes the entity that belongs to that level and nothing else.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(nether));
        assertEquals(List.of(staying), tracker.specialTickRateEntities);
        // Stopping the server empties the list and also drops the cache entry, so getCached
        // afterwards yields null.
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        assertTrue(tracker.specialTickRateEntities.isEmpty());
        CallbackInfoReturnable<CitadelServerData> after = cir("get");
        Handlers.call(CitadelServerDataMixin.class, null, "lightercitadel$getCached", server, after);
        assertNull(after.getReturnValue(), "the cache was dropped");

        // The same path on the client side: cache a client tracker, then remove one of two
        // entities on leave, then clear the rest on logout.
        AppliedClientTracker client = new AppliedClientTracker();
        CallbackInfoReturnable<ClientTickRateTracker> made = cir("getForClient");
        made.setReturnValue(client);
        Handlers.call(ClientTickRateTrackerMixin.class, null, "lightercitadel$storeInCache", Minecraft.m_91087_(), made);
        ClientLevel level = new ClientLevel(Level.f_46428_);
        client.specialTickRateEntities.addAll(List.of(new Mob(level), new Mob(level)));
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(client.specialTickRateEntities.get(0), level));
        assertEquals(1, client.specialTickRateEntities.size());
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertTrue(client.specialTickRateEntities.isEmpty());
    }
}
