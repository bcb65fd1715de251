/*
 * Builds a client-side settings panel that pairs a rail of page and group buttons with a scrolling
 * list of rows. The panel fades out to show the game while right-click is held or a slider is
 * dragged. Input handlers move the rail and row scroll, send right-button presses to a PeekFade,
 * turn short right taps into row resets, and map undo and redo keys. Drawing goes through the peek
 * layer, then paints the scrim, section titles, scrollbar, modified stripes and two hint lines.
 * Settings live in static fields reached by reflection through SETTINGS. Rail buttons and group
 * headings both go through openPage, which clears per-page state and sets needsRebuild.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

import org.jspecify.annotations.NonNull;

/**
 * A settings panel: a rail of grouped pages beside a scrolling list of rows. Hold right-click to
 * look past the panel at the game.
 */
@OnlyIn(Dist.CLIENT)
public class AtmosphereScreen extends Screen {
    /** Group names in display order. */
    private static final String[] GROUP_NAMES = {"This biome", "Everywhere", "Tools"};

    /** The page each group last showed; clicking a group's heading goes back there. */
    private static final int[] GROUP_LAST = {0, 5, 30};

    /** The panel's edge: true docks it at the right, false at the left. Static, so it carries over
     * between opens. */
    private static boolean dockRight = true;

    /** Which group each page belongs to, in page order (see GROUP_NAMES). */
    private static final int[] PAGE_GROUP = {
            0, 0, 0, 0, 0,
            1, 1, 1, 1, 1,
            1, 1, 1, 1, 1,
            1, 1, 1, 1, 1,
            1, 1, 1, 1, 1,
            1, 1, 1, 1, 1,
            2, 2, 2, 2, 2
    };

    /** Setting name to the static field that holds it. */
    private static final Map<String, Field> SETTINGS = new LinkedHashMap<>();
    /**
     * Null until the first defaults() call fills it; every later call returns this same map.
     */
    private static Map<String, Object> cachedDefaults;

    private final ResourceLocation biomeId;
    /**
     * Mixes Section titles, plain String headers and widgets; each entry takes a 20-pixel slot,
     * and drawPanel paints only the first two kinds itself.
     */
    private final List<Object> rows = new ArrayList<>();
    private EditBox searchBox;
    /**
     * Index into PAGE_GROUP and PAGE_TITLES. When page 30 is empty it shows an all-default
     * message, and it sets needsRebuild after a row reset; pages from 30 up never show a modified
     * dot.
     */
    private int currentPage;
    /**
     * Index of the first visible row, kept between 0 and rows.size() - rowsVisible by the scroll
     * handler.
     */
    private int scroll;
    private boolean needsRebuild;
    /**
     * Picks the suffix shown beside the page name on the first group's pages.
     */
    private boolean biomeCleared;
    private boolean confirmReset, confirmRevert;

    /** A section title drawn among the rows. */
    private record Section(String text) {
    }

    /**
     * Empty means the bottom line falls back to the right-click reminder; openPage empties it.
     */
    private String status = "";

    /** When a row's value differs from its default, a stripe and a hover note show it; right-click
     * resets it. */
    private record RowInfo(Supplier<Object> now, Object def, Consumer<Object> reset, String defText) {
    }

    /** Toggle values by key, recorded as rows are built: the toggles a disabled row needs. */
    private final Map<String, BooleanSupplier> toggleState = new HashMap<>();

    /** Toggle keys each widget depends on. */
    private final Map<AbstractWidget, List<String>> needs = new IdentityHashMap<>();
    private final Map<AbstractWidget, RowInfo> rowInfo = new IdentityHashMap<>();
    /**
     * One flag per page title, read by RailButton to draw a dot; only pages below 30 are checked.
     */
    private final boolean[] pageModified = new boolean[PAGE_TITLES.length];
    private final PeekFade peek = new PeekFade();

    /** Hover text per widget. */
    private final Map<AbstractWidget, String> tips = new IdentityHashMap<>();
    /**
     * Layout coordinates in screen pixels; navScroll is the rail's pixel offset and never goes
     * below zero.
     */
    private int areaX, areaRight, navScroll, contentX, contentW, rowsTop, rowsBottom, rowsVisible, statusY,
            searchY;

