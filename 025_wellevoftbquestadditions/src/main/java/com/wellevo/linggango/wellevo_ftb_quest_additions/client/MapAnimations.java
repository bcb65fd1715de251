package com.wellevo.linggango.wellevo_ftb_quest_additions.client;

import com.wellevo.linggango.wellevo_ftb_quest_additions.config.Config;

import java.util.HashMap;
import java.util.Map;

/** State and time helpers for the client-only branch-map polish animations. */
public final class MapAnimations {

    /**
     * Durations are in milliseconds at speed 1 and are divided by speed(). At speed 2, the 300 ms
     * zoom takes 150 ms.
     */
    private static final long ZOOM_DURATION_MS = 300;
    private static final long PAN_DURATION_MS = 500;
    private static final long VIEW_OPEN_MS = 280;
    private static final long VIEW_CLOSE_MS = 220;
    private static final long SCREEN_SETTLE_MS = 600;
    private static final float HOVER_SPEED = 7.0f;

    /**
     * The "Animation speed" config multiplier (>1 = snappier, <1 = slower). Every CONSTANT-duration
     * animation below divides its fixed ms duration by this, so they stay linked. The hover ease
     * scales its RATE by it instead. Falls back to 1 if the config can't be read.
     */
    public static float speed() {
        // The 0.05 floor keeps the divisor positive. At the floor, a 300 ms zoom stretches to 6000
        // ms.
        try { return (float) Math.max(0.05, Config.ANIMATION_SPEED.get()); }
        catch (Exception ignored) { return 1.0f; }
    }

    /** A dur-100 animation played at 1.7x takes 100/1.7 ms. */
    private static long scaled(long baseMs) { return (long) (baseMs / speed()); }

    // ---- Hover highlight (per-node leaky ease) ----

    private static final class Hover {
        float progress;
        long lastMs;
    }

    private static final Map<Long, Hover> hover = new HashMap<>();

    public static float hoverProgress(long questId, boolean mouseOver) {
        long now = System.currentTimeMillis();
        Hover h = hover.get(questId);
        if (h == null) {
            h = new Hover();
            h.lastMs = now;
            hover.put(questId, h);
        }
        // dt is capped at 0.1 s, so after a long frame gap the ease moves at most 0.7 (7.0 × 0.1)
        // at speed 1. A new entry starts with dt 0.
        float dt = Math.min((now - h.lastMs) / 1000f, 0.1f);
        h.lastMs = now;
        float sp = HOVER_SPEED * speed(); // higher speed → faster ease (progress per second)
        h.progress = mouseOver
                ? Math.min(1f, h.progress + dt * sp)
                : Math.max(0f, h.progress - dt * sp);
        // Eviction runs only past 4096 entries, and it always keeps the entry being queried.
        if (hover.size() > 4096) {
            // progress returns to exactly 0, so this eviction is lossless and bounds memory.
            hover.entrySet().removeIf(e -> e.getValue().progress <= 0f && e.getKey() != questId);
        }
        return h.progress;
    }

    // ---- Zoom easing ----

    private static long zoomStartMs = 0;
    private static double zoomFrom, zoomTo;

    public static void startZoom(double from, double to) {
        zoomFrom = from;
        zoomTo = to;
        zoomStartMs = System.currentTimeMillis();
        // A new zoom overrides any pan or drag in flight.
        cancelPan();
        dragActive = false;
    }

    public static boolean isZoomAnimating() {
        return zoomStartMs != 0 && System.currentTimeMillis() - zoomStartMs < scaled(ZOOM_DURATION_MS);
    }

    /** Eased fractional zoom; at rest returns the exact integer zoom. */
    public static double animatedZoom(int actualZoom) {
        // A start timestamp of 0 means idle throughout this class.
        if (zoomStartMs == 0) return actualZoom;
        // For example, 150 ms into a 300 ms zoom gives t = 0.5, which eases to 0.875.
        float t = (float) (System.currentTimeMillis() - zoomStartMs) / scaled(ZOOM_DURATION_MS);
        if (t >= 1f) {
            zoomStartMs = 0;
            return actualZoom;
        }
        return zoomFrom + (zoomTo - zoomFrom) * easeOutCubic(t);
    }

    // ---- Position glide ----

