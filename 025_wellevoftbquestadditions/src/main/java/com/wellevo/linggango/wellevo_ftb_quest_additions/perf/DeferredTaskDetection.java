/*
 * Queues player UUIDs when a task completes. Once per tick, at the END phase, it runs inventory
 * detection for each queued player who is still online. Detection uses an empty stack and source
 * task 0. Server stop empties the queue.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.perf;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.util.FTBQuestsInventoryListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Defers {@link FTBQuestsInventoryListener#detect} to the end of the next
 * server tick. The Set dedupes a player scheduled several times in one tick
 * into a single detect.
 */
public final class DeferredTaskDetection {
	/**
	 * Keeps players in the order they were first scheduled, with one entry per UUID.
	 */
	private static final Set<UUID> PENDING = new LinkedHashSet<>();

	private DeferredTaskDetection() {
	}

	public static void schedule(ServerPlayer player) {
		// The UUID is stored instead of the player, so the player is looked up again at tick time;
		// anyone who left by then is skipped.
		PENDING.add(player.m_20148_());
	}

	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// While quests are not loaded this returns early and keeps the queue for a later tick.
		if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()
				|| ServerQuestFile.INSTANCE == null) {
			return;
		}
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) {
			// With no running server the queue is dropped instead of kept.
			PENDING.clear();
			return;
		}
		// Copying and then clearing before the loop sends any schedule call made during detect to
		// the next tick, so the set being looped over is never changed.
		List<UUID> batch = new ArrayList<>(PENDING);
		PENDING.clear();
		for (UUID id : batch) {
			ServerPlayer player = server.m_6846_().m_11259_(id);
			if (player != null) {
				FTBQuestsInventoryListener.detect(player, ItemStack.f_41583_, 0L);
			}
		}
	}

	public static void onServerStopped(ServerStoppedEvent event) {
		PENDING.clear();
	}
}
