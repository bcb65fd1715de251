/*
 * Shows a full-screen difficulty picker. Each entry of LinggangoEvents.DIFFICULTIES becomes a
 * scrolling DifficultyButton. Choosing one starts a tick countdown with particles, heartbeats or
 * dramatic text, and adds a keep-inventory switch to the selected row. Each frame, m_88315_
 * derives a frame-time factor, eases fades, scroll and hover, and then draws the background,
 * particles, title, list, description panel, action buttons and overlays in that order. Input
 * handlers act on geometry recorded by the latest frame, such as the switch rectangle. Confirming
 * sends a DifficultyPacket and fades out, then either closes or opens the class mod's screen by
 * reflection.
 */
package com.wellevo.linggango.difficulty_enhancement.client;

import com.wellevo.linggango.difficulty_enhancement.LinggangoEvents;
import com.wellevo.linggango.difficulty_enhancement.config.ClientConfig;
import com.wellevo.linggango.difficulty_enhancement.config.CommonConfig;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Client-only screen whose look and behaviour are driven by the cfg fields below and by the shared
 * selection state.
 */
@OnlyIn(Dist.CLIENT)
public class DifficultySelectionScreen extends Screen {

    /**
     * Upper bound on particles kept in the shared pool for reuse; the live count is capped
     * separately by cfgMaxParticles in spawnParticle.
     */
    private static final int MAX_PARTICLES = 250;
    /**
     * Cap on how many list rows are shown at once. m_7856_ may lower it for short windows (never
     * below 2) or for short difficulty lists.
     */
    private static final int DEFAULT_VISIBLE_ROWS = 4;

    /**
     * Colors are 0xRRGGBB values without alpha; argb() combines them with a computed alpha at draw
     * time.
     */
    private static final int C_BG    = 0x080812;
    private static final int C_PANEL  = 0x11111F;
    private static final int C_BORDER = 0x2D2D47;
    private static final int C_GOLD   = 0xD4A843;
    private static final int C_GOLD_DIM = 0x6A5221;
    private static final int C_TEXT   = 0xDEDEEC;
    private static final int C_MUTED  = 0x7878A8;
    private static final int C_AQUA   = 0x55FFFF;

    /**
     * Fallback accent per theme, indexed directly by def.uiTheme (0 to 4) whenever a difficulty's
     * accentColorHex is missing or fails to parse.
     */
    private static final int[] THEME_ACCENTS = {
        0xD4A843,
        0x55FFFF,
        0xFF8833,
        0xFF3333,
        0xFF0000,
    };

    /**
     * Static, so recycled Particle objects outlive a single screen instance. returnParticle only
     * adds while the pool holds fewer than MAX_PARTICLES, and m_7379_ empties it.
     */
    private static final ArrayDeque<Particle> particlePool = new ArrayDeque<>(MAX_PARTICLES);

    /**
     * Particles currently animating; they are updated and drawn once per frame, and their order is
     * not preserved when one is removed.
     */
    private final List<Particle> activeParticles = new ArrayList<>(MAX_PARTICLES);

    /**
     * One button per difficulty, in the same order as LinggangoEvents.DIFFICULTIES, so a list
     * index doubles as the row index for layout and for keepInventoryAnchorIndex.
     */
    private final List<DifficultyButton> difficultyButtons = new ArrayList<>();
    @Nullable
    private DifficultyButton nextButton;
    @Nullable
    private DifficultyButton undoButton;

    /**
     * Eased 0..1 position of the keep-inventory knob and fill. It is stepped toward
     * keepInventoryEnabled in the tick method and snapped on click.
     */
    private float keepInvToggleVisual = 0.0f;
    /**
     * Click rectangle of the keep-inventory switch. It is written while the combined row is drawn
     * and zeroed at the start of each list render, so handleCombinedRowClick only hits a switch
     * drawn in the latest frame.
     */
    private int combinedToggleHitX1, combinedToggleHitY1, combinedToggleHitX2, combinedToggleHitY2;

    @Nullable private String selectedDifficultyId = null;
    @Nullable private LinggangoEvents.DifficultyDef hoveredDifficulty = null;
    /**
     * Confirm countdown in ticks. -1 means idle; a positive value runs selection effects and
     * blocks reselection; reaching 0 makes the tick method reset it to -1.
     */
    private int selectionConfirmTimer = -1;

    /**
     * Fades run from 0 to 1 on open and back to 0 when leaving. screenFade drives the background
     * and particles; uiFade drives the title, list, panel and bottom message.
     */
    private float screenFade = 0.0f;
    private float titleReveal = 0.0f;
    private float uiFade = 0.0f;

    /**
     * scrollOffset eases toward scrollTarget every frame, and input only moves the target. The
     * exception is scrollbar dragging, which sets both so the list tracks the mouse exactly. Both
     * stay within 0..maxScroll.
     */
    private float scrollOffset = 0.0f;
    private float scrollTarget = 0.0f;
    private float maxScroll = 0.0f;
    /**
     * Distance from the thumb's top edge to the grab point, so dragging keeps the thumb under the
     * same spot of the cursor.
     */
    private float dragOffset = 0.0f;

    /**
     * hoverTintStrength eases toward 1 while a difficulty is hovered or selected, and scales the
     * screen tint, title recolor, zoom and shake. activeHoverColor blends toward that difficulty's
     * accent.
     */
    private float hoverTintStrength = 0.0f;
    private int activeHoverColor = C_BG;
    /**
     * heartbeatPulseAlpha is set on each heartbeat and decays in renderOverlayEffects.
     * reminderPulse is the 0..1 idle-reminder glow handed to unselected buttons.
     */
    private float heartbeatPulseAlpha = 0.0f;
    private float reminderPulse = 0.0f;
    private float actionBtnFade = 0.0f;
    /**
     * Millisecond time of the last click, hover change or mouse movement; the idle reminder starts
     * 10 seconds after it.
     */
    private long lastInteractionTime;

    /**
     * Time of the last selectDifficulty call; a second click on the selected row within 300 ms of
     * it confirms.
     */
    private long lastClickTime = 0;

    /**
     * Once the reminder has fired, the next interaction sets idleReminderPermanentlyDisabled, so
     * the pulse shows at most once per screen.
     */
    private boolean idleReminderTriggered = false;
    private boolean idleReminderPermanentlyDisabled = false;
    /**
     * Mouse position from the previous frame. Integer.MIN_VALUE makes the first frame count as
     * movement.
     */
    private int lastTrackedMouseX = Integer.MIN_VALUE;
    private int lastTrackedMouseY = Integer.MIN_VALUE;

    /**
     * Minimum unscaled width of the keep-inventory section added to the selected row; the
     * text-based width is used when it is larger.
     */
    private static final int KEEP_INVENTORY_MIN_WIDTH = 132;
    /**
     * Extra line appended to the description while keep inventory is off, typed or erased one
     * character at a time. Its leading newline puts it on its own wrapped line.
     */
    private static final String EXTRA_XP_TRAIT = "\n- Extra XP";
    /**
     * keepInventoryAnim eases to 1 while a difficulty is selected and drives the widening of the
     * combined row. keepInventoryAnchorIndex remembers which row widens; it is kept until the anim
     * falls below 0.02, so the collapse can finish after an undo.
     */
    private float keepInventoryAnim = 0.0f;
    @Nullable private Integer keepInventoryAnchorIndex = null;
    private boolean keepInventoryEnabled = false;
    /**
     * Extra XP timing. A start time of 0 with pending set means the line waits for the base
     * description to finish typing; erasing counts characters down instead of up.
     */
    private long extraXpTraitAnimStart = 0L;
    private boolean extraXpTraitErasing = false;
    private boolean extraXpTraitPending = false;

    /**
     * The shown text and the text waiting to replace it. renderDescriptionPanel fades the current
     * pair out, swaps in the targets, then fades back in.
     */
    private Component currentDescription, currentRecommendation;
    private Component targetDescription, targetRecommendation;
    private float descriptionFadeAlpha = 0.0f;
    private boolean descriptionFadingOut = false;
    /**
     * Start of typewriter timing for the current description, reset whenever a new description is
     * swapped in.
     */
    private long descriptionStartTime;

    /**
     * Caches for wrapped description and recommendation lines, keyed by the exact text and the
     * wrap width. Setting a key string to null forces a rewrap on the next frame.
     */
    private String lastSplitString = null;
    private int lastSplitWidth = -1;
    private List<FormattedCharSequence> cachedSplitLines = new ArrayList<>();
    private String lastRecSplitString = null;
    private int lastRecSplitWidth = -1;
    private List<FormattedCharSequence> cachedRecSplitLines = new ArrayList<>();

    /**
     * Spaced-out letters drawn over the screen centre during a special-theme countdown, built up
     * by tickDramaticText.
     */
    @NotNull private String dramaticText = "";
    private int dramaticTextIndex = 0;
    private float dramaticTextAlpha = 1.0f;
    /**
     * isClosing and isTransitioningToClass start the fade-out and disable input; hasTransitioned
     * makes sure the class screen opens only once.
     */
    private boolean isClosing = false;

    private boolean isTransitioningToClass = false;
    private boolean hasTransitioned = false;
    private boolean draggingScrollbar = false;

    /**
     * currentDeltaTime is the elapsed milliseconds divided by 16.6666, so 1.0 is one 60 fps frame.
     * Every per-frame easing step is multiplied by it.
     */
    private long lastRenderTime = 0;
    private float currentDeltaTime = 1.0f;

    /**
     * Layout in screen pixels, scaled by the configured GUI scale and recomputed in m_7856_.
     * buttonGap is the row pitch, so row i sits at listTop + i * buttonGap before scrolling.
     */
    private int buttonHeight = 28;
    private int buttonGap = 30;
    private int buttonWidth, listLeft, listTop, listBottom;
    private int visibleRows;

    /**
     * Read once in the constructor. They choose the action label, whether confirming opens the
     * class screen, and whether chaos unlock is queried by reflection.
     */
    private final boolean classModAvailable;
    private final boolean tweaksModAvailable;

    /**
     * Start time for typing the bottom message, plus the message chosen at construction; both stay
     * fixed for the screen's life.
     */
    private final long bottomMessageStartTime;
    @NotNull
    private final Component randomMessage;

    /**
     * Reflective handles into optional mods, resolved once per game session; each stays null when
     * its mod or member is absent.
     */
    private static boolean reflectionInitialized = false;
    @Nullable private static Method isChaosUnlockedMethod = null;
    @Nullable private static Field clientClassIdField = null;

    /**
     * Cached client config values. The defaults here match the fallbacks passed in m_7856_, which
     * overwrites them every time the screen is laid out.
     */
    private int cfgSpecialConfirmTime = 80;
    private int cfgNormalConfirmTime = 35;
    private boolean cfgEnableHeartbeat = true;
    private double cfgHeartbeatIntensity = 0.5;
    private double cfgParticleWindStrength = 1.8;
    private double cfgScrollSpeed = 0.4;
    private String cfgBackgroundColor = "#07070F";
    private boolean cfgEnableGradientTint = true;
    private double cfgGradientTintStrength = 0.15;
    private boolean cfgEnableVignette = true;
    private double cfgVignetteStrength = 0.65;
    private boolean cfgEnableZoomOnHover = true;
    private double cfgZoomAmount = 0.03;
    private boolean cfgEnableScreenShake = true;
    private double cfgScreenShakeIntensity = 1.0;
    private boolean cfgEnableFloatingAnimation = true;
    private double cfgFloatingAmplitude = 2.8;
    private int cfgTitleOffsetY = 35;
    private String cfgTitleColor = "#D4A843";
    private String cfgScrollbarColor = "#6A4E18";
    private double cfgButtonScaleSpeed = 0.28;
    private float cfgTextSizeMultiplier = 1.0F;
    private double cfgDescriptionFadeSpeed = 0.06;
    private double cfgHoverTransitionSpeed = 0.06;
    private int cfgMaxPanelWidth = 340;
    private int cfgPanelPadding = 15;
    private boolean cfgEnableTypewriterEffect = true;
    private int cfgTypewriterSpeedMs = 10;
    private int cfgMinPanelHeight = 30;
    private boolean cfgAutoScaleText = true;
    private double cfgMinTextScale = 0.6;
    private String cfgPanelColor = "#0C0C1C";
    private String cfgTextColor = "#DDDDEE";
    private String cfgMutedColor = "#7777AA";
    private boolean cfgShowBottomMessage = true;
    private double cfgBottomMessageOpacity = 0.4;
    private double cfgParticleSpawnRate = 1.0;
    private int cfgParticleBaseLifetime = 80;
    private int cfgMaxParticles = 250;
    private boolean cfgEnableParticles = true;
    private double cfgFadeInSpeed = 0.05;
    private double cfgFadeOutSpeed = 0.04;
    private double cfgTitleRevealSpeed = 0.008;

    /**
     * Hover and selection seen at the last description update; the render loop rebuilds the
     * description only when either one changes.
     */
    private LinggangoEvents.DifficultyDef lastTrackedHovered = null;
    private String lastTrackedSelectedId = "";

    // Optional companion mods are resolved reflectively so this screen works without them.
    private static void initReflection() {
        // The flag is set even when lookups fail, so missing mods are probed only once.
        if (reflectionInitialized) return;
        try {
            // Any Throwable, including linkage errors, leaves the handle null, and the fallback
            // paths in isChaosUnlockedSafe and playerAlreadyHasClass take over.
            var tweaksClass = Class.forName("com.wellevo.linggango.linggango_tweaks.chaos.GlobalProgressionHandler");
            isChaosUnlockedMethod = tweaksClass.getMethod("isChaosUnlocked");
        } catch (Throwable ignored) {}
        try {
            var clientAccessClass = Class.forName("com.wellevo.linggango.class_enhancement.client.ClientAccess");
            clientClassIdField = clientAccessClass.getDeclaredField("clientClassId");
            // The field is read as a static value with get(null); setAccessible lets that read
            // succeed whatever its declared visibility.
            clientClassIdField.setAccessible(true);
        } catch (Throwable ignored) {}
        reflectionInitialized = true;
    }

