package com.wellevo.linggango.wellevo_ftb_quest_additions.perf;

import com.mojang.logging.LogUtils;

import dev.ftb.mods.ftblibrary.snbt.SNBT;

import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/**
 * Single background worker that writes team progress SNBT files off the
 * server thread. Callers pass an already-serialized snapshot; this class only
 * does the file I/O via {@code SNBT.write()}. Pending writes are drained when
 * the server stops.
 */
public final class AsyncTeamSave {
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Guarded by the class lock; rebuilt on demand, so an enqueue after shutdown starts a new
	 * worker.
	 */
	private static ExecutorService executor;

	private AsyncTeamSave() {
	}

	public static synchronized void enqueue(Path path, CompoundTag snapshot) {
		if (executor == null || executor.isShutdown()) {
			// A single thread keeps writes in submission order, so a newer snapshot of a team
			// lands after an older one.
			executor = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "Wellevo-FTBQ-TeamSave");
				// Non-daemon so the JVM does not exit mid-write.
				t.setDaemon(false);
				return t;
			});
		}
		executor.submit(() -> {
			try {
				// Both a false return and an exception are logged and the snapshot is dropped
				// without retry.
				if (!SNBT.write(path, snapshot)) {
					LOGGER.error("Failed to write team progress file {}", path);
				}
			} catch (Exception e) {
				LOGGER.error("Failed to write team progress file {}", path, e);
			}
		});
	}

	public static synchronized void onServerStopped(ServerStoppedEvent event) {
		if (executor == null) {
			return;
		}
		executor.shutdown();
		try {
			// Blocks the stopping thread up to 60 seconds for queued writes.
			if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
				LOGGER.error("Timed out waiting for pending team progress saves");
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		executor = null;
	}
}
