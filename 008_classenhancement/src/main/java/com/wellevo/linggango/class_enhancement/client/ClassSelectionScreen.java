/*
 * Runs a client-side class picker: init measures the class names and screen size, picks a scale
 * factor and lays out a scrolling list of class buttons, a detail panel and a confirm button in
 * logical (unscaled) coordinates. Each render call first advances time-based animation state
 * (fades, smooth scrolling, hold-to-confirm, particles), then draws everything under a pose scaled
 * by globalScale. The mouse and keyboard handlers change only the target values (scrollTarget,
 * panelScrollTarget, selectedClass), which render then eases toward. Confirming sends a
 * ClassSelectionPacket, switches to a two-second loading state, then fades out and closes. Several
 * fields are written in one place and read in another: for example, renderPanel computes
 * maxPanelScroll every frame, and the input handlers use it on the next event.
 */
package com.wellevo.linggango.class_enhancement.client;

import com.wellevo.linggango.class_enhancement.ClassEnhancement;
import com.wellevo.linggango.class_enhancement.ClassEnhancement.PlayerClass;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

/**
 * Drawing and hit testing both work in logical coordinates. render scales the pose by globalScale,
 * and every mouse handler divides incoming coordinates by the same factor before comparing them
 * with the layout fields.
 */
@OnlyIn(Dist.CLIENT)
public class ClassSelectionScreen extends Screen {

    // ── Palette ───────────────────────────────────────────────────────────────
    static final int BG_COL     = 0x07070F;
    static final int PANEL_COL  = 0x0C0C1C;
    static final int GOLD_COL   = 0xD4A843;
    static final int GOLD_DIM   = 0x6A4E18;
    static final int TXT_COL    = 0xDDDDEE;
    static final int MUTED_COL  = 0x7777AA;
    static final int BLUE_LT    = 0x55FFFF;

    /** 5 buttons visible at once; the rest scroll. */
    static final int VISIBLE_ROWS = 5;
    /**
     * Row height and row pitch. init resets both to these values. Every scroll range, auto-scroll
     * step and list position is a multiple of btnGap, so the 6 px difference is the gap between
     * rows.
     */
    private int btnH   = 28;
    private int btnGap = 34;

    // ── Dynamic button width (computed in init) ──────────────────────────────
    private int dynamicBtnW = 135;
    private static final int MIN_BTN_W = 135;
    private static final int MAX_BTN_W = 220;

    /** Below this panel alpha the hovered class preview is dropped. */
    static final float PANEL_THRESHOLD = 0.05f;

    // ── Scrollbar dragging ───────────────────────────────────────────────────
    private boolean draggingScrollbar = false;
    private boolean draggingPanelScrollbar = false;

    // ── Object pool ───────────────────────────────────────────────────────────
    static final int MAX_PARTICLES = 100;
    /**
     * Static, so recycled Particle objects outlive a single screen until m_7379_ clears the pool.
     * spawnParticle takes from it and returnParticle refills it, up to MAX_PARTICLES entries.
     */
    private static final Queue<Particle> particlePool = new ArrayDeque<>(MAX_PARTICLES);

    /**
     * Indexed by (now / 400) % 4 in render, so the dots cycle from zero to three every 400 ms
     * while loading.
     */
    private static final Component[] LOADING_TEXTS = {
            Component.m_237113_("Loading"), Component.m_237113_("Loading."),
            Component.m_237113_("Loading.."), Component.m_237113_("Loading...")
    };

    // ── State ─────────────────────────────────────────────────────────────────
    private final List<StyledButton> classButtons = new ArrayList<>();
    private StyledButton confirmButton;

    /**
     * selectedClass is the class chosen by click or keyboard. displayClass is what the panel
     * shows; when nothing is selected it follows the hovered button.
     */
    private @Nullable PlayerClass selectedClass  = null;
    private @Nullable PlayerClass displayClass   = null;

    @Nullable private ItemStack tooltipStack = null;

    // Animation values
    private float bgFade        = 0f;
    private float uiFade        = 0f;
    private float panelAlpha    = 0f;
    private float selectionFade = 0f;   // 0 = list-only, 1 = full panel open
    /**
     * Fill fraction of the confirm bar, 0 to 1. It grows while the left mouse button is held over
     * the confirm button, and reaching 1 calls confirmSelection.
     */
    private float holdProgress  = 0f;
    private float wind          = 0f;
    private float titleReveal   = 0f;
    /**
     * scrollOffset is the drawn list position and eases toward scrollTarget. Every writer clamps
     * scrollTarget to the range 0..maxScroll.
     */
    private float scrollOffset  = 0f;
    private float scrollTarget  = 0f;
    private float maxScroll     = 0f;
    /**
     * Panel equivalents of the list scroll values. renderPanel recomputes maxPanelScroll from the
     * displayed content on every frame.
     */
    private float panelScrollOffset = 0f;
    private float panelScrollTarget = 0f;
    private float maxPanelScroll = 0f;
    /**
     * At 0 the title sits above the list; during loading it eases to 1, which moves the title to
     * the screen centre.
     */
    private float titleMoveProgress = 0f;
    /**
     * Counts down from 1 to 0 while the panel content dips and returns, hinting that the panel can
     * scroll.
     */
    private float bumpAnim = 0f;

    // Lifecycle state
    private boolean isClosing    = false;
    private boolean isLoading    = false;
    /**
     * Makes sure the closing fade calls m_7379_ only once, even though render keeps running during
     * the fade.
     */
    private boolean hasTransitioned = false;
    /**
     * Stays -1 until confirmSelection stamps it; the loading text, bar and fade timings are
     * measured from it.
     */
    private long loadingStartTime = -1;

    // ── Timing ───────────────────────────────────────────────────────────────
    private final long openTime;
    private long lastFrameTime;
    /**
     * The automatic bump fires once 2500 ms have passed since this time without any panel
     * scrolling.
     */
    private long lastPanelInteractionTime = 0;
    private boolean hasBumped = false;

    /**
     * Live particles for this screen instance; dead ones go back to the static pool.
     */
    private final List<Particle> particles = new ArrayList<>(MAX_PARTICLES);

    /**
     * Wrapped description and stats lines per class at width panelW - 24. init and m_7379_ both
     * empty these caches.
     */
    private final Map<PlayerClass, List<FormattedCharSequence>> descriptionCache = new HashMap<>();
    private final Map<PlayerClass, List<FormattedCharSequence>> statsCache = new HashMap<>();

    // Equipment backup — reused every frame to avoid GC pressure
    private final Map<EquipmentSlot, ItemStack> equipmentBackup = new EnumMap<>(EquipmentSlot.class);

    /**
     * Logical-space anchors set by init: the list's left edge, the visible list window's top and
     * bottom, and the panel's left edge and width.
     */
    private int listLeft, listTop, listBottom, panelX, panelW;

    // ── Forced opening (skips fade-in) ───────────────────────────────────────
    private final boolean isForced;

    // ── Scaled layout dimensions ───────────────────────────────────────────────
    private float globalScale = 1.0f;
    /**
     * Screen size divided by globalScale, i.e. the canvas size in the scaled coordinate system.
     */
    private int logicalW;
    private int logicalH;

    // ── Visual Feedback ──────────────────────────────────────────────────────
    private float scrollHintAlpha = 0f;
    private float scrollHintPulse = 0f;
    private float selectionGlowPulse = 0f;
    private float guideTextAlpha = 0f;

    // ── Keyboard Navigation ──────────────────────────────────────────────────
    private int selectedIndex = -1;

    // ── Scroll Physics ───────────────────────────────────────────────────────
    private float scrollMomentum = 0f;
    /**
     * Alphas of the up and down arrows drawn above and below the list when more rows exist in that
     * direction.
     */
    private float topFadeIndicator = 0f;
    private float bottomFadeIndicator = 0f;

    // ── Scroll Feedback States ───────────────────────────────────────────────
    private boolean hasScrolledOnce = false;
    /**
     * Measured in 60 FPS frames and counted down by dt in render. While it is above 0, every key
     * goes straight to the superclass handler.
     */
    private float keyboardNavigationCooldown = 0f;

    /**
     * When forced, the background, UI and title start fully revealed, so render's fade-ins have
     * nothing left to animate.
     */
    public ClassSelectionScreen(boolean isForced) {
        super(Component.m_237113_("Class Selection"));
        this.openTime = Util.m_137550_();
        this.lastFrameTime = Util.m_137550_();
        this.isForced = isForced;
        if (isForced) {
            bgFade = 1f;
            uiFade = 1f;
            titleReveal = 1f;
        }
    }