    /**
     * Only the sign of deltaY counts, so one call moves the rail by 22 pixels or the row list by
     * one row, however large the delta.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double deltaY) {
        // The rail is the strip from areaX to 8 pixels short of contentX; a positive delta lowers
        // navScroll, which is clamped at zero but has no upper cap here.
        if (mouseX >= areaX && mouseX < contentX - 8) {
            int before = navScroll;
            navScroll = Math.max(0, navScroll - (int) Math.signum(deltaY) * 11 * 2);
            if (before != navScroll) {
                // Only a real change sets needsRebuild, so scrolling up at the top leaves the rail
                // alone.
                needsRebuild = true;
            }
            return true;
        }
        if (mouseX >= contentX - 8 && mouseX <= areaRight + 12 && mouseY >= rowsTop && mouseY <= rowsBottom) {
            int before = scroll;
            // With 25 rows and 10 visible, scroll stays within 0 to 15; when every row fits, the
            // upper bound is 0.
            scroll = Mth.m_14045_(scroll - (int) Math.signum(deltaY), 0, Math.max(0, rows.size() - rowsVisible));
            if (before != scroll) {
                // The row list itself is unchanged, so the rows are only laid out again, not
                // rebuilt.
                layoutRows();
                remember();
            }
            return true;
        }
        // Outside both regions the delta goes to the superclass.
        return super.m_6050_(mouseX, mouseY, deltaY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The right button never reaches the superclass; its press only starts the peek.
        if (button == 1) {
            peek.rightDown();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 1) {
            // A short right-click on a visible row snaps it back to its default.
            if (peek.rightUpWasTap()) {
                // Only the first hovered row whose f_93624_ flag is set is reset, then the loop
                // stops.
                for (Map.Entry<AbstractWidget, RowInfo> entry : rowInfo.entrySet()) {
                    AbstractWidget row = entry.getKey();
                    if (row.f_93624_ && row.m_5953_(mouseX, mouseY)) {
                        // A true result from resetRow sets needsRebuild only on page 30; other
                        // pages keep their rows.
                        if (resetRow(entry.getValue()) && currentPage == 30) {
                            needsRebuild = true;
                        }
                        break;
                    }
                }
            }
            // The release is consumed even when it was not a tap.
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Ctrl+Z undoes, Ctrl+Shift+Z and Ctrl+Y redo.
        if (focusedBox() == null && ((modifiers & 2) != 0 || m_96637_())) {
            if (key == 90) {
                // When both the modifier bit 1 test and m_96638_ are false, Z undoes; otherwise it
                // redoes.
                if ((modifiers & 1) == 0 && !m_96638_()) {
                    undo();
                } else {
                    redo();
                }
                return true;
            }
            if (key == 89) {
                redo();
                return true;
            }
        }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Typing a letter or digit anywhere starts a search.
        if (focusedBox() == null && Character.isLetterOrDigit(c)) {
            // The search box is focused first and then given the same character, so the keystroke
            // that starts the search is not lost.
            m_7522_(searchBox);
            searchBox.m_93692_(true);
            return searchBox.m_5534_(c, modifiers);
        }
        return super.m_5534_(c, modifiers);
    }

    public boolean m_7043_() {
        return false;
    }

    /**
     * Returns the widget from m_7222_ only when it is a SettingSlider being dragged with its
     * f_93624_ flag set; otherwise null.
     */
    private SettingSlider heldSlider() {
        return m_7222_() instanceof SettingSlider slider && (slider.dragging() && slider.f_93624_) ? slider : null;
    }

