/*
 * Runs an animated, full-screen picker in which the player browses the classes in
 * ClassEnhancement.CLASSES, previews one in a side panel and confirms it by holding a button or
 * pressing Enter or Space. Setup computes a virtual layout (vW by vH) and a scaleFactor so the
 * whole group fits the window; every input handler divides mouse coordinates by scaleFactor to
 * work in that same space. Each frame first measures frameDt, then updateAnimations eases all
 * fade, scroll and hold values and moves the screen through its states (browsing, isLoading after
 * confirmation, isClosing two seconds later), and only then draws the backdrop, particles, list,
 * title, panel and confirm button from those values. Confirming sends a ClassSelectionPacket once,
 * and the closing fade ends by leaving this screen or opening another screen found by name.
 */
package com.wellevo.linggango.class_enhancement.client;

import com.wellevo.linggango.class_enhancement.ClassEnhancement;
import com.wellevo.linggango.class_enhancement.config.ClientConfig;
import com.wellevo.linggango.class_enhancement.config.CommonConfig;
import com.wellevo.linggango.class_enhancement.client.ui.Coffee;
import com.mojang.blaze3d.systems.RenderSystem;

import static com.wellevo.linggango.class_enhancement.client.ui.Gfx.argb;
import static com.wellevo.linggango.class_enhancement.client.ui.Gfx.easeOutCubic;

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
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.ForgeConfigSpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

/**
 * Class selection UI. Drawing leans on a few reusable primitives: theme-colored
 * linear fades, accent corner brackets, a symmetric taper spine, dropped shadows,
 * and eased animation so widgets slide and settle instead of snapping to place.
 */
@OnlyIn(Dist.CLIENT)
public class ClassSelectionScreen extends Screen {
    /**
     * Cached array of every equipment slot, walked when the local player's gear is swapped out for
     * the preview and put back afterwards.
     */
    private static final EquipmentSlot[] EQUIPMENT_SLOTS = EquipmentSlot.values();

    /**
     * Palette colors are plain 24-bit RGB with no alpha byte; each draw call combines one with a
     * float opacity through argb.
     */
    private static final int INK = 0x05050C;
    private static final int SURFACE = 0x0D0D1A;
    private static final int SURFACE_HI = 0x151528;
    private static final int LINE = 0x262640;
    private static final int LINE_HI = 0x3C3C62;
    private static final int TEXT_HI = 0xEDEBF7;
    private static final int TEXT_BODY = 0xB4B2D0;
    private static final int TEXT_DIM = 0x6E6C94;
    private static final int ACCENT_NEUTRAL = 0x9AA3C4;
    /**
     * Fade level used in three places: below it the panel stops holding on to an un-hovered class,
     * the stats text is hidden, and the confirm button's opacity is remapped to start from it.
     */
    private static final float PANEL_THRESHOLD = 0.05F;

    /**
     * Small italic label drawn under the confirm button, hinting that it must be held rather than
     * clicked.
     */
    private static final Component HOLD_HINT =
            Component.m_237113_("hold").m_130940_(ChatFormatting.ITALIC);

    /**
     * Quaternions are reused every frame instead of being allocated; q1 and q2 build the preview
     * model rotation, qa and qb rotate the two aura brackets.
     */
    private final Quaternionf q1 = new Quaternionf(), q2 = new Quaternionf(),
            qa = new Quaternionf(), qb = new Quaternionf();

    /**
     * Layout sizes in virtual units, filled by reloadConfigValues at the start of setup.
     */
    private int btnH, btnGap;
    private int dynamicBtnW;
    private int visibleRows;
    private int panelW;
    private int maxParticles;

    /**
     * Particles that have finished their life go back into this pool and are reused by
     * spawnParticle; the pool is capped at 500 entries in returnParticle.
     */
    private final Queue<Particle> particlePool = new ArrayDeque<>(500);
    private final List<Particle> particles = new ArrayList<>(500);

    /**
     * Set when a press lands on the list or panel scrollbar and cleared on any mouse release;
     * while set, drag events move the scroll target directly.
     */
    private boolean draggingScrollbar = false;
    private boolean draggingPanelScrollbar = false;

    private final List<StyledButton> classButtons = new ArrayList<>();
    private StyledConfirmButton confirmButton;

    /**
     * selectedClass is the choice committed by click or keyboard, while displayClass is what the
     * panel should show and can follow plain hovering when nothing is selected.
     */
    @Nullable private ClassEnhancement.PlayerClass selectedClass = null;
    @Nullable private ClassEnhancement.PlayerClass displayClass = null;
    @Nullable private ItemStack tooltipStack = null;

    /**
     * Animation values kept in the range zero to one and eased toward their targets in
     * updateAnimations each frame.
     */
    private float bgFade = 0f;
    private float uiFade = 0f;
    private float panelAlpha = 0f;
    private float selectionFade = 0f;
    private float holdProgress = 0f;
    private float wind = 0f;
    private float titleReveal = 0f;

    /**
     * Input changes only the targets; the offsets ease toward them each frame, and maxScroll and
     * maxPanelScroll bound both.
     */
    private float scrollOffset = 0f, scrollTarget = 0f, maxScroll = 0f;
    private float panelScrollOffset = 0f, panelScrollTarget = 0f, maxPanelScroll = 0f;

    /**
     * Goes from 0 to 1 while loading, sliding the title from above the list to the middle of the
     * screen.
     */
    private float titleMoveProgress = 0f;

    /**
     * isLoading turns on after confirmation, isClosing follows two seconds later, and
     * hasTransitioned makes sure the final close or screen switch is queued only once.
     */
    private boolean isClosing = false;
    private boolean isLoading = false;
    private boolean hasTransitioned = false;
    private long loadingStartTime = -1L;
    private final long openTime;
    private long lastFrameTime;
    /**
     * Time since the previous frame in 60 fps frame units, capped at 10, so per-frame rates stay
     * the same at other frame rates.
     */
    private float frameDt = 0f;
    private long frameNow = 0L;

    /**
     * Timestamp from which the panel's typewriter reveal counts characters; reset whenever a new
     * class becomes activeRenderClass.
     */
    private long descriptionStartTime = 0;
    /**
     * Key for the wrapped-text caches: they are rebuilt only when the rendered class or the number
     * of revealed characters changes.
     */
    private ClassEnhancement.PlayerClass cachedTargetClass = null;
    private int cachedClassChars = -1;
    private final List<FormattedCharSequence> panelDescCache = new ArrayList<>();
    private final List<FormattedCharSequence> panelStatsCache = new ArrayList<>();
    /**
     * Item lists per class, filled lazily by computeIfAbsent and shared by the layout estimate and
     * the item grid.
     */
    private final Map<ClassEnhancement.PlayerClass, List<ItemStack>> itemsCache = new HashMap<>();
    /**
     * Holds the player's real equipment while the preview model wears the class gear; filled and
     * emptied within one renderPlayerPreview call.
     */
    private final Map<EquipmentSlot, ItemStack> equipmentBackup = new EnumMap<>(EquipmentSlot.class);

    /**
     * Virtual-space positions of the list box and the panel, fixed during setup; per-frame slide
     * offsets are added on top.
     */
    private int listLeft, listTop, listBottom, panelX;

    private final boolean isForced;

    /**
     * Every draw is scaled by scaleFactor, so vW and vH are the window size divided by it, the
     * virtual canvas all layout math uses.
     */
    private float scaleFactor = 1.0F;
    private int vW, vH;

    private float selectionGlowPulse = 0f;

    /**
     * Extra scroll added by a wheel step that keeps pushing scrollTarget for a few frames and
     * decays, giving a short glide.
     */
    private float scrollMomentum = 0f;
    /**
     * Index into CLASSES of the selected class, or -1 when nothing is selected; keyboard
     * navigation and selection sparks read it.
     */
    private int selectedIndex = -1;
    private float topFadeIndicator = 0f;
    private float bottomFadeIndicator = 0f;
    /**
     * Counted down in frame units; set to 8 after a handled key, so repeats are ignored for about
     * 133 ms at 60 fps (8 × 16.666 ms).
     */
    private float keyboardNavigationCooldown = 0f;

    /**
     * Drives the list box sliding in from the left at the start and back out during loading and
     * closing.
     */
    private float leftPanelProgress = 0f;

    /**
     * Lags behind displayClass: the panel keeps showing the old class until panelContentAlpha has
     * faded to zero, then switches and fades back in.
     */
    private ClassEnhancement.PlayerClass activeRenderClass = null;
    private float panelContentAlpha = 0f;

    private net.minecraft.network.chat.Component fullTitleComponent;
    private String plainTitle = "";
    /**
     * Accent color used by most drawing, blended a little toward the target accent each frame
     * rather than jumping.
     */
    private int currentThemeColor = ACCENT_NEUTRAL;

    /**
     * Every index maps to the same neutral accent here, so each button's accent is ACCENT_NEUTRAL.
     */
    private static int accentFor(int index) {
        return ACCENT_NEUTRAL;
    }

    /**
     * Returns the neutral accent for any class or null, so currentThemeColor settles on
     * ACCENT_NEUTRAL.
     */
    private int accentFor(@Nullable ClassEnhancement.PlayerClass pc) {
        return ACCENT_NEUTRAL;
    }

    /**
     * Title text as last built; recreated only when the visible substring or cursor changes, not
     * every frame.
     */
    @NotNull private net.minecraft.network.chat.Component cachedTitleComponent =
            net.minecraft.network.chat.Component.m_237119_();
    private String lastDisplayTitle = "";

    /**
     * Records the open time used by the 20-second rule, the staggered button entrance and the
     * 1-second hint delay; lastFrameTime starts equal so the first frameDt is near zero.
     */
    public ClassSelectionScreen(boolean isForced) {
        super(net.minecraft.network.chat.Component.m_237115_("gui.linggango.class_enhancement.screen_title"));
        this.openTime = Util.m_137550_();
        this.lastFrameTime = Util.m_137550_();
        this.isForced = isForced;

        // A forced open, or Coffee.motion() returning false, starts the backdrop, UI, title and
        // list at full value, so these intro eases begin already complete.
        if (isForced || !Coffee.motion()) {
            bgFade = uiFade = titleReveal = leftPanelProgress = 1.0f;
        }
    }

