package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class AtmosphereScreen extends Screen {

    // ══════════════════════════════════════════════════════════
    //  Pages
    // ══════════════════════════════════════════════════════════

    private static final String[] GROUP_NAMES = { "This biome", "Everywhere", "Tools" };
    /**
     * This is static, so the chosen side carries over to the next time this screen is opened.
     */
    private static boolean dockRight = true;
    /** Which group each page belongs to. Index matches {@link #PAGE_TITLES}. */
    private static final int[] PAGE_GROUP = {
            0, 0, 0, 0, 0,                                  // biome pages
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,    // world pages
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            2, 2, 2, 2, 2,                                  // tools
    };
    /** The order pages are listed in down the side and built in for search. */
    private static final int[] RAIL_ORDER = {0, 1, 2, 3, 4, 5, 25, 6, 7, 26, 8, 9, 10, 11, 12, 13, 14, 15, 16, 27, 17,
            18, 19, 20, 21, 28, 29, 22, 23, 24, 30, 31, 32, 33, 34};

    // ══════════════════════════════════════════════════════════
    //  State
    // ══════════════════════════════════════════════════════════

    /** The biome settings being edited. */
    private final AtmosphereConfigManager.AtmosphereSettings working;

    /** Default biome settings, to tell which biome pages differ from them. */
    private static final AtmosphereConfigManager.AtmosphereSettings BIOME_DEFAULTS = new AtmosphereConfigManager.AtmosphereSettings();
    private static final Map<String, Field> SETTINGS = new LinkedHashMap<>();

    /** Rows of the current page in one flat list: widgets, headings and plain text lines. */
    private final List<Object> rows = new ArrayList<>();

    /** Filters rows across every page. */
    private EditBox searchBox;
    private EditBox presetNameBox;
    private EditBox biomeFilterBox;

    /**
     * Pages 0 to 4 are biome pages, 5 to 29 are world pages, 30 is the changed list, and 31 to 34
     * are tools.
     */
    private int currentPage;
    /**
     * Scroll counts rows, not pixels; each row is 20 pixels tall.
     */
    private int scroll;
    private boolean needsRebuild;
    /**
     * While set, biome pages count as unchanged.
     */
    private boolean biomeCleared;
    private boolean confirmReset;
    private boolean confirmRevert;
    /** Putting back everything on the change list takes two clicks. */
    private boolean confirmPutBack;
    /** A heading row in the list. */
    private record Section(String text) {}

    /** One status line at the bottom: what just happened. */
    private String status = "";
    /** How each slider's value reads in the history list. */
    private static final Map<String, DoubleFunction<String>> SHOWN_AS;
    /** While set, rows are only gathered, not put on the screen. */
    private boolean collecting;
    // ══════════════════════════════════════════════════════════
    //  Layout
    // ══════════════════════════════════════════════════════════

    /** A row's current value and its default, so it can be put back on its own. */
    private record RowInfo(Supplier<Object> now, Object def, Consumer<Object> reset, String defText) {}

    /**
     * Keyed by identity, so each widget is its own entry. The map is cleared on every build.
     */
    private final Map<AbstractWidget, RowInfo> rowInfo = new IdentityHashMap<>();

    private AbstractButton undoButton, redoButton;

    private final Map<AbstractWidget, String> tips = new IdentityHashMap<>();

    /** Position of the page list down the side. */
    private int navX, navTop, navBottom, navScroll;
    private int contentX, contentW, rowsTop, rowsVisible, linkY;

    /** The link that flips the menu between its right side (default) and its left. */
    private AbstractButton dockLink;

    private void build() {
        // The focused box is taken before the widgets are cleared and is given focus back at the
        // end of the build.
        EditBox keepFocus = focusedBox();
        collectDefaults();
        // Clear the old page's widgets.
        m_169413_();
        rows.clear();
        rowInfo.clear();
        toggleState.clear();
        // Smooth art is on whenever pixel art is off.
        toggleState.put("*the Smooth art style", () -> !FxConfig.pixelArt);
        needs.clear();
        // Clearing removed the search box too, so put it back.
        m_142416_(searchBox);
        // Tooltips belong to the page they were written for.
        tips.clear();

        int group = PAGE_GROUP[currentPage];
        // Side rail: every group heading, with the current group's pages under it.
        dockLink = link(navX, linkY, dockRight ? "<< Move" : "Move >>", () -> {
            dockRight = !dockRight;
            m_7856_();
        }, false);
        tip(dockLink, "Move the menu to the other side of the screen.");
        // The rail height is 14 per group heading, 11 per page of the open group, and 6 after the
        // open group only. For the biome group that is 3*14 + 5*11 + 6 = 103.
        int pages = 0;
        for (int p : RAIL_ORDER) if (PAGE_GROUP[p] == group) pages++;
        int total = GROUP_NAMES.length * 14 + pages * 11 + 6;
        // This keeps the rail from scrolling past its end. When everything fits, the rail scroll
        // stays at 0.
        navScroll = Mth.m_14045_(navScroll, 0, Math.max(0, total - (navBottom - navTop)));

        int y = navTop - navScroll;
        for (int g = 0; g < GROUP_NAMES.length; g++) {
            // A heading may start up to 2 pixels above the rail top; page rows must fit fully
            // inside it.
            if (y >= navTop - 2 && y + 11 <= navBottom) m_142416_(new GroupHeading(g, navX, y));
            y += 14;
            // Closed groups continue here, so they skip both their pages and the 6-pixel gap that
            // only the open group gets.
            if (g != group) continue;
            for (int p : RAIL_ORDER) {
                if (PAGE_GROUP[p] != g) continue;
                if (y >= navTop && y + 11 <= navBottom) m_142416_(new RailButton(p, navX + 6, y));
                y += 11;
            }
            y += 6;
        }

        // Search and the changed list (page 30) read every settings page, each under its own heading.
        if (searching() || currentPage == 30) {
            if (!searching()) changedHeader();
            for (int page : RAIL_ORDER) {
                // Page 30 and the tool pages are left out of search and out of the changed list.
                if (page >= 30) continue;
                // Drop the heading again when the page added no rows.
                int made = rows.size();
                rows.add(new Section(GROUP_NAMES[PAGE_GROUP[page]] + " - " + PAGE_TITLES[page]));
                buildingPage = page;
                buildPage(page);
                if (rows.size() == made + 1) rows.remove(made);
            }
            if (!searching()) {
                // Nothing to put back: drop the header too.
                if (rowInfo.isEmpty()) rows.clear();
                else changedFooter();
            }
        } else {
            buildingPage = currentPage;
            buildPage(currentPage);
        }

        // The scroll is clamped after the rows are rebuilt. With 25 rows and 10 visible, it stops
        // at 15.
        scroll = Mth.m_14045_(scroll, 0, Math.max(0, rows.size() - rowsVisible));
        layoutRows();
        buildFooter();

        // Focus is restored only when the box is still on screen; a page change may have dropped
        // the preset or filter box.
        if (keepFocus != null && m_6702_().contains(keepFocus)) {
            m_7522_(keepFocus);
            keepFocus.m_93692_(true);
        }
    }

    /** Updates the per-page changed marks and the count of changed settings. */
    private void refreshModifiedMarks() {
        for (int page = 0; page < 5; page++) pageModified[page] = biomePageChanged(page);
        Map<String, Object> defaultsForThis = defaults();
        for (int page = 5; page < 30; page++) {
            boolean differs = false;
            // TAB_FIELDS starts at page 5, so page 5 reads TAB_FIELDS[0].
            for (String field : TAB_FIELDS[page - 5]) {
                // Fields with no default entry never mark a page as changed.
                Object d = defaultsForThis.get(field);
                if (d != null && !d.equals(read(field))) {
                    differs = true;
                    break;
                }
            }
            pageModified[page] = differs;
        }
        // When the biome is cleared, biome fields add nothing to the count. Each world setting
        // that differs from its default then adds one.
        int total = biomeCleared ? 0 : EditHistory.changedBiomeFields(working, BIOME_DEFAULTS);
        for (Map.Entry<String, Object> d : defaultsForThis.entrySet()) {
            if (!differs(read(d.getKey()), d.getValue())) continue;
            total++;
        }
        changedCount = total;
    }

    private int changedCount;
    /** True where the page differs from defaults. Index matches {@link #PAGE_TITLES}. */
    private final boolean[] pageModified = new boolean[PAGE_TITLES.length];

    private String pageTitle(int page) {
        // Only the changed list shows a count, and only when it is above zero, as in the title
        // followed by " (3)".
        return page == 30 && changedCount > 0 ? PAGE_TITLES[page] + " (" + changedCount + ")" : PAGE_TITLES[page];
    }

    /** True when a biome page differs from the biome defaults. */
    private boolean biomePageChanged(int page) {
        // After a clear, no biome page shows as changed.
        if (biomeCleared) return false;
        AtmosphereConfigManager.AtmosphereSettings d = BIOME_DEFAULTS, w = working;
        // A biome field missing from these lists never marks its page as changed. Floats are
        // compared exactly.
        return switch (page) {
            case 0 -> w.fogHex != d.fogHex || w.fogStart != d.fogStart || w.fogEnd != d.fogEnd
                    || w.fogDensity != d.fogDensity || w.sphereFog != d.sphereFog
                    || w.heightFogStr != d.heightFogStr || w.voidFogStr != d.voidFogStr || w.nearHaze != d.nearHaze;
            case 1 -> w.skyHex != d.skyHex || w.skyTintStr != d.skyTintStr || w.hazeHex != d.hazeHex
                    || w.hazeStrength != d.hazeStrength || w.dawnDuskHex != d.dawnDuskHex
                    || w.dawnDuskStr != d.dawnDuskStr || w.nightHex != d.nightHex || w.nightStr != d.nightStr
                    || w.nightFogStartMul != d.nightFogStartMul || w.nightFogEndMul != d.nightFogEndMul;
            case 2 -> w.rainFogHex != d.rainFogHex || w.rainMult != d.rainMult || w.thunderFogHex != d.thunderFogHex
                    || w.waterFogHex != d.waterFogHex || w.waterFogDist != d.waterFogDist;
            case 3 -> w.grassHex != d.grassHex || w.foliageHex != d.foliageHex || w.waterHex != d.waterHex
                    || w.ambientHex != d.ambientHex || w.satBoost != d.satBoost || w.brightness != d.brightness;
            // The particle is compared by value, and either side may be null.
            case 4 -> !Objects.equals(w.mistParticle, d.mistParticle) || w.mistRate != d.mistRate;
            default -> false;
        };
    }

    /** Reads a static settings field by name. */
    private static Object read(String name) {
        Field f = SETTINGS.get(name);
        // An unknown name and a failed read both give null, so a caller cannot tell them from a
        // null value.
        if (f == null) return null;
        try { return f.get(null); } catch (IllegalAccessException e) { return null; }
    }

    /**
     * Page 30 has no case here, because build() assembles the changed list from the settings
     * pages.
     */
    private void buildPage(int page) {
        switch (page) {
            case 0 -> biomeFog();
            case 1 -> biomeSky();
            case 2 -> biomeWeather();
            case 3 -> biomeBlocks();
            case 4 -> biomeAir();
            case 5 -> worldBasics();
            case 6 -> worldFog();
            case 7 -> worldSunMoon();
            case 8 -> worldHaze();
            case 9 -> worldStars();
            case 10 -> worldComets();
            case 11 -> worldAurora();
            case 12 -> worldClouds();
            case 13 -> worldCloudDetail();
            case 14 -> worldWeather();
            case 15 -> worldStorms();
            case 16 -> worldLight();
            case 17 -> worldAir();
            case 18 -> worldPlants();
            case 19 -> worldWind();
            case 20 -> worldWildlife();
            case 21 -> worldWater();
            case 22 -> worldGlow();
            case 23 -> worldNether();
            case 24 -> worldEnd();
            case 25 -> worldStyle();
            case 26 -> worldRays();
            case 27 -> worldGrade();
            case 28 -> worldWaves();
            case 29 -> worldUnderwater();
            case 31 -> historyPage();
            case 32 -> presetsPage();
            case 33 -> copyPage();
            case 34 -> resetEverythingPage();
        }
    }

    private EditBox focusedBox() {
        for (EditBox box : new EditBox[]{searchBox, presetNameBox, biomeFilterBox}) {
            if (box != null && box.m_93696_()) return box;
        }
        return null;
    }

    private boolean searching() {
        // A query of only whitespace does not count as searching.
        return searchBox != null && !searchBox.m_94155_().isBlank();
    }

    private boolean matches(String label, String tip) {
        // Both sides are lower-cased with Locale.ROOT, so matches do not depend on the default
        // locale. Only the query is trimmed.
        String query = searchBox.m_94155_().toLowerCase(Locale.ROOT).trim();
        return label.toLowerCase(Locale.ROOT).contains(query)
                || tip != null && tip.toLowerCase(Locale.ROOT).contains(query);
    }

    /** Assigns each row's place for the current scroll; off-screen rows are hidden outright. */
    private void layoutRows() {
        for (int i = 0; i < rows.size(); i++) {
            if (!(rows.get(i) instanceof AbstractWidget w)) continue;
            // Only rows scroll through scroll + rowsVisible - 1 are shown. With scroll at 3 and 10
            // visible, rows 3 to 12 are shown and row 3 sits at rowsTop.
            boolean visible = i >= scroll && i < scroll + rowsVisible;
            // Every widget row is still placed 20 pixels apart, so rows above the window get
            // positions above rowsTop. Strings and headings are skipped because they are not
            // widgets.
            w.m_253211_(rowsTop + (i - scroll) * 20);
            w.f_93624_ = visible;
            w.f_93623_ = visible && enabled(w);
        }
    }

    /** A row is switched off when a switch it depends on is switched off. */
    private boolean enabled(AbstractWidget widget) {
        // A row with no parents is always enabled. A parent with no registered state does not
        // switch it off, but any one parent that is off does.
        List<String> parents = needs.get(widget);
        if (parents == null) return true;
        for (String parent : parents) {
            BooleanSupplier gate = toggleState.get(parent);
            if (gate != null && !gate.getAsBoolean()) return false;
        }
        return true;
    }

    private void buildFooter() {
        int x = contentX;
        undoButton = link(x, linkY, "Undo", this::undo, false);
        x += undoButton.m_5711_() + 4;
        redoButton = link(x, linkY, "Redo", this::redo, false);
        x += redoButton.m_5711_() + 4;
        AbstractButton reset = link(x, linkY, confirmReset ? "Sure?" : resetLabel(), () -> {
            touch(resetLabel());
            resetPage();
        }, false);
        // Reset only works on the biome and world pages.
        reset.f_93623_ = currentPage < 30;
        tip(reset, "Put every setting on this page back to default.");
        x += reset.m_5711_() + 4;
        // Revert takes two clicks.
        tip(link(x, linkY, confirmRevert ? "Sure?" : "Revert", () -> {
            // The first click arms Revert and rebuilds the page to show "Sure?"; the second click
            // clears the flag and undoes everything.
            if (!confirmRevert) {
                confirmRevert = true;
                needsRebuild = true;
                return;
            }
            confirmRevert = false;
            touch("Revert");
            undoAll();
        }, false), "Back to how it was when you opened this menu.");

        AbstractButton done = link(0, linkY, "Done", this::saveAndClose, true);
        // Done is created at 0 and then moved so its right edge meets the right edge of the
        // content area.
        done.m_252865_(contentX + contentW - done.m_5711_());
        refreshUndoButtons();
    }

    private void tip(AbstractWidget widget, String text) {
        // Null or empty tips store nothing, so such widgets have no entry.
        if (text != null && !text.isEmpty()) tips.put(widget, text);
    }

    private String resetLabel() {
        if (currentPage < 5) return "Reset Biome";
        if (currentPage < 30) return "Reset Page";
        return "Reset";
    }

    private AbstractButton link(int x, int y, String text, Runnable action, boolean primary) {
        return m_142416_(new TextLink(x, y, text, action, primary));
    }

    /** Every setting row comes through here: it gets its tip, its place in the list and its spot on screen. */
    private <T extends AbstractWidget> T addRow(T widget, String tip) {
        // While collecting, nothing goes on screen.
        if (collecting) return widget;
        tip(widget, tip);
        rows.add(widget);
        return m_142416_(widget);
    }

    /** The tip of a row that can be put back on its own; returned unchanged. */
    private static String resettable(String tip) {
        return tip;
    }

    /**
     * The display format is registered before skipRow, so a slider hidden by the search still
     * reads correctly in the history list. Because of putIfAbsent, the first slider to use a
     * history name keeps its format.
     */
    private void slider(String label, float value, float min, float max, int decimal,
                               String suffix, Consumer<Float> set, String tip) {
        String name = historyName(label);
        SHOWN_AS.putIfAbsent(name, raw -> SettingSlider.text(raw, decimal, suffix));
        if (skipRow(label, tip, value)) return;
        SettingSlider slider = addRow(new SettingSlider(contentX, rowsTop, contentW, 18, label, value, min, max, decimal, suffix, raw -> {
            touch(name);
            set.accept(raw);
        }), resettable(tip));
        track(slider, label, slider::raw, v -> slider.setRaw(((Number) v).floatValue()));
    }

    /** Each toggle's current state by row key, read by {@link #enabled}. */
    private final Map<String, BooleanSupplier> toggleState = new HashMap<>();
    /** The toggles each row depends on. */
    private final Map<AbstractWidget, List<String>> needs = new IdentityHashMap<>();
    private int buildingPage;

    /** Add one switch that knows how to put itself back the way it was. */
    private void toggle(String label, BooleanSupplier get, Consumer<Boolean> set, String tip) {
        // The state is registered before skipRow, so rows that depend on this switch still find it
        // when the switch itself is filtered out.
        toggleState.put(rowKey(label), get);
        if (skipRow(label, tip, get.getAsBoolean())) return;
        String name = historyName(label);
        Consumer<Boolean> setIt = value -> {
            touch(name);
            set.accept(value);
        };
        // Changes go through setIt, so touch(name) runs before the value is set.
        ToggleRow row = addRow(new ToggleRow(contentX, rowsTop, contentW, 18, label, get, setIt), resettable(tip));
        track(row, label, get::getAsBoolean, v -> setIt.accept((Boolean) v));
    }

    private void color(String label, IntSupplier get, IntConsumer set, boolean withAuto,
                              int fallback, String tip) {
        if (skipRow(label, tip, get.getAsInt())) return;
        String name = historyName(label);
        IntConsumer setIt = value -> {
            touch(name);
            set.accept(value);
        };
        ColorRowButton row = addRow(new ColorRowButton(this, contentX, rowsTop, contentW, 18,
                label, get, setIt, withAuto, fallback), resettable(tip));
        // Putting the colour back goes through setIt, so the reset is recorded like any other
        // change.
        track(row, label, get::getAsInt, v -> setIt.accept((Integer) v));
    }

    private void action(Supplier<String> label, Supplier<String> state, Runnable on, String tip) {
        String title = label.get();
        if (skipRow(title, tip, state.get())) return;
        String name = historyName(title);
        Runnable fire = () -> {
            touch(name);
            on.run();
        };
        ActionRow row = addRow(new ActionRow(contentX, rowsTop, contentW, 18, label, state, fire), resettable(tip));
        // The way back is to press the row again until its state is the target, at most 32 times.
        track(row, title, state::get,
                target -> { for (int i = 0; i < 32 && !target.equals(state.get()); i++) fire.run(); });
    }

    /** A plain button row that is not a setting. */
    private void button(String label, Runnable on, String tip) {
        // No state and no tracking, so this row cannot be put back on its own.
        addRow(new ActionRow(contentX, rowsTop, contentW, 18, () -> label, null, () -> {
            touch(label);
            on.run();
        }), tip);
    }

    // ══════════════════════════════════════════════════════════
    //  Shared controls
    // ══════════════════════════════════════════════════════════

    private void changedHeader() {
        rows.add("Right-click any row to put just that one back");
    }

    private void changedFooter() {
        rows.add("");
        // The first click only arms the button and rebuilds the page so its label asks for a
        // second click.
        button(confirmPutBack ? "Click again to reset all " + rowInfo.size() : "Put All Of These Back", () -> {
            if (!confirmPutBack) {
                confirmPutBack = true;
                needsRebuild = true;
                return;
            }
            confirmPutBack = false;
            // Work from a copy of the rows.
            for (RowInfo row : List.copyOf(rowInfo.values())) {
                // Only rows still off their default are reset.
                if (differs(row.now().get(), row.def())) row.reset().accept(row.def());
            }
            touch("Put all changes back");
            status = "Everything listed is back to default. Undo brings it back.";
            needsRebuild = true;
            ColorPickerScreen.playUi(SoundEvents.f_12209_, 0.9F);
        }, "Resets every setting on this list. Undo (Ctrl+Z) brings them all back.");
    }

    private void historyPage() {
        if (EditHistory.UNDO.isEmpty() && EditHistory.REDO.isEmpty()) {
            rows.add("Nothing changed yet this session");
            return;
        }
        if (!EditHistory.UNDO.isEmpty()) {
            rows.add("Now");
            // Steps run newest first, so each step ends at the before-state of the step listed above
            // it; the newest one ends at the current settings.
            int steps = 0;
            EditHistory.Snapshot newer = null;
            for (EditHistory.Step step : EditHistory.UNDO) {
                // The nth row listed undoes n steps, so clicking it goes back to just before that
                // step.
                int count = ++steps;
                EditHistory.Snapshot newest = newer != null ? newer : captureFor(step.before().biome());
                newer = step.before();
                String change = change(step.label(), step.before(), newest);
                historyRow(step, change, () -> {
                    for (int i = 0; i < count; i++) undo();
                    status = "Went back to before " + step.label();
                }, "Undoes this and everything after it. Redo brings them back.");
            }
        }
        if (!EditHistory.REDO.isEmpty()) {
            rows.add("Undone. Click to bring back");
            int steps = 0;
            EditHistory.Snapshot older = null;
            for (EditHistory.Step step : EditHistory.REDO) {
                // The nth row listed redoes n steps.
                int count = ++steps;
                EditHistory.Snapshot oldest = older != null ? older : captureFor(step.before().biome());
                older = step.before();
                String change = change(step.label(), oldest, step.before());
                historyRow(step, change, () -> {
                    for (int i = 0; i < count; i++) redo();
                    status = "Brought back " + step.label();
                }, "Redoes this and everything undone before it.");
            }
        }
    }

    /** One history row: its label, what changed and how long ago. */
    private void historyRow(EditHistory.Step step, String change, Runnable back, String tip) {
        addRow(new ActionRow(contentX, rowsTop, contentW, 18, step::label,
                () -> (change.isEmpty() ? "" : change + "  ") + EditHistory.ago(step.at(), System.currentTimeMillis()),
                back), tip);
    }

    /**
     * What a step changed: a single "old → new", or how many settings it touched.
     * Slider values read the way their slider shows them.
     */
    private static String change(String label, EditHistory.Snapshot before, EditHistory.Snapshot after) {
        List<String> parts = new ArrayList<>();
        DoubleFunction<String> asSlider = SHOWN_AS.get(label);
        for (Map.Entry<String, Object> entry : before.world().entrySet()) {
            Object next = after.world().get(entry.getKey());
            if (Objects.equals(entry.getValue(), next)) continue;
            if (asSlider != null && entry.getValue() instanceof Number a && next instanceof Number b) {
                parts.add(asSlider.apply(a.doubleValue()) + " \u2192 " + asSlider.apply(b.doubleValue()));
                continue;
            }
            parts.add(shown(entry.getKey(), entry.getValue()) + " \u2192 " + shown(entry.getKey(), next));
        }
        // Biome changes are only compared when both snapshots belong to the same biome.
        if (before.biome().equals(after.biome())) {
            parts.addAll(EditHistory.biomeChanges(before.settings(), after.settings()));
        }
        // One change reads as "old → new", several read as a count such as "2 settings", and none
        // reads as "".
        if (parts.size() == 1) return parts.get(0);
        return parts.isEmpty() ? "" : parts.size() + " settings";
    }

    /** A stored value as the history list shows it. */
    private static String shown(String key, Object value) {
        if (value instanceof Boolean on) return on ? "on" : "off";
        // A negative colour value reads as "auto".
        if (value instanceof Integer i && key.endsWith("Hex")) return i < 0 ? "auto" : ColorMath.hex(i);
        if (!(value instanceof Double) && !(value instanceof Float)) return String.valueOf(value);
        // Doubles and floats show two decimals, so 0.5 reads as "0.50". Other values go through
        // String.valueOf, so null reads as "null".
        return String.format(Locale.ROOT, "%.2f", ((Number) value).doubleValue());
    }

    /** Puts a text field into the row list. */
    private void editBox(EditBox box) {
        // The box skips addRow, so it gets no tip and is added even while collecting. layoutRows
        // still moves it with the other rows.
        box.m_264152_(contentX, rowsTop);
        box.m_93674_(contentW);
        rows.add(box);
        m_142416_(box);
    }

    // ══════════════════════════════════════════════════════════
    //  Biome pages — settings for the current biome
    // ══════════════════════════════════════════════════════════

    private void biomeFog() {
        bcolor("Fog Colour", () -> working.fogHex, v -> working.fogHex = v, false, 0x88BFEA,
                "The colour of the haze in the distance.");
        // The start is kept at least 1 below the end. With the end at 100, a start of 150 is
        // stored as 99.
        bslider("Fog Starts At", working.fogStart, 0.5f, 240f, 0, "", v -> working.fogStart = Math.min(v, working.fogEnd - 1f),
                "How close to you the fog begins.");
        // The end is kept at least 1 above the start.
        bslider("Fog Ends At", working.fogEnd, 2f, 480f, 0, "", v -> working.fogEnd = Math.max(v, working.fogStart + 1f),
                "View distance. Up to 120 is blocks; above scales with render distance.");
        bslider("Fog Thickness", working.fogDensity, 0.2f, 5f, 2, "x", v -> working.fogDensity = v,
                "Higher makes the fog heavier all round.");
        // There are only two states, so a put-back of this row takes one press.
        action(() -> "Fog Shape", () -> working.sphereFog ? "Round" : "Flat", () -> {
            markEdited();
            working.sphereFog = !working.sphereFog;
            needsRebuild = true;
        }, "Round wraps fog evenly around you. Flat keeps the sky above clearer.");
        bslider("Ground Fog", working.heightFogStr, 0f, 1f, 0, "%", v -> working.heightFogStr = v,
                "Pools fog in valleys and low ground.");
        bslider("Cave Fog", working.voidFogStr, 0f, 1f, 0, "%", v -> working.voidFogStr = v,
                "How closed in it feels deep underground.");
        bslider("Close-Up Haze", working.nearHaze, 0f, 1f, 0, "%", v -> working.nearHaze = v,
                "A soft mist right in front of you. Good for swamps.");
    }

}