    /**
     * Starts every timer at construction, so the typewriter, the bottom message and the idle
     * reminder all count from creation; layout and config loading happen later in m_7856_.
     */
    public DifficultySelectionScreen() {
        super(Component.m_237113_("Difficulty Enhancement"));
        initReflection();
        this.descriptionStartTime = Util.m_137550_();
        this.bottomMessageStartTime = Util.m_137550_();
        this.lastInteractionTime = Util.m_137550_();
        this.classModAvailable = ModList.get().isLoaded("class_enhancement");
        this.tweaksModAvailable = ModList.get().isLoaded("linggango_tweaks");

        this.currentDescription = Component.m_237113_("Select a difficulty.").m_130940_(ChatFormatting.GRAY);
        this.currentRecommendation = Component.m_237119_();
        this.targetDescription = currentDescription;
        this.targetRecommendation = currentRecommendation;
        String bottomMessage = getRandomMessage();
        // An empty message yields an empty component, which renderBottomMessage skips.
        this.randomMessage = bottomMessage.isEmpty() ? Component.m_237119_() : Component.m_237113_(bottomMessage).m_130940_(ChatFormatting.ITALIC);
    }

    /**
     * Picks a uniformly random custom message from client config. Returns an empty string when
     * config isn't loaded or the list is null or empty.
     */
    private String getRandomMessage() {
        if (isConfigLoaded()) {
            List<? extends String> customMessages = ClientConfig.CUSTOM_MESSAGES.get();
            if (customMessages != null && !customMessages.isEmpty()) {
                return customMessages.get(ThreadLocalRandom.current().nextInt(customMessages.size()));
            }
        }
        return "";
    }

    /**
     * Asks the tweaks mod first. If that mod isn't loaded, the method wasn't found, or the call
     * throws, falls back to the flag LinggangoEvents keeps on the client.
     */
    private boolean isChaosUnlockedSafe() {
        if (tweaksModAvailable && isChaosUnlockedMethod != null) {
            try { return (Boolean) isChaosUnlockedMethod.invoke(null); }
            catch (Exception ignored) {}
        }
        return LinggangoEvents.clientChaosUnlocked;
    }

    /**
     * Both overrides return false. Escape is handled in m_7933_, where it undoes a selection
     * instead of leaving the screen.
     */
    @Override
    public boolean m_7043_() { return false; }

    @Override
    public boolean m_6913_() { return false; }

    /**
     * Rebuilds everything from config. It removes old widgets, reloads every cfg value, computes
     * list geometry and scroll range, then adds one button per difficulty followed by Next and
     * Undo. It can run again on resize, so scrollTarget is kept but clamped to the new range.
     */
    @Override
    protected void m_7856_() {
        this.m_169413_();
        this.difficultyButtons.clear();

        int cfgButtonWidth = getConfigValue(ClientConfig.BUTTON_WIDTH, 200);
        int cfgButtonHeight = getConfigValue(ClientConfig.BUTTON_HEIGHT, 28);
        int cfgButtonGap = getConfigValue(ClientConfig.BUTTON_GAP, 30);

        this.cfgSpecialConfirmTime = getConfigValue(ClientConfig.SPECIAL_CONFIRM_TIME, 80);
        this.cfgNormalConfirmTime = getConfigValue(ClientConfig.NORMAL_CONFIRM_TIME, 35);
        this.cfgEnableHeartbeat = getConfigValue(ClientConfig.ENABLE_HEARTBEAT_EFFECT, true);
        this.cfgHeartbeatIntensity = getConfigValue(ClientConfig.HEARTBEAT_INTENSITY, 0.5);
        this.cfgParticleWindStrength = getConfigValue(ClientConfig.PARTICLE_WIND_STRENGTH, 1.8);
        this.cfgScrollSpeed = getConfigValue(ClientConfig.SCROLL_SPEED, 0.4);

        this.cfgBackgroundColor = getConfigString(ClientConfig.BACKGROUND_COLOR, "#07070F");
        this.cfgEnableGradientTint = getConfigValue(ClientConfig.ENABLE_GRADIENT_TINT, true);
        this.cfgGradientTintStrength = getConfigValue(ClientConfig.GRADIENT_TINT_STRENGTH, 0.15);
        this.cfgEnableVignette = getConfigValue(ClientConfig.ENABLE_VIGNETTE, true);
        this.cfgVignetteStrength = getConfigValue(ClientConfig.VIGNETTE_STRENGTH, 0.65);

        this.cfgEnableZoomOnHover = getConfigValue(ClientConfig.ENABLE_ZOOM_ON_HOVER, true);
        this.cfgZoomAmount = getConfigValue(ClientConfig.ZOOM_AMOUNT, 0.03);
        this.cfgEnableScreenShake = getConfigValue(ClientConfig.ENABLE_SCREEN_SHAKE, true);
        this.cfgScreenShakeIntensity = getConfigValue(ClientConfig.SCREEN_SHAKE_INTENSITY, 1.0);
        this.cfgEnableFloatingAnimation = getConfigValue(ClientConfig.ENABLE_FLOATING_ANIMATION, true);
        this.cfgFloatingAmplitude = getConfigValue(ClientConfig.FLOATING_AMPLITUDE, 2.8);

        this.cfgTitleOffsetY = getConfigValue(ClientConfig.TITLE_OFFSET_Y, 35);
        this.cfgTitleColor = getConfigString(ClientConfig.TITLE_COLOR, "#D4A843");
        this.cfgScrollbarColor = getConfigString(ClientConfig.SCROLLBAR_COLOR, "#6A4E18");
        this.cfgButtonScaleSpeed = getConfigValue(ClientConfig.BUTTON_SCALE_SPEED, 0.28);
        this.cfgTextSizeMultiplier = ClientConfig.TEXT_SIZE_MULTIPLIER.get().floatValue();
        this.cfgDescriptionFadeSpeed = getConfigValue(ClientConfig.DESCRIPTION_FADE_SPEED, 0.06);
        this.cfgHoverTransitionSpeed = getConfigValue(ClientConfig.HOVER_TRANSITION_SPEED, 0.06);

        this.cfgMaxPanelWidth = getConfigValue(ClientConfig.MAX_PANEL_WIDTH, 340);
        this.cfgPanelPadding = getConfigValue(ClientConfig.PANEL_PADDING, 15);
        this.cfgEnableTypewriterEffect = getConfigValue(ClientConfig.ENABLE_TYPEWRITER_EFFECT, true);
        this.cfgTypewriterSpeedMs = getConfigValue(ClientConfig.TYPEWRITER_SPEED_MS, 10);
        this.cfgMinPanelHeight = getConfigValue(ClientConfig.MIN_PANEL_HEIGHT, 30);
        this.cfgAutoScaleText = getConfigValue(ClientConfig.AUTO_SCALE_TEXT, true);
        this.cfgMinTextScale = getConfigValue(ClientConfig.MIN_TEXT_SCALE, 0.6);

        this.cfgPanelColor = getConfigString(ClientConfig.PANEL_COLOR, "#0C0C1C");
        this.cfgTextColor = getConfigString(ClientConfig.TEXT_COLOR, "#DDDDEE");
        this.cfgMutedColor = getConfigString(ClientConfig.MUTED_COLOR, "#7777AA");
        this.cfgShowBottomMessage = getConfigValue(ClientConfig.SHOW_BOTTOM_MESSAGE, true);
        this.cfgBottomMessageOpacity = getConfigValue(ClientConfig.BOTTOM_MESSAGE_OPACITY, 0.4);

        this.cfgParticleSpawnRate = getConfigValue(ClientConfig.PARTICLE_SPAWN_RATE, 1.0);
        this.cfgParticleBaseLifetime = getConfigValue(ClientConfig.PARTICLE_BASE_LIFETIME, 80);
        this.cfgMaxParticles = getConfigValue(ClientConfig.MAX_PARTICLES, 250);
        this.cfgEnableParticles = getConfigValue(ClientConfig.ENABLE_PARTICLES, true);
        this.cfgFadeInSpeed = getConfigValue(ClientConfig.FADE_IN_SPEED, 0.05);
        this.cfgFadeOutSpeed = getConfigValue(ClientConfig.FADE_OUT_SPEED, 0.04);
        this.cfgTitleRevealSpeed = getConfigValue(ClientConfig.TITLE_REVEAL_SPEED, 0.008);

        // Example at GUI scale 1.0 with default config: width 200, height 28, gap 30.
        float scale = getGuiScale();
        this.buttonWidth = (int) (cfgButtonWidth * scale);
        this.buttonHeight = (int) (cfgButtonHeight * scale);
        this.buttonGap = (int) (cfgButtonGap * scale);

        // Vertical budget: 60 px above the list and 140 px below for the description panel. A 480
        // px tall screen leaves 280 px for rows.
        int minTopMargin = 60;
        int minBottomMargin = 140;
        int availableSpace = this.f_96544_ - minTopMargin - minBottomMargin;

        // Rows that fit, at least 2, then capped at 4 and at the number of difficulties. With 280
        // px and a gap of 30 that is 9, capped to 4.
        this.visibleRows = Math.max(2, availableSpace / buttonGap);
        if (this.visibleRows > DEFAULT_VISIBLE_ROWS) this.visibleRows = DEFAULT_VISIBLE_ROWS;
        if (this.visibleRows > LinggangoEvents.DIFFICULTIES.size()) this.visibleRows = LinggangoEvents.DIFFICULTIES.size();

        this.listLeft = this.f_96543_ / 2 - buttonWidth / 2;

        int listHeight = this.visibleRows * buttonGap;
        // Centres the list in the available band. For 4 rows of 30, listHeight is 120, listTop =
        // 60 + 140 - 60 = 140, and listBottom is 260.
        this.listTop = minTopMargin + availableSpace / 2 - listHeight / 2;
        this.listBottom = this.listTop + listHeight;

        // The last row needs only buttonHeight, not a full gap. Five difficulties give 4 * 30 + 28
        // = 148, so maxScroll = 148 - 120 = 28; an empty list gives 0.
        int contentHeight = LinggangoEvents.DIFFICULTIES.isEmpty() ? 0 : (LinggangoEvents.DIFFICULTIES.size() - 1) * buttonGap + buttonHeight;
        this.maxScroll = Math.max(0, contentHeight - listHeight);
        this.scrollTarget = clamp(this.scrollTarget, this.maxScroll);

        boolean chaosUnlocked = isChaosUnlockedSafe();

        for (int i = 0; i < LinggangoEvents.DIFFICULTIES.size(); i++) {
            LinggangoEvents.DifficultyDef def = LinggangoEvents.DIFFICULTIES.get(i);
            // Only the difficulty with id "chaos" can be locked; it is still drawn but stays
            // inactive until unlocked.
            boolean isChaos = "chaos".equals(def.id);
            boolean locked = isChaos && !chaosUnlocked;

            // Created at y 0; renderDifficultyList sets the real y every frame from the row index
            // and scroll offset.
            DifficultyButton btn = new DifficultyButton(listLeft, 0, buttonWidth, buttonHeight, def, b -> selectDifficulty(def));
            btn.f_93623_ = !locked;
            difficultyButtons.add(btn);
            this.m_142416_(btn);
        }

        // Action buttons sit bottom-right, 20 px from the edge. Their null difficulty makes them
        // draw gold and skip the list-band hit limits.
        int actionBtnWidth = 130;
        int actionBtnX = this.f_96543_ - actionBtnWidth - 20;
        nextButton = new DifficultyButton(actionBtnX, this.f_96544_ - 85, actionBtnWidth, 28, null, b -> confirmSelection());
        // The label tells the player whether another screen follows the confirm.
        String actionLabel = classModAvailable ? "Next >" : "Done";
        nextButton.m_93666_(Component.m_237113_(actionLabel).m_130940_(ChatFormatting.BOLD));
        this.m_142416_(nextButton);

        undoButton = new DifficultyButton(actionBtnX, this.f_96544_ - 53, actionBtnWidth, 28, null, b -> undoSelection());
        undoButton.m_93666_(Component.m_237113_("< Undo").m_130940_(ChatFormatting.BOLD));
        this.m_142416_(undoButton);
    }

    /**
     * Per-tick work. Runs the confirm countdown and its effects, enables Next and Undo only while
     * something is selected and the screen isn't leaving, and eases the switch knob.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        // Effects also run on the tick that reaches 0; the timer is then set to -1 so they stop.
        if (selectionConfirmTimer >= 0) {
            if (selectionConfirmTimer > 0) selectionConfirmTimer--;
            LinggangoEvents.DifficultyDef activeDef = selectedDifficultyId != null ? LinggangoEvents.getDifficultyDef(selectedDifficultyId) : null;
            if (activeDef != null) tickSelectionEffects(activeDef);
            if (selectionConfirmTimer == 0) selectionConfirmTimer = -1;
        }

        LinggangoEvents.DifficultyDef activeDef = selectedDifficultyId != null ? LinggangoEvents.getDifficultyDef(selectedDifficultyId) : null;
        boolean hasSelection = activeDef != null;
        // A selection also disables every list button, so these two become the only buttons that
        // act on it.
        if (nextButton != null) nextButton.f_93623_ = hasSelection && !isClosing && !isTransitioningToClass;
        if (undoButton != null) undoButton.f_93623_ = hasSelection && !isClosing && !isTransitioningToClass;

        // Reduced motion uses the larger step, so the knob settles sooner.
        float toggleSpeed = ClientEvents.isReducedMotion() ? 0.85f : 0.62f;
        keepInvToggleVisual = lerp(keepInvToggleVisual, keepInventoryEnabled ? 1.0f : 0.0f, Math.min(1.0f, toggleSpeed * currentDeltaTime));
    }

    /**
     * Full width of the keep-inventory section: label width + 8 gap + 28 track + 16 margin, at
     * least 132, times GUI scale. A 40 px label gives 92, so 132 is used.
     */
    private int computeKeepInventorySectionWidth() {
        int trackW = 28;
        int gap = 8;
        int labelW = f_96547_.m_92895_("Keep Inv");
        int base = labelW + gap + trackW + 16;
        return (int) (Math.max(KEEP_INVENTORY_MIN_WIDTH, base) * getGuiScale());
    }

    private boolean canUseKeepInventoryOption(@Nullable LinggangoEvents.DifficultyDef def) {
        return def != null && def.allowKeepInventory;
    }

    /**
     * The Extra XP line applies only to difficulties that allow keep inventory while the switch is
     * off, and only once the combined row is more than 40% revealed.
     */
    private boolean shouldShowExtraXpTrait() {
        if (selectedDifficultyId == null || keepInventoryEnabled) return false;
        LinggangoEvents.DifficultyDef def = LinggangoEvents.getDifficultyDef(selectedDifficultyId);
        return canUseKeepInventoryOption(def) && keepInventoryAnim > 0.4f;
    }

    /**
     * Restarts typing or erasing from now. Clearing lastSplitString forces the description to
     * rewrap with the changed text.
     */
    private void beginExtraXpTraitAnimation(boolean appearing) {
        extraXpTraitAnimStart = Util.m_137550_();
        extraXpTraitErasing = !appearing;
        extraXpTraitPending = false;
        lastSplitString = null;
    }