    /**
     * Returns the config value only once the client config spec has loaded and the given default
     * otherwise, so the screen can open before configs are read.
     */
    private <T> T getConfig(ForgeConfigSpec.ConfigValue<T> config, T def) {
        return ClientConfig.SPEC.isLoaded() ? config.get() : def;
    }

    /**
     * Fixed button height, row pitch and panel width; only the visible row count and particle cap
     * come from config. Example: an unloaded common config gives 140 particles.
     */
    private void reloadConfigValues() {
        this.btnH = 24;
        this.btnGap = 30;
        this.visibleRows = getConfig(ClientConfig.VISIBLE_ROWS, 5);
        this.panelW = 224;
        this.maxParticles = CommonConfig.SPEC.isLoaded() ? CommonConfig.PARTICLE_COUNT.get() : 140;
    }

    /**
     * Returns true only when nothing is loading or closing and more than 20000 ms have passed
     * since the screen was built.
     */
    @Override
    public boolean m_7043_() {
        return !isLoading && !isClosing && (Util.m_137550_() - openTime > 20000L);
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean m_6913_() { return false; }

    /**
     * Builds the layout: decides whether the player may pick at all, sizes the buttons to the
     * widest class name, fits the whole group into the window by choosing scaleFactor, and creates
     * one button per class plus the hidden confirm button.
     */
    @Override
    public void m_7856_() {
        reloadConfigValues();

        String titleKey = getConfig(ClientConfig.TITLE_TEXT, "gui.linggango.class_enhancement.title");
        this.fullTitleComponent = net.minecraft.network.chat.Component.m_237115_(titleKey).m_130940_(ChatFormatting.BOLD);
        this.plainTitle = fullTitleComponent.getString();

        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        // isOP is true only when a player exists and m_20310_(2) holds for it; such players skip
        // the reselection check below.
        boolean isOP = player != null && player.m_20310_(2);

        // A non-op player who already has a class id, with reselection off or the common config
        // not loaded, gets the screen cleared through a queued task, and setup returns before any
        // widget is created.
        if (!isOP && ClientAccess.clientClassId != null && !ClientAccess.clientClassId.isEmpty()) {
            boolean allowReselection = CommonConfig.SPEC.isLoaded() && CommonConfig.ALLOW_CLASS_RESELECTION.get();
            if (!allowReselection) {
                if (this.f_96541_ != null) {
                    this.f_96541_.execute(() -> this.f_96541_.m_91152_(null));
                }
                return;
            }
        }

        // Clearing first means a repeated call rebuilds buttons and caches from scratch instead of
        // adding a second set of children.
        classButtons.clear();
        panelDescCache.clear();
        panelStatsCache.clear();
        cachedTargetClass = null;
        cachedClassChars = -1;
        itemsCache.clear();
        panelScrollTarget = panelScrollOffset = 0f;

        int minBtnW = getConfig(ClientConfig.MIN_BUTTON_WIDTH, 145);
        int maxBtnW = getConfig(ClientConfig.MAX_BUTTON_WIDTH, 235);
        int maxTextWidth = 0;
        for (ClassEnhancement.PlayerClass pc : ClassEnhancement.CLASSES) {
            int textWidth = this.f_96547_.m_92852_(net.minecraft.network.chat.Component.m_237115_(pc.displayName));
            if (textWidth > maxTextWidth) maxTextWidth = textWidth;
        }
        // Button width is the widest translated class name plus 48, kept inside the configured
        // range; example: widest name 120 gives 168, within the default 145 to 235.
        dynamicBtnW = Math.min(maxBtnW, Math.max(minBtnW, maxTextWidth + 48));

        String confirmStr = getConfig(ClientConfig.CONFIRM_TEXT, "gui.linggango.class_enhancement.confirm");
        int scaledBtnH = 26;
        // Confirm width is its label plus 28 padding, but never less than 145.
        int confirmBtnWidth = Math.max(145, this.f_96547_.m_92852_(
                net.minecraft.network.chat.Component.m_237115_(confirmStr)) + 28);
        int listToPanelGap = 65;

        // Minimum virtual size the layout needs. Example with a 168-wide button and a 145-wide
        // confirm: groupW = 168 + 65 + 224 = 457, minReqW = 457 + 290 + 40 = 787, and with 5 rows
        // minReqH = 150 + 95 = 245.
        int groupW = dynamicBtnW + listToPanelGap + panelW;
        float minReqW = groupW + (2 * confirmBtnWidth) + 40;
        float minReqH = visibleRows * btnGap + 95;

        float cfgScale = getConfig(ClientConfig.GUI_SCALE, 1.0).floatValue();
        float maxPossibleScaleX = this.f_96543_ / minReqW;
        float maxPossibleScaleY = this.f_96544_ / minReqH;
        // The smallest of the configured scale and the two fit ratios wins. Example: a 640 × 360
        // window with the numbers above gives 640/787 ≈ 0.813 against 360/245 ≈ 1.47, so
        // scaleFactor ≈ 0.813 and vW ≈ 787.
        this.scaleFactor = Math.min(cfgScale, Math.min(maxPossibleScaleX, maxPossibleScaleY));
        this.vW = (int) (this.f_96543_ / scaleFactor);
        this.vH = (int) (this.f_96544_ / scaleFactor);

        // Centers list, gap and panel horizontally in the virtual canvas; the panel starts after
        // the button column and the 65-unit gap.
        int groupX = (vW - groupW) / 2;
        listLeft = groupX;
        panelX = groupX + dynamicBtnW + listToPanelGap;

        // The list box is as tall as the shown rows and centered vertically; example: 8 classes
        // with 5 visible rows give a 150-unit box and maxScroll = 240 − 150 = 90.
        int activeRows = Math.min(ClassEnhancement.CLASSES.size(), visibleRows);
        int listHeight = activeRows * btnGap;
        listTop = (vH - listHeight) / 2;
        listBottom = listTop + listHeight;
        maxScroll = Math.max(0, ClassEnhancement.CLASSES.size() * btnGap - listHeight);
        // Re-clamps any earlier scroll target against the new maxScroll, which can shrink when the
        // layout changes.
        scrollTarget = clamp(scrollTarget, maxScroll);

        for (int i = 0; i < ClassEnhancement.CLASSES.size(); i++) {
            ClassEnhancement.PlayerClass pc = ClassEnhancement.CLASSES.get(i);
            StyledButton btn = createClassButton(pc, i);
            classButtons.add(btn);
            // Registering each button as a child lets the base class pass clicks and drags to it
            // through the super calls in the input handlers.
            this.m_7787_(btn);
        }

        // The confirm button's press callback does nothing; selection is confirmed only by the
        // hold check in updateAnimations or by Enter or Space. It starts inactive and hidden until
        // a class is selected.
        confirmButton = new StyledConfirmButton(
                vW - confirmBtnWidth - 35, vH - scaledBtnH - 50, confirmBtnWidth, scaledBtnH,
                confirmStr, b -> {});
        confirmButton.f_93623_ = false;
        confirmButton.f_93624_ = false;
        this.m_7787_(confirmButton);
    }

    /**
     * Builds one list button whose click selects its class; the position given here is only a
     * starting value, since the draw pass moves every button each frame.
     */
    @NotNull
    private StyledButton createClassButton(@NotNull ClassEnhancement.PlayerClass pc, int index) {
        StyledButton btn = new StyledButton(listLeft, listTop, dynamicBtnW, btnH, pc.displayName, b -> {
            // Clicks are ignored while loading and when the class is already selected, so
            // re-clicking does not reset the hold progress or replay the sound.
            if (isLoading || selectedClass == pc) return;
            selectedClass = pc;
            displayClass = pc;
            selectedIndex = index;
            holdProgress = 0f;
            net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(
                    net.minecraft.client.resources.sounds.SimpleSoundInstance.m_263171_(
                            SoundEvents.f_12490_, 1.15F));
            // A new selection always starts the panel scrolled to the top.
            panelScrollTarget = 0f;
        });
        // Viewport limits let the button's hit test reject clicks on parts that have scrolled out
        // of the list box.
        btn.viewportTop = listTop;
        btn.viewportBottom = listBottom;
        btn.accent = accentFor(index);
        return btn;
    }

    /**
     * Up/W and Down/S move the selection, and Enter or Space confirm only when a class is selected
     * and the confirm button is active; every handled key plays a click and starts the cooldown,
     * and anything else falls through to the base handler.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (isLoading || isClosing) return super.m_7933_(keyCode, scanCode, modifiers);
        if (keyboardNavigationCooldown > 0) return super.m_7933_(keyCode, scanCode, modifiers);

        boolean handled = false;
        if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_W) {
            navigateClass(-1);
            handled = true;
        } else if (keyCode == GLFW.GLFW_KEY_DOWN || keyCode == GLFW.GLFW_KEY_S) {
            navigateClass(1);
            handled = true;
        } else if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE)
                && selectedClass != null && confirmButton.f_93623_) {
            confirmSelection(selectedClass);
            handled = true;
        }
        if (handled) {
            keyboardNavigationCooldown = 8.0f;
            net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(
                    net.minecraft.client.resources.sounds.SimpleSoundInstance.m_263171_(
                            SoundEvents.f_12490_, 0.9F));
        }
        return handled || super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Moves the selection by one with wrap-around; with nothing selected, Down picks the first
     * class and Up the last. Example: 6 classes at index 0 going up gives (0 − 1 + 6) % 6 = 5.
     */
    private void navigateClass(int direction) {
        if (ClassEnhancement.CLASSES.isEmpty()) return;
        int newIndex;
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

        // Scrolls only as far as needed to keep the new row inside the visible window. Example:
        // pitch 30, 5 rows, scrollTarget 0 and index 7: targetY 210 exceeds 0 + 120, so
        // scrollTarget becomes 210 − 120 = 90.
        float targetY = newIndex * btnGap;
        float minVisible = scrollTarget;
        float maxVisible = scrollTarget + (visibleRows - 1) * btnGap;
        if (targetY < minVisible) {
            scrollTarget = targetY;
        } else if (targetY > maxVisible) {
            scrollTarget = targetY - (visibleRows - 1) * btnGap;
        }
        scrollTarget = clamp(scrollTarget, maxScroll);
    }

    /**
     * Wheel input scrolls the panel when the pointer is over it and it has overflow, and scrolls
     * the list otherwise; the event is always reported as handled.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        double lmx = mouseX / scaleFactor, lmy = mouseY / scaleFactor;

        // This panel rectangle (height eased from phIdle toward phIdle + 55 by selectionFade,
        // centered, slid by easeOutBack) is recomputed in several methods and must stay the same
        // as in renderPanel, or hit areas drift from what is drawn.
        float phIdle = Math.min(vH * 0.65F, 220.0F);
        float phFull = phIdle + 55.0F;
        int ph = (int) lerp(phIdle, phFull, selectionFade);
        int py = (vH - ph) / 2;
        int pX = (int) (panelX + (1.0f - easeOutBack(panelAlpha)) * 150f);

        boolean overPanel = selectedClass != null
                && lmx >= pX && lmx <= pX + panelW && lmy >= py && lmy <= py + ph;
        if (overPanel && maxPanelScroll > 0) {
            // Each wheel notch moves the panel 32 units; a positive delta lowers the target, which
            // scrolls the content up.
            panelScrollTarget = clamp(panelScrollTarget - (float) delta * 32f, maxPanelScroll);
        } else {
            float scrollDelta = (float) delta * btnGap;
            // Besides the direct step, 38 % of it is stored as momentum that keeps moving the
            // target for a few frames in updateAnimations.
            scrollMomentum = scrollDelta * 0.38F;
            scrollTarget = clamp(scrollTarget - scrollDelta, maxScroll);
        }
        return true;
    }

    /**
     * Handles presses on the two scrollbars itself and passes every other press to the base class
     * in virtual coordinates.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        double lmx = mouseX / scaleFactor, lmy = mouseY / scaleFactor;

        // Uses the same slide offset as the draw pass so the scrollbar hit area follows the list
        // while it animates in.
        float leftSlide = (1.0f - easeOutBack(leftPanelProgress)) * -150f;
        int curListLeft = (int) (listLeft + leftSlide);

        int scrollbarX = curListLeft + dynamicBtnW + 4;
        int scrollbarHeight = listBottom - listTop;
        // The grab strip is 6 units wide, wider than the 3-unit track drawn, and exists only when
        // there are more classes than visible rows.
        if (!isLoading && ClassEnhancement.CLASSES.size() > visibleRows
                && lmx >= scrollbarX && lmx <= scrollbarX + 6
                && lmy >= listTop && lmy <= listTop + scrollbarHeight) {
            draggingScrollbar = true;
            return true;
        }

        float phIdle = Math.min(vH * 0.65F, 220.0F);
        float phFull = phIdle + 55.0F;
        int ph = (int) lerp(phIdle, phFull, selectionFade);
        int py = (vH - ph) / 2;
        int pX = (int) (panelX + (1.0f - easeOutBack(panelAlpha)) * 150f);

        // The panel scrollbar strip is the rightmost 4 units of the panel, inset 2 units top and
        // bottom, and only exists when the panel overflows.
        int pScrollX = pX + panelW - 5;
        if (!isLoading && selectedClass != null && maxPanelScroll > 0
                && lmx >= pScrollX && lmx <= pScrollX + 4
                && lmy >= py + 2 && lmy <= py + ph - 2) {
            draggingPanelScrollbar = true;
            return true;
        }
        return super.m_6375_(lmx, lmy, button);
    }

    /**
     * Releasing any button ends both drags before the event reaches the children.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        draggingScrollbar = draggingPanelScrollbar = false;
        return super.m_6348_(mouseX / scaleFactor, mouseY / scaleFactor, button);
    }

    /**
     * While dragging, the pointer's position along the track maps straight to the scroll target;
     * the clamp absorbs pointers beyond either end. Example: halfway down the list box with
     * maxScroll 90 gives 45.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        double lmx = mouseX / scaleFactor, lmy = mouseY / scaleFactor;
        if (draggingScrollbar) {
            float ratio = (float) (lmy - listTop) / (listBottom - listTop);
            scrollTarget = clamp(ratio * maxScroll, maxScroll);
            return true;
        }
        if (draggingPanelScrollbar) {
            float phIdle = Math.min(vH * 0.65F, 220.0F);
            float phFull = phIdle + 55.0F;
            int ph = (int) lerp(phIdle, phFull, selectionFade);
            int py = (vH - ph) / 2;
            // Same mapping for the panel track, measured from 2 units below the panel top over ph
            // − 4 units.
            float ratio = (float) (lmy - (py + 2)) / (ph - 4);
            panelScrollTarget = clamp(ratio * maxPanelScroll, maxPanelScroll);
            return true;
        }
        return super.m_7979_(lmx, lmy, button, dx / scaleFactor, dy / scaleFactor);
    }

    /**
     * Sends the chosen class id to the server and locks the UI; because isLoading is now set,
     * neither the hold check nor the key handler can call this again, so one packet is sent per
     * confirmation.
     */
    private void confirmSelection(@NotNull ClassEnhancement.PlayerClass pc) {
        ClassEnhancement.INSTANCE.sendToServer(new ClassEnhancement.ClassSelectionPacket(pc.id));
        isLoading = true;
        loadingStartTime = Util.m_137550_();
        for (StyledButton classButton : classButtons) classButton.f_93623_ = false;
        confirmButton.f_93623_ = false;
    }

    /**
     * Advances all per-frame state. Rates are per 60 fps frame and multiplied by frameDt; with
     * frameDt capped at 10 the default fade speed gives at most 0.9, so those eases never
     * overshoot their targets.
     */
    private void updateAnimations(int lmx, int lmy) {
        float dt = frameDt;
        if (keyboardNavigationCooldown > 0) {
            keyboardNavigationCooldown = Math.max(0, keyboardNavigationCooldown - dt);
        }

        float fadeSpeed = getConfig(ClientConfig.FADE_SPEED, 0.09).floatValue() * dt;
        float titleSpeed = getConfig(ClientConfig.TITLE_REVEAL_SPEED, 0.014).floatValue() * dt;
        float pFadeSpeed = getConfig(ClientConfig.PANEL_FADE_SPEED, 0.12).floatValue() * dt;
        float sFadeSpeed = getConfig(ClientConfig.SELECTION_FADE_SPEED, 0.12).floatValue() * dt;

        ClassEnhancement.PlayerClass target = displayClass;
        int targetAccent = accentFor(selectedClass != null ? selectedClass : target);
        // The blend weight is 0.1 per frame, capped at 1, so the theme color moves 10 % of the
        // remaining distance each 60 fps frame.
        currentThemeColor = lerpColor(Math.min(1f, 0.1f * dt), currentThemeColor, targetAccent);

        // Panel content crossfade: when the shown class changes, the old content fades out at 0.28
        // per frame (about 4 frames), then the new class takes over and its typewriter clock
        // restarts before it fades in at 0.22 per frame.
        if (activeRenderClass != target) {
            panelContentAlpha = Math.max(0f, panelContentAlpha - 0.28f * dt);
            if (panelContentAlpha <= 0f) {
                activeRenderClass = target;
                descriptionStartTime = Util.m_137550_();
            }
        } else if (activeRenderClass != null) {
            panelContentAlpha = Math.min(1f, panelContentAlpha + 0.22f * dt);
        }

        if (!isClosing) {
            // A forced screen keeps the backdrop at the full value set in the constructor.
            if (!isForced) bgFade = lerp(bgFade, 1.0f, fadeSpeed);
            uiFade = lerp(uiFade, 1.0f, fadeSpeed);
            leftPanelProgress = lerp(leftPanelProgress, 1.0f, fadeSpeed * 0.8f);
            titleReveal = lerp(titleReveal, 1.0f, titleSpeed);

            // Momentum is multiplied by 0.28 each 60 fps frame through pow, so the decay is
            // frame-rate independent. Example: a notch of 30 stores 11.4, then 3.19, 0.89, 0.25,
            // and it stops once below 0.01.
            if (Math.abs(scrollMomentum) > 0.01F) {
                scrollTarget = clamp(scrollTarget - scrollMomentum, maxScroll);
                scrollMomentum *= (float) Math.pow(0.28F, dt);
            }

            float scrollSm = Math.min(1f, getConfig(ClientConfig.SCROLL_SPEED, 0.3).floatValue() * dt);
            scrollOffset = lerp(scrollOffset, scrollTarget, scrollSm);

            // The fade indicators turn on once the list is more than 5 units away from the top or
            // the bottom end.
            topFadeIndicator = lerp(topFadeIndicator, scrollOffset > 5 ? 1.0f : 0.0f, Math.min(1f, 0.85f * dt));
            bottomFadeIndicator = lerp(bottomFadeIndicator, scrollOffset < maxScroll - 5 ? 1.0f : 0.0f, Math.min(1f, 0.85f * dt));

            if (selectedClass != null) {
                // Pulse swings between 0.10 and 1.00 over a sine period of about 5.65 seconds (2π
                // × 900 ms).
                selectionGlowPulse = (float) Math.sin(frameNow / 900.0) * 0.45F + 0.55F;
            }

            panelScrollOffset = lerp(panelScrollOffset, panelScrollTarget, scrollSm);

            // Browsing branch; it returns at the end, so the loading code after it runs only while
            // isLoading is set.
            if (!isLoading) {
                boolean anyHover = false;
                ClassEnhancement.PlayerClass hoveredClass = null;
                for (int i = 0; i < classButtons.size(); i++) {
                    // The first hovered button wins; the index check keeps the lookup inside
                    // CLASSES.
                    if (classButtons.get(i).m_198029_()) {
                        anyHover = true;
                        if (i < ClassEnhancement.CLASSES.size()) hoveredClass = ClassEnhancement.CLASSES.get(i);
                        break;
                    }
                }

                // The list zone reaches 15 units beyond the list box on every side, so the panel
                // stays up while the pointer moves between buttons.
                boolean mouseInListZone =
                        lmx >= listLeft - 15 && lmx <= listLeft + dynamicBtnW + 15
                                && lmy >= listTop - 15 && lmy <= listBottom + 15;

                // The panel shows for a selection, a hovered button, or a class already on display
                // while the pointer is still near the list.
                boolean shouldShowPanel = selectedClass != null
                        || anyHover || (displayClass != null && mouseInListZone);
                float targetPanelAlpha = shouldShowPanel ? 1.0f : 0.0f;
                panelAlpha = lerp(panelAlpha, targetPanelAlpha, pFadeSpeed);

                // Priority for what the panel shows: the selection, then the hovered class; a
                // shown class is dropped only once the panel has almost faded out, so it does not
                // go blank while fading.
                if (selectedClass != null) {
                    displayClass = selectedClass;
                } else if (anyHover) {
                    displayClass = hoveredClass;
                } else if (panelAlpha < PANEL_THRESHOLD) {
                    displayClass = null;
                }

                float targetSelFade = selectedClass != null ? 1.0f : 0.0f;
                selectionFade = lerp(selectionFade, targetSelFade, sFadeSpeed);

                // Holding needs a selection, the pointer over the confirm button and the left
                // mouse button down right now, read directly from GLFW rather than from click
                // events.
                boolean holding = selectedClass != null && confirmButton.m_198029_()
                        && GLFW.glfwGetMouseButton(
                                net.minecraft.client.Minecraft.m_91087_().m_91268_().m_85439_(),
                                GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
                // Filling takes 1 / 0.028 ≈ 36 frames (about 0.6 s at 60 fps); letting go drains
                // 2.8 times faster, about 0.21 s from full.
                float holdProgressSpeed = 0.028F;
                if (holding) {
                    holdProgress = Math.min(1.0f, holdProgress + holdProgressSpeed * dt);
                } else {
                    holdProgress = Math.max(0.0f, holdProgress - holdProgressSpeed * 2.8f * dt);
                }
                if (holding && holdProgress >= 1.0f) confirmSelection(selectedClass);
                return;
            }

            // Loading branch: the panel, selection and list fade at 0.16 per frame while the title
            // glides to the center; 2000 ms after confirmation the screen switches to closing.
            long loadingElapsed = frameNow - loadingStartTime;
            panelAlpha = Math.max(0, panelAlpha - 0.16f * dt);
            selectionFade = Math.max(0, selectionFade - 0.16f * dt);
            leftPanelProgress = Math.max(0, leftPanelProgress - 0.16f * dt);
            titleMoveProgress = lerp(titleMoveProgress, 1.0f, Math.min(1f, 0.88f * dt));
            if (loadingElapsed > 2000L) isClosing = true;
        } else {
            bgFade = lerp(bgFade, 0f, fadeSpeed);
            panelAlpha = lerp(panelAlpha, 0f, fadeSpeed);
            selectionFade = lerp(selectionFade, 0f, fadeSpeed);
            uiFade = lerp(uiFade, 0f, fadeSpeed);
            leftPanelProgress = lerp(leftPanelProgress, 0f, fadeSpeed);
            float scrollSm = Math.min(1f, getConfig(ClientConfig.SCROLL_SPEED, 0.3).floatValue() * dt);
            scrollOffset = lerp(scrollOffset, scrollTarget, scrollSm);

            // Once the backdrop has practically vanished, the exit is queued once, guarded by
            // hasTransitioned.
            if (bgFade <= 0.005f && !hasTransitioned) {
                hasTransitioned = true;
                // If the mod list reports the named mod loaded, the queued task runs m_7379_ and
                // then builds the named screen class through its public no-argument constructor;
                // any failure there clears the screen instead. Otherwise only m_7379_ runs.
                if (net.minecraftforge.fml.ModList.get().isLoaded("linggango_tweaks")) {
                    if (f_96541_ != null) {
                        f_96541_.execute(() -> {
                            m_7379_();
                            try {
                                Class<?> screenClass = Class.forName(
                                        "com.wellevo.linggango.linggango_tweaks"
                                        + ".ring_selection.RingSelectionScreen");
                                f_96541_.m_91152_((Screen) screenClass
                                        .getConstructor().newInstance());
                            } catch (Exception ignored) {
                                f_96541_.m_91152_(null);
                            }
                        });
                    }
                } else {
                    if (f_96541_ != null) f_96541_.execute(this::m_7379_);
                }
            }
        }
    }

    /**
     * Each frame measures time, advances animations, then draws in the scaled virtual space:
     * backdrop, particles, list box, scrollbar, title, buttons, panel and confirm button, with the
     * item tooltip last in unscaled space.
     */
    @Override
    public void m_88315_(@NotNull GuiGraphics g, int mx, int my, float pt) {
        frameNow = Util.m_137550_();
        // Example: a 33 ms frame gives frameDt ≈ 1.98; a 500 ms stall gives 30, capped to 10, so
        // animations skip ahead instead of jumping.
        frameDt = Math.min((frameNow - lastFrameTime) / 16.666f, 10f);
        lastFrameTime = frameNow;

        // Mouse coordinates are converted to virtual space once and passed everywhere below.
        int lmx = (int) (mx / scaleFactor), lmy = (int) (my / scaleFactor);
        updateAnimations(lmx, lmy);
        long elapsed = frameNow - openTime;

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Cleared every frame; renderStartingItems sets it again only while an item slot is
        // hovered.
        tooltipStack = null;
        wind = (float) Math.sin(frameNow / 900.0) * 1.2f;

        // Everything until the matching pop is drawn in virtual units scaled up by scaleFactor.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scaleFactor, scaleFactor, 1.0F);

        // Backdrop: theme-tinted wash over near-black vertical gradient.
        g.m_280024_(0, 0, vW, vH,
                argb(bgFade * 0.96F, 0x04040A), argb(bgFade * 0.96F, 0x0A0A15));
        // A faint theme tint is added only while some class is being shown or selected, scaled by
        // panel visibility.
        if (displayClass != null || selectedClass != null) {
            g.m_280509_(0, 0, vW, vH, argb(bgFade * panelAlpha * 0.10F, currentThemeColor));
        }
        if (getConfig(ClientConfig.ENABLE_VIGNETTE, true)) drawVignette(g);

        if (getConfig(CommonConfig.ENABLE_PARTICLES, true)) {
            spawnParticles();
            // Walking backwards lets finished particles be removed without skipping the element
            // that moves into the freed index.
            for (int i = particles.size() - 1; i >= 0; i--) {
                Particle p = particles.get(i);
                if (!p.tick(wind, frameDt)) {
                    particles.remove(i);
                    returnParticle(p);
                }
            }
            if (!particles.isEmpty()) {
                RenderSystem.enableBlend();
                for (Particle particle : particles) particle.draw(g, bgFade);
                RenderSystem.disableBlend();
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            }
        }

        // easeOutBack(0) is 0 and easeOutBack(1) is 1, so the list starts 150 units to the left
        // and overshoots slightly before settling.
        float leftSlide = (1.0f - easeOutBack(leftPanelProgress)) * -150f;
        int curListLeft = (int) (listLeft + leftSlide);

        // List container: faint fill, soft theme-tinted top edge, hairline frame.
        float currentLeftAlpha = (0.52F - panelAlpha * 0.16F) * uiFade * leftPanelProgress;
        // The list box is drawn only once it has started to appear; it dims from 0.52 to 0.36
        // opacity as the panel comes up.
        if (leftPanelProgress > 0.01f) {
            int pL = curListLeft - 12, pT = listTop - 12;
            int pR = curListLeft + dynamicBtnW + 12, pB = listBottom + 12;
            dropShadow(g, pL, pT, pR - pL, pB - pT, 6, currentLeftAlpha * 0.06F);
            g.m_280509_(pL, pT, pR, pB, argb(currentLeftAlpha, SURFACE));
            g.m_280509_(pL, pT, pR, pT + 1, argb(currentLeftAlpha * 0.9F, currentThemeColor));
            g.m_280509_(pL, pT + 1, pL + 1, pB, argb(currentLeftAlpha * 0.45F, LINE));
            g.m_280509_(pR - 1, pT + 1, pR, pB, argb(currentLeftAlpha * 0.45F, LINE));
            g.m_280509_(pL + 1, pB - 1, pR - 1, pB, argb(currentLeftAlpha * 0.45F, LINE));
        }

        // Thin scrollbar in the gap between list and panel.
        if (ClassEnhancement.CLASSES.size() > visibleRows && !isClosing && leftPanelProgress > 0.01f) {
            // This block runs only with more classes than visible rows, which makes maxScroll
            // positive, so the division by maxScroll below is never by zero.
            int scrollbarX = curListLeft + dynamicBtnW + 4;
            int scrollbarHeight = listBottom - listTop;
            // Thumb length is the visible share of the track, at least 26 units. Example: 5 of 8
            // classes on a 150-unit track gives 93.
            int barHeight = Math.max(26, (int) ((float) visibleRows
                    / ClassEnhancement.CLASSES.size() * scrollbarHeight));
            int barY = listTop + (int) ((scrollOffset / maxScroll) * (scrollbarHeight - barHeight));
            // While loading, the bar fades out over 400 ms after confirmation.
            float scrollAlpha = isLoading
                    ? Math.max(0, uiFade - (frameNow - loadingStartTime) / 400.0f) : uiFade;
            scrollAlpha *= leftPanelProgress;
            if (scrollAlpha > 0.02f) {
                boolean overBar = lmx >= scrollbarX && lmx <= scrollbarX + 3
                        && lmy >= barY && lmy <= barY + barHeight;
                g.m_280509_(scrollbarX, listTop, scrollbarX + 3, listTop + scrollbarHeight,
                        argb(scrollAlpha * 0.55F, LINE));
                g.m_280509_(scrollbarX, barY, scrollbarX + 3, barY + barHeight,
                        argb(scrollAlpha * 0.85F,
                                overBar ? lerpColor(0.45F, currentThemeColor, TEXT_HI)
                                        : currentThemeColor));
            }
        }

        // Title: starts over the list and glides to the screen center as the list leaves.
        if (uiFade > 0.05F) {
            // The title moves from 44 units above the list center to just above the screen center
            // as titleMoveProgress rises.
            float startTx = listLeft + dynamicBtnW / 2f, startTy = listTop - 44f;
            float endTx = vW / 2f, endTy = vH / 2f - 24f;
            int tx = (int) lerp(startTx, endTx, titleMoveProgress);
            int ty = (int) lerp(startTy, endTy, titleMoveProgress);

            // A blinking underscore (500 ms on, 500 ms off) is appended only once the whole title
            // has been revealed.
            String cursor = (frameNow % 1000L < 500L) ? "_" : "";
            // The title types itself out as titleReveal rises; example: a 20-character title at
            // titleReveal 0.5 shows 10 characters.
            int len = (int) (titleReveal * plainTitle.length());
            String displayTitle = plainTitle.substring(0, len) + (len == plainTitle.length() ? cursor : "");
            // A new component is built only when the visible text changes, not every frame.
            if (!displayTitle.equals(lastDisplayTitle)) {
                lastDisplayTitle = displayTitle;
                cachedTitleComponent = net.minecraft.network.chat.Component
                        .m_237113_(displayTitle).m_130940_(ChatFormatting.BOLD);
            }
            // A half-opacity black copy offset by 2 units sits under the colored title as a
            // shadow.
            g.m_280653_(this.f_96547_, cachedTitleComponent, tx + 2, ty + 2, argb(uiFade * 0.5F, 0x000000));
            g.m_280653_(this.f_96547_, cachedTitleComponent, tx, ty, argb(uiFade, currentThemeColor));

            // Editorial ornament: two tapering rules flanking the title.
            float ornamentAlpha = (1.0f - titleMoveProgress) * uiFade * 0.45F;
            // The two side rules and dots fade out as the title starts moving and sit 14 units
            // beyond half the title width on each side.
            if (ornamentAlpha > 0.02f) {
                int halfTitleW = this.f_96547_.m_92852_(cachedTitleComponent) / 2;
                int ornamentGap = halfTitleW + 14;
                taperH(g, tx - ornamentGap - 18, ty + 4, 16, ornamentAlpha, dimColor(currentThemeColor));
                taperH(g, tx + ornamentGap + 18, ty + 4, 16, ornamentAlpha, dimColor(currentThemeColor));
                float dotAlpha = (1.0f - titleMoveProgress) * uiFade * 0.7F;
                g.m_280509_(tx - ornamentGap - 1, ty + 3, tx - ornamentGap + 1, ty + 5,
                        argb(dotAlpha, currentThemeColor));
                g.m_280509_(tx + ornamentGap - 1, ty + 3, tx + ornamentGap + 1, ty + 5,
                        argb(dotAlpha, currentThemeColor));
            }
        }

        // The navigation hint appears only after one second, once the UI is mostly faded in and
        // while not loading.
        if (!isLoading && uiFade > 0.8F && elapsed > 1000L) {
            g.m_280653_(this.f_96547_,
                    net.minecraft.network.chat.Component
                            .m_237115_("gui.linggango.class_enhancement.navigation_guide"),
                    vW / 2, vH - 20, argb(uiFade * 0.55F, TEXT_DIM));
        }

        // Buttons: staggered entrance, slide with the list, scissored to the list container.
        g.m_280588_((int) ((curListLeft - 12) * scaleFactor), (int) ((listTop - 12) * scaleFactor),
                (int) ((curListLeft + dynamicBtnW + 12) * scaleFactor),
                (int) ((listBottom + 12) * scaleFactor));
        // Positions and sets up every button before any is drawn, so all three draw passes see
        // this frame's state.
        for (int i = 0; i < classButtons.size(); i++) {
            // Staggered entrance: button i starts 45 ms after the one above it and takes 320 ms.
            // Example: button 2 at 250 ms is at (250 − 90) / 320 = 0.5.
            float t = clamp((elapsed - i * 45f) / 320f, 1f);
            float slideOff = (1 - easeOutBack(t)) * -180f;

            if (isClosing) {
                // While closing, buttons also accelerate 200 units further left over 450 ms after
                // confirmation.
                float closeT = clamp((frameNow - loadingStartTime) / 450f, 1f);
                slideOff -= easeInCubic(closeT) * 200f;
            }

            StyledButton btn = classButtons.get(i);
            ClassEnhancement.PlayerClass btnClass = ClassEnhancement.CLASSES.get(i);

            btn.updateAnimation(frameDt, btn.m_198029_() && btn.f_93623_, btnClass == selectedClass);

            // Rows sit btnGap apart and shift up by the eased scroll offset.
            int btnY = (int) (listTop + i * btnGap - scrollOffset);
            btn.m_252865_((int) (curListLeft + slideOff));
            btn.m_253211_(btnY);
            btn.isSelected = (btnClass == selectedClass);
            btn.globalAlpha = (isLoading
                    ? Math.max(0, uiFade - (frameNow - loadingStartTime) / 400.0f) : uiFade)
                    * leftPanelProgress;

            // Buttons whose center has left the list box fade out over 0.8 × btnH = 19.2 units
            // beyond the edge.
            int btnCenterY = btnY + btnH / 2;
            float edgeFade = 1.0f;
            if (btnCenterY < listTop) {
                edgeFade = 1.0f - clamp((listTop - btnCenterY) / (btnH * 0.8f), 1.0f);
            } else if (btnCenterY > listBottom) {
                edgeFade = 1.0f - clamp((btnCenterY - listBottom) / (btnH * 0.8f), 1.0f);
            }
            btn.edgeFade = edgeFade;

            // A button takes input only while near the visible area, not faded at the edge, the
            // list has mostly slid in, and nothing is loading or closing.
            btn.f_93623_ = (btnY + btnH > listTop - btnH) && (btnY < listBottom + btnH)
                    && !isClosing && !isLoading && edgeFade > 0.05f && leftPanelProgress > 0.05f;

            // The selected button pulses only once the selection fade passes 0.3.
            btn.selectionGlow = (btnClass == selectedClass && selectionFade > 0.3f)
                    ? selectionGlowPulse * selectionFade : 0.0f;
        }

        // Three passes set the draw order: plain buttons, then the selected one, then the hovered
        // one last so its enlarged frame covers its neighbors.
        for (StyledButton btn : classButtons) {
            if (!btn.m_198029_() && !btn.isSelected) btn.m_88315_(g, lmx, lmy, pt);
        }
        for (StyledButton btn : classButtons) {
            if (!btn.m_198029_() && btn.isSelected) btn.m_88315_(g, lmx, lmy, pt);
        }
        for (StyledButton btn : classButtons) {
            if (btn.m_198029_()) btn.m_88315_(g, lmx, lmy, pt);
        }

        // Ends the list clip before the panel and confirm button, which lie outside the list box.
        g.m_280618_();
        // The confirm button is drawn only after the selection has started fading in.
        boolean showConfirm = selectionFade > 0.05f;
        confirmButton.f_93624_ = showConfirm;

        if (panelAlpha > 0.05f) renderPanel(g, lmx, lmy);

        if (showConfirm) {
            // Bottom margin is vH / 13 kept between 12 and 50; example: vH 360 gives 27.
            int bottomMargin = Math.min(50, Math.max(12, vH / 13));
            float confirmSlideOffset = (1.0f - easeOutCubic(selectionFade)) * 16.0f;
            confirmButton.m_252865_(vW - confirmButton.m_5711_() - 35);
            confirmButton.m_253211_(
                    (int) (vH - confirmButton.m_93694_() - bottomMargin + confirmSlideOffset));
            // Opacity remaps selectionFade from the range 0.05 to 1 onto 0 to 1; example: 0.5
            // gives about 0.47.
            confirmButton.globalAlpha = uiFade * panelAlpha
                    * clamp((selectionFade - PANEL_THRESHOLD) / (1 - PANEL_THRESHOLD), 1);
            // The button accepts input only while a class is selected and nothing is loading;
            // confirmation itself happens in updateAnimations.
            confirmButton.f_93623_ = selectedClass != null && !isLoading;
            confirmButton.holdProgress = holdProgress;
            confirmButton.m_88315_(g, lmx, lmy, pt);

            g.m_280653_(this.f_96547_, HOLD_HINT,
                    confirmButton.m_252754_() + confirmButton.m_5711_() / 2,
                    confirmButton.m_252907_() + confirmButton.m_93694_() + 6,
                    argb(confirmButton.globalAlpha * 0.55F, TEXT_DIM));
        }

        // The tooltip is drawn after the pop with the raw mouse position, since it works in screen
        // space.
        g.m_280168_().m_85849_();
        if (tooltipStack != null && getConfig(ClientConfig.ENABLE_ITEM_TOOLTIPS, true)) {
            g.m_280153_(this.f_96547_, tooltipStack, mx, my);
        }
    }

    /**
     * Draws the panel frame, then the content of activeRenderClass: name, player preview, the
     * typed description and stats, and the starting-item grid, all inside a clip and shifted by
     * the panel scroll.
     */
    private void renderPanel(@NotNull GuiGraphics g, int lmx, int lmy) {
        float phIdle = Math.min(vH * 0.65F, 220.0F);
        float phFull = phIdle + 55.0F;
        int ph = (int) lerp(phIdle, phFull, selectionFade);
        int py = (vH - ph) / 2;
        float a = panelAlpha * uiFade;
        int pX = (int) (panelX + (1.0f - easeOutBack(panelAlpha)) * 150f);

        dropShadow(g, pX, py, panelW, ph, 6, a * 0.06F);
        g.m_280509_(pX, py, pX + panelW, py + ph, argb(a * 0.92F, SURFACE_HI));
        float borderGlow = (float) Math.sin(frameNow / 800.0) * 0.05F + 0.88F;
        g.m_280509_(pX, py, pX + panelW, py + 1, argb(a * borderGlow, currentThemeColor));
        g.m_280509_(pX, py + 1, pX + 1, py + ph, argb(a * 0.4F, LINE));
        g.m_280509_(pX + panelW - 1, py + 1, pX + panelW, py + ph, argb(a * 0.4F, LINE));
        g.m_280509_(pX + 1, py + ph - 1, pX + panelW - 1, py + ph, argb(a * 0.4F, LINE));
        g.m_280509_(pX, py + 1, pX + 2, py + ph - 1, argb(a * 0.75F, currentThemeColor));

        // With no class to render, only the empty frame is shown.
        if (activeRenderClass == null) return;

        String descRaw = net.minecraft.network.chat.Component.m_237115_(activeRenderClass.description).getString();
        // Stats text only joins the typewriter once a class is actually selected, not while merely
        // hovered.
        String statsRaw = selectionFade > PANEL_THRESHOLD
                ? net.minecraft.network.chat.Component.m_237115_(activeRenderClass.statsInfo).getString() : "";
        int totalTextLen = descRaw.length() + statsRaw.length();
        // One character appears every 10 ms, through the description first and then the stats.
        // Example: 250 ms after a class switch with a 40-character description, 25 description
        // characters show and no stats.
        int charsRemaining = (int) ((frameNow - descriptionStartTime) / 10L);
        if (charsRemaining > totalTextLen) charsRemaining = totalTextLen;

        // Wrapping is redone only when the class or the revealed count changes, so a fully typed
        // panel no longer re-wraps each frame.
        if (activeRenderClass != cachedTargetClass || charsRemaining != cachedClassChars) {
            cachedTargetClass = activeRenderClass;
            cachedClassChars = charsRemaining;
            panelDescCache.clear();
            panelStatsCache.clear();

            int r = charsRemaining;
            String subDesc = r > 0 ? descRaw.substring(0, Math.min(descRaw.length(), r)) : "";
            panelDescCache.addAll(this.f_96547_.m_92923_(
                    net.minecraft.network.chat.Component.m_237113_(subDesc).m_130940_(ChatFormatting.ITALIC),
                    panelW - 24));
            // What is left after the description goes to the stats text; zero or less means no
            // stats lines yet.
            r -= descRaw.length();
            String subStats = r > 0 ? statsRaw.substring(0, Math.min(statsRaw.length(), r)) : "";
            if (!subStats.isEmpty()) {
                panelStatsCache.addAll(this.f_96547_.m_92923_(
                        net.minecraft.network.chat.Component.m_237113_(subStats), panelW - 24));
            }
        }

        // Content height is estimated with the same steps as the drawing below (14 top margin + 15
        // name + 10 rule + 90 preview = 129) and has to stay in step with it, or maxPanelScroll
        // will not match what is drawn.
        int contentY = 14 + 115;
        contentY += panelDescCache.size() * 11 + 6;
        if (selectionFade > PANEL_THRESHOLD) contentY += 10 + panelStatsCache.size() * 11 + 4;
        List<ItemStack> allItems = itemsCache.computeIfAbsent(
                activeRenderClass, ClassEnhancement.PlayerClass::getAllItems);
        // Slots are 22 units apart, so the 224-unit panel fits (224 − 24) / 22 = 9 per row;
        // example: 12 items take 2 rows.
        int perRow = Math.max(1, (panelW - 24) / 22);
        if (selectionFade > 0.45F && !allItems.isEmpty()) {
            contentY += 10 + 14 + ((allItems.size() + perRow - 1) / perRow) * 22 + 10;
        }
        contentY += 45;

        int visibleH = ph - 4;
        maxPanelScroll = Math.max(0, contentY - visibleH);
        panelScrollOffset = lerp(panelScrollOffset, panelScrollTarget,
                1.0f - (float) Math.pow(0.7, frameNow - openTime > 1000L ? 1.0 : 0.0));

        // Clips content to the panel interior, in screen units, so scrolled text cannot spill over
        // the frame.
        g.m_280588_((int) ((pX + 1) * scaleFactor), (int) ((py + 2) * scaleFactor),
                (int) ((pX + panelW - 1) * scaleFactor), (int) ((py + ph - 2) * scaleFactor));

        // Content is laid out from a running y that starts 14 units below the panel top and moves
        // up with the panel scroll.
        int dy = (int) (py + 14 - panelScrollOffset);
        float transitionOpacity = easeOutCubic(panelContentAlpha);

        g.m_280653_(this.f_96547_,
                net.minecraft.network.chat.Component.m_237115_(activeRenderClass.displayName)
                        .m_130940_(ChatFormatting.BOLD),
                pX + panelW / 2, dy, argb(a * transitionOpacity, currentThemeColor));
        dy += 15;

        int lineHalfW = (panelW - 56) / 2;
        int centerX = pX + panelW / 2;
        taperH(g, centerX, dy, lineHalfW, a * 0.55f * transitionOpacity, dimColor(currentThemeColor));
        dy += 10;

        // The 3D preview is skipped until the panel is more than 55 % visible.
        if (a > 0.55F && getConfig(ClientConfig.ENABLE_PLAYER_PREVIEW, true)) {
            renderPlayerPreview(g, pX + panelW / 2, dy + 75, lmx, lmy, activeRenderClass);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
        dy += 90;

        for (int i = 0; i < panelDescCache.size(); i++) {
            // Each line trails the previous one by 0.25 of content fade, so lines appear top to
            // bottom.
            float stagger = clamp((panelContentAlpha * 3.0F) - (i * 0.25F), 1.0f);
            g.m_280364_(this.f_96547_, panelDescCache.get(i), pX + panelW / 2, dy,
                    argb(a * 0.9F * easeOutQuad(stagger), TEXT_BODY));
            dy += 11;
        }
        dy += 15;

        if (selectionFade > PANEL_THRESHOLD && !panelStatsCache.isEmpty()) {
            // Stats reach full opacity once selectionFade passes 0.4.
            float sa = a * clamp(selectionFade / 0.4F, 1);
            taperH(g, centerX, dy, lineHalfW, sa * 0.55f * transitionOpacity, dimColor(currentThemeColor));
            dy += 12;
            for (int i = 0; i < panelStatsCache.size(); i++) {
                float stagger = clamp((panelContentAlpha * 3.0F) - (i * 0.25F), 1.0f);
                g.m_280364_(this.f_96547_, panelStatsCache.get(i), pX + panelW / 2, dy,
                        argb(sa * easeOutQuad(stagger), TEXT_HI));
                dy += 11;
            }
            dy += 4;
        }
        if (selectionFade > 0.45F && !allItems.isEmpty()) {
            // The item section fades in as selectionFade goes from 0.4 to 0.9.
            float ga = a * clamp((selectionFade - 0.4F) / 0.5F, 1);
            taperH(g, centerX, dy, lineHalfW, ga * 0.55f * transitionOpacity,
                    dimColor(currentThemeColor));
            dy += 12;
            g.m_280653_(this.f_96547_,
                    net.minecraft.network.chat.Component
                            .m_237115_("gui.linggango.class_enhancement.starting_equipment")
                            .m_130940_(ChatFormatting.BOLD),
                    pX + panelW / 2, dy, argb(ga * transitionOpacity, currentThemeColor));
            dy += 18;
            renderStartingItems(g, pX + panelW / 2, dy, lmx, lmy, activeRenderClass, perRow);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
        g.m_280618_();
    }

    /** Mirror-symmetric L-shaped corner ticks. */
    static void cornerBrackets(GuiGraphics g, int x, int y, int w, int h, int len, int col) {
        // Draws eight thin fills, a horizontal and a vertical arm of length len at each corner of
        // the box.
        g.m_280509_(x, y, x + len, y + 1, col);
        g.m_280509_(x, y, x + 1, y + len, col);
        g.m_280509_(x + w - len, y, x + w, y + 1, col);
        g.m_280509_(x + w - 1, y, x + w, y + len, col);
        g.m_280509_(x, y + h - 1, x + len, y + h, col);
        g.m_280509_(x, y + h - len, x + 1, y + h, col);
        g.m_280509_(x + w - len, y + h - 1, x + w, y + h, col);
        g.m_280509_(x + w - 1, y + h - len, x + w, y + h, col);
    }

    /**
     * Darkens 45 columns at each side with a cubic falloff, adds 20-unit bands at top and bottom
     * and a pulsing, narrowing theme glow along the bottom. Example: column 22 gets (23/45)³ ≈
     * 0.13 of the vignette strength.
     */
    private void drawVignette(@NotNull GuiGraphics g) {
        RenderSystem.enableBlend();
        float strength = getConfig(ClientConfig.VIGNETTE_STRENGTH, 0.55).floatValue();
        for (int x = 0; x < 45; x++) {
            float t = (float) Math.pow(1f - x / 45f, 3);
            g.m_280509_(x, 0, x + 1, vH, argb(bgFade * t * strength, 0x010104));
            g.m_280509_(vW - x - 1, 0, vW - x, vH, argb(bgFade * t * strength, 0x010104));
        }
        g.m_280509_(0, 0, vW, 20, argb(bgFade * 0.28f, 0x010104));
        g.m_280509_(0, vH - 20, vW, vH, argb(bgFade * 0.28f, 0x010104));
        float bottomPulse = (float) Math.sin(frameNow / 1600.0) * 0.05F + 0.08F;
        int glowH = 38;
        int cx = vW / 2;
        for (int y = 0; y < glowH; y++) {
            float t = 1f - (float) y / glowH;
            int w = (int) (vW * 0.55f * t);
            g.m_280509_(cx - w, vH - y, cx + w, vH - y + 1,
                    argb(bgFade * bottomPulse * t, dimColor(currentThemeColor)));
        }
        RenderSystem.disableBlend();
    }

    /**
     * Temporarily dresses the local player in the class's gear, renders it as a small model that
     * turns toward the pointer, and then restores both the real equipment and the view angles.
     */
    private void renderPlayerPreview(@NotNull GuiGraphics g, int x, int y, int lmx, int lmy,
                                     @NotNull ClassEnhancement.PlayerClass pc) {
        net.minecraft.client.player.LocalPlayer p = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        equipmentBackup.clear();
        // Every slot is emptied first, so no real gear shows on the model for slots the class
        // leaves empty.
        for (EquipmentSlot s : EQUIPMENT_SLOTS) {
            equipmentBackup.put(s, p.m_6844_(s));
            p.m_8061_(s, ItemStack.f_41583_);
        }
        // Copies are equipped so the class's own stacks are never placed on the player.
        if (!pc.mainHandItem.m_41619_()) p.m_8061_(EquipmentSlot.MAINHAND, pc.mainHandItem.m_41777_());
        if (!pc.offHandItem.m_41619_()) p.m_8061_(EquipmentSlot.OFFHAND, pc.offHandItem.m_41777_());
        for (ItemStack armor : pc.armorItems) {
            // Each armor piece goes to the slot the item reports and only when that slot is an
            // armor slot.
            EquipmentSlot slot = LivingEntity.m_147233_(armor);
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                p.m_8061_(slot, armor.m_41777_());
            }
        }
        // When the model would sit off the canvas, the equipment is restored right away and
        // nothing is drawn.
        if (y < 0 || y > vH) {
            for (EquipmentSlot s : EQUIPMENT_SLOTS) p.m_8061_(s, equipmentBackup.get(s));
            return;
        }

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y - 35, 0);

        // Two brackets around the model turn in opposite directions at different speeds.
        float angle1 = (float) (frameNow * 0.0005);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252781_(qa.identity().rotationZ(angle1));
        drawAuraBracket(g, 28, panelContentAlpha * 0.35F);
        g.m_280168_().m_85849_();
        float angle2 = (float) (-frameNow * 0.0008);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252781_(qb.identity().rotationZ(angle2));
        drawAuraBracket(g, 38, panelContentAlpha * 0.15F);
        g.m_280168_().m_85849_();
        g.m_280168_().m_85849_();

        // atan keeps the turn angles bounded however far the pointer is from the model.
        float rx = (float) Math.atan((x - lmx) / 45f);
        float ry = (float) Math.atan((y - 50 - lmy) / 45f);
        q1.identity().rotateZ((float) Math.PI);
        q2.identity().rotateX(ry * 18 * 0.017453292f);
        q1.mul(q2);

        // The real body, head and view angles are saved here and written back after drawing, so
        // the preview changes nothing about the player once it returns.
        float yb = p.f_20883_, yr = p.m_146908_(), xr = p.m_146909_(),
                yh0 = p.f_20886_, yh = p.f_20885_;
        p.f_20883_ = 180f + rx * 18; p.m_146922_(180f + rx * 36);
        p.m_146926_(-ry * 18); p.f_20885_ = p.m_146908_(); p.f_20886_ = p.m_146908_();

        // The model grows from 84 % to full size as the panel content fades in.
        float modelScale = 0.84F + 0.16F * easeOutCubic(panelContentAlpha);
        int finalSize = (int) (44 * modelScale);
        InventoryScreen.m_280432_(g, x, y, finalSize, q1, null, p);

        p.f_20883_ = yb; p.m_146922_(yr); p.m_146926_(xr); p.f_20886_ = yh0; p.f_20885_ = yh;
        for (EquipmentSlot s : EQUIPMENT_SLOTS) p.m_8061_(s, equipmentBackup.get(s));
    }

    /**
     * Draws four short ticks, 6 units long, at distance r along each axis around the current
     * origin.
     */
    private void drawAuraBracket(GuiGraphics g, int r, float alpha) {
        int c = argb(alpha, currentThemeColor);
        g.m_280509_(-r, -1, -r + 6, 1, c); g.m_280509_(r - 6, -1, r, 1, c);
        g.m_280509_(-1, -r, 1, -r + 6, c); g.m_280509_(-1, r - 6, 1, r, c);
    }

    /**
     * Lays the items out in rows of perRow, each row centered on cx so a short last row stays
     * centered, with a framed slot behind every item.
     */
    private void renderStartingItems(GuiGraphics g, int cx, int sy, int lmx, int lmy,
                                     @NotNull ClassEnhancement.PlayerClass pc, int perRow) {
        List<ItemStack> items = itemsCache.computeIfAbsent(pc, ClassEnhancement.PlayerClass::getAllItems);
        int rows = (items.size() + perRow - 1) / perRow;
        float a = panelAlpha * uiFade;
        for (int r = 0; r < rows; r++) {
            int s = r * perRow, e = Math.min(s + perRow, items.size());
            int rx = cx - (((e - s) * 22) / 2);
            for (int i = s; i < e; i++) {
                int ix = rx + (i - s) * 22, iy = sy + r * 22;
                // Slots far outside the canvas are skipped.
                if (iy < -20 || iy > vH + 20) continue;

                ItemStack stack = items.get(i);
                boolean isHovered = (lmx >= ix && lmx < ix + 16 && lmy >= iy && lmy < iy + 16);

                g.m_280509_(ix - 3, iy - 3, ix + 19, iy + 19,
                        argb(a * 0.85F, isHovered ? SURFACE_HI : SURFACE));
                if (isHovered) {
                    g.m_280509_(ix - 3, iy - 3, ix + 19, iy + 19,
                            argb(a * 0.14F, currentThemeColor));
                    // The hovered stack becomes this frame's tooltip, drawn later by the draw
                    // pass.
                    tooltipStack = stack;
                }
                int slotEdge = isHovered ? currentThemeColor : LINE;
                float slotEdgeA = a * (isHovered ? 0.9F : 0.45F);
                g.m_280509_(ix - 3, iy - 3, ix + 19, iy - 2, argb(slotEdgeA, slotEdge));
                g.m_280509_(ix - 3, iy + 18, ix + 19, iy + 19, argb(slotEdgeA, slotEdge));
                g.m_280509_(ix - 3, iy - 2, ix - 2, iy + 18, argb(slotEdgeA, slotEdge));
                g.m_280509_(ix + 18, iy - 2, ix + 19, iy + 18, argb(slotEdgeA, slotEdge));
                g.m_280480_(stack, ix, iy);
                g.m_280370_(this.f_96547_, stack, ix, iy);
            }
        }
    }

    /**
     * Empties every collection the screen holds before the base method runs.
     */
    @Override
    public void m_7379_() {
        particles.clear();
        particlePool.clear();
        panelDescCache.clear();
        panelStatsCache.clear();
        itemsCache.clear();
        equipmentBackup.clear();
        classButtons.clear();
        super.m_7379_();
    }

    /**
     * New particles are refused at the cap; otherwise a pooled one is reused before a new one is
     * allocated.
     */
    private void spawnParticle(float x, float y, float vx, float vy,
                               int sz, int col, int life) {
        if (particles.size() >= maxParticles) return;
        Particle p = particlePool.poll();
        if (p == null) p = new Particle();
        p.reset(x, y, vx, vy, sz, col, life);
        particles.add(p);
    }

    private void spawnParticles() {
        // Each frame has a 6 % chance of a mote rising from just below the bottom edge; the chance
        // is per frame, not scaled by frameDt.
        if (ThreadLocalRandom.current().nextFloat() < 0.06f) {
            spawnParticle(ThreadLocalRandom.current().nextFloat() * vW, vH + 8,
                    (ThreadLocalRandom.current().nextFloat() - 0.5f) * 0.25f,
                    -0.4f - ThreadLocalRandom.current().nextFloat() * 1.2f,
                    ThreadLocalRandom.current().nextInt(2) + 1, currentThemeColor,
                    110 + ThreadLocalRandom.current().nextInt(70));
        }
        // With a selection mostly faded in, there is also a 12 % chance of a short spark over the
        // selected button, but only while its center is inside the list box.
        if (selectedClass != null && selectionFade > 0.5f
                && ThreadLocalRandom.current().nextFloat() < 0.12f) {
            int btnIndex = selectedIndex;
            if (btnIndex >= 0 && btnIndex < classButtons.size()) {
                StyledButton btn = classButtons.get(btnIndex);
                float btnCenterY = btn.m_252907_() + btn.m_93694_() / 2f;
                if (btnCenterY >= listTop && btnCenterY <= listBottom) {
                    spawnParticle(
                            btn.m_252754_() + ThreadLocalRandom.current().nextFloat() * dynamicBtnW,
                            btn.m_252907_() + ThreadLocalRandom.current().nextFloat() * btnH,
                            (ThreadLocalRandom.current().nextFloat() - 0.5f) * 0.6f,
                            -0.4f - ThreadLocalRandom.current().nextFloat() * 0.6f, 1,
                            currentThemeColor, 45 + ThreadLocalRandom.current().nextInt(35));
                }
            }
        }
    }

    /**
     * Particles beyond 500 pooled are dropped for the garbage collector.
     */
    private void returnParticle(Particle p) {
        if (particlePool.size() < 500) particlePool.offer(p);
    }

    /**
     * A pooled, mutable particle; reset re-initializes every field so reused instances carry
     * nothing over.
     */
    private static final class Particle {
        float x, y, vx, vy;
        int sz, col, life, age;

        void reset(float x, float y, float vx, float vy, int sz, int c, int l) {
            this.x = x; this.y = y; this.vx = vx; this.vy = vy;
            this.sz = sz; this.col = c; this.life = l; this.age = 0;
        }

        /**
         * Moves with wind, a sine sway and slowly decaying upward speed, scaled by frame time; age
         * counts calls, so a particle with life 110 reports alive for 110 ticks and is removed on
         * the next.
         */
        boolean tick(float w, float dt) {
            x += (vx + w * 0.07f + (float) Math.sin(age * 0.05f) * 0.18f) * dt;
            y += vy * dt;
            vy *= (float) Math.pow(0.992F, dt);
            return age++ < life;
        }

        /**
         * Fades linearly with age and shrinks to 60 % of its size with a slight wobble; nearly
         * invisible particles are not drawn.
         */
        void draw(@NotNull GuiGraphics g, float sa) {
            float a = (1f - (float) age / life) * sa * 0.75F;
            float currentSz = sz * (1f - 0.4f * ((float) age / life))
                    * (1f + 0.25f * (float) Math.sin(age * 0.12f));
            if (a > 0.01f) {
                g.m_280509_((int) x, (int) y, (int) (x + currentSz), (int) (y + currentSz), argb(a, col));
            }
        }
    }

    /**
     * A list button that animates its hover, selection and dim levels itself, hit-tests with
     * padding but only inside the list viewport, and draws its surface, border and corner ticks in
     * its accent color.
     */
    final class StyledButton extends Button {
        float hoverP = 0f, selectP = 0f, dimAlpha = 1.0f, globalAlpha = 1.0f;
        float edgeFade = 1.0f, selectionGlow = 0f;
        boolean isSelected = false, wasHovered = false;
        int accent = ACCENT_NEUTRAL;
        int viewportTop = 0, viewportBottom = Integer.MAX_VALUE;
        private final net.minecraft.network.chat.Component plainMessage;

        StyledButton(int x, int y, int w, int h, @NotNull String label,
                     @NotNull OnPress press) {
            super(x, y, w, h, net.minecraft.network.chat.Component.m_237115_(label)
                    .m_130940_(ChatFormatting.BOLD), press, f_252438_);
            // Unstyled copy of the label, used while the button is partly transparent.
            this.plainMessage = net.minecraft.network.chat.Component.m_237113_(m_6035_().getString());
        }

        /**
         * Eases with 1 − (1 − factor)^dt so the speed does not depend on frame rate. Example:
         * factor 0.22 at dt 2 moves 39 % of the way.
         */
        public void updateAnimation(float dt, boolean hovered, boolean selected) {
            float hoverFactor = getConfig(CommonConfig.BUTTON_HOVER_SPEED, 0.22).floatValue();
            hoverP = lerp(hoverP, hovered ? 1 : 0, 1 - (float) Math.pow(1 - hoverFactor, dt));
            selectP = lerp(selectP, selected ? 1 : 0, 1 - (float) Math.pow(0.82F, dt));
            dimAlpha = lerp(dimAlpha, selected ? 1 : (hovered ? 0.85F : 0.4F),
                    1 - (float) Math.pow(0.88F, dt));
        }

        /**
         * Hit area reaches 20 units beyond each side and 5 above and below; hidden, faded buttons
         * and any point outside the list viewport never count.
         */
        @Override public boolean m_5953_(double mx, double my) {
            if (!f_93624_ || globalAlpha < 0.1f || edgeFade < 0.1f) return false;
            int centerY = m_252907_() + f_93619_ / 2;
            if (viewportBottom != Integer.MAX_VALUE) {
                if (centerY < viewportTop || centerY > viewportBottom) return false;
                if (my < viewportTop || my > viewportBottom) return false;
            }
            int padX = 20, padY = 5;
            return mx >= m_252754_() - padX && mx < m_252754_() + f_93618_ + padX
                    && my >= m_252907_() - padY && my < m_252907_() + f_93619_ + padY;
        }

        /**
         * Skips drawing when hidden, nearly transparent or fully outside the viewport, plays a
         * click when the pointer first enters, then draws everything scaled around its center.
         */
        @Override public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            if (!f_93624_ || globalAlpha < 0.1f || edgeFade < 0.05f) return;
            if (viewportBottom != Integer.MAX_VALUE) {
                if (m_252907_() + f_93619_ < viewportTop || m_252907_() > viewportBottom) return;
            }
            boolean hovered = m_198029_();
            if (hovered && !wasHovered && f_93623_ && !isLoading) {
                net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(
                        net.minecraft.client.resources.sounds.SimpleSoundInstance.m_263171_(
                                SoundEvents.f_12490_, 0.8F));
            }
            wasHovered = hovered;

            float vis = Math.max(hoverP, selectP);
            float base = globalAlpha * dimAlpha * edgeFade;
            // Scale is applied around the center by translate, scale, translate back; hover adds
            // up to 5 % and selection 2 %.
            float scale = 1.0F + hoverP * 0.05F + selectP * 0.02F;
            float cx = m_252754_() + f_93618_ / 2f, cy = m_252907_() + f_93619_ / 2f;

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy, 0);
            g.m_280168_().m_85841_(scale, scale, 1);
            g.m_280168_().m_252880_(-cx, -cy, 0);

            // Surface: restrained accent glow at top and bottom while active/hovered.
            dropShadow(g, m_252754_(), m_252907_(), f_93618_, f_93619_, 5, base * 0.07F);
            // Base surface, with a soft accent gradient on the top half and the bottom third once
            // hover or selection passes 2 %.
            g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_,
                    argb(base * 0.88F, SURFACE));
            float glow = Math.max(hoverP * 0.55F, selectP * 0.8F);
            if (glow > 0.02f) {
                g.m_280024_(m_252754_() + 1, m_252907_() + 1, m_252754_() + f_93618_ - 1,
                        m_252907_() + f_93619_ / 2,
                        argb(base * 0.15F * glow, accent), argb(0, accent));
                g.m_280024_(m_252754_() + 1, m_252907_() + f_93619_ * 2 / 3, m_252754_() + f_93618_ - 1,
                        m_252907_() + f_93619_ - 1, argb(0, accent), argb(base * 0.10F * glow, accent));
            }
            int borderCol = isSelected ? accent : lerpColor(hoverP * 0.6F, LINE, accent);
            Coffee.outline(g, m_252754_(), m_252907_(), f_93618_, f_93619_, argb(base, borderCol));

            // A pulsing outer outline two units outside the button appears only while
            // selectionGlow is above 0.1.
            if (selectionGlow > 0.1f) {
                float pulse = (float) Math.sin(frameNow / 350.0) * 0.2F + 0.5F;
                Coffee.outline(g, m_252754_() - 2, m_252907_() - 2, f_93618_ + 4, f_93619_ + 4,
                        argb(base * selectionGlow * pulse * 0.5F, accent));
            }
            // Corner ticks in the accent color; faint at rest, brighter on hover and selection.
            float bracketA = base * (0.25F + 0.75F * vis);
            cornerBrackets(g, m_252754_() - 3, m_252907_() - 3, f_93618_ + 6, f_93619_ + 6, 5,
                    argb(bracketA, accent));

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy - 4, 0);
            // While the button is below 95 % opacity and its label is bold, the plain copy is
            // drawn instead.
            net.minecraft.network.chat.Component textComponent =
                    (base < 0.95F && m_6035_().m_7383_().m_131154_()) ? plainMessage : m_6035_();
            int labelCol = lerpColor(vis, TEXT_HI, accent);
            g.m_280653_(net.minecraft.client.Minecraft.m_91087_().f_91062_,
                    textComponent, 0, 0, argb(base, labelCol));
            g.m_280168_().m_85849_();
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Confirm button whose fill grows left to right with holdProgress, copied in from the screen
     * every frame, with a brighter 1-unit edge at the fill front.
     */
    final class StyledConfirmButton extends Button {
        float hoverP = 0f, holdProgress = 0f, globalAlpha = 1.0f;
        boolean wasHovered = false;

