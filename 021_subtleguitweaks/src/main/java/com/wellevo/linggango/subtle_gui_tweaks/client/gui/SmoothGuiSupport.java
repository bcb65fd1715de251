package com.wellevo.linggango.subtle_gui_tweaks.client.gui;

import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Lightweight helpers shared by the small GUI tweak mixins.
 */
@OnlyIn(Dist.CLIENT)
public final class SmoothGuiSupport {
    // Longest frame delta getDeltaSeconds reports, in seconds
    private static final float subtle_gui_tweaks_MAX_DT = 0.1F;
    // Per-widget reveal on newly opened screens: duration and top-to-bottom stagger
    private static final float subtle_gui_tweaks_WIDGET_APPEAR_DURATION = 0.22F;
    /**
     * With both values, a widget at the bottom edge starts 0.12s after one at the top, so a full
     * reveal takes 0.34s.
     */
    private static final float subtle_gui_tweaks_WIDGET_APPEAR_STAGGER = 0.12F;
    // Opening animation of the tracked screen, e.g. side panel slide-in
    private static final float subtle_gui_tweaks_PANEL_OPEN_DURATION = 0.22F;
    // Cascade of slots settling into place, 0.6ms per pixel of slot position
    private static final float subtle_gui_tweaks_SLOT_CASCADE_DURATION = 0.2F;
    /**
     * Example: a slot at (80, 120) waits 200 * 0.0006 = 0.12s before its 0.2s settle.
     */
    private static final float subtle_gui_tweaks_SLOT_CASCADE_STAGGER = 0.0006F;
    // Duration of the hotbar shake
    public static final float subtle_gui_tweaks_HOTBAR_SHAKE_DURATION = 0.3F;

    // Screen whose opening animations are running and when it opened
    private static @Nullable Screen subtle_gui_tweaks$trackedScreen;
    /**
     * Zero means never stamped; ageSeconds then reports the animation as finished.
     */
    private static long subtle_gui_tweaks$screenOpenedAt;
    private static long subtle_gui_tweaks$slotCascadeAt;
    // Start of the last hotbar shake
    private static long subtle_gui_tweaks$hotbarShakeAt;
    public static float subtle_gui_tweaks$listEntryAppear = -1.0F;

    private SmoothGuiSupport() {
    }

    public static long subtle_gui_tweaks$now() {
        // Nanosecond clock; every stamp and age in this class is measured against it.
        return Util.m_137569_();
    }

    /**
     * Seconds elapsed since the previous frame, clamped to subtle_gui_tweaks_MAX_DT.
     * Zero on the first frame.
     */
    public static float subtle_gui_tweaks$getDeltaSeconds(long now, long lastTime) {
        // With no previous frame, report no elapsed time rather than time since the clock's
        // origin.
        if (lastTime == 0L) {
            return 0.0F;
        }
        // Example: a 250ms hitch reports 0.1s, so eased values cannot leap after a stall. A clock
        // going backwards gives 0.
        return Mth.m_14036_((now - lastTime) / 1_000_000_000.0F, 0.0F, subtle_gui_tweaks_MAX_DT);
    }

    /** Seconds elapsed since a stamped nanosecond time; one that was never set is already finished. */
    public static float subtle_gui_tweaks$ageSeconds(long now, long start) {
        // Float.MAX_VALUE makes every "age >= duration" check treat a never-set stamp as done.
        return start == 0L ? Float.MAX_VALUE : (now - start) / 1_000_000_000.0F;
    }

    /**
     * Frame-rate independent exponential approach toward a target.
     */
    public static float subtle_gui_tweaks$expLerp(float speed, float current, float target, float dt) {
        if (dt <= 0.0F) {
            return current;
        }
        // The step fraction is 1 - e^(-speed*dt), so two 8ms frames land where one 16ms frame
        // does. Speed 10 at 16ms closes about 15% of the gap.
        return Mth.m_14179_(1.0F - (float) Math.exp(-speed * dt), current, target);
    }

