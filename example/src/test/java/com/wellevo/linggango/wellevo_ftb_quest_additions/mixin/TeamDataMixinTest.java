/*
 * Covers TeamDataMixin's save, inventory-detect and map-remove handlers, and VisibilityCache. The
 * save handler cancels saveIfChanged, and the test reads the saved file only after posting
 * ServerStoppedEvent. Detect requests are held until the END phase of a server tick, and two
 * requests for one player produce a single entry. The remove handlers return -1 for an absent key
 * without changing the map. The second test checks that a cached visibility answer expires after a
 * tick-length wait and ignores entries stored for other teams. Static singletons and lists are
 * reset in finally.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.wellevo.linggango.wellevo_ftb_quest_additions.client.VisibilityCache;

import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.util.FTBQuestsInventoryListener;
import example.Handlers;
import example.Host;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

class TeamDataMixinTest {
    /**
     * serializeNBT returns a fixed tag with completed=42, so the saved file's content can be
     * recognized.
     */
    private final TeamDataMixin team = new TeamDataMixin() {
        @Override
        public SNBTCompoundTag serializeNBT() {
            SNBTCompoundTag tag = new SNBTCompoundTag();
            tag.m_128356_("completed", 42L);
            return tag;
        }
    };

    private void set(String name, Object value) throws Exception {
        Field f = TeamDataMixin.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(team, value);
    }

    @Test
    void progressSavesOffThreadUntilStopDetectionWaitsForTheTickAndAbsentKeysKeepProgress() throws Exception {
        Host host = Host.get();
        UUID id = UUID.randomUUID();
        ServerQuestFile file = new ServerQuestFile(host.server(), null);
        set("teamId", id);
        set("file", file);
        set("shouldSave", true);
        // The cancelled callback shows the normal synchronous save was skipped.
        CallbackInfo save = new CallbackInfo("saveIfChanged", true);
        Handlers.call(TeamDataMixin.class, team, "wellevo$asyncSave", save);
        assertTrue(save.isCancelled());
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(host.server()));
        // The file is named after the team id inside the server's FTB Quests data directory.
        Path saved = host.server().m_129843_(ServerQuestFile.FTBQUESTS_DATA).resolve(id + ".snbt");
        assertTrue(Files.readString(saved).contains("completed=42"));
        Files.delete(saved);

        ServerQuestFile.INSTANCE = file;
        // DETECTED is a static list, so it is emptied before the test relies on its exact
        // contents.
        FTBQuestsInventoryListener.DETECTED.clear();
        try {
            ServerPlayer player = host.player();
            // Two detect calls for the same player end up as one DETECTED entry once flushed.
            Handlers.call(TeamDataMixin.class, team, "wellevo$deferDetect", player, ItemStack.f_41583_, 3L);
            Handlers.call(TeamDataMixin.class, team, "wellevo$deferDetect", player, ItemStack.f_41583_, 4L);
            // The START phase flushes nothing; only the END phase does.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, host.server()));
            assertTrue(FTBQuestsInventoryListener.DETECTED.isEmpty());
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, host.server()));
            assertEquals(List.of(player), FTBQuestsInventoryListener.DETECTED);
        } finally {
            ServerQuestFile.INSTANCE = null;
        }

        Long2LongOpenHashMap started = new Long2LongOpenHashMap();
        started.put(1L, 100L);
        // Key 2 is absent, so the handler returns -1 and leaves the one entry in place.
        assertEquals(-1L, Handlers.call(TeamDataMixin.class, team, "wellevo$fixStartedRemove", started, 2L));
        assertEquals(1, started.size());
        // Key 1 is present, so its value 100 is returned and the map becomes empty.
        assertEquals(100L, Handlers.call(TeamDataMixin.class, team, "wellevo$fixCompletedRemove", started, 1L));
        assertTrue(started.isEmpty());
    }

    @Test
    void visibilityIsCachedForOneTickAndOnlyForTheClientsOwnTeam() throws Exception {
        ClientQuestFile.INSTANCE = new ClientQuestFile();
        TeamData own = new TeamData(UUID.randomUUID(), ClientQuestFile.INSTANCE);
        ClientQuestFile.INSTANCE.selfTeamData = own;
        try {
            while (System.currentTimeMillis() % 50 > 30) Thread.onSpinWait();
            VisibilityCache.store(9L, own, false);
            // A value stored for another team does not replace the own team's false.
            VisibilityCache.store(9L, new TeamData(UUID.randomUUID(), ClientQuestFile.INSTANCE), true);
            assertFalse(VisibilityCache.lookup(9L, own));
            Thread.sleep(60);
            // null means the lookup finds no cached answer once the window has passed.
            assertNull(VisibilityCache.lookup(9L, own));
        } finally {
            ClientQuestFile.INSTANCE = null;
        }
    }
}
