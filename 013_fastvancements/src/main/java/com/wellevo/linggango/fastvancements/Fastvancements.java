package com.wellevo.linggango.fastvancements;

import com.wellevo.linggango.fastvancements.core.AdvancementThresholdManager;
import com.wellevo.linggango.fastvancements.core.FastvancementsConfig;
import com.wellevo.linggango.fastvancements.core.ThrottleMaps;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Mod entry point.
 *
 * <p>Architecture:
 * <ul>
 *     <li>Registers the common config and keeps its cached values in sync.</li>
 *     <li>{@link net.neoforged.neoforge.event.AddReloadListenerEvent} registers our data-driven parser so we can
 *     collect inventory count thresholds from advancement JSON files.</li>
 *     <li>Player disconnect purges our throttle maps to avoid leaks.</li>
 * </ul>
 */
@Mod(Fastvancements.MODID)
public final class Fastvancements {

    public static final String MODID = "fastvancements";

    /**
     * The config is registered before any listener is added, so the spec exists when the first
     * ModConfigEvent reaches onModConfigEvent.
     */
    public Fastvancements(final IEventBus modEventBus, final ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, FastvancementsConfig.COMMON_SPEC);

        // Live-sync config values when they are loaded/reloaded.
        modEventBus.addListener(ModConfigEvent.Loading.class, FastvancementsConfig::onModConfigEvent);
        modEventBus.addListener(ModConfigEvent.Reloading.class, FastvancementsConfig::onModConfigEvent);

        // Register game-event (non-mod-lifecycle) subscribers on the global NeoForge event bus.
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onAddReloadListeners(AddReloadListenerEvent event) {
        // A fresh manager is added on every data reload. The thresholds it collects go into a
        // static field, so all instances share the latest result.
        event.addListener(new AdvancementThresholdManager());
    }

    /**
     * Only maps registered through ThrottleMaps.track are cleared here.
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Remove per-player throttle state to avoid unbounded memory growth.
        ThrottleMaps.purge(event.getEntity().getUUID());
    }
}