        StyledConfirmButton(int x, int y, int w, int h, String msg, OnPress press) {
            super(x, y, w, h, net.minecraft.network.chat.Component.m_237115_(msg)
                    .m_130940_(ChatFormatting.BOLD), press, f_252438_);
        }

        @Override public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float pt) {
            boolean hovered = m_198029_();
            if (hovered && !wasHovered && f_93623_ && f_93624_ && !isLoading) {
                net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(
                        net.minecraft.client.resources.sounds.SimpleSoundInstance.m_263171_(
                                SoundEvents.f_12490_, 0.8F));
            }
            wasHovered = hovered;
            // Hover ease here is linear in frameDt rather than the pow form used by StyledButton.
            hoverP = lerp(hoverP, hovered ? 1 : 0, 0.2f * frameDt);
            float cx = m_252754_() + f_93618_ / 2f, cy = m_252907_() + f_93619_ / 2f;
            float scale = 1.0f + hoverP * 0.02f;

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy, 0);
            g.m_280168_().m_85841_(scale, scale, 1);
            g.m_280168_().m_252880_(-cx, -cy, 0);

            float base = uiFade * globalAlpha;
            int x = m_252754_(), y = m_252907_();
            dropShadow(g, x, y, f_93618_, f_93619_, 4, base * 0.08F);
            g.m_280509_(x, y, x + f_93618_, y + f_93619_, argb(base * 0.85F, SURFACE_HI));
            if (holdProgress > 0) {
                // Example: holdProgress 0.5 on a 145-unit button fills 72 units; the front edge is
                // drawn only while partly filled.
                int fillW = (int) (f_93618_ * holdProgress);
                g.m_280509_(x, y, x + fillW, y + f_93619_,
                        argb(base * 0.35F, currentThemeColor));
                if (fillW > 0 && fillW < f_93618_) {
                    g.m_280509_(x + fillW - 1, y + 1, x + fillW, y + f_93619_ - 1,
                            argb(base * 0.9F, currentThemeColor));
                }
            }
            int btnBorder = lerpColor(0.4f + hoverP * 0.5f, LINE, currentThemeColor);
            Coffee.outline(g, x, y, f_93618_, f_93619_, argb(base, btnBorder));
            float tickA = base * (0.4F + 0.6F * hoverP);
            cornerBrackets(g, x - 3, y - 3, f_93618_ + 6, f_93619_ + 6, 5,
                    argb(tickA, currentThemeColor));