    /** Smooth-stop easing: fast departure, gentle landing. */
    public static float subtle_gui_tweaks$easeOutCubic(float t) {
        float inv = 1.0F - Mth.m_14036_(t, 0.0F, 1.0F);
        // Example: t = 0.5 gives 0.875.
        return 1.0F - inv * inv * inv;
    }

    /** Ease-out curve that overshoots past 1.0 and settles back. */
    public static float subtle_gui_tweaks$easeOutBack(float t) {
        float x = Mth.m_14036_(t, 0.0F, 1.0F) - 1.0F;
        // Starts at 0, ends at 1, and peaks near 1.10 at t ≈ 0.58 before settling back.
        return 1.0F + 2.70158F * x * x * x + 1.70158F * x * x;
    }

    /** Decaying oscillation over a 0-1 timeline: positive then negative, fading to zero. */
    public static float subtle_gui_tweaks$punch(float t) {
        if (t <= 0.0F || t >= 1.0F) {
            return 0.0F;
        }

        float decay = 1.0F - t;
        // sin(2.5πt) gives 1.25 cycles: positive until t = 0.4, negative until 0.8, then a small
        // positive tail. The squared decay drives it to zero at t = 1.
        return Mth.m_14031_(t * 3.1415927F * 2.5F) * decay * decay;
    }

    /** Number of rows that can be scrolled past, never negative. */
    public static int subtle_gui_tweaks$getTotalScrollableRows(int itemCount, int columns, int visibleRows) {
        // Ceiling division counts rows. Example: 50 items in 9 columns make 6 rows, so with 5
        // visible, 1 row scrolls. columns must be non-zero.
        return Math.max(0, (itemCount + columns - 1) / columns - visibleRows);
    }

    /** Unscrolled Y of a slot in a grid laid out row by row. */
    public static int subtle_gui_tweaks$getBaseGridSlotY(int slotIndex, int gridTop, int columns, int slotStride) {
        // Integer division picks the row. Example: index 20, 9 columns, stride 18, top 18 gives
        // 54.
        return gridTop + slotIndex / columns * slotStride;
    }

    /**
     * Whether the given creative tab's item grid should be smoothed; never for the
     * survival inventory tab.
     */
    public static boolean subtle_gui_tweaks$shouldSmoothCreativeGrid(@Nullable CreativeModeTab tab) {
        // A null tab is never smoothed.
        return tab != null && tab.m_40791_() && tab.m_257962_() != CreativeModeTab.Type.INVENTORY;
    }

    /** True when scale or lift differ noticeably from no transform. */
    public static boolean subtle_gui_tweaks$hasTransform(float scale, float lift) {
        // The tolerances absorb float noise, so callers can skip the pose push for near-identity
        // transforms.
        return Math.abs(scale - 1.0F) > 0.001F || Math.abs(lift) > 0.01F;
    }

    /** Scales rendering around its center; callers must always balance this with popPose. */
    public static void subtle_gui_tweaks$pushCenteredScale(@NonNull GuiGraphics guiGraphics, float centerX, float centerY, float scale) {
        subtle_gui_tweaks$pushCenteredTransform(guiGraphics, centerX, centerY, scale, 0.0F);
    }

    /** Scales and turns rendering around its center; callers must always balance this with popPose. */
    public static void subtle_gui_tweaks$pushCenteredTransform(@NonNull GuiGraphics guiGraphics, float centerX, float centerY, float scale, float angleDegrees) {
        // The floor keeps a zero or negative scale from collapsing or mirroring the pose.
        float safeScale = Math.max(scale, 0.02F);
        guiGraphics.m_280168_().m_85836_();
        // Translating to the center, scaling and rotating, then translating back makes the
        // transform pivot on (centerX, centerY) rather than the origin.
        guiGraphics.m_280168_().m_252880_(centerX, centerY, 0.0F);
        guiGraphics.m_280168_().m_85841_(safeScale, safeScale, 1.0F);

        if (angleDegrees != 0.0F) {
            guiGraphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(angleDegrees));
        }