    private static long panStartMs = 0;
    private static double panFromX, panFromY, panToX, panToY;

    public static void startPan(double fromX, double fromY, double toX, double toY) {
        panFromX = fromX;
        panFromY = fromY;
        panToX = toX;
        panToY = toY;
        panStartMs = System.currentTimeMillis();
        dragActive = false;
    }

    public static boolean isPanActive() {
        return panStartMs != 0;
    }

    public static void cancelPan() {
        panStartMs = 0;
    }

    /** Eased in-flight position, valid only while {@link #isPanActive}. */
    public static double[] panPos() {
        // Reaching t ≥ 1 resets panStartMs, so isPanActive turns false after the final position is
        // returned.
        float t = (float) (System.currentTimeMillis() - panStartMs) / scaled(PAN_DURATION_MS);
        if (t >= 1f) {
            panStartMs = 0;
            return new double[] {panToX, panToY};
        }
        float e = easeOutCubic(t);
        return new double[] {panFromX + (panToX - panFromX) * e, panFromY + (panToY - panFromY) * e};
    }

    // ---- Open / close ----

    public static long viewOpenedAtMs = 0;

    /** Shared 0→1 progress of the map's open entrance; 1 when no open time is set. */
    public static float viewOpenProgress() {
        if (viewOpenedAtMs == 0) return 1f; // no open time set: fully open
        float t = (float) (System.currentTimeMillis() - viewOpenedAtMs) / scaled(VIEW_OPEN_MS);
        return Math.min(t, 1f);
    }

    private static long viewCloseStartMs = 0;
    public static boolean viewCloseFinishing = false;

    public static void startViewClose() {
        // Repeated calls during a close keep the first start time, so the tween does not restart.
        if (viewCloseStartMs == 0) viewCloseStartMs = System.currentTimeMillis();
    }

    public static void cancelViewClose() {
        viewCloseStartMs = 0;
    }

    public static boolean isViewClosing() {
        return viewCloseStartMs != 0;
    }

    /** 0→1 progress of the close tween; 1 once finished (or never started). */
    public static float viewCloseProgress() {
        if (viewCloseStartMs == 0) return 1f;
        float t = (float) (System.currentTimeMillis() - viewCloseStartMs) / scaled(VIEW_CLOSE_MS);
        return Math.min(t, 1f);
    }

    // ---- Drag inertia ----

    /** Live drag target (dragTargetX, dragTargetY). Cleared by startZoom, startPan and onQuestScreenCreated. */
    public static boolean dragActive = false;
    public static double dragTargetX = 0, dragTargetY = 0;

    // ---- Lifecycle ----

    private static long screenOpenedAtMs = 0;

    /** Resets all animation state when the quest screen is created. */
    public static void onQuestScreenCreated() {
        screenOpenedAtMs = System.currentTimeMillis();
        cancelPan();
        cancelViewClose();
        zoomStartMs = 0;
        dragActive = false;
        hover.clear();
    }

    /** True once the quest screen has been open longer than the settle time. */
    public static boolean screenOpenSettled() {
        // With screenOpenedAtMs still 0, this is true immediately.
        return System.currentTimeMillis() - screenOpenedAtMs > SCREEN_SETTLE_MS;
    }

    // ---- Search cycling ----

    private static String lastSearchQuery = "";
    private static int searchCycleIndex = -1;

    /** Index of the next match to center: cycles 0..matchCount-1, resets when the query changes. */
    public static int nextSearchIndex(String query, int matchCount) {
        if (!query.equals(lastSearchQuery)) {
            lastSearchQuery = query;
            searchCycleIndex = -1;
        }
        // Wraps after the last match. With 3 matches it gives 0, 1, 2, 0, and a changed query
        // restarts at 0.
        searchCycleIndex = (searchCycleIndex + 1) % matchCount;
        return searchCycleIndex;
    }

    // ---- Easings ----

    public static float easeOutCubic(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }

    public static float easeOutBack(float t) {
        // c1 sets the overshoot. For example, t = 0.8 gives about 1.06, and t = 1 lands exactly on
        // 1.
        final float c1 = 2.10f, c3 = c1 + 1f;
        float u = t - 1f;
        return 1f + c3 * u * u * u + c1 * u * u;
    }
}
