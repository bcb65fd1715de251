/*
 * Decides whether a player still counts as being in the initial difficulty setup and, while they
 * do, cancels attack and hurt events against them and periodically restores their state on ticks.
 * isPlayerInDifficultySetup checks a shared set of completed UUIDs, then the world's saved data,
 * then the player's persistent NBT, and caches a "complete" answer so later calls skip both
 * lookups. Config flags switch each protection on or off. A player's cache entry is dropped on
 * logout, so the next session checks again.
 */
package com.wellevo.linggango.difficulty_enhancement.events;

import com.wellevo.linggango.difficulty_enhancement.LinggangoEvents;
import com.wellevo.linggango.difficulty_enhancement.config.CommonConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

@Mod.EventBusSubscriber(modid = "difficulty_enhancement")
public class DifficultySetupEventHandler {

    /**
     * Synchronized because several handlers read and write it; a UUID here means setup is treated
     * as done without rereading saved data or NBT until that player logs out.
     */
    private static final Set<UUID> COMPLETED_PLAYERS = Collections.synchronizedSet(new HashSet<>());

    /**
     * Check if a player is in the initial difficulty setup phase.
     * - Checks world-level setup completion
     * - Falls back to player NBT flag as last resort
     */
    public static boolean isPlayerInDifficultySetup(@NotNull Player player) {
        // Returns false when m_9236_().m_5776_() holds, so that side never reports setup and never
        // adds to the cache.
        if (player.m_9236_().m_5776_()) return false;

        UUID uuid = player.m_20148_();

        // Already known complete
        if (COMPLETED_PLAYERS.contains(uuid)) {
            return false;
        }

        // Check world-level completion first, then the player's NBT
        boolean inSetup = checkSetupNbtAndWorld(player);

        // Only the complete result is cached; a player still in setup is rechecked on every call
        // so they leave setup as soon as the world data or their NBT changes.
        if (!inSetup) {
            COMPLETED_PLAYERS.add(uuid);
        }

        return inSetup;
    }

    private static boolean checkSetupNbtAndWorld(@NotNull Player player) {
        // 1. Check world setup completion (primary authority)
        MinecraftServer server = player.m_20194_();
        // A null server or overworld, or a completed world, falls through to the NBT check, so a
        // player whose own stage is below 1 still counts as in setup after world setup is done.
        if (server != null) {
            ServerLevel overworld = server.m_129880_(Level.f_46428_);
            if (overworld != null) {
                var data = LinggangoEvents.DifficultySavedData.get(overworld);
                if (!data.setupComplete) {
                    return true; // Setup not done -> player in setup (blocked until done)
                }
            }
        }

        // 2. Fallback: Check player NBT flag
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_("PlayerPersisted")) {
            return true; // No data = new player = in setup
        }

        CompoundTag tag = root.m_128469_("PlayerPersisted");
        // Stage 0 gives true (in setup); stage 1 or higher gives false.
        return tag.m_128451_("linggango_setup_stage") < 1;
    }

    private static boolean shouldBlockSetupDamage(@NotNull Player player) {
        // Evaluated left to right, so the setup lookup and its caching only run when both config
        // flags are on.
        return CommonConfig.ENABLE_SETUP_IMMUNITY.get()
                && CommonConfig.PREVENT_SETUP_DAMAGE.get()
                && isPlayerInDifficultySetup(player);
    }

    @SubscribeEvent
    public static void onPlayerAttacked(LivingAttackEvent event) {
        // Cancelled here and again in onPlayerHurt, so damage is blocked at both event stages.
        if (event.getEntity() instanceof Player player && shouldBlockSetupDamage(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof Player player && shouldBlockSetupDamage(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.START || event.player.m_9236_().m_5776_()) return;

        Player player = event.player;
        // The setup check runs before the config check, so it may cache the player as complete
        // even when immunity is disabled.
        if (!isPlayerInDifficultySetup(player) || !CommonConfig.ENABLE_SETUP_IMMUNITY.get()) return;

        // Only values of f_19797_ that are multiples of 4 (0, 4, 8, …) get the restores below; the
        // other three of every four are skipped.
        if (player.f_19797_ % 4 != 0) return; // Optimize: only every 4 ticks

        // Keep the player safe while in setup
        if (CommonConfig.CLEAR_SETUP_FIRE.get() && player.m_6060_()) {
            player.m_20095_();
        }

        if (CommonConfig.RESET_SETUP_FALL.get() && player.f_19789_ > 0) {
            player.f_19789_ = 0;
        }

        if (CommonConfig.MAX_SETUP_AIR.get() && player.m_20146_() < player.m_6062_()) {
            player.m_20301_(player.m_6062_());
        }

        // 20 is both the threshold and the value restored.
        if (CommonConfig.MAX_SETUP_FOOD.get() && player.m_36324_().m_38702_() < 20) {
            player.m_36324_().m_38705_(20);
        }

        if (CommonConfig.MAX_SETUP_HEALTH.get() && player.m_21223_() < player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Lets a returning player be evaluated afresh against current saved data and NBT.
        COMPLETED_PLAYERS.remove(event.getEntity().m_20148_());
    }
}