    // ── Minecraft overrides ───────────────────────────────────────────────────
    @Override public boolean m_7043_()                         { return !isLoading && !isClosing && (Util.m_137550_() - openTime > 20000); }
    /**
     * Returns false in every state.
     */
    @Override public boolean m_6913_()                      { return false; }

    // ── Layout ────────────────────────────────────────────────────────────────
    @Override
    protected void m_7856_() {
        // Builds the layout from scratch. Players who fail the level-2 check and already have a
        // non-empty clientClassId get the screen set to null instead of a layout.
        Player player = Minecraft.m_91087_().f_91074_;
        boolean isOP  = player != null && player.m_20310_(2);
        if (!isOP && ClientAccess.clientClassId != null && !ClientAccess.clientClassId.isEmpty()) {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(null);
            return;
        }

        // Emptied first so the list built below, and the caches, start fresh each time this runs.
        classButtons.clear();
        descriptionCache.clear();
        statsCache.clear();
        panelScrollTarget = 0f; panelScrollOffset = 0f;
        bumpAnim = 0f; hasBumped = false;

        btnH   = 28;
        btnGap = 34;
        panelW = 180;

        // Button width fits the widest class name
        int maxTextWidth = 0;
        for (PlayerClass pc : ClassEnhancement.CLASSES) {
            int textWidth = this.f_96547_.m_92895_(pc.displayName);
            if (textWidth > maxTextWidth) {
                maxTextWidth = textWidth;
            }
        }
        // Base padding of 40px ensures there is ample room for text up against both sides
        dynamicBtnW = Math.min(MAX_BTN_W, Math.max(MIN_BTN_W, maxTextWidth + 40));

        // Get confirm button string early to calculate required minimum bounds
        String confirmStr = ClassEnhancement.ClientConfig.SPEC.isLoaded()
                ? ClassEnhancement.ClientConfig.CONFIRM_TEXT.get() : "CONFIRM SELECTION";
        int confBtnH = 24;
        // The confirm button is at least 130 px wide, or the text width plus 10 px on each side if
        // that is larger.
        int confBtnW = Math.max(130, f_96547_.m_92895_(confirmStr) + 20);
        int listToPanelGap = (dynamicBtnW > 160) ? 45 : 35;

        // ── Dynamic Global Scale ──────────────────────────────────────────
        // Calculate required width/height based on unscaled pixel dimensions
        int totalElementsWidth = dynamicBtnW + listToPanelGap + panelW + (2 * confBtnW);
        float minReqW = totalElementsWidth + 40;

        int maxListVisibleHeight = VISIBLE_ROWS * btnGap;
        float minReqH = maxListVisibleHeight + 80; // Allot generous padding for header/footer constraints

        float cfgScale = ClassEnhancement.ClientConfig.SPEC.isLoaded() ? ClassEnhancement.ClientConfig.GUI_SCALE.get().floatValue() : 1.0f;
        float maxPossibleScaleX = (float) f_96543_ / minReqW;
        float maxPossibleScaleY = (float) f_96544_ / minReqH;

        // Automatically scale down if required bounds exceed available physical bounds
        globalScale = Math.min(cfgScale, Math.min(maxPossibleScaleX, maxPossibleScaleY));
        logicalW = (int)(f_96543_ / globalScale);
        logicalH = (int)(f_96544_ / globalScale);

        // Precisely center single contiguous group horizontally considering layout spacing
        int totalGroupWidth = dynamicBtnW + listToPanelGap + panelW;
        // Centres the list plus the panel as one block; the confirm button is placed separately in
        // render.
        int startX = (logicalW - totalGroupWidth) / 2;

        listLeft = startX;
        panelX   = startX + dynamicBtnW + listToPanelGap;

        // Center the visible rows list block perfectly vertically
        int listTotalH = VISIBLE_ROWS * btnGap;
        listTop    = (logicalH - listTotalH) / 2;
        listBottom = listTop + listTotalH;
        // With 7 classes, maxScroll = 7×34 − 5×34 = 68. With 5 or fewer classes it is 0, and the
        // list does not scroll.
        maxScroll  = Math.max(0, ClassEnhancement.CLASSES.size() * btnGap - VISIBLE_ROWS * btnGap);
        // scrollTarget survives a re-layout, so it is clamped again in case the new maxScroll is
        // smaller.
        scrollTarget = clamp(scrollTarget, maxScroll);

        // Buttons are added in CLASSES order, so classButtons index i and CLASSES.get(i) always
        // refer to the same class; render, the hover lookup and spawnParticles rely on this.
        for (int i = 0; i < ClassEnhancement.CLASSES.size(); i++) {
            PlayerClass pc = ClassEnhancement.CLASSES.get(i);
            StyledButton btn = createClassButton(pc, i);
            classButtons.add(btn);
            m_142416_(btn);
        }

        // Confirm button is positioned every frame in render; confirming is done by holding it
        confirmButton = new StyledButton(0, 0, confBtnW, confBtnH, confirmStr, 2,
                b -> {});
        confirmButton.f_93623_ = false;
        confirmButton.f_93624_ = false; // Start hidden until selection occurs
        m_142416_(confirmButton);
    }