    /**
     * Marks the line to start after the base description finishes; renderDescriptionPanel sets the
     * start time at that point.
     */
    private void scheduleExtraXpTraitAfterBase() {
        extraXpTraitPending = true;
        extraXpTraitErasing = false;
        extraXpTraitAnimStart = 0L;
        lastSplitString = null;
    }

    @NotNull
    private String getExtraXpTraitPartial(int typeSpeedMs) {
        // Erasing continues even when the line should no longer show, so switching keep inventory
        // on animates the removal.
        if (!shouldShowExtraXpTrait() && !extraXpTraitErasing) return "";
        if (extraXpTraitPending && extraXpTraitAnimStart == 0L) return "";
        long elapsed = Util.m_137550_() - extraXpTraitAnimStart;
        int typedChars = (int)(elapsed / typeSpeedMs);
        int visibleChars;
        if (extraXpTraitErasing) {
            visibleChars = Math.max(0, EXTRA_XP_TRAIT.length() - typedChars);
            if (visibleChars == 0) extraXpTraitErasing = false;
        } else {
            visibleChars = Math.min(EXTRA_XP_TRAIT.length(), typedChars);
        }
        if (visibleChars <= 0) return "";
        return EXTRA_XP_TRAIT.substring(0, visibleChars);
    }

    /**
     * Clicks and hover changes count as interaction. Once the idle reminder has fired, the first
     * interaction turns it off for good.
     */
    private void notePlayerInteraction() {
        lastInteractionTime = Util.m_137550_();
        if (idleReminderTriggered) idleReminderPermanentlyDisabled = true;
    }

    /**
     * Only actual movement counts, so a still cursor lets the idle timer run out.
     */
    private void trackMouseActivity(int mouseX, int mouseY) {
        if (mouseX != lastTrackedMouseX || mouseY != lastTrackedMouseY) {
            lastTrackedMouseX = mouseX;
            lastTrackedMouseY = mouseY;
            if (idleReminderTriggered) idleReminderPermanentlyDisabled = true;
            else lastInteractionTime = Util.m_137550_();
        }
    }

