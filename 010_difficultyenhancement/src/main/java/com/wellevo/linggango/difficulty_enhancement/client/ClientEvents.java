/*
 * Client-side handlers that tint the screen red while the local player carries a specific pair of
 * effect levels, open the difficulty selection screen at a suitable moment, and play UI sounds
 * named by id. The volatile pendingDifficultyScreen flag is shared by queueDifficultyScreen, the
 * tick handler, the screen-opening handler and logout. It is set when the screen cannot open yet,
 * and it is cleared by whichever path opens the screen or finds it already open. Every
 * config-dependent check goes through isConfigLoaded, so the overlay, sounds and setting getters
 * all stay off or return false until the client spec has loaded.
 */
package com.wellevo.linggango.difficulty_enhancement.client;

import com.wellevo.linggango.difficulty_enhancement.config.ClientConfig;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "difficulty_enhancement", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientEvents {

    private static final Logger LOGGER = LoggerFactory.getLogger("DifficultyEnhancement-Client");
    private static final ResourceLocation VIGNETTE_LOCATION =
            new ResourceLocation("textures/misc/vignette.png");
    /**
     * Caches ResourceLocations by their string form, so repeated plays of the same id skip
     * parsing.
     */
    private static final Map<String, ResourceLocation> SOUND_LOCATIONS = new ConcurrentHashMap<>();
    /**
     * Volatile so that a write made by one handler is visible to the others.
     */
    private static volatile boolean pendingDifficultyScreen = false;
    /**
     * Latched to true once the spec reports loaded, and never reset afterwards.
     */
    private static boolean configLoaded = false;

    /**
     * Registers ClientConfig.SPEC as the CLIENT config; until it loads, isConfigLoaded stays
     * false.
     */
    public static void registerClientConfig() {
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.CLIENT,
                ClientConfig.SPEC
        );
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.@NotNull Post event) {
        // Runs only after the vanilla vignette layer, so the red tint is drawn over it once per
        // frame.
        if (event.getOverlay() != VanillaGuiOverlay.VIGNETTE.type()) {
            return;
        }
        if (!isConfigLoaded() || !ClientConfig.ENABLE_CRIPPLE_OVERLAY.get()) {
            return;
        }
        LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
        if (localPlayer == null) return;
        Player player = localPlayer;
        MobEffectInstance slow = player.m_21124_(MobEffects.f_19597_);
        MobEffectInstance weak = player.m_21124_(MobEffects.f_19613_);
        if (slow == null || weak == null) return;
        // Only the exact pair of levels, 2 from the f_19597_ effect and 1 from the f_19613_
        // effect, draws the overlay; any other pair draws nothing.
        if (slow.m_19564_() != 2 || weak.m_19564_() != 1) return;

        GuiGraphics gui = event.getGuiGraphics();
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();

        float pulseSpeed = ClientConfig.CRIPPLE_PULSE_SPEED.get().floatValue();
        float baseIntensity = ClientConfig.CRIPPLE_OVERLAY_INTENSITY.get().floatValue();
        // The absolute sine keeps the pulse between 0 and 0.04, so with a base intensity of 0.3
        // the alpha swings between 0.30 and 0.34.
        float pulseAlpha = (float) Math.abs(Math.sin(Util.m_137550_() * pulseSpeed)) * 0.04f;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 0.0f, 0.0f, baseIntensity + pulseAlpha);
        gui.m_280163_(VIGNETTE_LOCATION, 0, 0, 0f, 0f, width, height, width, height);
        // Shader colour and blending are reset so that later overlays do not render red or
        // blended.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    public static void openDifficultyScreen() {
        Minecraft mc = Minecraft.m_91087_();
        // Avoids replacing a selection screen that is already open.
        if (mc.f_91080_ instanceof DifficultySelectionScreen) return;
        mc.m_91152_(new DifficultySelectionScreen());
    }

    public static void queueDifficultyScreen() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof DifficultySelectionScreen) {
            pendingDifficultyScreen = false;
            return;
        }
        pendingDifficultyScreen = true;
        // Opens immediately only when a level exists and either no screen is open or a screen
        // whose simple class name is ClassSelectionScreen is showing. Otherwise the flag stays set
        // for the tick and screen-open handlers.
        if (mc.f_91073_ != null && (mc.f_91080_ == null || mc.f_91080_.getClass().getSimpleName().equals("ClassSelectionScreen"))) {
            pendingDifficultyScreen = false;
            mc.m_91152_(new DifficultySelectionScreen());
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.@NotNull ClientTickEvent event) {
        // Acts at most once per tick, at END, and only while a screen is pending and both player
        // and level exist.
        if (event.phase != TickEvent.Phase.END || !pendingDifficultyScreen) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        if (mc.f_91080_ != null) {
            String screenName = mc.f_91080_.getClass().getSimpleName();
            // Loading, receiving or connecting screens, matched by name, push the open to a later
            // tick. Any other screen falls through below and is replaced.
            if (screenName.contains("ReceivingLevel") || screenName.contains("Loading") || screenName.contains("Connect")) return;
            if (screenName.equals("ClassSelectionScreen")) {
                pendingDifficultyScreen = false;
                mc.m_91152_(new DifficultySelectionScreen());
                return;
            }
        }
        pendingDifficultyScreen = false;
        mc.m_91152_(new DifficultySelectionScreen());
    }

    @SubscribeEvent
    public static void onScreenOpen(ScreenEvent.@NotNull Opening event) {
        if (!pendingDifficultyScreen) return;
        Screen newScreen = event.getNewScreen();
        if (newScreen instanceof DifficultySelectionScreen) {
            pendingDifficultyScreen = false;
            return;
        }
        // A close to no screen, or an opening class selection screen, is swapped for the
        // difficulty screen within the same event. Other screens open as requested, and the flag
        // stays set.
        if (newScreen == null || newScreen.getClass().getSimpleName().equals("ClassSelectionScreen")) {
            pendingDifficultyScreen = false;
            event.setNewScreen(new DifficultySelectionScreen());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing the flag stops a queued screen from carrying over into the next connection.
        pendingDifficultyScreen = false;
    }

    public static void playCustomSound(@Nullable String soundLoc, float pitch, float volume) {
        // Null or blank ids are ignored, as is any call made before the config loads. A volume
        // scaled to zero or below is also skipped, while 0.8 × 0.5 = 0.4 still plays.
        if (soundLoc == null || soundLoc.trim().isEmpty() || !isConfigLoaded()) return;
        float adjustedVolume = volume * ClientConfig.UI_SOUND_VOLUME.get().floatValue();
        if (adjustedVolume <= 0f) return;
        try {
            // A malformed id makes the constructor throw; computeIfAbsent stores nothing, and the
            // catch logs a warning on every attempt.
            ResourceLocation loc = SOUND_LOCATIONS.computeIfAbsent(soundLoc, ResourceLocation::new);
            SoundEvent soundEvent = ForgeRegistries.SOUND_EVENTS.getValue(loc);
            // An id with no registered sound event plays nothing and logs nothing.
            if (soundEvent != null) {
                Minecraft.m_91087_().m_91106_().m_120367_(
                        SimpleSoundInstance.m_119755_(soundEvent, pitch, adjustedVolume));
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to play sound '{}': {}", soundLoc, e.getMessage());
        }
    }

    public static boolean areHoverSoundsEnabled() {
        return isConfigLoaded() && ClientConfig.ENABLE_HOVER_SOUNDS.get();
    }
    public static boolean areSelectSoundsEnabled() {
        return isConfigLoaded() && ClientConfig.ENABLE_SELECT_SOUNDS.get();
    }
    public static boolean areConfirmSoundsEnabled() {
        return isConfigLoaded() && ClientConfig.ENABLE_CONFIRM_SOUNDS.get();
    }
    public static boolean isReducedMotion() {
        return isConfigLoaded() && ClientConfig.REDUCE_MOTION.get();
    }
    public static boolean isHighContrast() {
        return isConfigLoaded() && ClientConfig.HIGH_CONTRAST_MODE.get();
    }

    private static boolean isConfigLoaded() {
        if (configLoaded) return true;
        // SPEC is checked on each call until it reports loaded; after that the latched flag
        // returns early.
        if (ClientConfig.SPEC != null && ClientConfig.SPEC.isLoaded()) {
            configLoaded = true;
            return true;
        }
        return false;
    }
}