    @Override
    public void m_88315_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        SettingSlider held = heldSlider();
        boolean rightPeek = peek.rightHeld();
        // fade moves toward 1 while a slider is held or right-click is down, and toward 0
        // otherwise; alpha is its complement and applies to the panel.
        float fade = peek.step(held == null && !rightPeek ? 0.0F : 1.0F);
        float alpha = 1.0F - fade;
        boolean layered = peek.begin(g, alpha);
        // When the peek layer is active, the panel is skipped once it is nearly invisible.
        // Otherwise it gets mouse coordinates of -1, so no hover band or hint shows through the
        // fade.
        if (!layered || alpha > 0.003F) {
            drawPanel(g, layered ? -1 : mouseX, layered ? -1 : mouseY, partialTick);
        }
        peek.end(g, alpha);
        // At this fade or below, nothing is drawn over the game and only the panel shows.
        if (fade <= 0.01F) {
            return;
        }
        if (held != null) {
            // While a slider is dragged, only that slider stays drawn over the game.
            int x = held.m_252754_();
            int y = held.m_252907_();
            int w = held.m_5711_();
            int h = held.m_93694_();
            g.m_280509_(x - 8, y - 2, x + w + 8, y + h + 5, AtmosphereUi.shade(-1341650418, fade));
            held.m_88315_(g, mouseX, mouseY, partialTick);
        } else if (fade > 0.05F) {
            String hint = "Let go of right-click to bring the menu back.";
            // The hint is centred horizontally, 10 pixels from the top.
            g.m_280056_(f_96547_, hint, (f_96543_ - f_96547_.m_92895_(hint)) / 2, 10,
                    AtmosphereUi.shade(-4012080, fade), true);
        }
    }

    /** Darkens the panel's side of the screen, with a soft ramp toward the open side. */
    private void drawScrim(GuiGraphics g) {
        int ramp = 44;
        int solidFrom = dockRight ? areaX - 10 : 0;
        int solidTo = dockRight ? f_96543_ : areaRight + 10;
        g.m_280509_(solidFrom, 0, solidTo, f_96544_, -1274541554);
        // Beside the solid block come 44 one-pixel columns whose alpha is 180·t² with t =
        // (i+1)/45, so the first column gets 0 and the last gets 172.
        for (int i = 0; i < ramp; i++) {
            float t = (float) (i + 1) / (ramp + 1);
            int alpha = (int) (180.0F * t * t);
            // Docked right, the columns run from solidFrom - 44 up to solidFrom - 1; docked left,
            // they run from solidTo + 43 down to solidTo, so either way i = 43 is the column that
            // touches the solid block.
            int x = dockRight ? solidFrom - ramp + i : solidTo + ramp - 1 - i;
            // The computed alpha goes into the colour's top byte.
            g.m_280509_(x, 0, x + 1, f_96544_, alpha << 24 | 0x80a0e);
        }
    }

    private void drawPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The scrim comes first so everything else paints over it.
        drawScrim(g);
        int right = contentX + contentW;
        int group = PAGE_GROUP[currentPage];
        g.m_280509_(contentX - 9, 10, contentX - 8, f_96544_ - 6, 587202559);
        String name = searching() ? "Search" : pageTitle(currentPage);
        AtmosphereUi.box(g, contentX, searchY, contentW, 16, searchBox.m_5953_(mouseX, mouseY), true, false);
        if (searchBox.m_93696_()) {
            g.m_280637_(contentX, searchY, contentW, 16, -1);
        }
        g.m_280056_(f_96547_, name, contentX, 29, -1, true);
        String hint;
        if (searching()) {
            hint = "matches on every page";
        } else if (group == 0) {
            // On the first group's pages the hint names the biome and says whether its settings
            // were cleared.
            hint = friendly(biomeId) + (biomeCleared ? ", untouched" : ", tuned");
        } else {
            hint = PAGE_HINTS[currentPage];
        }
        int hintX = contentX + f_96547_.m_92895_(name) + 8;
        // The hint starts 8 pixels after the title and is trimmed to the width left before the
        // right edge.
        g.m_280056_(f_96547_, AtmosphereUi.fit(f_96547_, hint, right - hintX), hintX, 29, -7696228, true);
        g.m_280509_(contentX, 41, right, 42, 654311423);
        // The hover band is drawn before the widgets so it sits behind them; widgets with f_93623_
        // cleared get none.
        for (Object row : rows) {
            if (row instanceof AbstractWidget widget
                    && (widget.f_93624_ && widget.f_93623_ && widget.m_5953_(mouseX, mouseY))) {
                g.m_280509_(contentX - 3, widget.m_252907_() - 1, right + 3, widget.m_252907_() + widget.m_93694_() + 1,
                        385875967);
            }
        }
        // Row i sits at rowsTop + (i - scroll) * 20; widget rows are skipped here because they
        // paint in the superclass call below.
        for (int i = scroll; i < Math.min(rows.size(), scroll + rowsVisible); i++) {
            int rowY = rowsTop + (i - scroll) * 20;
            if (rows.get(i) instanceof Section section) {
                g.m_280056_(f_96547_, section.text(), contentX, rowY + 8, -2572151, true);
                g.m_280509_(contentX + 4 + f_96547_.m_92895_(section.text()), rowY + 12, right, rowY + 13, 1087946889);
            } else if (rows.get(i) instanceof String header) {
                g.m_280056_(f_96547_, AtmosphereUi.fit(f_96547_, header, contentW), contentX, rowY + 8, -7696228, true);
            }
        }
        if (rows.isEmpty()) {
            g.m_280056_(f_96547_,
                    searching() ? "Nothing matches that."
                            : currentPage == 30 ? "Everything is at default." : "Nothing here.", contentX, rowsTop + 5,
                    -7696228, true);
        }
        int total = rows.size();
        if (total > rowsVisible) {
            int trackH = rowsVisible * 20;
            // With 10 of 25 rows visible, the track is 200 pixels and the thumb 80; at scroll 15
            // the thumb top is rowsTop + 120, so its bottom meets the track's end. The thumb is
            // never shorter than 12 pixels.
            int barH = Math.max(12, trackH * rowsVisible / total);
            int barY = rowsTop + (trackH - barH) * scroll / Math.max(1, total - rowsVisible);
            // The scrollbar follows the docking side: right of the rows when docked right, left of
            // them otherwise.
            int barX = dockRight ? right + 6 : contentX - 7;
            g.m_280509_(barX, rowsTop, barX + 1, rowsTop + trackH, 822083583);
            g.m_280509_(barX, barY, barX + 1, barY + barH, -1325400065);
        }
        String defaultHint = null;
        for (Map.Entry<AbstractWidget, RowInfo> entry : rowInfo.entrySet()) {
            AbstractWidget row = entry.getKey();
            // A row counts as modified when differs sets its current value apart from the default;
            // it gets a stripe left of contentX and, if hovered, supplies the default hint.
            if (row.f_93624_ && differs(entry.getValue().now().get(), entry.getValue().def())) {
                g.m_280509_(contentX - 6, row.m_252907_() + 1, contentX - 4, row.m_252907_() + row.m_93694_() - 1,
                        -5720);
                if (mouseX >= row.m_252754_() && mouseX < row.m_252754_() + row.m_5711_() && mouseY >= row.m_252907_()
                        && mouseY < row.m_252907_() + row.m_93694_()) {
                    defaultHint = "Default: " + entry.getValue().defText() + ". Right-click to reset.";
                }
            }
        }
        // Widgets paint after the stripes and before the hint text, so the hints stay on top.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        String needsHint = null;
        for (Map.Entry<AbstractWidget, List<String>> entry : needs.entrySet()) {
            AbstractWidget widget = entry.getKey();
            // Hovered widgets with f_93624_ set and f_93623_ cleared list the keys whose recorded
            // toggle reports false; keys with no recorded toggle are skipped.
            if (widget.f_93624_ && !widget.f_93623_ && widget.m_5953_(mouseX, mouseY)) {
                List<String> off = new ArrayList<>();
                for (String key : entry.getValue()) {
                    BooleanSupplier on = toggleState.get(key);
                    // For example, the key "*Fog" shows as Fog, and "sky|Stars" shows as Stars.
                    if (on != null && !on.getAsBoolean()) {
                        // Keys are "*Label" or "prefix|Label"; only the label is shown.
                        off.add(key.startsWith("*") ? key.substring(1) : key.substring(key.indexOf('|') + 1));
                    }
                }
                needsHint = "Needs " + String.join(" and ", off) + " turned on.";
            }
        }
        String about = null;
        for (Map.Entry<AbstractWidget, String> entry : tips.entrySet()) {
            AbstractWidget widget = entry.getKey();
            if (widget.f_93624_ && widget.m_5953_(mouseX, mouseY)) {
                about = entry.getValue();
            }
        }
        // The top line prefers a notice warning over the hovered tip. The bottom line prefers a
        // needs hint, then a default hint, then status, then the reminder, each with its own
        // colour.
        String top = notice();
        int topColor = -14244;
        if (top == null) {
            top = about;
            topColor = -4012080;
        }
        String bottom = needsHint != null ? needsHint : defaultHint;
        int bottomColor = -5720;
        if (bottom == null) {
            bottom = status.isEmpty() ? "Hold right-click to see the game." : status;
            bottomColor = -7696228;
        }
        if (top != null) {
            g.m_280056_(f_96547_, AtmosphereUi.fit(f_96547_, top, contentW), contentX, statusY + 2, topColor, true);
        }
        g.m_280056_(f_96547_, AtmosphereUi.fit(f_96547_, bottom, contentW), contentX, statusY + 12, bottomColor, true);
    }

    /** A warning about other mods or graphics modes that change what this page does, or null. */
    private String notice() {
        // Search results span every page, so page-specific warnings are withheld.
        if (searching()) {
            return null;
        }
        // The fog check applies on every page and wins over the mod checks; running() only chooses
        // which of its two messages shows.
        if (DynamicFogHandler.masterEnabled && DynamicFogHandler.pausedBy() != null) {
            return DynamicFogHandler.running() ? "A shader pack is on, so only biome colors and mist stay active."
                    : "Fast graphics is on, so every effect here is paused.";
        }
        if (currentPage == 12 || currentPage == 13) {
            // Shader mods are checked first, so with both families loaded only the shader message
            // shows.
            if (anyLoaded("oculus", "iris")) {
                return "A shader mod is on: it draws its own clouds.";
            }
            if (anyLoaded("embeddium", "rubidium", "sodium")) {
                return "Embeddium owns the clouds: use Story Clouds.";
            }
        }
        if (currentPage == 7 && anyLoaded("oculus", "iris", "linggango_tweaks")) {
            return "Another mod owns the sun and moon here.";
        }
        return null;
    }

    /**
     * Any failure from ModList, or a null list, counts as not loaded. Each id is tried on its own,
     * so one throwing lookup does not hide the rest; the first loaded id returns true.
     */
    private static boolean anyLoaded(String... ids) {
        ModList mods;
        try {
            mods = ModList.get();
        } catch (Throwable t) {
            return false;
        }
        if (mods == null) {
            return false;
        }
        for (String id : ids) {
            try {
                if (mods.isLoaded(id)) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /** The default value of every setting, read once by resetting and then restoring the current values. */
    private static Map<String, Object> defaults() {
        if (cachedDefaults != null) {
            return cachedDefaults;
        }
        // Current values are saved, the handler resets to defaults, those are captured, and the
        // saved values are written back, leaving each readable setting as it was. A setting whose
        // saved value is null stays at its default, because write skips nulls.
        Map<String, Object> current = snapshot();
        DynamicFogHandler.resetDefaults();
        cachedDefaults = snapshot();
        for (Map.Entry<String, Object> entry : current.entrySet()) {
            write(entry.getKey(), entry.getValue());
        }
        return cachedDefaults;
    }

    private static Map<String, Object> snapshot() {
        Map<String, Object> values = new LinkedHashMap<>();
        // Fields are static, hence the null receiver; keys keep SETTINGS order, and fields that
        // throw IllegalAccessException are left out of the result.
        for (Map.Entry<String, Field> entry : SETTINGS.entrySet()) {
            try {
                values.put(entry.getKey(), entry.getValue().get(null));
            } catch (IllegalAccessException ignored) {
            }
        }
        return values;
    }

    private static void write(String name, Object value) {
        // Null values and names outside SETTINGS are ignored, and an inaccessible field is left
        // unchanged.
        if (value == null) {
            return;
        }
        Field field = SETTINGS.get(name);
        if (field == null) {
            return;
        }
        try {
            field.set(null, value);
        } catch (IllegalAccessException ignored) {
        }
    }

    /** A page entry on the rail. */
    private class RailButton extends AbstractButton {
        private final int page;

        RailButton(int page, int x, int y) {
            // Each rail entry is 90 by 11 pixels.
            super(x, y, 90, 11, Component.m_237113_(PAGE_TITLES[page]));
            this.page = page;
        }

        public void m_5691_() {
            openPage(page);
        }

        protected void m_87963_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // The current page is highlighted only when no search is running.
            boolean current = page == currentPage && !searching();
            int x = m_252754_();
            int y = m_252907_();
            int w = m_5711_();
            if (current) {
                g.m_280509_(x - 6, y + 1, x - 4, y + 9, -5720);
            }
            int color = !current && !f_93622_ ? -4012080 : -1;
            // The drawn title comes from pageTitle and is fitted 8 pixels short of the width,
            // while narration reads PAGE_TITLES directly.
            g.m_280056_(f_96547_, AtmosphereUi.fit(f_96547_, pageTitle(page), w - 8), x, y + 1, color, true);
            if (page < 30 && pageModified[page]) {
                g.m_280509_(x + w - 3, y + 4, x + w, y + 7, -5720);
            }
        }

        protected void m_168797_(@NonNull NarrationElementOutput out) {
            out.m_169146_(NarratedElementType.TITLE, Component.m_237113_(PAGE_TITLES[page]));
        }
    }

    private void openPage(int page) {
        boolean wasSearching = searching();
        // Clicking the page already shown does nothing, unless a search is running; then the
        // search is cleared and the page shown again.
        if (page == currentPage && !wasSearching) {
            return;
        }
        if (wasSearching) {
            searchBox.m_94144_("");
        }
        // Rail scroll resets only when the new page belongs to another group.
        if (PAGE_GROUP[page] != PAGE_GROUP[currentPage]) {
            navScroll = 0;
        }
        currentPage = page;
        // GROUP_LAST is static, so a group's heading reopens this page even after the screen is
        // closed and opened again.
        GROUP_LAST[PAGE_GROUP[page]] = page;
        scroll = 0;
        status = "";
        confirmReset = false;
        confirmRevert = false;
        // remember runs after scroll and the confirm flags are reset, so it sees the new page's
        // starting state.
        remember();
        ColorPickerScreen.playUi(SoundEvents.f_12215_, 1.4F);
        needsRebuild = true;
    }

    /** A group's heading on the rail; clicking it opens the page that group last showed. */
    private class GroupHeading extends AbstractButton {
        private final int group;

        GroupHeading(int group, int x, int y) {
            super(x, y, 96, 11, Component.m_237113_(GROUP_NAMES[group]));
            this.group = group;
        }

        public void m_5691_() {
            // Clicking the open group's heading does nothing unless a search is running, in which
            // case it reopens that group's last page and clears the search.
            if (group == PAGE_GROUP[currentPage] && !searching()) {
                return;
            }
            openPage(GROUP_LAST[group]);
        }

        protected void m_87963_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean open = group == PAGE_GROUP[currentPage];
            int x = m_252754_();
            int y = m_252907_();
            String text = GROUP_NAMES[group].toUpperCase(Locale.ROOT);
            // The open group's heading and rule use accent colours; other headings change colour
            // with f_93622_.
            int color = open ? -2572151 : f_93622_ ? -1 : -7696228;
            g.m_280056_(f_96547_, text, x, y + 1, color, true);
            g.m_280509_(x + f_96547_.m_92895_(text) + 4, y + 5, x + m_5711_() - 4, y + 6,
                    open ? 1087946889 : 520093695);
        }

        protected void m_168797_(@NonNull NarrationElementOutput out) {
            out.m_169146_(NarratedElementType.TITLE, Component.m_237113_(GROUP_NAMES[group]));
        }
    }

    /** A boxed text button sized to its label. */
    private class TextLink extends AbstractButton {
        private final Runnable action;
        private final boolean strong;

        TextLink(int x, int y, String label, Runnable action, boolean strong) {
            // Width is the label width plus 12, which leaves the 6-pixel inset the label is drawn
            // at.
            super(x, y, AtmosphereScreen.this.f_96547_.m_92895_(label) + 12, 15, Component.m_237113_(label));
            this.action = action;
            this.strong = strong;
        }

        public void m_5691_() {
            action.run();
        }

        protected void m_87963_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // When f_93623_ is clear the label takes a muted colour; otherwise it is white when
            // f_93622_ is set or the link is strong, and dimmer in all other cases.
            int color = !f_93623_ ? -10722708 : !f_93622_ && !strong ? -4012080 : -1;
            AtmosphereUi.box(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), f_93622_, f_93623_, strong);
            g.m_280614_(AtmosphereScreen.this.f_96547_, m_6035_(), m_252754_() + 6, m_252907_() + 4, color, true);
        }

        protected void m_168797_(@NonNull NarrationElementOutput out) {
            m_168802_(out);
        }
    }
}
