/*
 * Patches TeamData so that three of its behaviours can be switched by config flags, which are read
 * on each call. When saving is enabled, saveIfChanged builds the team's .snbt path under the
 * server's quest data folder. It serializes the data on the calling thread and hands the write to
 * AsyncTeamSave. Task detection in markTaskCompleted can be handed off to DeferredTaskDetection.
 * The remove calls in setStarted and setCompleted only touch the map when the key is present.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import com.wellevo.linggango.wellevo_ftb_quest_additions.config.Config;
import com.wellevo.linggango.wellevo_ftb_quest_additions.perf.AsyncTeamSave;
import com.wellevo.linggango.wellevo_ftb_quest_additions.perf.DeferredTaskDetection;

import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.util.FTBQuestsInventoryListener;

import it.unimi.dsi.fastutil.longs.Long2LongMap;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TeamData.class, remap = false)
public abstract class TeamDataMixin {

	/**
	 * Used as the save file name, giving "<teamId>.snbt".
	 */
	@Shadow
	@Final
	private UUID teamId;

	@Shadow
	@Final
	private BaseQuestFile file;

	/**
	 * Cleared after queueing, so a repeat call writes nothing until TeamData marks the data
	 * changed again.
	 */
	@Shadow
	private boolean shouldSave;

	@Shadow
	public abstract SNBTCompoundTag serializeNBT();

	/**
	 * Serializes the team data on the calling thread and hands the file write
	 * to the background saver, then skips the original body entirely.
	 */
	@Inject(method = "saveIfChanged", at = @At("HEAD"), cancellable = true)
	private void wellevo$asyncSave(CallbackInfo ci) {
		// With the flag off this returns without cancelling, so the original saveIfChanged runs as
		// usual.
		if (!Config.ASYNC_PROGRESS_SAVE.get()) {
			return;
		}
		// The cast through Object lets the shadowed BaseQuestFile be pattern-matched; for any
		// other file type nothing is written, yet the call is still cancelled below.
		if (shouldSave && (Object) file instanceof ServerQuestFile sqf) {
			Path path = sqf.server.m_129843_(ServerQuestFile.FTBQUESTS_DATA)
					.resolve(teamId + ".snbt");
			// The snapshot holds the state at this moment, and changes made later go into a later
			// save.
			AsyncTeamSave.enqueue(path, serializeNBT());
			shouldSave = false;
		}
		// Reached whenever the flag is on, even if shouldSave was false, so the original body
		// never runs in that case.
		ci.cancel();
	}

	/**
	 * Instead of running FTBQuestsInventoryListener.detect() inline from
	 * markTaskCompleted, queue the player for detection on the next server tick.
	 */
	@Redirect(method = "markTaskCompleted",
			at = @At(value = "INVOKE",
					target = "Ldev/ftb/mods/ftbquests/util/FTBQuestsInventoryListener;detect(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/item/ItemStack;J)V"))
	private void wellevo$deferDetect(ServerPlayer player, ItemStack craftedItem,
			long sourceTask) {
		// The deferred path drops craftedItem and sourceTask, and detect later runs with an empty
		// stack and source task 0.
		if (Config.DEFER_TASK_DETECTION.get()) {
			DeferredTaskDetection.schedule(player);
		} else {
			FTBQuestsInventoryListener.detect(player, craftedItem, sourceTask);
		}
	}

	/**
	 * setStarted/setCompleted: only call remove() when the map actually holds
	 * the key; otherwise report -1 without touching the map.
	 */
	@Redirect(method = "setStarted",
			at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/longs/Long2LongMap;remove(J)J"))
	private long wellevo$fixStartedRemove(Long2LongMap map, long key) {
		// With the flag off, the plain remove result is passed through.
		if (!Config.FIX_PROGRESS_RESET_SPAM.get()) {
			return map.remove(key);
		}
		return map.containsKey(key) ? map.remove(key) : -1L;
	}

	/**
	 * Same guard as setStarted, applied to the remove call inside setCompleted.
	 */
	@Redirect(method = "setCompleted",
			at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/longs/Long2LongMap;remove(J)J"))
	private long wellevo$fixCompletedRemove(Long2LongMap map, long key) {
		if (!Config.FIX_PROGRESS_RESET_SPAM.get()) {
			return map.remove(key);
		}
		return map.containsKey(key) ? map.remove(key) : -1L;
	}
}