    @NotNull
    private StyledButton createClassButton(@NotNull PlayerClass pc, int index) {
        // The button records its own list index so clicking keeps selectedIndex in step with
        // keyboard navigation.
        StyledButton btn = new StyledButton(listLeft, listTop, dynamicBtnW, btnH, pc.displayName, 0, b -> {
            // Clicks are ignored during loading, and so are re-clicks on the already selected
            // class, so those leave the hold progress and panel scroll untouched.
            if (!isLoading && selectedClass != pc) {
                selectedClass = pc;
                displayClass = pc;
                selectedIndex = index;
                holdProgress = 0f;

                // Play click sound
                Minecraft.m_91087_().m_91106_().m_120367_(
                        SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.1f)
                );

                panelScrollTarget = 0f;
                lastPanelInteractionTime = Util.m_137550_();
                hasBumped = false; bumpAnim = 0f;
            }
        });
        // The viewport lets StyledButton skip drawing and hover for rows scrolled outside the
        // visible list window.
        btn.viewportTop    = listTop;
        btn.viewportBottom = listBottom;
        return btn;
    }

    // ── Keyboard Navigation ──────────────────────────────────────────────────
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While loading, closing or in cooldown, keys are handed straight to the superclass.
        if (isLoading || isClosing || keyboardNavigationCooldown > 0f) {
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        boolean handled = false;

        // Up/W navigation
        if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_W) {
            navigateClass(-1);
            handled = true;
        }
        // Down/S navigation
        else if (keyCode == GLFW.GLFW_KEY_DOWN || keyCode == GLFW.GLFW_KEY_S) {
            navigateClass(1);
            handled = true;
        }
        // Enter/Space confirm
        else if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE)
                && selectedClass != null && confirmButton.f_93623_) {
            confirmSelection(selectedClass);
            handled = true;
        }

        if (handled) {
            // 8 frames of dt is about 133 ms at 60 FPS, counted down in render.
            keyboardNavigationCooldown = 8f; // Prevent rapid-fire key presses
            // Play navigation sound
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 0.9f)
            );
        }

        return handled || super.m_7933_(keyCode, scanCode, modifiers);
    }

    /** Navigates through classes using keyboard, auto-selecting and auto-scrolling. */
    private void navigateClass(int direction) {
        // Indices wrap around: with 7 classes, Down from index 6 gives (6 + 1 + 7) % 7 = 0, and Up
        // from 0 gives (0 − 1 + 7) % 7 = 6.
        if (ClassEnhancement.CLASSES.isEmpty()) return;
        int newIndex;
        // With nothing selected, Down starts at the first class and Up at the last.
        if (selectedIndex < 0) {
            newIndex = direction > 0 ? 0 : ClassEnhancement.CLASSES.size() - 1;
        } else {
            newIndex = (selectedIndex + direction + ClassEnhancement.CLASSES.size()) % ClassEnhancement.CLASSES.size();
        }

        selectedIndex = newIndex;
        selectedClass = ClassEnhancement.CLASSES.get(newIndex);
        displayClass = selectedClass;
        holdProgress = 0f;
        panelScrollTarget = 0f;
        lastPanelInteractionTime = Util.m_137550_();
        hasBumped = false; bumpAnim = 0f;

        // Auto-scroll to keep selected class visible
        float targetY = newIndex * btnGap;
        float minVisible = scrollTarget;
        float maxVisible = scrollTarget + (VISIBLE_ROWS - 1) * btnGap;

        if (targetY < minVisible) {
            scrollTarget = targetY;
        } else if (targetY > maxVisible) {
            scrollTarget = targetY - (VISIBLE_ROWS - 1) * btnGap;
        }
        scrollTarget = clamp(scrollTarget, maxScroll);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Wheel input scrolls the panel when the cursor is over it and the panel has overflow;
        // otherwise it scrolls the list. Either way the event is reported as handled.
        double lmx = mouseX / globalScale;
        double lmy = mouseY / globalScale;
        // The same panel height formula appears in renderPanel, m_6375_ and m_7979_, and all four
        // copies must agree for hit tests to match what is drawn. Example: logicalH 250 gives an
        // idle height of 155 and a full height of 200.
        float phIdle = Math.min(logicalH * 0.62f, 205f);
        float phFull = phIdle + 45f;
        int   ph     = (int) lerp(phIdle, phFull, selectionFade);
        int   py     = (logicalH - ph) / 2;
        boolean overPanel = selectedClass != null && lmx >= panelX && lmx <= panelX + panelW && lmy >= py && lmy <= py + ph;

        // Panel scrolling moves 25 px per wheel unit.
        if (overPanel && maxPanelScroll > 0) {
            panelScrollTarget = clamp(panelScrollTarget - (float) delta * 25f, maxPanelScroll);
            lastPanelInteractionTime = Util.m_137550_();
            // Setting hasBumped stops the automatic bump hint, since the user has already found
            // the panel scroll.
            hasBumped = true; bumpAnim = 0f;
        } else {
            // One notch up (delta 1) moves scrollTarget up 34 px at once and sets a momentum of
            // 10.2. render then subtracts the momentum frame by frame, decaying by 0.3 per frame:
            // 10.2, 3.06, 0.92 and so on, about 14.6 px extra in total.
            float scrollDelta = (float) delta * btnGap;
            scrollMomentum = scrollDelta * 0.3f;
            scrollTarget   = clamp(scrollTarget - scrollDelta, maxScroll);

            // Mark that user has scrolled at least once
            hasScrolledOnce = true;
        }

        boolean handled = true;

        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Scrollbar grabs are checked before the widgets, so a click on a scrollbar track never
        // reaches the buttons.
        double lmx = mouseX / globalScale;
        double lmy = mouseY / globalScale;
        int scrollbarX = listLeft + dynamicBtnW + 8; int scrollbarY = listTop;
        int scrollbarHeight = listBottom - listTop;
        // The list scrollbar is a 6 px track 8 px right of the buttons, and exists only when there
        // are more classes than visible rows.
        if (!isLoading && ClassEnhancement.CLASSES.size() > VISIBLE_ROWS
                && lmx >= scrollbarX && lmx <= scrollbarX + 6 && lmy >= scrollbarY && lmy <= scrollbarY + scrollbarHeight) {
            draggingScrollbar = true; hasScrolledOnce = true; return true;
        }
        float phIdle = Math.min(logicalH * 0.62f, 205f);
        float phFull = phIdle + 45f;
        int   ph     = (int) lerp(phIdle, phFull, selectionFade);
        int   py     = (logicalH - ph) / 2;

        int pScrollX = panelX + panelW - 5;
        // The panel scrollbar is a 4 px strip at the panel's right edge, inset 2 px from the top
        // and bottom.
        if (!isLoading && selectedClass != null && maxPanelScroll > 0 && lmx >= pScrollX && lmx <= pScrollX + 4 && lmy >= py + 2 && lmy <= py + ph - 2) {
            draggingPanelScrollbar = true; return true;
        }

        // The superclass receives logical coordinates, which match the logical positions the
        // buttons are given in render.
        return super.m_6375_(lmx, lmy, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing any mouse button ends both scrollbar drags.
        draggingScrollbar = false; draggingPanelScrollbar = false;
        return super.m_6348_(mouseX / globalScale, mouseY / globalScale, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        // Dragging maps the cursor's position along the track directly to a scroll target rather
        // than adding the movement delta.
        double lmx = mouseX / globalScale, lmy = mouseY / globalScale;
        if (draggingScrollbar) {
            int scrollbarHeight = listBottom - listTop;
            // Example: the cursor halfway down the track gives ratio 0.5 and scrollTarget = 0.5 ×
            // maxScroll. Positions above or below the track clamp to 0 or maxScroll.
            float ratio = (float)(lmy - listTop) / scrollbarHeight;
            scrollTarget = clamp(ratio * maxScroll, maxScroll); hasScrolledOnce = true; return true;
        }
        if (draggingPanelScrollbar) {
            float phIdle = Math.min(logicalH * 0.62f, 205f);
            float phFull = phIdle + 45f;
            int   ph     = (int) lerp(phIdle, phFull, selectionFade);
            int   py     = (logicalH - ph) / 2;
            int barH = ph - 4;
            // Uses the same track as the hit test in m_6375_, from py + 2 with height ph − 4.
            float ratio = (float)(lmy - (py + 2)) / barH;
            panelScrollTarget = clamp(ratio * maxPanelScroll, maxPanelScroll);
            lastPanelInteractionTime = Util.m_137550_();
            hasBumped = true; bumpAnim = 0f;
            return true;
        }
        return super.m_7979_(lmx, lmy, button, dx / globalScale, dy / globalScale);
    }

    private void confirmSelection(@NotNull PlayerClass pc) {
        // Sends the chosen class id to the server, then locks the UI. render's loading branch
        // fades the panel out and sets isClosing after 2000 ms.
        ClassEnhancement.INSTANCE.sendToServer(new ClassEnhancement.ClassSelectionPacket(pc.id));
        isLoading = true;
        loadingStartTime = Util.m_137550_();
        // Every class button and the confirm button are deactivated here. render also keeps them
        // inactive on later frames while isLoading holds.
        for (StyledButton b : classButtons) b.f_93623_ = false;
        confirmButton.f_93623_ = false;
    }

    // ── Particle pool ─────────────────────────────────────────────────────────
    private void spawnParticle(float x, float y, float vx, float vy, int sz, int col, int life) {
        // Once 100 particles are live, further spawns are dropped rather than replacing old ones.
        if (particles.size() >= MAX_PARTICLES) return;
        Particle p = particlePool.poll();
        if (p == null) p = new Particle();
        p.reset(x, y, vx, vy, sz, col, life);
        particles.add(p);
    }

    private void spawnParticles() {
        // Each call has a 14% chance to start a particle just below the bottom edge, drifting
        // upward. It is gold 55% of the time and light blue otherwise, and lives 90 to 149 ticks.
        if (ThreadLocalRandom.current().nextFloat() < 0.14f)
            spawnParticle(ThreadLocalRandom.current().nextFloat() * logicalW, logicalH + 8, (ThreadLocalRandom.current().nextFloat() - 0.5f) * 0.35f,
                    -0.5f - ThreadLocalRandom.current().nextFloat() * 1.6f, ThreadLocalRandom.current().nextInt(2) + 1,
                    ThreadLocalRandom.current().nextFloat() < 0.55f ? GOLD_COL : BLUE_LT, 90 + ThreadLocalRandom.current().nextInt(60));

        // Sparkles appear over the selected button only when the panel is more than half open and
        // the button's centre lies inside the visible list window.
        if (selectedClass != null && selectionFade > 0.5f && ThreadLocalRandom.current().nextFloat() < 0.08f) {
            int btnIndex = ClassEnhancement.CLASSES.indexOf(selectedClass);
            if (btnIndex >= 0 && btnIndex < classButtons.size()) {
                StyledButton btn = classButtons.get(btnIndex);
                float btnCenterY = btn.m_252907_() + btn.m_93694_() / 2f;
                if (btnCenterY >= listTop && btnCenterY <= listBottom) {
                    spawnParticle(listLeft + ThreadLocalRandom.current().nextFloat() * dynamicBtnW, btn.m_252907_() + ThreadLocalRandom.current().nextFloat() * btnH,
                            (ThreadLocalRandom.current().nextFloat() - 0.5f) * 0.5f, -0.3f - ThreadLocalRandom.current().nextFloat() * 0.5f,
                            1, GOLD_COL, 40 + ThreadLocalRandom.current().nextInt(30));
                }
            }
        }
    }

    private void returnParticle(Particle p) {
        // Particles beyond the pool's capacity are simply left for the garbage collector.
        if (particlePool.size() < MAX_PARTICLES) particlePool.offer(p);
    }

    /**
     * Frame-rate independent lerp using exponential decay.
     * @param factor  Smoothing factor at 60 FPS.
     * @param dt      Delta time elapsed since last frame (1.0 = 60 FPS).
     */
    private float dLerp(float current, float target, float factor, float dt) {
        // For example, factor 0.3 at dt 2 (30 FPS) gives 1 − 0.7² = 0.51, the same distance two 60
        // FPS steps would cover.
        return lerp(current, target, 1f - (float) Math.pow(1f - factor, dt));
    }

    private float easeInOutCubic(float t) {
        // Example values: t 0.25 gives 0.0625, t 0.5 gives 0.5, t 0.75 gives 0.9375.
        return t < 0.5f ? 4f * t * t * t : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f;
    }

    // ── Render ────────────────────────────────────────────────────────────────
    @Override
    public void m_88315_(@NotNull GuiGraphics g, int mx, int my, float pt) {
        // Each frame first updates all animation state, then draws under a pose scaled by
        // globalScale, and finally pops the pose and draws the tooltip in screen coordinates.
        long now = Util.m_137550_();
        // dt is measured in 60 FPS frames: 33 ms gives about 2. The cap of 10 stops a long stall
        // from making one huge step.
        float dt = Math.min((now - lastFrameTime) / 16.666f, 10f); // cap at 10 frames to prevent spiral
        lastFrameTime = now;

        // Mouse position converted to logical space for the hover and hit checks in this method.
        int lmx = (int)(mx / globalScale), lmy = (int)(my / globalScale);
        int scrollbarX = listLeft + dynamicBtnW + 8; int scrollbarY = listTop;
        int scrollbarHeight = listBottom - listTop;

        long elapsed = now - openTime;
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Cleared each frame; renderStartingItems sets it when the cursor is over an item icon.
        tooltipStack = null;

        // Swings between −1.2 and 1.2; Particle.tick turns it into a horizontal drift of at most
        // about 0.084 px per frame.
        wind = (float) Math.sin(now / 900.0) * 1.2f;

        // Tick keyboard navigation cooldown
        if (keyboardNavigationCooldown > 0f) {
            keyboardNavigationCooldown = Math.max(0f, keyboardNavigationCooldown - dt);
        }

        // Open-state animation; the else branch handles the closing fade.
        if (!isClosing) {
            if (!isForced) {
                bgFade = dLerp(bgFade, 1.0f, 0.09f, dt);
            }
            uiFade = dLerp(uiFade, 1.0f, 0.09f, dt);
            titleReveal = clamp(titleReveal + 0.014f * dt, 1.0f);

            // Smooth scroll momentum decay
            if (Math.abs(scrollMomentum) > 0.01f) {
                // Applies the leftover wheel momentum; it stops once it falls to 0.01 or below.
                scrollTarget = clamp(scrollTarget - scrollMomentum, maxScroll);
                scrollMomentum *= (float) Math.pow(0.3f, dt); // Exponential decay
            }

            scrollOffset    = dLerp(scrollOffset, scrollTarget, 0.3f, dt);

            // Update scroll fade indicators based on scroll position
            topFadeIndicator = dLerp(topFadeIndicator, scrollOffset > 5f ? 1f : 0f, 0.15f, dt);
            // The down arrow shows while more than 5 px remain below, the up arrow while scrolled
            // more than 5 px. With maxScroll 0 both conditions are false, so neither arrow
            // appears.
            bottomFadeIndicator = dLerp(bottomFadeIndicator, scrollOffset < maxScroll - 5f ? 1f : 0f, 0.15f, dt);

            // Scroll hint: fade in after 3s if not yet interacted, fade out after 15s
            if (!isLoading && maxScroll > 0 && !hasScrolledOnce && elapsed > 3000 && elapsed < 15000) {
                scrollHintAlpha = dLerp(scrollHintAlpha, 1.0f, 0.08f, dt);
                scrollHintPulse = (float) Math.sin(now / 800.0) * 0.5f + 0.5f; // 0-1 pulse
            } else {
                scrollHintAlpha = dLerp(scrollHintAlpha, 0f, 0.12f, dt);
            }

            // Initial guidance: fade in after 2s if nothing is selected yet, fade out after 20s
            if (!isLoading && selectedClass == null && elapsed > 2000 && elapsed < 20000) {
                guideTextAlpha = dLerp(guideTextAlpha, 1.0f, 0.08f, dt);
            } else {
                guideTextAlpha = dLerp(guideTextAlpha, 0f, 0.12f, dt);
            }

            // Animate selection glow pulse
            if (selectedClass != null) {
                selectionGlowPulse = (float) Math.sin(now / 1200.0) * 0.3f + 0.7f;
            }

            // Bump animation
            if (selectedClass != null && maxPanelScroll > 0 && !hasBumped && (now - lastPanelInteractionTime > 2500)) {
                // Only one bump per selection: hasBumped stays true until a new selection, or a
                // change of the displayed class, clears it.
                hasBumped = true; bumpAnim = 1.0f;
            }

            // The bump is added to this frame's target only, not to panelScrollTarget. bumpAnim
            // falls by 0.025 per frame (about 40 frames), and sin(bumpAnim·π) peaks at 0.5, so the
            // content dips by up to min(60, maxPanelScroll) and returns.
            float targetWithBump = panelScrollTarget;
            if (bumpAnim > 0) {
                bumpAnim = Math.max(0, bumpAnim - 0.025f * dt);
                float bumpHeight = Math.min(60f, maxPanelScroll);
                if (bumpHeight > 0) targetWithBump += (float) Math.sin(bumpAnim * Math.PI) * bumpHeight;
            }
            panelScrollOffset = dLerp(panelScrollOffset, targetWithBump, 0.3f, dt);

            PlayerClass prevClass = displayClass;

            // While loading, the panel collapses and the title moves to the centre; after 2 s the
            // closing branch takes over.
            if (isLoading) {
                long loadingElapsed = now - loadingStartTime;
                panelAlpha          = dLerp(panelAlpha, 0.0f, 0.15f, dt);
                selectionFade       = dLerp(selectionFade, 0.0f, 0.15f, dt);
                titleMoveProgress   = dLerp(titleMoveProgress, 1.0f, 0.12f, dt);
                if (loadingElapsed > 2000) isClosing = true;
            } else {
                // displayClass priority: the selected class first, otherwise the hovered button,
                // otherwise the last shown class, kept until the panel has faded.
                boolean anyHover = classButtons.stream().anyMatch(AbstractWidget::m_198029_);
                panelAlpha = dLerp(panelAlpha, (anyHover || selectedClass != null) ? 1.0f : 0.0f, 0.12f, dt);
                if (selectedClass != null) {
                    displayClass = selectedClass;
                } else if (anyHover) {
                    for (int i = 0; i < classButtons.size(); i++) {
                        if (classButtons.get(i).m_198029_()) {
                            displayClass = ClassEnhancement.CLASSES.get(i);
                            break;
                        }
                    }
                } else if (panelAlpha < PANEL_THRESHOLD) {
                    // Keeping displayClass until the alpha drops below PANEL_THRESHOLD lets the
                    // panel fade out still showing its last content.
                    displayClass = null;
                }

                // A different displayed class resets the panel scroll to the top and cancels any
                // bump in progress.
                if (prevClass != displayClass) {
                    panelScrollTarget = 0f; panelScrollOffset = 0f; bumpAnim = 0f;
                }

                selectionFade = dLerp(selectionFade, (selectedClass != null) ? 1.0f : 0.0f, 0.12f, dt);
                // Reads the physical left mouse button from GLFW directly, since the confirm
                // button's press callback does nothing.
                boolean holding = selectedClass != null && confirmButton.m_198029_()
                        && GLFW.glfwGetMouseButton(Minecraft.m_91087_().m_91268_().m_85439_(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;

                // Frame-rate independent hold progress (linear, dt-scaled)
                float holdSpeed = 0.022f;
                // At 0.022 per frame, a full hold takes about 45 frames (about 0.76 s at 60 FPS);
                // releasing drains the bar twice as fast.
                if (holding) holdProgress = Math.min(1f, holdProgress + holdSpeed * dt);
                else         holdProgress = Math.max(0f, holdProgress - (holdSpeed * 2f) * dt);

                // confirmSelection sets isLoading, so from the next frame this branch no longer
                // runs and the confirmation cannot repeat.
                if (holding && holdProgress >= 1f) confirmSelection(selectedClass);
            }
            // Particles keep spawning during loading, but not while closing.
            spawnParticles();
        } else {
            // Closing fade: the list keeps easing toward its target while the background, panel
            // and UI fade out.
            bgFade       = dLerp(bgFade, 0.0f, 0.12f, dt);
            panelAlpha   = dLerp(panelAlpha, 0.0f, 0.15f, dt);
            selectionFade= dLerp(selectionFade, 0.0f, 0.15f, dt);
            uiFade       = dLerp(uiFade, 0.0f, 0.12f, dt);
            scrollOffset = dLerp(scrollOffset, scrollTarget, 0.3f, dt);
            // Once the background is almost transparent, m_7379_ is called exactly once.
            if (bgFade < 0.02f && !hasTransitioned) { hasTransitioned = true; this.m_7379_(); }
        }

        // ── Begin scaled rendering ────────────────────────────────────
        g.m_280168_().m_85836_();
        // From here until the matching pop, every coordinate is logical and gets multiplied by
        // globalScale.
        g.m_280168_().m_85841_(globalScale, globalScale, 1.0f);

        g.m_280509_(0, 0, logicalW, logicalH, argb(bgFade, BG_COL));
        drawVignette(g);

        if (ClassEnhancement.CLASSES.size() > VISIBLE_ROWS && !isClosing) {
            // Thumb length is proportional to the visible fraction. For example, 10 classes with a
            // 170 px track gives 5/10 × 170 = 85 px; the minimum is 20 px.
            int barHeight = (int)((float) VISIBLE_ROWS / ClassEnhancement.CLASSES.size() * scrollbarHeight);
            barHeight = Math.max(20, barHeight);
            // This block runs only when there are more classes than VISIBLE_ROWS, which guarantees
            // maxScroll is positive, so the division is defined.
            int barY = scrollbarY + (int)(scrollOffset / maxScroll * (scrollbarHeight - barHeight));
            // During loading, the scrollbar fades out linearly over 400 ms.
            float scrollAlpha = isLoading ? Math.max(0f, uiFade - ((now - loadingStartTime)/400f)) : uiFade;
            if (scrollAlpha > 0.02f) {
                g.m_280509_(scrollbarX, scrollbarY, scrollbarX + 6, scrollbarY + scrollbarHeight, argb(scrollAlpha * 0.15f, GOLD_DIM));
                g.m_280509_(scrollbarX, barY, scrollbarX + 6, barY + barHeight, argb(scrollAlpha * 0.65f, GOLD_COL));
                if (lmx >= scrollbarX && lmx <= scrollbarX + 6 && lmy >= barY && lmy <= barY + barHeight)
                    g.m_280509_(scrollbarX, barY, scrollbarX + 6, barY + barHeight, argb(scrollAlpha * 0.35f, 0xFFFFFF));
            }
        }

        // Particles are ticked before drawing, and dead ones are removed from the live list and
        // handed back to the pool in the same pass.
        particles.removeIf(p -> { if (!p.tick(wind, dt)) { returnParticle(p); return true; } return false; });
        RenderSystem.enableBlend();
        particles.forEach(p -> p.draw(g, bgFade));
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        if (isLoading) {
            // Integer division gives a new dot count every 400 ms.
            int dots = (int)((now / 400) % 4);
            g.m_280653_(this.f_96547_, LOADING_TEXTS[dots], logicalW / 2, logicalH / 2 + 15, argb(uiFade * 0.5f, 0xFFFFFF));

            // Progress bar
            long loadingElapsed = now - loadingStartTime;
            // The bar fills over the same 2000 ms after which the loading branch sets isClosing.
            float progress = Math.min(1f, loadingElapsed / 2000f);
            int barWidth = 100;
            int barX = logicalW / 2 - barWidth / 2;
            int barY = logicalH / 2 + 30;
            g.m_280509_(barX, barY, barX + barWidth, barY + 3, argb(uiFade * 0.3f, GOLD_DIM));
            g.m_280509_(barX, barY, barX + (int)(barWidth * progress), barY + 3, argb(uiFade * 0.7f, GOLD_COL));
        }

        if (uiFade > 0.1f) {
            String full = "CLASS ENHANCEMENT";
            // The title starts 39 px above the list, centred on it, and moves to just above the
            // screen centre as titleMoveProgress rises.
            float startTx = listLeft + dynamicBtnW / 2f, startTy = listTop - 39f;
            float endTx = logicalW / 2f, endTy = logicalH / 2f - 15f;

            int tx = (int) lerp(startTx, endTx, titleMoveProgress);
            int ty = (int) lerp(startTy, endTy, titleMoveProgress);

            // Typewriter reveal: titleReveal rises by 0.014 per frame, so all 17 characters show
            // after about 71 frames.
            int len = (int)(titleReveal * full.length());
            g.m_280653_(this.f_96547_, Component.m_237113_(full.substring(0, len)).m_130940_(ChatFormatting.BOLD),
                    tx, ty, argb(uiFade, GOLD_COL));

            float lineAlpha = (1f - titleMoveProgress) * uiFade * 0.35f;
            if (lineAlpha > 0.05f) g.m_280509_(tx - 68, ty + 11, tx + 68, ty + 12, argb(lineAlpha, GOLD_DIM));
        }

        // ── Scroll Fade Indicators ────────────────────────────────────────
        if (topFadeIndicator > 0.05f && !isLoading) {
            int indicatorY = listTop - 25;
            drawScrollFadeIndicator(g, listLeft, indicatorY, dynamicBtnW, true, topFadeIndicator * uiFade);
        }
        if (bottomFadeIndicator > 0.05f && !isLoading) {
            int indicatorY = listBottom + 29;
            drawScrollFadeIndicator(g, listLeft, indicatorY, dynamicBtnW, false, bottomFadeIndicator * uiFade);
        }

        // ── Keyboard Hints ────────────────────────────────────────────────
        if (!isLoading && uiFade > 0.8f && elapsed > 1000) {
            // The key hint appears only after 1 s, once the UI is nearly fully faded in, and not
            // while loading.
            String keyHint = "Use ↑↓ or W/S to navigate • ENTER to confirm";
            int khX = logicalW / 2;
            int khY = logicalH - 15;
            g.m_280653_(this.f_96547_, Component.m_237113_(keyHint), khX, khY, argb(uiFade * 0.4f, 0x7777AA));
        }

        // Scissoring one row height beyond the list lets rows partly outside the window draw as
        // they fade at the edges.
        int scissorPadding = btnH;
        // The scissor rectangle is given in unscaled coordinates, so the logical bounds are
        // multiplied by globalScale here.
        g.m_280588_((int)((listLeft - 2) * globalScale), (int)((listTop - scissorPadding) * globalScale), (int)((listLeft + dynamicBtnW + 2) * globalScale), (int)((listBottom + scissorPadding) * globalScale));
        for (int i = 0; i < classButtons.size(); i++) {
            // Staggered entrance: button i starts after i × 55 ms and takes 380 ms. For example,
            // button 2 at 300 ms has t = 190/380 = 0.5, eased to 0.5, so it is half a screen width
            // left of its slot.
            float t  = clamp(((elapsed - i * 55.0f) / 380.0f), 1.0f);
            t = easeInOutCubic(t);
            int slideOff = (int)((1.0f - t) * (-logicalW));
            StyledButton btn = classButtons.get(i);
            PlayerClass btnClass = ClassEnhancement.CLASSES.get(i);
            btn.updateAnimation(dt, btn.m_198029_() && btn.f_93623_, btnClass == selectedClass);
            // Row i is placed at listTop + i × btnGap, shifted up by the eased scroll offset.
            int btnY = (int)(listTop + i * btnGap - scrollOffset);
            btn.m_252865_(listLeft + slideOff); btn.m_253211_(btnY);
            btn.isSelected = (btnClass == selectedClass);
            long loadingElapsed = isLoading ? (now - loadingStartTime) : 0L;
            // During loading the buttons fade out over 400 ms.
            btn.globalAlpha = isLoading ? Math.max(0f, uiFade - loadingElapsed / 400f) : uiFade;

            // Calculate edge fade with smoother transition
            int btnCenterY = btnY + btnH / 2;
            float edgeFade = 1.0f;

            // Rows fade over 0.8 × btnH = 22.4 px beyond the window. A centre 11 px above listTop
            // gives 1 − 11/22.4 ≈ 0.51.
            if (btnCenterY < listTop) {
                float distFromTop = listTop - btnCenterY;
                edgeFade = 1.0f - clamp(distFromTop / (float)(btnH * 0.8f), 1.0f);
            } else if (btnCenterY > listBottom) {
                float distFromBottom = btnCenterY - listBottom;
                edgeFade = 1.0f - clamp(distFromBottom / (float)(btnH * 0.8f), 1.0f);
            }

            btn.edgeFade = edgeFade;
            // A button accepts input only when it is at least partly inside the scissor area,
            // clearly visible, and the screen is neither loading nor closing.
            boolean partiallyVisible = (btnY + btnH > listTop - scissorPadding) && (btnY < listBottom + scissorPadding);
            btn.f_93623_ = partiallyVisible && !isClosing && !isLoading && edgeFade > 0.05f;

            // Pass selection glow to button
            if (btnClass == selectedClass && selectionFade > 0.3f) {
                // The glow pulses between 0.4 and 1.0 (sin × 0.3 + 0.7) and is scaled by how far
                // the panel has opened.
                btn.selectionGlow = selectionGlowPulse * selectionFade;
            } else {
                btn.selectionGlow = 0f;
            }

            btn.m_88315_(g, lmx, lmy, pt);
        }
        // Ends the list scissor so the panel and confirm button are not clipped.
        g.m_280618_();

        // ── Draw Fixed Confirm Button on the right side ────────────────────
        boolean showConfirm = selectionFade > 0.5f;
        // The confirm button is only shown and positioned once the panel is more than half open.
        confirmButton.f_93624_ = showConfirm;
        // The panel is skipped entirely when almost transparent; in that case maxPanelScroll keeps
        // its last value.
        if (panelAlpha > 0.05f) {
            renderPanel(g, lmx, lmy);
        }

        if (showConfirm) {
            // The button sits 25 px from the right edge.
            int btnX = (logicalW - confirmButton.m_5711_() - 25);

            // Position it near the bottom of the screen with a clamped margin
            int bottomMargin = Math.min(40, Math.max(8, logicalH / 15));
            // The margin is logicalH / 15, kept between 8 and 40; for logicalH 250 that is 16 px.
            int confirmY = logicalH - confirmButton.m_93694_() - bottomMargin;

            confirmButton.m_252865_(btnX); confirmButton.m_253211_(confirmY); // Anchored to bottom right

            // Reset viewport clipping since it is independent now
            confirmButton.viewportTop = 0;
            // The confirm button is not inside the list window, so its viewport limit is removed.
            confirmButton.viewportBottom = Integer.MAX_VALUE;

            // The alpha ramps in over the second half of the panel opening: selectionFade 0.75
            // gives (0.75 − 0.5) / 0.5 = 0.5.
            confirmButton.globalAlpha = uiFade * panelAlpha * clamp((selectionFade - 0.5f)/0.5f, 1.0f);
            // This is the flag the Enter and Space confirm in m_7933_ checks.
            confirmButton.f_93623_ = selectedClass != null && !isLoading;
            confirmButton.holdProgress = holdProgress;
            confirmButton.updateAnimation(dt, confirmButton.m_198029_(), false);
            confirmButton.m_88315_(g, lmx, lmy, pt);
        }

        g.m_280168_().m_85849_();

        // Drawn after the pose pop, using the raw mouse position, so the tooltip appears at
        // unscaled size next to the cursor.
        if (tooltipStack != null) g.m_280153_(this.f_96547_, tooltipStack, mx, my);
    }

    // ── Helper for scroll fade indicators ─────────────────────────────────────
    private void drawScrollFadeIndicator(@NotNull GuiGraphics g, int x, int y, int width, boolean pointUp, float alpha) {
        // Draws an arrow centred over the list, with a 1 px line that is brightest in the middle;
        // the line sits below an up arrow and above a down arrow.
        String arrow = pointUp ? "▲" : "▼";
        int textWidth = f_96547_.m_92895_(arrow);
        g.m_280488_(f_96547_, arrow, x + (width - textWidth) / 2, y, argb(alpha * 0.7f, GOLD_COL));
        int lineY = pointUp ? y + 8 : y - 2;
        for (int i = 0; i < width; i++) {
            // sin over 0..π makes the line fade to nothing at both ends.
            float fade = (float) Math.sin((float) i / width * Math.PI);
            g.m_280509_(x + i, lineY, x + i + 1, lineY + 1, argb(alpha * fade * 0.5f, GOLD_COL));
        }
    }

    /**
     * Draws the panel frame, then, when a class is displayed, measures the content height to size
     * the panel scroll, and draws the scrolled content clipped to the panel.
     */
    private void renderPanel(@NotNull GuiGraphics g, int lmx, int lmy) {

        // Panel height grows by 45px when the stats and items section is shown
        float phIdle = Math.min(logicalH * 0.62f, 205f);
        // The panel grows by 45 px as selectionFade goes from 0 to 1 and is re-centred vertically
        // each frame.
        float phFull = phIdle + 45f;
        int   ph     = (int)lerp(phIdle, phFull, selectionFade);
        int   py     = (logicalH - ph) / 2;

        float a = panelAlpha * uiFade;
        // Translucent fill, with solid gold top and bottom lines and four corner brackets.
        g.m_280509_(panelX, py, panelX + panelW, py + ph, argb(a * 0.65f, PANEL_COL));
        g.m_280509_(panelX, py, panelX + panelW, py + 1, argb(a, GOLD_COL));
        g.m_280509_(panelX, py + ph - 1, panelX + panelW, py + ph, argb(a, GOLD_COL));

        drawBracket(g, panelX, py, false, false, a); drawBracket(g, panelX + panelW, py, true, false, a);
        drawBracket(g, panelX, py + ph, false, true, a); drawBracket(g, panelX + panelW, py + ph, true, true, a);

        // With no displayed class only the empty frame is drawn.
        if (displayClass == null) return;

        // 129 equals the fixed offsets used when drawing below: 14 to the name, plus 15, 10, and
        // 90 for the preview, before the description starts.
        int contentY = 129;
        List<FormattedCharSequence> descLines = descriptionCache.computeIfAbsent(displayClass,
                c -> f_96547_.m_92923_(Component.m_237113_(c.description), panelW - 24));
        // Each wrapped line takes 11 px, followed by 6 px of spacing, matching the drawing loop
        // below.
        contentY += (descLines.size() * 11) + 6;

        // Stats section only counts once the selection panel starts opening
        if (selectionFade > 0.05f) {
            // The height of the stats block is counted under the same selectionFade > 0.05
            // condition that draws it.
            contentY += 9;
            List<FormattedCharSequence> statsLines = statsCache.computeIfAbsent(displayClass,
                    c -> f_96547_.m_92923_(Component.m_237113_(c.statsInfo), panelW - 24));
            contentY += (statsLines.size() * 11) + 4;
        }

        List<ItemStack> allItems = displayClass.getAllItems();
        // With panelW 180, (180 − 24) / 22 gives 7 icons per row.
        int perRow = Math.max(1, (panelW - 24) / 22);
        if (selectionFade > 0.45f && !allItems.isEmpty()) {
            contentY += 23;
            int rows = (int)Math.ceil((double)allItems.size() / perRow);
            contentY += (rows * 22) + 10;
        }
        // Fixed extra space at the end of the content height.
        contentY += 35;

        int visibleH = ph - 4;
        // For example, content 300 px tall in a 200 px panel (196 px visible) gives maxPanelScroll
        // 104; content shorter than the panel gives 0, and no scrollbar appears.
        maxPanelScroll = Math.max(0, contentY - visibleH);
        panelScrollTarget = clamp(panelScrollTarget, maxPanelScroll);

        if (maxPanelScroll > 0 && a > 0.2f) {
            int barX = panelX + panelW - 5;
            int barY = py + 2;
            int barH = ph - 4;
            // Thumb length is the visible fraction of the track, with a minimum of 20 px.
            int thumbH = Math.max(20, (int)((float)visibleH / contentY * barH));
            int thumbY = barY + (int)(panelScrollOffset / maxPanelScroll * (barH - thumbH));
            g.m_280509_(barX, barY, barX + 3, barY + barH, argb(a * 0.15f, GOLD_DIM));
            g.m_280509_(barX, thumbY, barX + 3, thumbY + thumbH, argb(a * 0.5f, GOLD_COL));
        }

        // The clip is inset 1 px at the sides and 2 px at the top and bottom so the frame lines
        // stay visible; coordinates are scaled for the scissor as in render.
        g.m_280588_((int)((panelX + 1) * globalScale), (int)((py + 2) * globalScale), (int)((panelX + panelW - 1) * globalScale), (int)((py + ph - 2) * globalScale));

        // Content starts 14 px below the panel top and moves up by the eased scroll offset.
        int dy = (int)(py + 14 - panelScrollOffset);

        g.m_280653_(this.f_96547_, Component.m_237113_(displayClass.displayName).m_130940_(ChatFormatting.BOLD), panelX + panelW / 2, dy, argb(a, GOLD_COL));
        dy += 15;
        g.m_280509_(panelX + 28, dy, panelX + panelW - 28, dy + 1, argb(a * 0.45f, GOLD_DIM));
        dy += 10;
        // The player model is only drawn when the panel is more than 55% opaque; the 90 px step
        // below is reserved either way.
        if (a > 0.55f) {
            renderPlayerPreview(g, panelX + panelW / 2, dy + 75, lmx, lmy, displayClass);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
        dy += 90;
        for (FormattedCharSequence line : descLines) { g.m_280364_(this.f_96547_, line, panelX + panelW / 2, dy, argb(a, MUTED_COL)); dy += 11; }
        dy += 6;
        if (selectionFade > 0.05f) {
            // The stats fade in over the first 40% of the panel opening.
            float sa = a * clamp(selectionFade / 0.4f, 1.0f);
            g.m_280509_(panelX + 28, dy, panelX + panelW - 28, dy + 1, argb(sa * 0.45f, GOLD_DIM));
            dy += 9;
            List<FormattedCharSequence> statsLines = statsCache.computeIfAbsent(displayClass,
                    c -> f_96547_.m_92923_(Component.m_237113_(c.statsInfo), panelW - 24));
            for (FormattedCharSequence line : statsLines) { g.m_280364_(this.f_96547_, line, panelX + panelW / 2, dy, argb(sa, TXT_COL)); dy += 11; }
            dy += 4;
        }
        if (selectionFade > 0.45f && !allItems.isEmpty()) {
            // The equipment section fades in between selectionFade 0.4 and 0.9, but is drawn only
            // above 0.45.
            float ga = a * clamp((selectionFade - 0.4f) / 0.5f, 1.0f);
            g.m_280509_(panelX + 28, dy, panelX + panelW - 28, dy + 1, argb(ga * 0.45f, GOLD_DIM));
            dy += 9;

            g.m_280653_(this.f_96547_, Component.m_237113_("Starting Equipment").m_130940_(ChatFormatting.BOLD), panelX + panelW / 2, dy, argb(ga, GOLD_COL));
            dy += 14;
            renderStartingItems(g, panelX + panelW / 2, dy, lmx, lmy, displayClass, perRow);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }

        g.m_280618_();
    }

    /**
     * Draws an L-shaped 6 px corner at (x, y). The flip flags point the arms left or up, so one
     * routine serves all four corners.
     */
    private void drawBracket(@NotNull GuiGraphics g, int x, int y, boolean flipX, boolean flipY, float a) {
        int size = 6; int dx = flipX ? -1 : 1; int dy = flipY ? -1 : 1;
        int c = argb(a, GOLD_COL);
        g.m_280509_(x, y, x + size * dx, y + dy, c); g.m_280509_(x, y, x + dx, y + size * dy, c);
    }

    /**
     * Darkens the left and right 50 px with a cubic falloff, plus 22 px bands at the top and
     * bottom, all scaled by bgFade.
     */
    private void drawVignette(@NotNull GuiGraphics g) {
        RenderSystem.enableBlend();
        for (int x = 0; x < 50; x++) {
            // Column 0 gets full strength (t = 1); column 25 gets 0.5³ = 0.125.
            float t = (float) Math.pow(1f - x / 50f, 3);
            g.m_280509_(x, 0, x + 1, logicalH, argb(bgFade * t * 0.65f, 0)); g.m_280509_(logicalW - x - 1, 0, logicalW - x, logicalH, argb(bgFade * t * 0.65f, 0));
        }
        g.m_280509_(0, 0, logicalW, 22, argb(bgFade * 0.35f, 0));
        g.m_280509_(0, logicalH - 22, logicalW, logicalH, argb(bgFade * 0.35f, 0));
        RenderSystem.disableBlend();
    }

    /**
     * Renders the player's paper doll preview wearing the given class's equipment.
     *
     * <p>All {@link EquipmentSlot} values are backed up and cleared first, so slots the
     * class does not fill show empty, then the player's own equipment is restored from the
     * instance {@link #equipmentBackup} map after drawing.</p>
     */
    private void renderPlayerPreview(@NotNull GuiGraphics g, int x, int y, int lmx, int lmy, @NotNull PlayerClass pc) {
        // Does nothing without a local player. Otherwise every slot is saved and emptied, so slots
        // the class leaves empty also show empty.
        Player p = Minecraft.m_91087_().f_91074_; if (p == null) return;
        equipmentBackup.clear();
        // The saved stacks go into the reused equipmentBackup map and are written back by the
        // forEach calls below.
        for (EquipmentSlot s : EquipmentSlot.values()) { equipmentBackup.put(s, p.m_6844_(s)); p.m_8061_(s, ItemStack.f_41583_); }
        if (!pc.mainHandItem.m_41619_()) p.m_8061_(EquipmentSlot.MAINHAND, pc.mainHandItem.m_41777_());
        if (!pc.offHandItem.m_41619_()) p.m_8061_(EquipmentSlot.OFFHAND, pc.offHandItem.m_41777_());
        for (ItemStack armor : pc.armorItems) {
            EquipmentSlot slot = LivingEntity.m_147233_(armor);
            // An armour stack is applied only when the slot reported for it is of ARMOR type;
            // other stacks in armorItems are skipped.
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) p.m_8061_(slot, armor.m_41777_());
        }
        // Off-screen previews still restore the saved equipment before returning.
        if (y < 0 || y > logicalH) { equipmentBackup.forEach(p::m_8061_); return; }
        // atan of the cursor offset divided by 40 keeps the turn angle bounded however far away
        // the cursor is.
        float rx = (float) Math.atan(((float)(x - lmx) / 40.0F));
        float ry = (float) Math.atan(((float)(y - 50 - lmy) / 40.0F));
        Quaternionf q1 = new Quaternionf().rotateZ((float)Math.PI);
        // 0.017453292 is π/180, converting the degree value to radians for the tilt.
        Quaternionf q2 = new Quaternionf().rotateX(ry * 20.0F * 0.017453292F);
        // The body, head and view rotations are saved here and restored right after the draw, so
        // the preview pose does not stay on the player.
        float yb = p.f_20883_, yr = p.m_146908_(), xr = p.m_146909_(), yh0 = p.f_20886_, yh = p.f_20885_;
        p.f_20883_ = 180.0F + rx * 20.0F; p.m_146922_(180.0F + rx * 40.0F); p.m_146926_(-ry * 20.0F); p.f_20885_ = p.m_146908_(); p.f_20886_ = p.m_146908_();
        // Draws the player at size 42 with the model rotated 180° about Z and then tilted toward
        // the cursor.
        InventoryScreen.m_280432_(g, x, y, 42, q1.mul(q2), null, p);
        p.f_20883_ = yb; p.m_146922_(yr); p.m_146926_(xr); p.f_20886_ = yh0; p.f_20885_ = yh;
        // Restores the equipment saved earlier.
        equipmentBackup.forEach(p::m_8061_);
    }

    /**
     * Lays items out in rows of perRow, each row centred on cx, 22 px apart.
     */
    private void renderStartingItems(@NotNull GuiGraphics g, int cx, int sy, int lmx, int lmy, @NotNull PlayerClass pc, int perRow) {
        List<ItemStack> items = pc.getAllItems();
        int rows = (int) Math.ceil((double) items.size() / perRow);
        for (int r = 0; r < rows; r++) {
            // For example, 9 items with perRow 7: row 1 holds items 7 and 8 and starts 22 px left
            // of cx.
            int s = r * perRow; int e = Math.min(s + perRow, items.size()); int rx = cx - ((e - s) * 22) / 2;
            for (int i = s; i < e; i++) {
                // Icons more than 20 px outside the logical height are skipped.
                int ix = rx + (i - s) * 22; int iy = sy + r * 22; if (iy < -20 || iy > logicalH + 20) continue;
                ItemStack stack = items.get(i); g.m_280480_(stack, ix, iy); g.m_280370_(this.f_96547_, stack, ix, iy);
                // The last icon under the cursor in this pass becomes the tooltip that render
                // draws.
                if (lmx >= ix && lmx < ix + 16 && lmy >= iy && lmy < iy + 16) { tooltipStack = stack; }
            }
        }
    }

    /**
     * Empties the lists, caches and the shared static pool before the superclass closes the
     * screen.
     */
    @Override
    public void m_7379_() {
        particles.clear(); particlePool.clear();
        descriptionCache.clear(); statsCache.clear();
        equipmentBackup.clear();
        classButtons.clear();
        super.m_7379_();
    }

    // ── Button Class ──────────────────────────────────────────────────────────
    static final class StyledButton extends Button {
        /**
         * The type decides the hit padding, the hold bar and the text scale. Class buttons use 0
         * and the confirm button uses 2.
         */
        static final int T_CLASS       = 0; static final int T_CONFIRM = 2;
        /**
         * hoverP and selectP are eased 0..1 progress values; dimAlpha dims buttons that are
         * neither hovered nor selected.
         */
        final int type; float hoverP = 0, selectP = 0, dimAlpha = 1.0f;
        float globalAlpha = 1.0f, holdProgress = 0, edgeFade = 1.0f, selectionGlow = 0f;
        boolean isSelected = false; int viewportTop = 0, viewportBottom = Integer.MAX_VALUE;

        /**
         * Every label is created bold; m_87963_ may redraw it as a plain literal while the button
         * is faded.
         */
        StyledButton(int x, int y, int w, int h, @NotNull String label, int type, @NotNull OnPress press) {
            super(x, y, w, h, Component.m_237113_(label).m_130940_(ChatFormatting.BOLD), press, f_252438_);
            this.type = type;
        }

        /**
         * Updates animation state using frame-rate independent exponential smoothing.
         * The lerp factors are calibrated for 60 FPS (dt=1) and scale correctly to any
         * frame rate via {@code 1 - (1 - factor)^dt}.
         *
         * @param dt  Delta time elapsed since last frame (1.0 = 60 FPS).
         */
        public void updateAnimation(float dt, boolean hovered, boolean selected) {
            // Each value eases toward its target at its own rate, using the same dt-corrected
            // formula as dLerp.
            float hoverFactor  = 0.22f;
            float selectFactor = 0.18f;
            float dimFactor    = 0.12f;

            hoverP = lerp(hoverP,   hovered  ? 1f : 0f, 1f - (float) Math.pow(1f - hoverFactor,  dt));
            selectP= lerp(selectP,  selected ? 1f : 0f, 1f - (float) Math.pow(1f - selectFactor, dt));

            // Selected buttons show at full brightness, hovered ones at 0.8 and idle ones at 0.4.
            float targetDim = selected ? 1.0f : (hovered ? 0.80f : 0.40f);
            dimAlpha = lerp(dimAlpha, targetDim, 1f - (float) Math.pow(1f - dimFactor, dt));
        }

        /**
         * Hidden or faded buttons are never hovered, which keeps clicks from landing on invisible
         * rows.
         */
        @Override
        public boolean m_5953_(double mx, double my) {
            if (!f_93624_ || globalAlpha < 0.1f || edgeFade < 0.1f) return false;
            int centerY = m_252907_() + f_93619_ / 2;
            // The viewport check applies only when a finite bottom was set, as it is for class
            // buttons; the confirm button gets Integer.MAX_VALUE and skips it.
            if (viewportBottom != Integer.MAX_VALUE) {
                if (centerY < viewportTop || centerY > viewportBottom) return false;
                if (my < viewportTop || my > viewportBottom) return false;
            }
            // Class buttons get a hit area widened by 20 px horizontally and 5 px vertically; the
            // confirm button uses its exact bounds.
            int padX = (type == T_CLASS) ? 20 : 0; int padY = (type == T_CLASS) ? 5 : 0;
            return mx >= m_252754_() - padX && mx < m_252754_() + f_93618_ + padX && my >= m_252907_() - padY && my < m_252907_() + f_93619_ + padY;
        }

        /**
         * Draws inside a pose scaled around the button centre, up to 2.2% larger when hovered,
         * then draws the label in a second nested pose.
         */
        @Override
        public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float pt) {
            if (!f_93624_ || globalAlpha < 0.1f || edgeFade < 0.05f) return;
            if (viewportBottom != Integer.MAX_VALUE && (m_252907_() + f_93619_ < viewportTop || m_252907_() > viewportBottom)) return;

            // vis is the stronger of hover and selection, and drives the outline and the text
            // colour.
            float vis  = Math.max(hoverP, selectP);
            float base = globalAlpha * dimAlpha * edgeFade;
            // Scaling about the centre needs translate, scale, then translate back, so the button
            // grows in place.
            float scale = 1.0f + (hoverP * 0.022f);
            float cx = m_252754_() + f_93618_ / 2f;
            float cy = m_252907_() + f_93619_ / 2f;

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy, 0);
            g.m_280168_().m_85841_(scale, scale, 1f);
            g.m_280168_().m_252880_(-cx, -cy, 0);

            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, argb(base * (0.60f + 0.28f * hoverP), BG_COL));

            // Draw selection glow effect for class buttons
            if (selectionGlow > 0.1f) {
                int glowExpand = 2;
                g.m_280509_(m_252754_() - glowExpand, m_252907_() - glowExpand,
                        m_252754_() + f_93618_ + glowExpand, m_252907_() + f_93619_ + glowExpand,
                        argb(base * selectionGlow * 0.3f, GOLD_COL));
            }

            if (type == T_CONFIRM && holdProgress > 0f)
                g.m_280509_(m_252754_(), m_252907_(), m_252754_() + (int)(f_93618_ * holdProgress), m_252907_() + f_93619_, argb(base * 0.6f, GOLD_COL));

            int accent = GOLD_COL;

            if (vis > 0.04f) g.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1, m_252907_() + f_93619_ + 1, argb(base * vis * 0.35f, accent));

            // The left accent bar is 3 px idle and widens up to 14 px when both hovered and
            // selected.
            int baseBarW = 3; int hoverBonus = (int)(5 * hoverP); int selectBonus = (int)(6 * selectP);
            int barW = baseBarW + hoverBonus + selectBonus;
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + barW, m_252907_() + f_93619_, argb(base, accent));

            // Enhanced selection indicator
            if (isSelected && type == T_CLASS) {
                g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, argb(base * 0.8f, GOLD_COL));
                g.m_280509_(m_252754_(), m_252907_() + f_93619_ - 1, m_252754_() + f_93618_, m_252907_() + f_93619_, argb(base * 0.8f, GOLD_COL));
            }

            // Selected labels shift 4 px right; the confirm label is drawn at 90% size.
            float textOffset = selectP * 4.0f; float ts = (type == T_CONFIRM) ? 0.9f : 1.0f;
            g.m_280168_().m_85836_(); g.m_280168_().m_252880_(cx + textOffset, cy, 0); g.m_280168_().m_85841_(ts, ts, 1f);
            Component textComponent;
            // When the button is faded below 0.95 and the label's style check passes, a plain
            // literal of the same text is drawn instead.
            if (base < 0.95f && this.m_6035_().m_7383_().m_131154_()) {
                textComponent = Component.m_237113_(this.m_6035_().getString());
            } else {
                textComponent = this.m_6035_();
            }
            // Text is drawn at y −2 relative to the centre, in a colour that goes from muted to
            // light as vis rises.
            g.m_280653_(Minecraft.m_91087_().f_91062_, textComponent, 0, -2, argb(base, lerpTextRGB(vis)));
            // Two pops, one for the text pose and one for the button scale.
            g.m_280168_().m_85849_();
            g.m_280168_().m_85849_();
        }
    }

    // ── Particle Object ───────────────────────────────────────────────────────
    private static final class Particle {
        /**
         * age counts ticks, and life is the tick count at which the particle dies.
         */
        float x, y, vx, vy; int sz, col, life, age;
        Particle() {}
        /**
         * Resets every field, including age, so a pooled particle starts fresh.
         */
        void reset(float x, float y, float vx, float vy, int sz, int c, int l) { this.x=x; this.y=y; this.vx=vx; this.vy=vy; this.sz=sz; this.col=c; this.life=l; this.age=0; }

        /**
         * Advances the particle by {@code dt} frames at 60 FPS equivalent ({@code dt == 1.0}).
         *
         * <p>Vertical velocity damping is scaled with {@code Math.pow(damp, dt)} so it stays
         * frame-rate independent.</p>
         *
         * @param dt Delta time elapsed since last frame (1.0 = 60 FPS).
         */
        boolean tick(float w, float dt) {
            // Wind adds horizontal drift on top of the particle's own velocity.
            x += (vx + w * 0.07f) * dt;
            y += vy * dt;
            vy *= (float) Math.pow(0.992f, dt);
            // Counts one age step per call regardless of dt, and returns false on the call where
            // age reaches life.
            return age++ < life;
        }

        void draw(@NotNull GuiGraphics g, float sa) {
            // Alpha fades linearly with age and is also scaled by the screen's background fade.
            float a = (1.0f - (float) age / life) * sa * 0.75f;
            if (a > 0.01f) g.m_280509_((int) x, (int) y, (int) x + sz, (int) y + sz, argb(a, col));
        }
    }

    // ── Static utils ──────────────────────────────────────────────────────────
    static float clamp(float v, float hi) { return v < 0 ? 0 : Math.min(v, hi); }
    /**
     * Unclamped linear interpolation: t 0 gives a, t 1 gives b.
     */
    static float lerp (float a, float b, float t) { return a + (b - a) * t; }
    /**
     * Alpha is clamped to 0..1 before being scaled to a byte; 0.5 gives 127 (0x7F) in the top 8
     * bits.
     */
    static int   argb (float alpha, int rgb) { return ((int)(Math.max(0, Math.min(1, alpha)) * 255) << 24) | (rgb & 0x00FFFFFF); }
    /**
     * Blends from MUTED_COL 0x7777AA toward TXT_COL 0xDDDDEE; t 0.5 gives 0xAAAACC.
     */
    static int   lerpTextRGB(float t) {
        int ar=0x77,ag=0x77,ab=0xAA, br=0xDD,bg=0xDD,bb=0xEE;
        return (int)(ar+(br-ar)*t)<<16 | (int)(ag+(bg-ag)*t)<<8 | (int)(ab+(bb-ab)*t);
    }
}
