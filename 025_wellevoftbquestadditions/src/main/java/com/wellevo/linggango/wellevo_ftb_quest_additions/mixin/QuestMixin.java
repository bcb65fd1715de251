/*
 * Caches the visibility result of a quest for a given team on the client, skipping server-side
 * quest files and obeying a config switch.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import com.wellevo.linggango.wellevo_ftb_quest_additions.client.VisibilityCache;
import com.wellevo.linggango.wellevo_ftb_quest_additions.config.Config;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraftforge.fml.loading.FMLEnvironment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Caches Quest.isVisible results on the client.
@Mixin(value = Quest.class, remap = false)
public abstract class QuestMixin {

	/**
	 * On a cache hit the stored value is returned and the original check is skipped.
	 */
	@Inject(method = "isVisible", at = @At("HEAD"), cancellable = true)
	private void wellevo$cachedIsVisible(TeamData data, CallbackInfoReturnable<Boolean> cir) {
		if (FMLEnvironment.dist.isClient() && !data.getFile().isServerSide() && Config.CACHE_QUEST_VISIBILITY.get()) {
			Boolean cached = VisibilityCache.lookup(((Quest) (Object) this).id, data);
			if (cached != null) {
				cir.setReturnValue(cached);
			}
		}
	}

	/**
	 * Uses the same condition as the lookup so only results that could later be read are stored.
	 */
	@Inject(method = "isVisible", at = @At("RETURN"))
	private void wellevo$storeIsVisible(TeamData data, CallbackInfoReturnable<Boolean> cir) {
		if (FMLEnvironment.dist.isClient() && !data.getFile().isServerSide() && Config.CACHE_QUEST_VISIBILITY.get()) {
			VisibilityCache.store(((Quest) (Object) this).id, data, cir.getReturnValueZ());
		}
	}
}