    /**
     * Runs every tick of the confirm countdown. It sprinkles 5 short-lived particles over the
     * selected button, plays heartbeats for normal themes, and advances the dramatic text for
     * special ones.
     */
    private void tickSelectionEffects(@NotNull LinggangoEvents.DifficultyDef def) {
        DifficultyButton activeBtn = null;
        for (DifficultyButton btn : difficultyButtons) {
            if (btn.difficulty != null && btn.difficulty.id.equals(selectedDifficultyId)) {
                activeBtn = btn;
                break;
            }
        }
        if (activeBtn != null && areParticlesEnabled()) {
            // Theme 4 uses the cycling rainbow color; other themes use their accent, falling back
            // to the theme default.
            int particleColor = def.uiTheme == 4 ? getRainbowColor() : parseColor(def.accentColorHex, THEME_ACCENTS[def.uiTheme]);
            for (int i = 0; i < 5; i++) {
                spawnParticle(activeBtn.m_252754_() + ThreadLocalRandom.current().nextInt(activeBtn.m_5711_()),
                        activeBtn.m_252907_() + ThreadLocalRandom.current().nextInt(activeBtn.m_93694_()),
                        (ThreadLocalRandom.current().nextFloat() - 0.5f) * 2.0f,
                        (ThreadLocalRandom.current().nextFloat() - 0.5f) * 2.0f,
                        2, particleColor, 40);
            }
        }

        int maxTimer = isSpecialTheme(def) ? cfgSpecialConfirmTime : cfgNormalConfirmTime;
        boolean enableHeartbeat = this.cfgEnableHeartbeat;
        // Heartbeat every 4 ticks while more than 5 remain. With the default 35-tick timer this
        // method sees 34 down to 0, so beats fall at 32, 28, ..., 8: seven beats.
        if (!isSpecialTheme(def) && enableHeartbeat && selectionConfirmTimer % 4 == 0 && selectionConfirmTimer > 5) {
            // progress rises from 0 to 1 as the countdown ends. At timer 32 of 35 it is about
            // 0.086, giving a pitch of about 0.517 and, at intensity 0.5, a pulse alpha of (0.15 +
            // 0.03) * 0.5 = 0.09.
            float progress = 1.0f - ((float) selectionConfirmTimer / maxTimer);
            float intensity = (float) cfgHeartbeatIntensity;
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12208_, 0.5f + (progress * 0.2f)));
            heartbeatPulseAlpha = (0.15f + (progress * 0.35f)) * intensity;
        }
        if (isSpecialTheme(def)) tickDramaticText(def);
    }

    /**
     * Types the target words over the first 55 ticks of the special countdown and fades them over
     * the next 25. Elapsed 22 reveals (22 / 55) * 15 = 6 characters; elapsed 67 gives alpha 1 -
     * 12/25 = 0.52. These tick counts are fixed, while the countdown length comes from
     * cfgSpecialConfirmTime.
     */
    private void tickDramaticText(@NotNull LinggangoEvents.DifficultyDef def) {
        String targetWord = def.uiTheme == 4 ? "G O O D L U C K" : "H A V E F U N";
        int maxTimer = this.cfgSpecialConfirmTime;
        int elapsed = maxTimer - selectionConfirmTimer;
        dramaticTextAlpha = elapsed >= 55 ? Math.max(0.0f, 1.0f - (elapsed - 55) / 25.0f) : 1.0f;
        // A fresh countdown restarts the text from empty.
        if (elapsed <= 1) { dramaticTextIndex = 0; dramaticText = ""; }
        int expectedChars = (int) ((Math.min(elapsed, 55) / 55.0f) * targetWord.length());
        StringBuilder newDramaticText = new StringBuilder(dramaticText);
        // Catches up on every character due since the last tick, with a sound for each non-space
        // letter.
        while (dramaticTextIndex < expectedChars && dramaticTextIndex < targetWord.length()) {
            char c = targetWord.charAt(dramaticTextIndex);
            newDramaticText.append(c);
            if (c != ' ') Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11699_, 0.4f + (ThreadLocalRandom.current().nextFloat() * 0.1f)));
            dramaticTextIndex++;
        }
        dramaticText = newDramaticText.toString();
    }

    /**
     * Themes 3 and 4 get the long countdown, dramatic text, red flash and hover zoom and shake
     * instead of the heartbeat.
     */
    private boolean isSpecialTheme(@NotNull LinggangoEvents.DifficultyDef def) {
        return def.uiTheme == 3 || def.uiTheme == 4;
    }

    /**
     * Escape undoes, and Enter or keypad Enter confirms, both only while a selection exists and
     * the screen isn't leaving. Up and Down move the scroll target by 1.5 rows (45 px at a gap of
     * 30). Other keys go to the superclass.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && selectedDifficultyId != null && !isClosing && !isTransitioningToClass) { undoSelection(); return true; }
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && selectedDifficultyId != null && !isClosing && !isTransitioningToClass) {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.2f));
            confirmSelection();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_UP) { scrollTarget = clamp(scrollTarget - buttonGap * 1.5f, maxScroll); return true; }
        if (keyCode == GLFW.GLFW_KEY_DOWN) { scrollTarget = clamp(scrollTarget + buttonGap * 1.5f, maxScroll); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Scrolls 0.8 rows per wheel notch: delta 1 at a gap of 30 moves the target up 24 px. Always
     * consumes the event.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        float scrollMultiplier = buttonGap * 0.8f;
        scrollTarget = clamp(scrollTarget - (float) (delta * scrollMultiplier), maxScroll);
        return true;
    }

    /**
     * Left-click order matters. The keep-inventory switch is tested first, then a quick second
     * click on the selected row, then the scrollbar, and only then the widgets, so clicks on the
     * switch or scrollbar never reach the buttons.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        notePlayerInteraction();
        if (button == 0 && handleCombinedRowClick(mouseX, mouseY)) return true;
        if (button == 0 && selectedDifficultyId != null) {
            long now = Util.m_137550_();
            // lastClickTime is set by selectDifficulty, so this measures from the click that
            // selected the row. A click on that row within 300 ms counts as a double-click.
            if (now - lastClickTime < 300 && !isClosing && !isTransitioningToClass && isMouseOverSelectedDifficulty(mouseX, mouseY)) {
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.2f));
                confirmSelection();
                return true;
            }
        }
        int scrollbarHeight = listBottom - listTop;
        // Thumb length is the visible share of rows, at least 20 px. Four of five rows in a 120 px
        // track give 96 px, and the thumb travels the remaining 24 px as scrollOffset goes from 0
        // to maxScroll.
        int barHeight = Math.max(20, (int) ((visibleRows / (float) LinggangoEvents.DIFFICULTIES.size()) * scrollbarHeight));
        int barY = listTop + (int) (scrollOffset / maxScroll * (scrollbarHeight - barHeight));
        int scrollbarX = listLeft + buttonWidth + 27;
        if (LinggangoEvents.DIFFICULTIES.size() > visibleRows && mouseX >= scrollbarX && mouseX <= scrollbarX + 8 && mouseY >= listTop && mouseY <= listBottom) {
            // Clicking the thumb starts a drag. Clicking the track above or below pages by one
            // full view (visibleRows * buttonGap, 120 px for 4 rows of 30).
            if (mouseY >= barY && mouseY <= barY + barHeight) { draggingScrollbar = true; dragOffset = (float) mouseY - barY; }
            else scrollTarget = clamp(scrollTarget + (mouseY < barY ? -buttonGap * visibleRows : buttonGap * visibleRows), maxScroll);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Any release ends a scrollbar drag before normal handling.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) { draggingScrollbar = false; return super.m_6348_(mouseX, mouseY, button); }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Maps the thumb's top edge back to a scroll value. With 24 px of travel and maxScroll 28,
        // a thumb 12 px down gives ratio 0.5 and offset 14; setting scrollOffset too skips the
        // easing.
        if (draggingScrollbar) {
            int scrollbarHeight = listBottom - listTop;
            int barHeight = Math.max(20, (int) ((visibleRows / (float) LinggangoEvents.DIFFICULTIES.size()) * scrollbarHeight));
            float ratio = (float) (mouseY - listTop - dragOffset) / (scrollbarHeight - barHeight);
            scrollTarget = clamp(ratio * maxScroll, maxScroll);
            scrollOffset = scrollTarget;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, deltaX, deltaY);
    }

    /**
     * Ignored while a countdown runs. Records the choice and its row index, starts a countdown
     * sized by theme, disables every list button until undo, and sets keep inventory to the
     * difficulty's own allowance.
     */
    private void selectDifficulty(@NotNull LinggangoEvents.DifficultyDef diff) {
        if (selectionConfirmTimer > 0) return;
        notePlayerInteraction();
        lastClickTime = Util.m_137550_();
        if (ClientEvents.areSelectSoundsEnabled()) playSelectionSound(diff);
        spawnSelectionParticles(diff);
        selectedDifficultyId = diff.id;
        for (int i = 0; i < LinggangoEvents.DIFFICULTIES.size(); i++) {
            if (LinggangoEvents.DIFFICULTIES.get(i).id.equals(diff.id)) { keepInventoryAnchorIndex = i; break; }
        }
        selectionConfirmTimer = isSpecialTheme(diff) ? cfgSpecialConfirmTime : cfgNormalConfirmTime;
        if (isSpecialTheme(diff)) { dramaticText = ""; dramaticTextIndex = 0; dramaticTextAlpha = 1.0f; }
        // With the list disabled, only Undo, Escape, Next, Enter, a double-click or the switch act
        // on the selection.
        difficultyButtons.forEach(b -> b.f_93623_ = false);
        keepInventoryEnabled = diff.allowKeepInventory;
        if (canUseKeepInventoryOption(diff) && !keepInventoryEnabled) {
            scheduleExtraXpTraitAfterBase();
        } else {
            extraXpTraitErasing = false;
            extraXpTraitPending = false;
        }
    }

    /**
     * A configured sound id is played through ClientEvents. Otherwise a vanilla sound is picked by
     * theme: theme 3 is silent and theme 4 plays at lower pitch.
     */
    private void playSelectionSound(@NotNull LinggangoEvents.DifficultyDef diff) {
        if (!diff.selectSound.isEmpty()) ClientEvents.playCustomSound(diff.selectSound, 1.0f, 1.0f);
        else {
            SoundEvent sound = switch (diff.uiTheme) {
                case 0 -> SoundEvents.f_11871_;
                case 1 -> SoundEvents.f_11785_;
                case 2 -> SoundEvents.f_11700_;
                case 4 -> SoundEvents.f_12563_;
                default -> null;
            };
            if (sound != null) Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, diff.uiTheme == 4 ? 0.7f : 1.0f));
        }
    }

    /**
     * Burst of 60 particles over the button, with faster velocities (up to ±2.5) and longer lives
     * (50 to 79 frame units) than the per-tick sprinkles.
     */
    private void spawnSelectionParticles(@NotNull LinggangoEvents.DifficultyDef diff) {
        if (!areParticlesEnabled()) return;
        DifficultyButton btn = null;
        // Matched by identity, which holds because each button keeps the same def object it was
        // built from.
        for (DifficultyButton button : difficultyButtons) if (button.difficulty == diff) { btn = button; break; }
        if (btn != null) {
            int particleColor = diff.uiTheme == 4 ? getRainbowColor() : parseColor(diff.accentColorHex, THEME_ACCENTS[diff.uiTheme]);
            for (int i = 0; i < 60; i++) {
                spawnParticle(btn.m_252754_() + ThreadLocalRandom.current().nextInt(btn.m_5711_()), btn.m_252907_() + ThreadLocalRandom.current().nextInt(btn.m_93694_()),
                        (ThreadLocalRandom.current().nextFloat() - 0.5f) * 5.0f, (ThreadLocalRandom.current().nextFloat() - 0.5f) * 5.0f,
                        2, particleColor, 50 + ThreadLocalRandom.current().nextInt(30));
            }
        }
    }

    /**
     * Returns to the unselected state. Clears the countdown, extra-line flags, dramatic text and
     * heartbeat, drops every live particle, and reactivates the list, leaving chaos inactive
     * unless it is unlocked. keepInventoryAnchorIndex is kept so the row can animate closed.
     */
    private void undoSelection() {
        if (selectedDifficultyId == null) return;
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 0.8f));
        selectedDifficultyId = null;
        selectionConfirmTimer = -1;
        extraXpTraitErasing = false;
        extraXpTraitPending = false;
        dramaticText = "";
        dramaticTextIndex = 0;
        dramaticTextAlpha = 1.0f;
        heartbeatPulseAlpha = 0.0f;
        clearParticles();
        boolean chaosUnlocked = isChaosUnlockedSafe();
        difficultyButtons.forEach(b -> b.f_93623_ = b.difficulty == null || !"chaos".equals(b.difficulty.id) || chaosUnlocked);
    }

    /**
     * Sends the choice, the chaos unlock state and the keep-inventory choice to the server, then
     * starts the fade-out. The screen change itself happens in updateAnimations once both fades
     * reach 0.
     */
    private void confirmSelection() {
        if (selectedDifficultyId == null) return;

        LinggangoEvents.DifficultyDef activeDef = LinggangoEvents.getDifficultyDef(selectedDifficultyId);
        if (ClientEvents.areConfirmSoundsEnabled() && activeDef != null) playConfirmSound(activeDef);

        LinggangoEvents.INSTANCE.sendToServer(new LinggangoEvents.DifficultyPacket(
                selectedDifficultyId,
                isChaosUnlockedSafe(),
                keepInventoryEnabled
        ));

        // The class screen follows only when its mod is loaded and the player has no class yet;
        // otherwise the screen just closes.
        if (classModAvailable && !playerAlreadyHasClass()) {
            isTransitioningToClass = true;
            difficultyButtons.forEach(b -> b.f_93623_ = false);
        } else {
            initiateClose();
        }
    }

    /**
     * Themes 3 and 4 share a sound at half pitch; theme 2 plays nothing unless a sound is
     * configured.
     */
    private void playConfirmSound(@NotNull LinggangoEvents.DifficultyDef def) {
        if (!def.confirmSound.isEmpty()) ClientEvents.playCustomSound(def.confirmSound, 1.0f, 1.0f);
        else {
            SoundEvent sound = switch (def.uiTheme) {
                case 0 -> SoundEvents.f_11871_;
                case 1 -> SoundEvents.f_11785_;
                case 3, 4 -> SoundEvents.f_11700_;
                default -> null;
            };
            if (sound != null) {
                float pitch = def.uiTheme == 3 || def.uiTheme == 4 ? 0.5f : 1.0f;
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, pitch));
            }
        }
    }

    /**
     * Reads the class mod's static class id. Null, empty, a missing field and a read error all
     * count as having no class.
     */
    private boolean playerAlreadyHasClass() {
        if (clientClassIdField != null) {
            try {
                String classId = (String) clientClassIdField.get(null);
                return classId != null && !classId.isEmpty();
            } catch (Exception ignored) { return false; }
        }
        return false;
    }

    /**
     * Sets the closing flag and disables the list; updateAnimations calls m_7379_ once the
     * fade-out finishes.
     */
    private void initiateClose() { isClosing = true; difficultyButtons.forEach(b -> b.f_93623_ = false); }

    /**
     * Per frame: measures frame time and eases animations and scroll. It then draws background and
     * particles untransformed, then title, scrollbar, list and description panel inside one pushed
     * pose with zoom, shake and float. Action buttons, bottom message and overlays are drawn after
     * the pop so they stay still.
     */
    @Override
    public void m_88315_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        trackMouseActivity(mouseX, mouseY);
        long currentTime = Util.m_137550_();
        if (lastRenderTime == 0) lastRenderTime = currentTime;
        // At 60 fps, 16.7 ms gives 1.0 and a 33 ms frame about 2. Capping at 3 keeps easing and
        // particles from jumping after a stall, such as a 100 ms frame that would give 6.
        currentDeltaTime = (currentTime - lastRenderTime) / 16.6666f;
        lastRenderTime = currentTime;
        currentDeltaTime = Math.min(currentDeltaTime, 3.0f);

        updateAnimations(partialTick);

        // Slow sine sway with a period of about 5.7 s, scaled by wind strength (default ±1.8) and
        // shared by every particle this frame.
        float wind = (float) Math.sin(Util.m_137550_() / 900.0) * (float) cfgParticleWindStrength;

        // Default speed 0.4 gives a step of 0.6 of the remaining distance per 60 fps frame.
        float scrollSpeed = (float) cfgScrollSpeed * 1.5f;
        scrollOffset = lerp(scrollOffset, scrollTarget, Math.min(1.0f, scrollSpeed * currentDeltaTime));

        renderCustomBackground(graphics);
        updateParticles(wind);
        renderParticles(graphics);

        float zoom = calculateZoom(), shakeAmount = calculateShake(), floatY = calculateFloat();
        graphics.m_280168_().m_85836_();
        applyViewTransforms(graphics, zoom, shakeAmount, floatY);

        // Title, scrollbar and list are drawn only once uiFade passes 0.05.
        if (uiFade > 0.05f) {
            renderTitle(graphics);
            renderScrollbar(graphics);
            renderDifficultyList(graphics, mouseX, mouseY, partialTick);
        }

        // Hover and description updates freeze during the fade-out, so the panel keeps the chosen
        // difficulty's text.
        if (!isClosing && !isTransitioningToClass) {
            updateHoverState(mouseX, mouseY);
            // The description is rebuilt only when the hovered difficulty or the selection
            // changes, not on every frame.
            if (hoveredDifficulty != lastTrackedHovered || !java.util.Objects.equals(selectedDifficultyId, lastTrackedSelectedId)) {
                lastTrackedHovered = hoveredDifficulty;
                lastTrackedSelectedId = selectedDifficultyId;
                updateDescription(hoveredDifficulty);
            }
        }

        renderDescriptionPanel(graphics);
        graphics.m_280168_().m_85849_();

        renderActionButtons(graphics, mouseX, mouseY, partialTick);
        renderBottomMessage(graphics);
        renderOverlayEffects(graphics);
    }

    /**
     * Steps every fade by speed * currentDeltaTime. While leaving, all fades fall toward 0, and
     * the final frame either opens the class screen once or closes. Otherwise fades rise, the
     * title reveals, the action buttons and combined row follow the selection, and the idle
     * reminder is tracked. Reduced motion replaces configured speeds with fixed faster ones.
     */
    private void updateAnimations(float partialTick) {
        float fadeInSpeed = (float) cfgFadeInSpeed;
        float fadeOutSpeed = (float) cfgFadeOutSpeed;
        float hoverSpeed = (float) cfgHoverTransitionSpeed;
        float titleSpeed = (float) cfgTitleRevealSpeed;
        boolean reduceMotion = ClientEvents.isReducedMotion();
        boolean hasSelection = selectedDifficultyId != null;

        if (isTransitioningToClass || isClosing) {
            float speed = reduceMotion ? 0.15f : fadeOutSpeed;
            screenFade = Math.max(0, screenFade - speed * currentDeltaTime);
            uiFade = Math.max(0, uiFade - speed * currentDeltaTime);
            actionBtnFade = Math.max(0, actionBtnFade - speed * currentDeltaTime);
            // Returning here skips the hover-tint step on the frame that hands off.
            if (screenFade <= 0 && uiFade <= 0) {
                if (isTransitioningToClass && !hasTransitioned) { hasTransitioned = true; transitionToClassScreen(); }
                else if (isClosing) this.m_7379_();
                return;
            }
        } else {
            float speed = reduceMotion ? 0.15f : fadeInSpeed;
            screenFade = Math.min(1.0f, screenFade + speed * currentDeltaTime);
            uiFade = Math.min(1.0f, uiFade + speed * currentDeltaTime);
            // titleReveal runs from 0 to 1 at the configured rate; the default 0.008 per 60 fps
            // frame takes 125 frames, about 2 seconds.
            titleReveal = clamp(titleReveal + (reduceMotion ? 0.05f : titleSpeed) * currentDeltaTime, 1.0f);
            actionBtnFade = lerp(actionBtnFade, hasSelection ? 1.0f : 0.0f, Math.min(1.0f, (reduceMotion ? 0.2f : 0.1f) * currentDeltaTime));
            float kiAnimSpeed = reduceMotion ? 0.22f : 0.16f;
            keepInventoryAnim = lerp(keepInventoryAnim, hasSelection ? 1.0f : 0.0f, Math.min(1.0f, kiAnimSpeed * currentDeltaTime));
            // The anchor is released only after the collapse animation is nearly done.
            if (!hasSelection && keepInventoryAnim < 0.02f) keepInventoryAnchorIndex = null;
            if (!idleReminderPermanentlyDisabled) {
                // After 10 s without interaction the reminder starts; reminderPulse = (sin(t/350)
                // + 1) / 2 cycles through 0..1 about every 2.2 s.
                if (!idleReminderTriggered && Util.m_137550_() - lastInteractionTime > 10000) idleReminderTriggered = true;
                reminderPulse = idleReminderTriggered ? (float)(Math.sin(Util.m_137550_() / 350.0) + 1.0) / 2.0f : 0.0f;
            } else {
                reminderPulse = 0.0f;
            }
        }

        boolean hasHover = hoveredDifficulty != null;
        hoverTintStrength = lerp(hoverTintStrength, hasHover ? 1.0f : 0.0f, Math.min(1.0f, (reduceMotion ? 0.15f : hoverSpeed) * currentDeltaTime));
    }

    /**
     * Looks up the class mod's screen by name and constructs it with a true boolean argument; any
     * failure falls back to closing this screen.
     */
    private void transitionToClassScreen() {
        try {
            Class<?> screenClass = Class.forName("com.wellevo.linggango.class_enhancement.client.ClassSelectionScreen");
            Minecraft.m_91087_().m_91152_((Screen) screenClass.getConstructor(boolean.class).newInstance(true));
        } catch (Exception e) { initiateClose(); }
    }

    /**
     * Layers a near-opaque background color, a 20% black dim, an optional tint in the hover color
     * and an optional vignette, all scaled by the eased screenFade.
     */
    private void renderCustomBackground(@NotNull GuiGraphics graphics) {
        float bgAlpha = easeInOutQuad(screenFade);
        int bgColor = parseColor(cfgBackgroundColor, C_BG);

        graphics.m_280509_(0, 0, f_96543_, f_96544_, argb(bgAlpha * 0.94f, bgColor));

        graphics.m_280509_(0, 0, f_96543_, f_96544_, argb(bgAlpha * 0.2f, 0));

        if (hoverTintStrength > 0.01f && cfgEnableGradientTint) {
            boolean specialTheme = hoveredDifficulty != null && isSpecialTheme(hoveredDifficulty);
            // Special themes pulse the tint between 0.18 and 0.30 alpha on a sine of about 2.8 s;
            // other themes use the fixed configured strength.
            float pulse = specialTheme ? (float) Math.sin(Util.m_137550_() / 450.0) * 0.5f + 0.5f : 0.0f;
            float alphaMod = specialTheme ? 0.18f + 0.12f * pulse : (float) cfgGradientTintStrength;

            int tintColor = hoveredDifficulty != null && hoveredDifficulty.uiTheme == 4 ? getRainbowColor() : activeHoverColor;
            graphics.m_280509_(0, 0, f_96543_, f_96544_, argb(bgAlpha * hoverTintStrength * alphaMod, tintColor));
        }

        if (cfgEnableVignette) renderVignette(graphics, screenFade);
    }

    /**
     * Darkens 45 one-pixel columns on each side with alpha (1 - x/45)^3 times strength. That is 1
     * at the edge, about 0.30 at x = 15 and 0.04 at x = 30, so the shade falls off steeply. Fixed
     * 20 px bands darken the top and bottom.
     */
    private void renderVignette(@NotNull GuiGraphics graphics, float fade) {
        float strength = (float) cfgVignetteStrength;
        RenderSystem.enableBlend();
        for (int x = 0; x < 45; x++) {
            float t = (float) Math.pow(1.0f - x / 45.0f, 3.0);
            graphics.m_280509_(x, 0, x + 1, f_96544_, argb(fade * t * strength, 0x010103));
            graphics.m_280509_(f_96543_ - x - 1, 0, f_96543_ - x, f_96544_, argb(fade * t * strength, 0x010103));
        }
        graphics.m_280509_(0, 0, f_96543_, 20, argb(fade * 0.28f, 0x010103));
        graphics.m_280509_(0, f_96544_ - 20, f_96543_, f_96544_, argb(fade * 0.28f, 0x010103));
        RenderSystem.disableBlend();
    }

    /**
     * Zooms only while a theme 3 or 4 difficulty is hovered; the default 0.03 gives up to 1.03
     * scale, eased in by hoverTintStrength.
     */
    private float calculateZoom() {
        if (!cfgEnableZoomOnHover) return 1.0f;
        if (ClientEvents.isReducedMotion()) return 1.0f;
        boolean isChaosHover = hoveredDifficulty != null && hoveredDifficulty.uiTheme == 4;
        boolean isTortureHover = hoveredDifficulty != null && hoveredDifficulty.uiTheme == 3;
        float zoomAmount = (float) cfgZoomAmount;
        return 1.0f + ((isChaosHover || isTortureHover) ? hoverTintStrength * zoomAmount : 0.0f);
    }

    /**
     * Shake amplitude shrinks as the countdown runs: timer / 120 * 1.5 * intensity. That gives 1.0
     * px at 80 ticks and about 0.44 px at 35 ticks, reaching 0 at the end.
     */
    private float calculateShake() {
        if (!cfgEnableScreenShake) return 0.0f;
        if (ClientEvents.isReducedMotion()) return 0.0f;
        if (selectionConfirmTimer <= 0) return 0.0f;
        float intensity = (float) cfgScreenShakeIntensity;
        return (selectionConfirmTimer / 120.0f) * 1.5f * intensity;
    }

    /**
     * Vertical bob of ±amplitude (default 2.8 px) on a sine of about 6.9 s.
     */
    private float calculateFloat() {
        if (!cfgEnableFloatingAnimation) return 0.0f;
        if (ClientEvents.isReducedMotion()) return 0.0f;
        float amplitude = (float) cfgFloatingAmplitude;
        return (float) Math.sin(Util.m_137550_() / 1100.0) * amplitude;
    }

    /**
     * Scales about the screen centre by translating there, scaling, and translating back.
     * Horizontal jitter is a new random offset each frame, combining hover shake on special themes
     * (up to 1.2 px) with the countdown shake.
     */
    private void applyViewTransforms(@NotNull GuiGraphics graphics, float zoom, float shake, float floatY) {
        graphics.m_280168_().m_252880_(f_96543_ / 2.0f, f_96544_ / 2.0f, 0);
        graphics.m_280168_().m_85841_(zoom, zoom, 1.0f);
        graphics.m_280168_().m_252880_(-f_96543_ / 2.0f, -f_96544_ / 2.0f, 0);

        boolean shouldShake = (hoveredDifficulty != null && isSpecialTheme(hoveredDifficulty) && hoverTintStrength > 0.1f) || shake > 0;
        if (shouldShake) {
            float shakeMag = (1.2f * hoverTintStrength) + shake;
            graphics.m_280168_().m_252880_((ThreadLocalRandom.current().nextFloat() - 0.5f) * shakeMag, floatY, 0);
        } else graphics.m_280168_().m_252880_(0, floatY, 0);
    }

    /**
     * Reveals the title left to right by titleReveal (0.5 shows 11 of 22 characters) and tints it
     * toward the hover color. Two faint offset copies are drawn behind the main text, and a fading
     * underline of 10 segments runs on each side of the centre.
     */
    private void renderTitle(@NotNull GuiGraphics graphics) {
        String fullTitle = "DIFFICULTY ENHANCEMENT";
        int titleY = listTop - cfgTitleOffsetY;
        int titleColor = parseColor(cfgTitleColor, C_GOLD);

        if (hoverTintStrength > 0.01f) {
            boolean isChaosHover = hoveredDifficulty != null && hoveredDifficulty.uiTheme == 4;
            titleColor = lerpColor(hoverTintStrength, titleColor, isChaosHover ? getRainbowColor() : activeHoverColor);
        }
        int revealLength = (int) (titleReveal * fullTitle.length());
        String revealedTitle = fullTitle.substring(0, revealLength);
        float alpha = easeInOutQuad(uiFade);
        MutableComponent titleComp = Component.m_237113_(revealedTitle).m_130940_(ChatFormatting.BOLD);

        RenderSystem.enableBlend();

        graphics.m_280653_(f_96547_, titleComp, f_96543_ / 2 + 1, titleY + 1, argb(alpha * 0.15f, titleColor));
        graphics.m_280653_(f_96547_, titleComp, f_96543_ / 2 - 1, titleY - 1, argb(alpha * 0.08f, titleColor));
        graphics.m_280653_(f_96547_, titleComp, f_96543_ / 2, titleY, argb(alpha, titleColor));

        RenderSystem.disableBlend();

        int lineY = titleY + 11;
        int sideGap = 14;
        // Each side's line runs up to 160 px, shorter on narrow screens. At 160 px each segment is
        // 16 px, and alpha falls with the square of (1 - s/10).
        int maxLen = Math.min(f_96543_ / 2 - sideGap - 10, 160);

        int segments = 10;
        int segLen = maxLen / segments;

        for (int s = 0; s < segments; s++) {
            float segFade = 1.0f - (float) s / segments;
            float segAlpha = alpha * 0.45f * segFade * segFade;
            int lx1 = f_96543_ / 2 - sideGap - ((s + 1) * segLen);
            int lx2 = f_96543_ / 2 - sideGap - (s * segLen);
            // Segments wholly off screen are skipped, and partly visible ones are clipped to the
            // screen edge.
            if (lx2 > 0) {
                graphics.m_280509_(Math.max(0, lx1), lineY, lx2, lineY + 1, argb(segAlpha, titleColor));
            }
            int rx1 = f_96543_ / 2 + sideGap + (s * segLen);
            int rx2 = f_96543_ / 2 + sideGap + ((s + 1) * segLen);
            if (rx1 < f_96543_) {
                graphics.m_280509_(rx1, lineY, Math.min(f_96543_, rx2), lineY + 1, argb(segAlpha, titleColor));
            }
        }
    }

    /**
     * Hidden when every difficulty fits. The click and drag handlers repeat this thumb geometry,
     * so a change here must be mirrored there. Draws track, glow, thumb body, highlight stripe and
     * end caps.
     */
    private void renderScrollbar(@NotNull GuiGraphics graphics) {
        if (LinggangoEvents.DIFFICULTIES.size() <= visibleRows) return;
        int scrollbarHeight = listBottom - listTop;
        int barHeight = Math.max(20, (int) ((visibleRows / (float) LinggangoEvents.DIFFICULTIES.size()) * scrollbarHeight));
        int barY = listTop + (int) (scrollOffset / maxScroll * (scrollbarHeight - barHeight));
        int scrollbarX = listLeft + buttonWidth + 27;
        float alpha = easeInOutQuad(uiFade);
        int scrollbarColor = parseColor(cfgScrollbarColor, C_GOLD_DIM);

        RenderSystem.enableBlend();

        graphics.m_280509_(scrollbarX, listTop, scrollbarX + 8, listBottom, argb(alpha * 0.06f, C_GOLD));
        graphics.m_280509_(scrollbarX - 1, barY - 2, scrollbarX + 9, barY + barHeight + 2, argb(alpha * 0.12f, C_GOLD));
        graphics.m_280509_(scrollbarX + 1, barY, scrollbarX + 7, barY + barHeight, argb(alpha * 0.6f, scrollbarColor));
        graphics.m_280509_(scrollbarX + 1, barY, scrollbarX + 2, barY + barHeight, argb(alpha * 0.35f, C_GOLD));
        graphics.m_280509_(scrollbarX, barY, scrollbarX + 8, barY + 2, argb(alpha * 0.7f, scrollbarColor));
        graphics.m_280509_(scrollbarX, barY + barHeight - 2, scrollbarX + 8, barY + barHeight, argb(alpha * 0.7f, scrollbarColor));

        RenderSystem.disableBlend();
    }

    /**
     * Clips to the list band, widened by 50 px on each side plus the keep-inventory section.
     * Positions every button by row index minus scrollOffset and draws those overlapping the band;
     * the anchor row is drawn as the combined row instead of as its button.
     */
    private void renderDifficultyList(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int kiFull = computeKeepInventorySectionWidth();
        graphics.m_280588_(listLeft - 50, listTop, listLeft + buttonWidth + kiFull + 50, listBottom);
        float listAlpha = easeInOutQuad(uiFade);
        float kiReveal = easeOutCubic(keepInventoryAnim);
        // Reset every frame; only a combined row drawn this frame makes the switch clickable
        // again.
        combinedToggleHitX1 = combinedToggleHitY1 = combinedToggleHitX2 = combinedToggleHitY2 = 0;
        for (int i = 0; i < difficultyButtons.size(); i++) {
            DifficultyButton btn = difficultyButtons.get(i);
            btn.selected = selectedDifficultyId != null && btn.difficulty != null && selectedDifficultyId.equals(btn.difficulty.id);
            boolean isAnchor = keepInventoryAnchorIndex != null && keepInventoryAnchorIndex == i;
            // The combined row keeps drawing after undo until keepInventoryAnim drops to 0.02, so
            // the section can shrink away.
            boolean renderCombined = isAnchor && (btn.selected || keepInventoryAnim > 0.02f);

            btn.globalAlpha = listAlpha;
            btn.reminderAlpha = selectedDifficultyId == null ? reminderPulse : 0.0f;

            // While a selection exists, unselected rows fade to 30%, closing 20% of the gap per 60
            // fps frame.
            float dimTarget = selectedDifficultyId != null && !btn.selected ? 0.30f : 1.0f;
            btn.dimAlpha = lerp(btn.dimAlpha, dimTarget, Math.min(1.0f, 0.2f * currentDeltaTime));

            int btnY = (int) (listTop + i * buttonGap - scrollOffset);
            // The button's y is updated even when it isn't drawn, so hit tests always use its
            // current scrolled position.
            btn.m_253211_(btnY);
            if (btnY + buttonHeight >= listTop && btnY <= listBottom) {
                if (renderCombined) renderCombinedSelectionRow(graphics, btn, kiReveal, listAlpha, mouseX, mouseY);
                else btn.m_88315_(graphics, mouseX, mouseY, partialTick);
            }
        }
        graphics.m_280618_();
    }

    /**
     * True only over the difficulty part of the selected row, not its keep-inventory section, and
     * only inside the visible list band.
     */
    private boolean isMouseOverSelectedDifficulty(double mouseX, double mouseY) {
        if (mouseY < listTop || mouseY > listBottom) return false;
        if (selectedDifficultyId == null || keepInventoryAnchorIndex == null) return false;
        if (keepInventoryAnchorIndex < 0 || keepInventoryAnchorIndex >= difficultyButtons.size()) return false;
        DifficultyButton anchor = difficultyButtons.get(keepInventoryAnchorIndex);
        int x = listLeft;
        int y = anchor.m_252907_();
        return mouseX >= x && mouseX < x + buttonWidth && mouseY >= y && mouseY < y + buttonHeight;
    }

    /**
     * Toggles keep inventory when the click lands in the switch rectangle from the last frame, but
     * only once the section is at least 92% revealed and the screen isn't leaving. The knob snaps,
     * the Extra XP line types in when the option turns off and erases when it turns on, and
     * particles burst from the track.
     */
    private boolean handleCombinedRowClick(double mouseX, double mouseY) {
        if (mouseY < listTop || mouseY > listBottom) return false;
        if (keepInventoryAnim < 0.92f || isClosing || isTransitioningToClass) return false;
        if (mouseX < combinedToggleHitX1 || mouseX > combinedToggleHitX2 || mouseY < combinedToggleHitY1 || mouseY > combinedToggleHitY2) return false;
        keepInventoryEnabled = !keepInventoryEnabled;
        keepInvToggleVisual = keepInventoryEnabled ? 1.0f : 0.0f;
        beginExtraXpTraitAnimation(!keepInventoryEnabled);
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.2f));
        // The hit rectangle spans trackX - 4 to trackX + 32, so hitX2 - 18 is trackX + 14, the
        // centre of the 28 px track.
        int trackX = combinedToggleHitX2 - 18;
        int trackY = combinedToggleHitY1 + ((combinedToggleHitY2 - combinedToggleHitY1) / 2);
        spawnToggleParticles(trackX, trackY, keepInventoryEnabled);
        return true;
    }

    /**
     * Draws the selected difficulty as one wide row, with its name on the left and a
     * keep-inventory section on the right whose width grows with kiReveal. Shadow, background,
     * hover and toggle tints, border and accent bar all span the full width, so both parts read as
     * one frame. Also records the switch hit rectangle.
     */
    private void renderCombinedSelectionRow(@NotNull GuiGraphics graphics, @NotNull DifficultyButton anchor, float kiReveal, float alpha, int mouseX, int mouseY) {
        LinggangoEvents.DifficultyDef def = anchor.difficulty;
        if (def == null) return;
        int kiFull = computeKeepInventorySectionWidth();
        // The section width eases in: at kiReveal 0.5 with a 132 px section, it is 66 px.
        int kiW = Math.max(0, (int) (kiFull * kiReveal));
        int diffW = buttonWidth;
        int h = buttonHeight;
        int y = anchor.m_252907_();
        int totalW = diffW + kiW;
        int x = listLeft;

        boolean isChaos = "chaos".equals(def.id);
        boolean locked = isChaos && !isChaosUnlockedSafe();
        int accent = (isChaos && !locked) ? getRainbowColor() : parseColor(def.accentColorHex, THEME_ACCENTS[def.uiTheme]);
        int btnBg = parseColor(def.bgColorHex, C_BG);

        boolean hoverRow = mouseX >= x && mouseX < x + totalW && mouseY >= y && mouseY < y + h && mouseY >= listTop && mouseY <= listBottom && !isClosing && !isTransitioningToClass;

        float animSpeed = (float) cfgButtonScaleSpeed;
        anchor.hoverProgress = lerp(anchor.hoverProgress, hoverRow ? 1.0f : 0.0f, Math.min(1.0f, animSpeed * currentDeltaTime));

        float rowAlpha = alpha * easeOutCubic(keepInventoryAnim);
        float revealAlpha = rowAlpha * easeOutCubic(kiReveal);
        int vy = y + 1;
        int vh = h - 2;

        graphics.m_280168_().m_85836_();
        // An unlocked chaos row jitters by up to ±0.3 px each frame.
        if (isChaos && !locked) {
            float shake = 0.6f;
            graphics.m_280168_().m_252880_((ThreadLocalRandom.current().nextFloat() - 0.5f) * shake, (ThreadLocalRandom.current().nextFloat() - 0.5f) * shake, 0);
        }

        // Four rectangles, each one pixel further down and right, build a soft shadow that grows
        // with hover.
        if (anchor.hoverProgress > 0.03f) {
            int ss = 4;
            for (int i = ss; i > 0; i--) {
                float sa = rowAlpha * anchor.hoverProgress * (0.05f * i / ss);
                int sx = x + i;
                int sy = vy + i;
                graphics.m_280509_(sx + 1, sy, sx + totalW - 1, sy + vh, argb(sa, 0));
                graphics.m_280509_(sx, sy + 1, sx + 1, sy + vh - 1, argb(sa, 0));
                graphics.m_280509_(sx + totalW - 1, sy + 1, sx + totalW, sy + vh - 1, argb(sa, 0));
            }
        }

        // Fills are drawn as a centre rectangle plus 1 px side strips that skip the corner pixels,
        // giving slightly rounded corners; the same pattern repeats below.
        graphics.m_280509_(x + 1, vy, x + totalW - 1, vy + vh, argb(rowAlpha * 0.85f, C_BG));
        graphics.m_280509_(x, vy + 1, x + 1, vy + vh - 1, argb(rowAlpha * 0.85f, C_BG));
        graphics.m_280509_(x + totalW - 1, vy + 1, x + totalW, vy + vh - 1, argb(rowAlpha * 0.85f, C_BG));

        if (anchor.hoverProgress > 0.01f) {
            graphics.m_280509_(x + 1, vy, x + totalW - 1, vy + vh, argb(rowAlpha * anchor.hoverProgress * 0.42f, btnBg));
            graphics.m_280509_(x, vy + 1, x + 1, vy + vh - 1, argb(rowAlpha * anchor.hoverProgress * 0.42f, btnBg));
            graphics.m_280509_(x + totalW - 1, vy + 1, x + totalW, vy + vh - 1, argb(rowAlpha * anchor.hoverProgress * 0.42f, btnBg));
        }

        if (keepInvToggleVisual > 0.02f) {
            graphics.m_280509_(x + 1, vy, x + totalW - 1, vy + vh, argb(rowAlpha * keepInvToggleVisual * 0.12f, accent));
            graphics.m_280509_(x, vy + 1, x + 1, vy + vh - 1, argb(rowAlpha * keepInvToggleVisual * 0.12f, accent));
            graphics.m_280509_(x + totalW - 1, vy + 1, x + totalW, vy + vh - 1, argb(rowAlpha * keepInvToggleVisual * 0.12f, accent));
        }

        int rowBorder = argb(rowAlpha * (0.22f + 0.45f * anchor.hoverProgress), lerpColor(anchor.hoverProgress, C_BORDER, accent));
        graphics.m_280509_(x + 1, vy, x + totalW - 1, vy + 1, rowBorder);
        graphics.m_280509_(x + 1, vy + vh - 1, x + totalW - 1, vy + vh, rowBorder);
        graphics.m_280509_(x, vy + 1, x + 1, vy + vh - 1, rowBorder);
        graphics.m_280509_(x + totalW - 1, vy + 1, x + totalW, vy + vh - 1, rowBorder);

        // The left accent bar widens from 2 to 6 px with hover.
        int accentW = 2 + (int)(4.0f * anchor.hoverProgress);
        graphics.m_280509_(x, vy + 1, x + accentW, vy + vh - 1, argb(rowAlpha, locked ? 0x222222 : accent));

        int textColor = (isChaos && !locked) ? getRainbowColor() : C_TEXT;
        MutableComponent name = Component.m_237113_(def.name).m_130940_(ChatFormatting.BOLD);
        graphics.m_280653_(f_96547_, name, x + diffW / 2, y + (h - 8) / 2, argb(rowAlpha, locked ? 0x444444 : textColor));

        combinedToggleHitX1 = 0;
        combinedToggleHitY1 = 0;
        combinedToggleHitX2 = 0;
        combinedToggleHitY2 = 0;
        int sectionLeft = x + diffW;
        int trackW = 28, trackH = 12, sectionPad = 10;
        int labelW = f_96547_.m_92895_("Keep Inv");
        int minTrackSpace = trackW + sectionPad * 2;
        int minFullSpace = labelW + trackW + sectionPad * 2 + 6;
        // The switch appears once the section is at least 48 px wide (28 track + 2 * 10 padding).
        // The divider and label need labelW + 54 px, which is 94 px for a 40 px label.
        if (kiW >= minTrackSpace) {
            int trackX = sectionLeft + kiW - trackW - sectionPad;
            int trackY = y + h / 2 - trackH / 2;
            if (kiW >= minFullSpace) {
                graphics.m_280509_(sectionLeft + 2, vy + 4, sectionLeft + 3, vy + vh - 4, argb(rowAlpha * 0.4f, accent));
                int labelX = sectionLeft + sectionPad + 2;
                graphics.m_280430_(f_96547_, Component.m_237113_("Keep Inv").m_130940_(ChatFormatting.BOLD), labelX, y + (h - 8) / 2, argb(revealAlpha, textColor));
            }
            int offTrack = 0x1A1A1A;
            int trackColor = lerpColor(keepInvToggleVisual, offTrack, accent);
            graphics.m_280509_(trackX, trackY, trackX + trackW, trackY + trackH, argb(revealAlpha * 0.7f, trackColor));
            int knobSize = 10;
            // The knob travels 16 px (28 - 10 - 2): visual 0 puts it at trackX + 1, 0.5 at trackX
            // + 9, and 1 at trackX + 17.
            int knobX = trackX + 1 + (int) ((trackW - knobSize - 2) * keepInvToggleVisual);
            int knobY = trackY + 1;
            int knobColor = lerpColor(keepInvToggleVisual, 0x7878A8, 0xFFFFFF);
            graphics.m_280509_(knobX, knobY, knobX + knobSize, knobY + knobSize, argb(revealAlpha, knobColor));
            // The hit rectangle pads the track by 4 px on each side and spans the full row height.
            combinedToggleHitX1 = trackX - 4;
            combinedToggleHitY1 = y;
            combinedToggleHitX2 = trackX + trackW + 4;
            combinedToggleHitY2 = y + h;
        }

        graphics.m_280168_().m_85849_();
        // Keeps the anchor marked selected, since its own render is bypassed.
        anchor.selected = true;
    }

    /**
     * Frozen during a countdown. With a selection, the selected difficulty is treated as hovered
     * and the tint is held toward full. Otherwise it hit-tests active buttons inside the list band
     * and plays a per-theme-pitch hover sound when the hovered entry changes. activeHoverColor
     * blends 12% per 60 fps frame toward the accent.
     */
    private void updateHoverState(int mouseX, int mouseY) {
        if (selectionConfirmTimer > 0) return;
        if (selectedDifficultyId != null) {
            LinggangoEvents.DifficultyDef selected = LinggangoEvents.getDifficultyDef(selectedDifficultyId);
            hoveredDifficulty = selected;
            if (selected != null) {
                int targetColor = selected.uiTheme == 4 ? getRainbowColor() : parseColor(selected.accentColorHex, THEME_ACCENTS[selected.uiTheme]);
                activeHoverColor = lerpColor(Math.min(1.0f, 0.12f * currentDeltaTime), activeHoverColor, targetColor);
                hoverTintStrength = lerp(hoverTintStrength, 1.0f, Math.min(1.0f, (ClientEvents.isReducedMotion() ? 0.15f : (float) cfgHoverTransitionSpeed) * currentDeltaTime));
            }
            return;
        }
        LinggangoEvents.DifficultyDef hovered = null;
        if (mouseY >= listTop && mouseY <= listBottom) {
            for (DifficultyButton btn : difficultyButtons) {
                // Inactive buttons, such as locked chaos, never count as hovered.
                if (btn.f_93623_ && mouseX >= btn.m_252754_() && mouseX <= btn.m_252754_() + btn.m_5711_() && mouseY >= btn.m_252907_() && mouseY <= btn.m_252907_() + btn.m_93694_()) {
                    hovered = btn.difficulty;
                    break;
                }
            }
        }
        if (hovered != hoveredDifficulty && hovered != null && ClientEvents.areHoverSoundsEnabled()) {
            String sound = !hovered.hoverSound.isEmpty() ? hovered.hoverSound : "minecraft:ui.button.click";
            float basePitch = switch (hovered.uiTheme) {
                case 0 -> 1.2f; case 1 -> 1.4f; case 2 -> 0.9f; case 4 -> 0.5f; default -> 0.7f;
            };
            float pitch = basePitch;
            ClientEvents.playCustomSound(sound, pitch, 1.0f);
            notePlayerInteraction();
        }
        hoveredDifficulty = hovered;
        if (hoveredDifficulty != null) {
            int targetColor = hoveredDifficulty.uiTheme == 4 ? getRainbowColor() : parseColor(hoveredDifficulty.accentColorHex, THEME_ACCENTS[hoveredDifficulty.uiTheme]);
            activeHoverColor = lerpColor(Math.min(1.0f, 0.12f * currentDeltaTime), activeHoverColor, targetColor);
        }
    }

    /**
     * Picks the text for the hovered difficulty, a lock notice for locked chaos, or a prompt when
     * nothing is hovered; nothing changes while common config isn't loaded. A new target and
     * fade-out start only when the description string differs, so a changed recommendation alone
     * does not trigger one.
     */
    private void updateDescription(@Nullable LinggangoEvents.DifficultyDef diff) {
        if (!CommonConfig.SPEC.isLoaded()) return;
        Component newDesc, newRec;
        if (diff == null) { newDesc = Component.m_237113_("Select a difficulty to begin.").m_130940_(ChatFormatting.GRAY); newRec = Component.m_237119_(); }
        else if ("chaos".equals(diff.id) && !isChaosUnlockedSafe()) {
            newDesc = Component.m_237113_("LOCKED: Defeat Nyxaris to unlock this difficulty!").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD);
            newRec = Component.m_237113_("Chaos awaits those who prove their strength.").m_130944_(ChatFormatting.ITALIC, ChatFormatting.GRAY);
        } else { newDesc = buildDescriptionText(diff); newRec = Component.m_237113_(diff.recommendation).m_130940_(ChatFormatting.ITALIC); }
        if (!newDesc.getString().equals(targetDescription.getString())) { targetDescription = newDesc; targetRecommendation = newRec; descriptionFadingOut = true; }
    }

    @NotNull
    private Component buildDescriptionText(@NotNull LinggangoEvents.DifficultyDef diff) {
        ChatFormatting color = switch (diff.uiTheme) {
            case 1 -> ChatFormatting.AQUA;
            case 2 -> ChatFormatting.GOLD;
            case 3 -> ChatFormatting.RED;
            case 4 -> ChatFormatting.DARK_RED;
            default -> ChatFormatting.GREEN;
        };
        StringBuilder sb = new StringBuilder();
        sb.append("- ").append(diff.hpMultiplier).append("x HP / ").append(diff.dmgMultiplier).append("x DMG");
        if (diff.fallDmgMultiplier > 1.0f) sb.append("\n- Increased Fall Damage");
        if (diff.enableRegen) sb.append("\n- Passive Regeneration");
        if (diff.enableBleeding || diff.enableCrippling) {
            sb.append("\n- ");
            if (diff.enableBleeding) sb.append("Bleeding"); if (diff.enableBleeding && diff.enableCrippling) sb.append(" & "); if (diff.enableCrippling) sb.append("Crippling");
        }
        if (diff.enableVengefulAI) sb.append("\n- Hostile Animals & Villagers");
        if (diff.lifestealAmount > 0.0f) sb.append("\n- Lifesteal for Hostiles");
        for (String trait : diff.traits) if (trait != null && !trait.isEmpty()) sb.append("\n").append(trait);
        return Component.m_237113_(sb.toString()).m_130940_(color);
    }

    /**
     * Advances the description fade, then lays out and draws the panel under the list. The panel
     * holds the typed description plus the Extra XP line, and the recommendation typed only after
     * both finish. Text is scaled down to fit the space left, and the whole panel shrinks on short
     * screens.
     */
    private void renderDescriptionPanel(@NotNull GuiGraphics graphics) {
        float fadeSpeed = (float) cfgDescriptionFadeSpeed;
        if (descriptionFadingOut) {
            descriptionFadeAlpha -= fadeSpeed * currentDeltaTime;
            // At full fade-out the target text swaps in, typing restarts, and both line caches are
            // invalidated.
            if (descriptionFadeAlpha <= 0.0f) { descriptionFadeAlpha = 0.0f; currentDescription = targetDescription; currentRecommendation = targetRecommendation; descriptionFadingOut = false; descriptionStartTime = Util.m_137550_(); lastSplitString = null; lastRecSplitString = null; }
        } else { descriptionFadeAlpha = Math.min(1.0f, descriptionFadeAlpha + fadeSpeed * currentDeltaTime); }

        float alpha = easeInOutQuad(uiFade);
        if (alpha <= 0.0f) return;
        float textAlpha = alpha * Math.max(0.0f, descriptionFadeAlpha);
        if (textAlpha <= 0.001f) return;

        // The panel is at most the configured width and leaves 20 px at each screen edge.
        int maxPanelW = Math.min(cfgMaxPanelWidth, f_96543_ - 40);
        int maxTextW = maxPanelW - cfgPanelPadding * 2;
        long elapsed = Util.m_137550_() - descriptionStartTime;
        boolean useTypewriter = cfgEnableTypewriterEffect && !descriptionFadingOut;
        int typeSpeed = cfgTypewriterSpeedMs;
        Component typedDesc = useTypewriter ? typewriteSequential(currentDescription, elapsed, typeSpeed) : currentDescription;
        // The "Extra XP" line starts typing only once the base description has finished.
        if (extraXpTraitPending && shouldShowExtraXpTrait()) {
            // Base typing time is length * speed; 120 characters at 10 ms finish 1.2 s after the
            // swap.
            long baseDuration = (long) currentDescription.getString().length() * typeSpeed;
            if (elapsed >= baseDuration) {
                extraXpTraitAnimStart = Util.m_137550_();
                extraXpTraitPending = false;
            }
        }
        // With typing off and reduced motion on, the line appears or disappears whole.
        String extraXpPartial = (!useTypewriter && ClientEvents.isReducedMotion())
                ? (shouldShowExtraXpTrait() ? EXTRA_XP_TRAIT : "")
                : getExtraXpTraitPartial(typeSpeed);
        String currentTextStr = typedDesc.getString() + extraXpPartial;
        // Rebuilt as one literal with the typed text's root style, so wrapping treats the
        // description and the Extra XP line as a single string.
        Component displayDesc = Component.m_237113_(currentTextStr).m_130948_(typedDesc.m_7383_());

        if (!currentTextStr.equals(lastSplitString) || maxTextW != lastSplitWidth) {
            cachedSplitLines = f_96547_.m_92923_(displayDesc, maxTextW);
            lastSplitString = currentTextStr;
            lastSplitWidth = maxTextW;
        }
        List<FormattedCharSequence> descLines = cachedSplitLines;

        long descLength = currentDescription.getString().length();
        // The recommendation also waits for the Extra XP line, even while that line is being
        // erased.
        if (shouldShowExtraXpTrait() || extraXpTraitErasing) descLength += EXTRA_XP_TRAIT.length();
        long descDuration = descLength * typeSpeed;

        List<FormattedCharSequence> recLines = new ArrayList<>();
        if (!currentRecommendation.getString().trim().isEmpty() && elapsed >= descDuration) {
            long elapsedRec = elapsed - descDuration;
            Component typedRec = useTypewriter ? typewriteSequential(currentRecommendation, elapsedRec, typeSpeed) : currentRecommendation;
            String recStr = typedRec.getString();

            if (!recStr.equals(lastRecSplitString) || maxTextW != lastRecSplitWidth) {
                cachedRecSplitLines = f_96547_.m_92923_(typedRec, maxTextW);
                lastRecSplitString = recStr;
                lastRecSplitWidth = maxTextW;
            }
            recLines = cachedRecSplitLines;
        }

        // Each line takes 11 px, plus 6 px between description and recommendation: 6 plus 1 lines
        // give 66 + 6 + 11 = 83.
        int rawContentH = (descLines.size() * 11) + (!recLines.isEmpty() ? 6 : 0) + (recLines.size() * 11);

        int minPanelH = cfgMinPanelHeight;
        // Space from the panel top at listBottom + 30 down to a 20 px bottom margin. On a 480 px
        // screen with listBottom 260 that is 170.
        int maxAvailableH = Math.max(minPanelH, f_96544_ - (listBottom + 30) - 20);
        float textScale = 1.0f;
        // Text shrinks only when content exceeds that space minus 20 px of padding. 200 px of
        // content in 170 gives max(0.6, 150 / 200) = 0.75, and the panel becomes 150 + 20 = 170
        // px.
        if (cfgAutoScaleText && rawContentH > maxAvailableH - 20) {
            textScale = Math.max((float) cfgMinTextScale, (float) (maxAvailableH - 20) / rawContentH);
        }

        int panelH = Math.max(minPanelH, (int) (rawContentH * textScale) + 20);
        int panelX = f_96543_ / 2 - maxPanelW / 2;
        int panelY = listBottom + 30;

        graphics.m_280168_().m_85836_();
        // The whole panel is drawn at 75% on screens under 350 px tall, scaled about its top
        // centre.
        float baseScale = f_96544_ < 350 ? 0.75f : 1.0f;
        graphics.m_280168_().m_252880_(f_96543_ / 2.0f, panelY, 0);
        graphics.m_280168_().m_85841_(baseScale, baseScale, 1.0f);
        graphics.m_280168_().m_252880_(-f_96543_ / 2.0f, -panelY, 0);

        int panelColor = parseColor(cfgPanelColor, C_PANEL);
        int shadowSteps = 6;
        // Six offset rectangles build a soft drop shadow.
        for (int i = shadowSteps; i > 0; i--) {
            float sa = alpha * (0.05f * i / shadowSteps);
            int sx = panelX + i, sy = panelY + i;
            graphics.m_280509_(sx + 1, sy, sx + maxPanelW - 1, sy + panelH, argb(sa, 0));
            graphics.m_280509_(sx, sy + 1, sx + 1, sy + panelH - 1, argb(sa, 0));
            graphics.m_280509_(sx + maxPanelW - 1, sy + 1, sx + maxPanelW, sy + panelH - 1, argb(sa, 0));
        }

        graphics.m_280509_(panelX + 1, panelY, panelX + maxPanelW - 1, panelY + panelH, argb(alpha * 0.9f, panelColor));
        graphics.m_280509_(panelX, panelY + 1, panelX + 1, panelY + panelH - 1, argb(alpha * 0.9f, panelColor));
        graphics.m_280509_(panelX + maxPanelW - 1, panelY + 1, panelX + maxPanelW, panelY + panelH - 1, argb(alpha * 0.9f, panelColor));

        boolean isChaosHover = hoveredDifficulty != null && "chaos".equals(hoveredDifficulty.id);
        int borderColor = isChaosHover && isChaosUnlockedSafe() ? getRainbowColor() : C_GOLD;

        if (hoverTintStrength > 0.01f && hoveredDifficulty != null && !isChaosHover) borderColor = lerpColor(hoverTintStrength, borderColor, activeHoverColor);

        // Top border brightness sways between 0.83 and 0.93 on a sine of about 5 s.
        float borderGlow = (float) Math.sin(Util.m_137550_() / 800.0) * 0.05f + 0.88f;
        graphics.m_280509_(panelX + 1, panelY, panelX + maxPanelW - 1, panelY + 1, argb(alpha * borderGlow, borderColor));
        graphics.m_280509_(panelX, panelY + 1, panelX + 1, panelY + panelH - 1, argb(alpha * 0.4f, C_BORDER));
        graphics.m_280509_(panelX + maxPanelW - 1, panelY + 1, panelX + maxPanelW, panelY + panelH - 1, argb(alpha * 0.4f, C_BORDER));
        graphics.m_280509_(panelX + 1, panelY + panelH - 1, panelX + maxPanelW - 1, panelY + panelH, argb(alpha * 0.4f, C_BORDER));

        drawCornerBracket(graphics, panelX, panelY, false, false, alpha, borderColor);
        drawCornerBracket(graphics, panelX + maxPanelW, panelY, true, false, alpha, borderColor);
        drawCornerBracket(graphics, panelX, panelY + panelH, false, true, alpha, borderColor);
        drawCornerBracket(graphics, panelX + maxPanelW, panelY + panelH, true, true, alpha, borderColor);

        // A second pose scales the text about the panel's vertical centre; this is why two pops
        // close the method.
        graphics.m_280168_().m_85836_();
        int contentCenterY = panelY + panelH / 2;
        graphics.m_280168_().m_252880_(f_96543_ / 2.0f, contentCenterY, 0);
        graphics.m_280168_().m_85841_(textScale, textScale, 1.0f);
        graphics.m_280168_().m_252880_(-f_96543_ / 2.0f, -contentCenterY, 0);

        int textColor = (isChaosHover && isChaosUnlockedSafe()) ? getRainbowColor() : parseColor(cfgTextColor, C_TEXT);
        int mutedColor = parseColor(cfgMutedColor, C_MUTED);
        // Lines are centred around the panel middle using the unscaled content height, and the
        // scale pose then pulls them toward that middle.
        int dy = contentCenterY - (rawContentH / 2);

        for (FormattedCharSequence line : descLines) { graphics.m_280364_(f_96547_, line, f_96543_ / 2, dy, argb(textAlpha, textColor)); dy += 11; }
        if (!recLines.isEmpty()) { dy += 6; for (FormattedCharSequence line : recLines) { graphics.m_280364_(f_96547_, line, f_96543_ / 2, dy, argb(textAlpha * 0.7f, isChaosHover ? textColor : mutedColor)); dy += 11; } }

        graphics.m_280168_().m_85849_();
        graphics.m_280168_().m_85849_();
    }

    /**
     * Draws an L of two 5 px strokes at a corner; the flips turn the arms inward for right and
     * bottom corners.
     */
    private void drawCornerBracket(@NotNull GuiGraphics graphics, int x, int y, boolean flipX, boolean flipY, float alpha, int color) {
        int col = argb(alpha, color); int dx = flipX ? -1 : 1; int dy = flipY ? -1 : 1;
        graphics.m_280509_(x, y, x + 5 * dx, y + dy, col); graphics.m_280509_(x, y, x + dx, y + 5 * dy, col);
    }

    /**
     * Next and Undo fade with both the UI and actionBtnFade, so they show only while there is a
     * selection.
     */
    private void renderActionButtons(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        float uiAlpha = easeInOutQuad(uiFade);
        float selectionAlpha = uiAlpha * easeInOutQuad(actionBtnFade);
        if (nextButton != null) { nextButton.globalAlpha = selectionAlpha; nextButton.m_88315_(graphics, mouseX, mouseY, partialTick); }
        if (undoButton != null) { undoButton.globalAlpha = selectionAlpha; undoButton.m_88315_(graphics, mouseX, mouseY, partialTick); }
    }

    /**
     * Shows the random message near the bottom at the configured opacity, typed from the screen's
     * construction time.
     */
    private void renderBottomMessage(@NotNull GuiGraphics graphics) {
        if (!cfgShowBottomMessage) return;
        if (uiFade < 0.05f) return;
        if (randomMessage.getString().isEmpty()) return;
        int typeSpeed = cfgTypewriterSpeedMs;
        Component bottomMsg = cfgEnableTypewriterEffect ? typewriteSequential(randomMessage, Util.m_137550_() - bottomMessageStartTime, typeSpeed) : randomMessage;
        float opacity = (float) cfgBottomMessageOpacity;
        int mutedColor = parseColor(cfgMutedColor, C_MUTED);
        graphics.m_280653_(f_96547_, bottomMsg, f_96543_ / 2, f_96544_ - 16, argb(easeInOutQuad(uiFade) * opacity, mutedColor));
    }

    /**
     * Draws the full-screen heartbeat flash, red for special themes and black otherwise, decaying
     * it 8% per 60 fps frame. Also draws the dramatic text at 3x size over the screen centre.
     */
    private void renderOverlayEffects(@NotNull GuiGraphics graphics) {
        float alpha = easeInOutQuad(uiFade);

        if (heartbeatPulseAlpha > 0.01f) {
            boolean redFlash = selectedDifficultyId != null && isSpecialTheme(Objects.requireNonNull(LinggangoEvents.getDifficultyDef(selectedDifficultyId)));
            graphics.m_280509_(0, 0, f_96543_, f_96544_, argb(heartbeatPulseAlpha * alpha, redFlash ? 0x990000 : 0x000000));
            heartbeatPulseAlpha = lerp(heartbeatPulseAlpha, 0.0f, Math.min(1.0f, 0.08f * currentDeltaTime));
        }
        if (!dramaticText.isEmpty() && dramaticTextAlpha > 0.01f) {
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(f_96543_ / 2.0f, f_96544_ / 2.0f, 0);
            graphics.m_280168_().m_85841_(3.0f, 3.0f, 1.0f);
            graphics.m_280653_(f_96547_, Component.m_237113_(dramaticText).m_130940_(ChatFormatting.BOLD), 0, -4, argb(dramaticTextAlpha * alpha * 0.85f, 0xFF3333));
            graphics.m_280168_().m_85849_();
        }
    }

    // Expired particles are removed by swapping in the last element, avoiding list shifts.
    private void updateParticles(float wind) {
        // Iterates backwards, so the element swapped in from the end has already been ticked this
        // frame.
        int size = activeParticles.size();
        for (int i = size - 1; i >= 0; i--) {
            Particle p = activeParticles.get(i);
            if (!p.tick(wind, currentDeltaTime)) {
                returnParticle(p);
                int lastIdx = activeParticles.size() - 1;
                if (i < lastIdx) activeParticles.set(i, activeParticles.get(lastIdx));
                activeParticles.remove(lastIdx);
            }
        }
    }

    /**
     * New ambient particles spawn here and stop once the screen starts leaving, while particles
     * already in flight keep drawing and fading.
     */
    private void renderParticles(@NotNull GuiGraphics graphics) {
        if (!areParticlesEnabled()) return;
        if (!isClosing && !isTransitioningToClass) spawnBackgroundParticles();
        RenderSystem.enableBlend();
        for (Particle p : activeParticles) {
            p.draw(graphics, screenFade);
        }
        RenderSystem.disableBlend();
        // Restores the shader color to white so later drawing isn't tinted.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Spawns at most one ambient particle per frame, with chance baseChance * rate * delta by
     * hovered theme (0.18 for theme 2 at one 60 fps frame). Most themes rise from just below the
     * screen; theme 3 falls from above as fast red streaks, and theme 4 rises fastest in rainbow
     * colors. Lifetimes are offsets from the configured base.
     */
    private void spawnBackgroundParticles() {
        int theme = hoveredDifficulty != null ? hoveredDifficulty.uiTheme : 0;
        float spawnRate = (float) cfgParticleSpawnRate;
        float baseChance = switch(theme) { case 0 -> 0.10f; case 1 -> 0.10f; case 2 -> 0.18f; case 3, 4 -> 0.45f; default -> 0.05f; };
        float adjustedChance = Math.min(1.0f, baseChance * spawnRate * currentDeltaTime);
        if (ThreadLocalRandom.current().nextFloat() > adjustedChance) return;
        int lifetime = cfgParticleBaseLifetime;
        switch (theme) {
            case 0 -> spawnParticle(ThreadLocalRandom.current().nextFloat() * f_96543_, f_96544_ + 8, (ThreadLocalRandom.current().nextFloat() - 0.5f) * 0.35f, -(0.5f + ThreadLocalRandom.current().nextFloat() * 1.6f), 1, C_GOLD, lifetime + 25);
            case 1 -> spawnParticle(ThreadLocalRandom.current().nextFloat() * f_96543_, f_96544_ + 8, (ThreadLocalRandom.current().nextFloat() - 0.5f) * 0.35f, -(0.6f + ThreadLocalRandom.current().nextFloat() * 1.4f), 2, C_AQUA, lifetime + 15);
            case 2 -> spawnParticle(ThreadLocalRandom.current().nextFloat() * f_96543_, f_96544_ + 8, (ThreadLocalRandom.current().nextFloat() - 0.5f) * 0.8f, -(1.5f + ThreadLocalRandom.current().nextFloat() * 2.5f), 2, 0xFF8833, lifetime - 15);
            case 3 -> spawnParticle(ThreadLocalRandom.current().nextFloat() * (f_96543_ + 100) - 50f, -20f, 0.0f, 5.0f + ThreadLocalRandom.current().nextFloat() * 4.0f, 2, 0xFF2222, lifetime - 35);
            case 4 -> spawnParticle(ThreadLocalRandom.current().nextFloat() * f_96543_, f_96544_ + 8, (ThreadLocalRandom.current().nextFloat() - 0.5f) * 2.0f, -(3.0f + ThreadLocalRandom.current().nextFloat() * 4.0f), 1, getRainbowColor(), lifetime - 45);
        }
    }

    /**
     * Drops the request once cfgMaxParticles are live; otherwise reuses a pooled Particle before
     * allocating a new one.
     */
    private void spawnParticle(float x, float y, float vx, float vy, int size, int color, int lifetime) {
        int maxParticles = this.cfgMaxParticles;
        if (activeParticles.size() >= maxParticles) return;
        Particle p = particlePool.poll();
        if (p == null) p = new Particle();
        p.reset(x, y, vx, vy, size, color, lifetime);
        activeParticles.add(p);
    }

    private void returnParticle(@NotNull Particle p) { if (particlePool.size() < MAX_PARTICLES) particlePool.offer(p); }
    private void clearParticles() { for (int i = activeParticles.size() - 1; i >= 0; i--) returnParticle(activeParticles.remove(i)); }

    /**
     * Mutable particle reused through the pool, so reset has to set every field a previous life
     * may have changed.
     */
    private static final class Particle {
        float x, y, vx, vy, alpha; int size, color; int life; float age;
        void reset(float x, float y, float vx, float vy, int size, int color, int life) {
            this.x = x; this.y = y; this.vx = vx; this.vy = vy; this.size = size; this.color = color; this.life = life; this.age = 0; this.alpha = 1.0f;
        }
        boolean tick(float wind, float deltaTime) {
            // Horizontal drift adds wind and a small sine wobble. Vertical speed decays by 0.996
            // per frame unit, about 0.4% per 60 fps frame. Alpha falls linearly, so at age 40 of
            // 80 it is 0.5.
            x += (vx + wind * 0.08f + (float) Math.sin(age * 0.05f) * 0.18f) * deltaTime; y += vy * deltaTime;
            vy *= (float) Math.pow(0.996f, deltaTime); age += deltaTime; alpha = 1.0f - (age / life);
            return age < life;
        }
        void draw(@NotNull GuiGraphics g, float screenAlpha) {
            // Size shrinks to 60% over the particle's life and pulses by ±25%; a halo 1 px larger
            // at 30% alpha surrounds the core.
            float a = alpha * screenAlpha * 0.8f; float currentSz = size * (1.0F - (0.4F * (age / life))) * (1.0F + (0.25F * (float) Math.sin(age * 0.12f)));
            if (a > 0.01f) { g.m_280509_((int) x - 1, (int) y - 1, (int) (x + currentSz + 1), (int) (y + currentSz + 1), argb(a * 0.3f, color)); g.m_280509_((int) x, (int) y, (int) (x + currentSz), (int) (y + currentSz), argb(a, color)); }
        }
    }

    /**
     * Burst of 15 short-lived particles (15 to 29 frame units) around the switch track.
     */
    private void spawnToggleParticles(int x, int y, boolean enabled) {
        if (!areParticlesEnabled()) return;
        int color = resolveToggleParticleColor(enabled);
        for (int i = 0; i < 15; i++) {
            spawnParticle(x + (ThreadLocalRandom.current().nextFloat() - 0.5f) * 15.0f, y + (ThreadLocalRandom.current().nextFloat() - 0.5f) * 10.0f,
                    (ThreadLocalRandom.current().nextFloat() - 0.5f) * 4.0f,
                    (ThreadLocalRandom.current().nextFloat() - 0.5f) * 4.0f,
                    2,
                    color,
                    15 + ThreadLocalRandom.current().nextInt(15));
        }
    }

    /**
     * Uses the selected difficulty's background color, falling back to gold or muted by switch
     * state only when nothing is selected.
     */
    private int resolveToggleParticleColor(boolean enabled) {
        LinggangoEvents.DifficultyDef def = selectedDifficultyId != null ? LinggangoEvents.getDifficultyDef(selectedDifficultyId) : null;
        if (def != null) return parseColor(def.bgColorHex, C_BG);
        return enabled ? C_GOLD : C_MUTED;
    }

    private boolean areParticlesEnabled() {
        return this.cfgEnableParticles;
    }

    @NotNull
    private Component typewriteSequential(@NotNull Component original, long elapsed, int speedMs) {
        int visibleChars = (int) (elapsed / speedMs);
        String full = original.getString();
        if (visibleChars >= full.length()) return original;
        if (visibleChars <= 0) return Component.m_237119_();
        return Component.m_237113_(full.substring(0, visibleChars)).m_130948_(original.m_7383_());
    }

    /**
     * Button drawn entirely by this screen. It reads dimAlpha, globalAlpha, reminderAlpha and
     * selected as set each frame by the list and action-button renderers; a null difficulty marks
     * the Next and Undo buttons.
     */
    final class DifficultyButton extends Button {
        @Nullable final LinggangoEvents.DifficultyDef difficulty;
        float hoverProgress = 0, dimAlpha = 1.0f, globalAlpha = 1.0f, reminderAlpha = 0.0f;
        float currentScale = 1.0f; boolean selected = false;

        DifficultyButton(int x, int y, int w, int h, @Nullable LinggangoEvents.DifficultyDef difficulty, @NotNull OnPress onPress) {
            super(x, y, w, h, difficulty != null ? Component.m_237113_(difficulty.name).m_130940_(ChatFormatting.BOLD) : Component.m_237119_(), onPress, f_252438_);
            this.difficulty = difficulty;
        }

        /**
         * Difficulty rows count as under the mouse only inside the list band, so rows scrolled
         * under the clip can't be hovered or clicked.
         */
        @Override public boolean m_5953_(double pMouseX, double pMouseY) {
            if (this.difficulty != null) return super.m_5953_(pMouseX, pMouseY) && pMouseY >= listTop && pMouseY <= listBottom;
            return super.m_5953_(pMouseX, pMouseY);
        }

        @Override public boolean m_6375_(double pMouseX, double pMouseY, int pButton) {
            if (this.difficulty != null && (pMouseY < listTop || pMouseY > listBottom)) return false;
            return super.m_6375_(pMouseX, pMouseY, pButton);
        }

        /**
         * Draws with its own pose, scaling about the button centre toward 1.08 when selected or
         * 1.06 when hovered, with jitter for chaos. Then come shadow, background, hover and
         * reminder tints, border, accent bar and the centred name. A locked chaos row is drawn at
         * 35% alpha in dark grey with a struck-through name.
         */
        @Override public void m_87963_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (!this.f_93624_ || globalAlpha <= 0.02f) return;

            boolean isChaos = this.difficulty != null && "chaos".equals(this.difficulty.id);
            boolean locked = isChaos && !isChaosUnlockedSafe();
            // Selected buttons count as hovered, so they stay highlighted.
            boolean hovering = (!isClosing && !isTransitioningToClass && this.m_198029_() && this.f_93623_) || selected;

            float animSpeed = (float) cfgButtonScaleSpeed;
            hoverProgress = lerp(hoverProgress, hovering ? 1.0f : 0.0f, Math.min(1.0f, animSpeed * currentDeltaTime));

            float targetScale = selected ? 1.08f : (hovering ? 1.06f : 1.0f);
            currentScale = lerp(currentScale, targetScale, Math.min(1.0f, animSpeed * currentDeltaTime));

            int accent = isChaos && !locked ? getRainbowColor() : (this.difficulty != null ? parseColor(this.difficulty.accentColorHex, THEME_ACCENTS[this.difficulty.uiTheme]) : C_GOLD);
            int btnBg = this.difficulty != null ? parseColor(this.difficulty.bgColorHex, C_BG) : C_BG;

            float baseAlpha = globalAlpha * dimAlpha;
            if (locked) baseAlpha *= 0.35f;

            float cx = this.m_252754_() + this.f_93618_ / 2.0f;
            float cy = this.m_252907_() + this.f_93619_ / 2.0f;

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(cx, cy, 0);

            if (isChaos && (hovering || locked)) {
                float shakeIntensity = locked ? 0.4f : 1.5f;
                graphics.m_280168_().m_252880_((ThreadLocalRandom.current().nextFloat() - 0.5f) * shakeIntensity, (ThreadLocalRandom.current().nextFloat() - 0.5f) * shakeIntensity, 0);
            }

            graphics.m_280168_().m_85841_(currentScale, currentScale, 1.0f);
            graphics.m_280168_().m_252880_(-cx, -cy, 0);

            int vy = this.m_252907_() + 1;
            int vh = this.f_93619_ - 2;

            int shadowSteps = 4;
            for (int i = shadowSteps; i > 0; i--) {
                float sa = baseAlpha * (0.06f * i / shadowSteps);
                int sx = this.m_252754_() + i, sy = vy + i;
                graphics.m_280509_(sx + 1, sy, sx + this.f_93618_ - 1, sy + vh, argb(sa, 0));
                graphics.m_280509_(sx, sy + 1, sx + 1, sy + vh - 1, argb(sa, 0));
                graphics.m_280509_(sx + this.f_93618_ - 1, sy + 1, sx + this.f_93618_, sy + vh - 1, argb(sa, 0));
            }

            graphics.m_280509_(this.m_252754_() + 1, vy, this.m_252754_() + this.f_93618_ - 1, vy + vh, argb(baseAlpha * 0.82f, locked ? 0x000000 : C_BG));
            graphics.m_280509_(this.m_252754_(), vy + 1, this.m_252754_() + 1, vy + vh - 1, argb(baseAlpha * 0.82f, locked ? 0x000000 : C_BG));
            graphics.m_280509_(this.m_252754_() + this.f_93618_ - 1, vy + 1, this.m_252754_() + this.f_93618_, vy + vh - 1, argb(baseAlpha * 0.82f, locked ? 0x000000 : C_BG));

            if (hoverProgress > 0.01f && !locked) {
                graphics.m_280509_(this.m_252754_() + 1, vy, this.m_252754_() + this.f_93618_ - 1, vy + vh, argb(baseAlpha * hoverProgress * 0.42f, btnBg));
                graphics.m_280509_(this.m_252754_(), vy + 1, this.m_252754_() + 1, vy + vh - 1, argb(baseAlpha * hoverProgress * 0.42f, btnBg));
                graphics.m_280509_(this.m_252754_() + this.f_93618_ - 1, vy + 1, this.m_252754_() + this.f_93618_, vy + vh - 1, argb(baseAlpha * hoverProgress * 0.42f, btnBg));
            }

            if (!hovering && reminderAlpha > 0.01f && !locked) {
                graphics.m_280509_(this.m_252754_() + 1, vy, this.m_252754_() + this.f_93618_ - 1, vy + vh, argb(baseAlpha * reminderAlpha * 0.15f, accent));
                graphics.m_280509_(this.m_252754_(), vy + 1, this.m_252754_() + 1, vy + vh - 1, argb(baseAlpha * reminderAlpha * 0.15f, accent));
                graphics.m_280509_(this.m_252754_() + this.f_93618_ - 1, vy + 1, this.m_252754_() + this.f_93618_, vy + vh - 1, argb(baseAlpha * reminderAlpha * 0.15f, accent));
            }

            int borderCol = argb(baseAlpha * (0.22f + 0.45f * hoverProgress), locked ? 0x222222 : lerpColor(hoverProgress, C_BORDER, accent));
            graphics.m_280509_(this.m_252754_() + 1, vy, this.m_252754_() + this.f_93618_ - 1, vy + 1, borderCol);
            graphics.m_280509_(this.m_252754_() + 1, vy + vh - 1, this.m_252754_() + this.f_93618_ - 1, vy + vh, borderCol);
            graphics.m_280509_(this.m_252754_(), vy + 1, this.m_252754_() + 1, vy + vh - 1, borderCol);
            graphics.m_280509_(this.m_252754_() + this.f_93618_ - 1, vy + 1, this.m_252754_() + this.f_93618_, vy + vh - 1, borderCol);

            int accentWidth = 2 + (int)(4.0f * hoverProgress);
            graphics.m_280509_(this.m_252754_(), vy + 1, this.m_252754_() + accentWidth, vy + vh - 1, argb(baseAlpha, locked ? 0x222222 : accent));

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(cx, cy, 0);

            // Text is drawn at 90% of the configured multiplier, centred on the button.
            float textScale = 0.9f * cfgTextSizeMultiplier;
            graphics.m_280168_().m_85841_(textScale, textScale, 1.0f);

            MutableComponent textComp = Component.m_237113_(this.m_6035_().getString()).m_130940_(ChatFormatting.BOLD);
            if (locked) textComp.m_130940_(ChatFormatting.STRIKETHROUGH);

            int textColor = isChaos && !locked && (hovering || selected) ? getRainbowColor() : lerpColor(hoverProgress, C_MUTED, C_TEXT);
            graphics.m_280653_(Minecraft.m_91087_().f_91062_, textComp, 0, -4, argb(baseAlpha, locked ? 0x444444 : textColor));

            graphics.m_280168_().m_85849_();
            graphics.m_280168_().m_85849_();
        }
    }

    /**
     * Hue cycles once every 1200 ms of system time, so every rainbow element on screen shows the
     * same color at once.
     */
    private static int getRainbowColor() {
        float hue = (Util.m_137550_() % 1200) / 1200.0f;
        return hsvToRgb(hue);
    }

    /**
     * Converts a hue to RGB at fixed saturation 0.55 and value 0.7, where p = v * (1 - s) = 0.315.
     * h in [0,1) picks one of six sectors. For example, h = 0.5 lands in sector 3 with f = 0,
     * giving r = p and g = b = 0.7.
     */
    private static int hsvToRgb(float h) {
        float s = 0.55f, v = 0.7f;
        int i = (int) (h * 6); float f = h * 6 - i, p = 0.315f, q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float r, g, b;
        switch (i) {
            case 0 -> { r = v; g = t; b = p; } case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; } case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; } default -> { r = v; g = p; b = q; }
        }
        return argb(1.0f, ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | ((int) (b * 255)));
    }

    /**
     * Empties both the live particles and the static pool before closing.
     */
    @Override public void m_7379_() { clearParticles(); particlePool.clear(); super.m_7379_(); }

    /**
     * Accepts hex with an optional # or 0x prefix; blank, null or unparsable input returns the
     * fallback. Parsing as a long allows eight-digit values, and argb later masks off any alpha
     * byte.
     */
    static int parseColor(@Nullable String hex, int fallback) {
        if (hex == null || hex.trim().isEmpty()) return fallback;
        try { String c = hex.trim(); if (c.startsWith("#")) c = c.substring(1); else if (c.startsWith("0x") || c.startsWith("0X")) c = c.substring(2); return (int) Long.parseLong(c, 16); } catch (Exception e) { return fallback; }
    }
    /**
     * Clamps into 0..max.
     */
    static float clamp(float v, float max) { return v < 0 ? 0 : Math.min(v, max); }
    static float lerp(float a, float b, float t) { return a + (b - a) * t; }
    /**
     * Eases 0..1 slow-fast-slow: 0.25 maps to 0.125 and 0.75 to 0.875.
     */
    static float easeInOutQuad(float x) { return x < 0.5f ? 2f * x * x : 1f - (float) Math.pow(-2f * x + 2, 2) / 2f; }
    /**
     * Clamps the input to 0..1, then decelerates: 0.5 maps to 0.875.
     */
    static float easeOutCubic(float x) { return 1f - (float) Math.pow(1 - clamp01(x), 3); }
    static float easeOutBack(float x) { float t = clamp01(x), c1 = 1.70158f, c3 = c1 + 1f; return 1f + c3 * (float) Math.pow(t - 1f, 3) + c1 * (float) Math.pow(t - 1f, 2); }
    static float clamp01(float x) { return x < 0 ? 0 : Math.min(x, 1f); }
    /**
     * Combines a 0..1 alpha with an RGB color. 0.5 gives alpha byte 127, so argb(0.5, 0xD4A843) is
     * 0x7FD4A843.
     */
    static int argb(float alpha, int rgb) { return ((int) (alpha * 255f) << 24) | (rgb & 0xFFFFFF); }

    /**
     * Blends each RGB channel linearly and drops alpha; t = 0.5 between 0x000000 and 0xFFFFFF
     * gives 0x7F7F7F.
     */
    static int lerpColor(float t, int a, int b) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int rr = (int) (ar + (br - ar) * t), rg = (int) (ag + (bg - ag) * t), rb = (int) (ab + (bb - ab) * t);
        return (rr << 16) | (rg << 8) | rb;
    }

    /**
     * The config getters below return their supplied default until the client config spec has
     * loaded.
     */
    private boolean isConfigLoaded() {
        return ClientConfig.SPEC != null && ClientConfig.SPEC.isLoaded();
    }

    private float getGuiScale() {
        return isConfigLoaded() ? ClientConfig.GUI_SCALE.get().floatValue() : 1.0f;
    }

    /**
     * Generic getter for any config value, returning the default while the spec isn't loaded.
     */
    private <T> T getConfigValue(@NotNull ForgeConfigSpec.ConfigValue<T> config, T defaultValue) {
        return isConfigLoaded() ? config.get() : defaultValue;
    }

    private String getConfigString(@NotNull ForgeConfigSpec.ConfigValue<String> config, String defaultValue) {
        return isConfigLoaded() ? config.get() : defaultValue;
    }
}