        guiGraphics.m_280168_().m_252880_(-centerX, -centerY, 0.0F);
    }

    /** Enables a scissor box around the grid, mapped through the current pose. */
    public static void subtle_gui_tweaks$enableCreativeGridScissor(@NonNull GuiGraphics guiGraphics,
                                                                   int leftPos,
                                                                   int topPos,
                                                                   int gridLeft,
                                                                   int gridTop,
                                                                   int gridRight,
                                                                   int gridBottom) {
        // The scissor box is in screen space, so the grid corners go through the current pose
        // first.
        Matrix4f pose = guiGraphics.m_280168_().m_85850_().m_252922_();
        Vector3f min = pose.transformPosition(leftPos + gridLeft, topPos + gridTop, 0.0F, new Vector3f());
        Vector3f max = pose.transformPosition(leftPos + gridRight, topPos + gridBottom, 0.0F, new Vector3f());
        // Min/max handles corners swapped by the transform, and floor/ceil widen the box to whole
        // pixels. The scissor stays on until the caller disables it.
        guiGraphics.m_280588_(
                Mth.m_14143_(Math.min(min.x, max.x)),
                Mth.m_14143_(Math.min(min.y, max.y)),
                Mth.m_14167_(Math.max(min.x, max.x)),
                Mth.m_14167_(Math.max(min.y, max.y))
        );
    }

    /** Whether the mouse is over the part of a slot's background that lies inside the grid. */
    public static boolean subtle_gui_tweaks$isMouseWithinVisibleSlot(int leftPos, int topPos, @NonNull Slot slot, double mouseX, double mouseY, int gridLeft, int gridTop, int gridRight, int gridBottom, int slotRenderSize) {
        // Slot positions are menu-local. The -1 and +2 cover the one-pixel border around the item.
        int slotLeft = leftPos + slot.f_40220_ - 1;
        int slotTop = topPos + slot.f_40221_ - 1;
        // The visible box is the slot box cut to the grid, grown by that same border. An empty
        // intersection never counts as hovered.
        int visibleLeft = Math.max(slotLeft, leftPos + gridLeft - 1);
        int visibleTop = Math.max(slotTop, topPos + gridTop - 1);
        int visibleRight = Math.min(slotLeft + slotRenderSize + 2, leftPos + gridRight + 1);
        int visibleBottom = Math.min(slotTop + slotRenderSize + 2, topPos + gridBottom + 1);
        return visibleLeft < visibleRight && visibleTop < visibleBottom
                && mouseX >= visibleLeft && mouseX < visibleRight
                && mouseY >= visibleTop && mouseY < visibleBottom;
    }

    /** Reads creative's currently selected tab through an accessor. */
    public static @Nullable CreativeModeTab subtle_gui_tweaks$getSelectedCreativeTab() {
        return SmoothGuiMixins.CreativeTabAccessor.subtle_gui_tweaks$getSelectedTab();
    }

    /** Sets a slot's y through the slot accessor. */
    public static void subtle_gui_tweaks$setSlotY(@NonNull Slot slot, int y) {
        ((SmoothGuiMixins.SlotAccessor) slot).subtle_gui_tweaks$setY(y);
    }

    /**
     * Clears the tracked screen; untracked screens show no widget or panel opening animation.
     */
    public static void subtle_gui_tweaks$forgetScreen() {
        subtle_gui_tweaks$trackedScreen = null;
    }

    /**
     * Starts tracking a newly seen screen, restarting the widget reveal timer and the
     * slot cascade.
     */
    public static void subtle_gui_tweaks$trackScreen(@NonNull Screen screen) {
        // Identity check: tracking the same instance again keeps its original timers running.
        if (screen != subtle_gui_tweaks$trackedScreen) {
            subtle_gui_tweaks$trackedScreen = screen;
            subtle_gui_tweaks$screenOpenedAt = subtle_gui_tweaks$now();
            subtle_gui_tweaks$slotCascadeAt = subtle_gui_tweaks$screenOpenedAt;
        }
    }

    /** Shakes the hotbar; calling again mid-shake does not restart it. */
    public static void subtle_gui_tweaks$shakeHotbar() {
        long now = subtle_gui_tweaks$now();

        // A shake restarts only once the previous one has run its full duration. A never-set stamp
        // counts as finished.
        if (subtle_gui_tweaks$ageSeconds(now, subtle_gui_tweaks$hotbarShakeAt) >= subtle_gui_tweaks_HOTBAR_SHAKE_DURATION) {
            subtle_gui_tweaks$hotbarShakeAt = now;
        }
    }

    /** Start time of the current or last hotbar shake. */
    public static long subtle_gui_tweaks$hotbarShakeAt() {
        return subtle_gui_tweaks$hotbarShakeAt;
    }

    /** Restarts the slot cascade from now. */
    public static void subtle_gui_tweaks$restartSlotCascade() {
        subtle_gui_tweaks$slotCascadeAt = subtle_gui_tweaks$now();
    }

    /**
     * 0-1 entrance factor for a widget at the given y, staggered top to bottom. Container
     * and chat screens, and screens that are no longer current, do not animate.
     */
    public static float subtle_gui_tweaks$widgetAppear(int widgetY, long now) {
        Screen screen = subtle_gui_tweaks$trackedScreen;

        // The current-screen check stops the reveal as soon as the tracked screen is replaced,
        // even before forgetScreen runs.
        if (screen == null || Minecraft.m_91087_().f_91080_ != screen
                || screen instanceof AbstractContainerScreen
                || screen instanceof ChatScreen) {
            return 1.0F;
        }

        // Height floored at 1 avoids division by zero. Example: y = 120 on a 240-high screen
        // starts 0.06s late.
        float factor = Mth.m_14036_((float) widgetY / Math.max(1, screen.f_96544_), 0.0F, 1.0F);
        // t stays negative until the widget's delay passes. easeOutCubic clamps it to 0, so the
        // widget stays hidden meanwhile.
        float t = (subtle_gui_tweaks$ageSeconds(now, subtle_gui_tweaks$screenOpenedAt)
                - factor * subtle_gui_tweaks_WIDGET_APPEAR_STAGGER) / subtle_gui_tweaks_WIDGET_APPEAR_DURATION;
        return t >= 1.0F ? 1.0F : subtle_gui_tweaks$easeOutCubic(t);
    }

    /** 0-1 opening factor of the tracked screen; any other screen counts as fully open. */
    public static float subtle_gui_tweaks$panelOpen(@NonNull Screen screen, long now) {
        if (screen != subtle_gui_tweaks$trackedScreen) {
            return 1.0F;
        }

        float t = subtle_gui_tweaks$ageSeconds(now, subtle_gui_tweaks$screenOpenedAt) / subtle_gui_tweaks_PANEL_OPEN_DURATION;
        return t >= 1.0F ? 1.0F : subtle_gui_tweaks$easeOutCubic(t);
    }

    /**
     * Blits a HUD icon with a pop after a gain at {@code gainAt} (staggered by
     * {@code gainStep}) and a fading shake after a loss at {@code lossAt}.
     */
    public static void subtle_gui_tweaks$blitHudIcon(@NonNull GuiGraphics guiGraphics,
                                                     @NonNull ResourceLocation texture,
                                                     int x, int y,
                                                     int uOffset, int vOffset,
                                                     int uWidth, int vHeight,
                                                     int gainStep, long gainAt,
                                                     int shakeSeed, long lossAt) {
        long time = subtle_gui_tweaks$now();

        float scale = 1.0F;
        if (gainStep >= 0) {
            // Each gainStep delays the pop by 30ms, and a negative step means no pop. Scale peaks
            // at 1.35 halfway through the 0.3s.
            float gain = (subtle_gui_tweaks$ageSeconds(time, gainAt) - gainStep * 0.03F)
                    / subtle_gui_tweaks_HOTBAR_SHAKE_DURATION;

            if (gain > 0.0F && gain < 1.0F) {
                scale = 1.0F + 0.35F * Mth.m_14031_(gain * 3.1415927F);
            }
        }

        float shakeX = 0.0F;
        float shakeY = 0.0F;
        // A never-set lossAt ages to Float.MAX_VALUE, so there is no shake. Otherwise the icon
        // moves up to 1.5px across and 0.8px down for 0.35s, fading linearly. The seed desyncs
        // neighbouring icons.
        float loss = subtle_gui_tweaks$ageSeconds(time, lossAt);
        if (loss < 0.35F) {
            float damp = 1.0F - loss / 0.35F;
            shakeX = Mth.m_14031_(loss * 80.0F + shakeSeed) * 1.5F * damp;
            shakeY = Mth.m_14031_(loss * 65.0F + shakeSeed * 1.3F) * 0.8F * damp;
        }

        // Untransformed icons skip the pose push.
        if (scale == 1.0F && shakeX == 0.0F && shakeY == 0.0F) {
            guiGraphics.m_280218_(texture, x, y, uOffset, vOffset, uWidth, vHeight);
            return;
        }

        float centerX = x + uWidth / 2.0F;
        float centerY = y + vHeight / 2.0F;
        guiGraphics.m_280168_().m_85836_();
        // The shake rides on the first translate only, so scaling still pivots on the icon's
        // center.
        guiGraphics.m_280168_().m_252880_(centerX + shakeX, centerY + shakeY, 0.0F);
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
        guiGraphics.m_280168_().m_252880_(-centerX, -centerY, 0.0F);
        guiGraphics.m_280218_(texture, x, y, uOffset, vOffset, uWidth, vHeight);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Each icon covers two points. Returns the icon's position among the icons touched
     * between {@code fromValue} and {@code toValue}, or -1 when it lies outside them.
     */
    public static int subtle_gui_tweaks$changedIconStep(int iconIndex, int fromValue, int toValue) {
        // Icon i covers values 2i+1 and 2i+2. Example: from 4 to 9 touches icons 2, 3 and 4, which
        // return steps 0, 1 and 2. When fromValue exceeds toValue, every icon gets -1.
        int first = fromValue / 2;
        int last = (toValue - 1) / 2;
        return iconIndex >= first && iconIndex <= last ? iconIndex - first : -1;
    }

    /**
     * Pushes a pose sliding a panel in from the given direction while a container screen
     * opens; returns whether a pose was pushed and must be popped.
     */
    public static boolean subtle_gui_tweaks$pushJeiSlide(@NonNull GuiGraphics guiGraphics, float direction) {
        Screen screen = Minecraft.m_91087_().f_91080_;

        if (!(screen instanceof AbstractContainerScreen)) {
            return false;
        }

        // Only container screens slide, and only while their tracked opening runs.
        float open = subtle_gui_tweaks$panelOpen(screen, subtle_gui_tweaks$now());
        if (open >= 1.0F) {
            return false;
        }

        guiGraphics.m_280168_().m_85836_();
        // The offset starts at 40px times direction and eases to zero. The sign of direction picks
        // the side.
        guiGraphics.m_280168_().m_252880_(direction * (1.0F - open) * 40.0F, 0.0F, 0.0F);
        return true;
    }

    /** Cascade progress for the slot at the given menu-local position (1 once settled). */
    public static float subtle_gui_tweaks$slotCascade(int slotX, int slotY, long now) {
        // Negative positions count as zero, so no slot starts before the cascade. Before each
        // slot's delay, t is negative and clamped to 0 by easeOutBack. The overshoot briefly takes
        // the result past 1.
        float t = (subtle_gui_tweaks$ageSeconds(now, subtle_gui_tweaks$slotCascadeAt)
                - Math.max(0, slotX + slotY) * subtle_gui_tweaks_SLOT_CASCADE_STAGGER) / subtle_gui_tweaks_SLOT_CASCADE_DURATION;
        return t >= 1.0F ? 1.0F : subtle_gui_tweaks$easeOutBack(t);
    }
}