            int labelColor = lerpColor(hoverP * 0.6f, TEXT_HI, currentThemeColor);
            g.m_280653_(net.minecraft.client.Minecraft.m_91087_().f_91062_,
                    m_6035_(), x + f_93618_ / 2, y + f_93619_ / 2 - 4,
                    argb(base, labelColor));
            g.m_280168_().m_85849_();
        }
    }

    // --- Helpers -----------------------------------------------------------------

    static float clamp(float v, float hi) { return v < 0f ? 0f : Math.min(v, hi); }
    /**
     * Unclamped linear blend; callers keep t within range where it matters.
     */
    static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    private static float easeInCubic(float t) { return t * t * t; }
    /**
     * Back-style ease with 0 at t = 0 and 1 at t = 1, peaking near 1.053 around t ≈ 0.64, which
     * gives the slight overshoot in the slides.
     */
    private static float easeOutBack(float t) {
        float c1 = 1.2f, c3 = c1 + 1f;
        return 1f + c3 * (float) Math.pow(t - 1f, 3) + c1 * (float) Math.pow(t - 1f, 2);
    }
    private static float easeOutQuad(float t) { return t * (2f - t); }
    private float easeInOutCubic(float t) {
        return t < 0.5f ? 4f * t * t * t : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f;
    }

    /**
     * Halves each RGB channel; example: 0x9AA3C4 becomes 0x4D5162.
     */
    static int dimColor(int hex) {
        return ((((hex >> 16) & 0xFF) / 2) << 16)
                | ((((hex >> 8) & 0xFF) / 2) << 8)
                | ((hex & 0xFF) / 2);
    }

    /**
     * Blends each channel separately and truncates; the result has no alpha byte. Example: halfway
     * from 0x262640 to 0xEDEBF7 gives 0x89889B.
     */
    static int lerpColor(float t, int a, int b) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return (int) (ar + (br - ar) * t) << 16
                | (int) (ag + (bg - ag) * t) << 8
                | (int) (ab + (bb - ab) * t);
    }

    /** Horizontal taper spine: a 1px line whose alpha peaks at the center. */
    static void taperH(GuiGraphics g, int cx, int y, int halfW, float alpha, int col) {
        // Draws 2 × halfW + 1 single pixels whose alpha falls linearly from full at the center to
        // zero at both ends; example: halfW 84 draws 169 pixels.
        if (halfW <= 0 || alpha <= 0.004f) return;
        for (int i = -halfW; i <= halfW; i++) {
            float f = 1f - (float) Math.abs(i) / halfW;
            g.m_280509_(cx + i, y, cx + i + 1, y + 1, argb(alpha * f, col));
        }
    }

    /** Progressive offset fills approximating a soft drop shadow. */
    static void dropShadow(GuiGraphics g, int x, int y, int w, int h, int steps, float alphaStep) {
        // Draws black copies of the rectangle offset i units down and right, from the farthest and
        // faintest (i = steps) to the nearest, each with alpha alphaStep × i / steps.
        for (int i = steps; i > 0; i--) {
            g.m_280509_(x + i, y + i, x + w + i, y + h + i, argb(alphaStep * i / steps, 0));
        }
    }

    /**
     * Expose and overwrite the one-time exit guard checked when the closing fade ends.
     */
    public boolean isHasTransitioned() { return hasTransitioned; }
    public void setHasTransitioned(boolean hasTransitioned) { this.hasTransitioned = hasTransitioned; }
}
