/*
 * Exercises the static helpers of SmoothGuiSupport: easing curves, a frame-rate-independent
 * approach, clamping of time steps, a threshold test for visible transforms, a scale centered on a
 * point, fade-in timing per screen, HUD icon steps and a slot hit test clipped to visible bounds.
 * Screen timing is shared static state: trackScreen records the screen and when it opened, and
 * forgetScreen clears it after each test.
 */
package com.wellevo.linggango.subtle_gui_tweaks.client.gui;

import static com.wellevo.linggango.subtle_gui_tweaks.client.gui.SmoothGuiSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import example.Host;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

class SmoothGuiSupportTest {
    private final Host host = Host.get();

    @AfterEach
    void close() {
        host.client().m_91152_(null);
        subtle_gui_tweaks$forgetScreen();
    }

    @Test
    void easingCurvesStartAtZeroEndAtOneAndShapeTheMotion() {
        // 1 - (1 - 0.5)^3 = 0.875, and an input of 3 gives exactly 1, so inputs past 1 are
        // clamped.
        assertEquals(0.875f, subtle_gui_tweaks$easeOutCubic(0.5f), 1e-6);
        assertEquals(1f, subtle_gui_tweaks$easeOutCubic(3f), 1e-6);
        assertEquals(0f, subtle_gui_tweaks$easeOutBack(0f), 1e-5);
        assertEquals(1f, subtle_gui_tweaks$easeOutBack(1f), 1e-5);
        // easeOutBack starts at 0 and ends at 1 but rises above 1.09 near 0.58; punch is 0 at both
        // ends, positive early and negative later.
        assertTrue(subtle_gui_tweaks$easeOutBack(0.58f) > 1.09f, "overshoots before settling");
        assertEquals(0f, subtle_gui_tweaks$punch(0f));
        assertEquals(0f, subtle_gui_tweaks$punch(1f));
        assertTrue(subtle_gui_tweaks$punch(0.2f) > 0f && subtle_gui_tweaks$punch(0.6f) < 0f);
    }

    @Test
    void hoverScaleApproachIsFrameRateIndependentAndClampsStalls() {
        // Splitting 16 ms into two 8 ms steps lands on the same value, so the approach depends
        // only on elapsed time, not on frame count; a zero step leaves 1 unchanged.
        float twoFrames = subtle_gui_tweaks$expLerp(18f, subtle_gui_tweaks$expLerp(18f, 1f, 1.05f, 0.008f), 1.05f, 0.008f);
        assertEquals(subtle_gui_tweaks$expLerp(18f, 1f, 1.05f, 0.016f), twoFrames, 1e-6);
        assertEquals(1f, subtle_gui_tweaks$expLerp(18f, 1f, 1.05f, 0f));
        // Time steps (now, last): a 0.25 s gap is capped at 0.1, a 5 s stall counts as 0, and a
        // negative gap gives 0.
        assertEquals(0f, subtle_gui_tweaks$getDeltaSeconds(5_000_000_000L, 0L));
        assertEquals(0.1f, subtle_gui_tweaks$getDeltaSeconds(1_250_000_000L, 1_000_000_000L), 1e-6);
        assertEquals(0f, subtle_gui_tweaks$getDeltaSeconds(1_000_000_000L, 1_250_000_000L));
        // A scale of 1.0005 with an offset of 0.005 is too small to count as a transform; 1.05
        // with -0.75 does count.
        assertFalse(subtle_gui_tweaks$hasTransform(1.0005f, 0.005f));
        assertTrue(subtle_gui_tweaks$hasTransform(1.05f, -0.75f));

        GuiGraphics graphics = new GuiGraphics();
        // A scale of 1.05 around (50, 20) leaves the center fixed and moves a point 10 to the
        // right out to 10.5, hence 60.5; the pose is popped after reading.
        subtle_gui_tweaks$pushCenteredScale(graphics, 50f, 20f, 1.05f);
        Vector3f center = graphics.m_280168_().m_85850_().m_252922_().transformPosition(50f, 20f, 0f, new Vector3f());
        Vector3f corner = graphics.m_280168_().m_85850_().m_252922_().transformPosition(60f, 20f, 0f, new Vector3f());
        graphics.m_280168_().m_85849_();
        assertEquals(50f, center.x, 1e-4);
        assertEquals(60.5f, corner.x, 1e-4);
    }

    @Test
    void widgetsOfANewScreenFadeInTopToBottomButContainerScreensDoNot() {
        Screen screen = new Screen(Component.m_237113_("Options")) { };
        host.client().m_91152_(screen);
        subtle_gui_tweaks$trackScreen(screen);
        long opened = subtle_gui_tweaks$now();
        // 110 ms after opening, the widget at y 0 is mostly visible and the one at screen height
        // lags behind it; by 400 ms both are fully in, while the panel is still opening at 50 ms.
        float top = subtle_gui_tweaks$widgetAppear(0, opened + 110_000_000L);
        float bottom = subtle_gui_tweaks$widgetAppear(screen.f_96544_, opened + 110_000_000L);
        assertTrue(top > 0.8f && top < 1f, "top widget is mostly in: " + top);
        assertTrue(bottom < top, "bottom widget lags behind");
        assertEquals(1f, subtle_gui_tweaks$widgetAppear(screen.f_96544_, opened + 400_000_000L));
        assertTrue(subtle_gui_tweaks$panelOpen(screen, opened + 50_000_000L) < 1f);

        CreativeModeInventoryScreen creative = new CreativeModeInventoryScreen(host.client().f_91074_);
        host.client().m_91152_(creative);
        subtle_gui_tweaks$trackScreen(creative);
        // With a container screen tracked, both helpers report 1 right away.
        assertEquals(1f, subtle_gui_tweaks$widgetAppear(0, subtle_gui_tweaks$now()));
        assertEquals(1f, subtle_gui_tweaks$panelOpen(screen, subtle_gui_tweaks$now()));
    }

    @Test
    void hudIconStepsAndClippedSlotHoverFollowTheirBounds() {
        // Traced with bounds 4 and 8: index 2 gives 0, 3 gives 1, and 0 and 4 give -1.
        assertEquals(-1, subtle_gui_tweaks$changedIconStep(0, 4, 8));
        assertEquals(0, subtle_gui_tweaks$changedIconStep(2, 4, 8));
        assertEquals(1, subtle_gui_tweaks$changedIconStep(3, 4, 8));
        assertEquals(-1, subtle_gui_tweaks$changedIconStep(4, 4, 8));

        Slot half = new Slot(0, 9, 10);
        // The same slot and mouse give true with 20 in the fifth argument but false with 12, so
        // that bound clips the hover area.
        assertTrue(subtle_gui_tweaks$isMouseWithinVisibleSlot(0, 0, half, 12, 20, 9, 18, 171, 108, 16));
        assertFalse(subtle_gui_tweaks$isMouseWithinVisibleSlot(0, 0, half, 12, 12, 9, 18, 171, 108, 16));
    }
}
