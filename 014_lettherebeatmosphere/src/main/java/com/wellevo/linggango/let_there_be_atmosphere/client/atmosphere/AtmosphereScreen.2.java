/*
 * Runs a client-side editor for one biome's atmosphere override and for the global effect
 * settings, applying each edit to the live config as it is made. The constructor copies the
 * biome's stored settings into a working object, and m_7856_ puts that object into
 * AtmosphereConfigManager.ATMOSPHERES and lays out the panel. Each tick commits finished edits as
 * EditHistory steps, rebuilds pages when asked, and enables or disables each gated widget from the
 * PARENTS table built out of DEPENDS. Undo and redo swap EditHistory snapshots through restore,
 * and ROW_DEFAULTS is filled once by building every page at default values, which drives the reset
 * and modified-marker features.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.GlowTag;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.StoryCloudConfig;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.Supplier;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class AtmosphereScreen extends Screen {

    // Which side of the screen the settings panel docks to.
    private static boolean dockRight = true;

    /**
     * The biome whose override this screen edits; undo steps for other biomes are written straight
     * to the config map instead of into working.
     */
    private final ResourceLocation biomeId;
    /**
     * Edited in place; m_7856_ and restore put this same instance into ATMOSPHERES, so changes to
     * it show at once, and restore copies into it rather than replacing it.
     */
    private final AtmosphereConfigManager.AtmosphereSettings working;
    // The biome's own override exactly as it was when the screen opened.
    private final AtmosphereConfigManager.AtmosphereSettings openedBiome;
    // The effect settings exactly as they were when the screen opened.
    private final Map<String, Object> openedWorld;
    /**
     * Differs from currentPage while collectDefaults builds every page, so rowKey and historyName
     * follow the page under construction.
     */
    private int buildingPage; // the page currently being built

    /**
     * Created once and kept across re-inits so its text survives a resize; m_7856_ only moves and
     * resizes it each time.
     */
    private EditBox searchBox;
    // The preset name field.
    private EditBox presetNameBox;
    /**
     * Like searchBox, any text change only sets needsRebuild, so the rebuild happens on the next
     * tick.
     */
    private EditBox biomeFilterBox;
    /**
     * Index into PAGE_TITLES; index 30 is the page that lists only settings changed from their
     * defaults.
     */
    private int currentPage;
    private int scroll;
    // Page and scroll the screen reopens on.
    private static int lastPage;
    private static int lastScroll;
    /**
     * Set by edit-box callbacks and consumed once per tick in m_86600_, so rebuilding never
     * happens inside a widget callback.
     */
    private boolean needsRebuild;
    // This biome has no override.
    private boolean biomeCleared;
    // Set when vegetation colours need re-reading; the next init refreshes them.
    private boolean vegDirty;
    /**
     * Cleared by restore, so an undo or redo drops any pending reset confirmation.
     */
    private boolean confirmReset;
    private String status = "";
    // Every editable setting's default value, collected automatically: a build
    // pass renders every page at defaults and records each row.
    private static final Map<String, Object> ROW_DEFAULTS = new HashMap<>();
    // Display function per row, so a default value renders like the live one.
    private static final Map<String, DoubleFunction<String>> SHOWN_AS = new HashMap<>();
    // Which settings gate on which: "Page>Row" child -> parents. A parent is
    // either another row on the page or, starting with "*", a global toggle.
    private static final Map<String, List<String>> PARENTS = new HashMap<>();
    /**
     * Filled by the static block below; the LinkedHashMap keeps insertion order, which follows
     * SETTING_HOLDERS and then each class's getDeclaredFields order.
     */
    private static final Map<String, Field> SETTINGS = new LinkedHashMap<>();
    // Config classes whose public static non-final fields are settings, keyed
    // by "Class.field".
    private static final Class<?>[] SETTING_HOLDERS = {DynamicFogHandler.class, FxConfig.class, StoryCloudConfig.class};
    static {
        // Only public static non-final fields qualify, so constants are left out; two fields of
        // one class can't collide because the key includes the field name.
        for (Class<?> holder : SETTING_HOLDERS) {
            for (Field field : holder.getDeclaredFields()) {
                int mods = field.getModifiers();
                if (Modifier.isPublic(mods) && Modifier.isStatic(mods) && !Modifier.isFinal(mods)) {
                    SETTINGS.put(holder.getSimpleName() + "." + field.getName(), field);
                }
            }
        }
    }

    // Each entry is page title, parent row, then the rows that depend on it.
    private static final String[][] DEPENDS = {
            {"Style","Toon Outlines","Outline Darkness","Outline Thickness","Outline Colour","Block Edges","Outline Reach"},
            {"Sun & Moon","Vivid Sky","Sky Colours","Vivid Sky Strength"},
            {"Sun & Moon","Sun Rays","Sun Ray Brightness"},
            {"Sun & Moon","Sun And Moon Glow","Sun Glow","Moon Glow"},
            {"Rays & Flare","God Rays","Ray Brightness","Ray Length"},
            {"Rays & Flare","Lens Flare","Flare Brightness"},
            {"Rays & Flare","*the Smooth art style","Lens Flare","Flare Brightness"},
            {"Haze","Screen Glow","Screen Glow Strength"},
            {"Haze","Haze Layer","Haze Strength","Haze Bottom","Haze Peak","Haze Top","Haze Distance"},
            {"Haze","Air Mist","Air Mist Amount"},
            {"Stars","Stars","How Many Stars","Star Brightness","Star Twinkle"},
            {"Stars","Stars By Day","How Many Day Stars","Day Star Brightness","Day Star Twinkle"},
            {"Stars","Pixel Star Sky","Milky Way"},
            {"Comets","Shooting Stars","How Often","At Once","Shooting Star Speed","Tail Length","Shooting Star Brightness","Shooting Star Colours","Shooting Star Colour","Shooting Star Head","Shooting Star Height","Meteor Shower Chance","Meteor Shower Size","Shower Nights","Shower Night Chance"},
            {"Comets","Shower Nights","Shower Night Chance"},
            {"Aurora","Northern Lights","Aurora Brightness","Aurora Nights","Aurora Speed"},
            {"Clouds","Cloud Shadows","Shadow Darkness","Shadow Softness"},
            {"Clouds","Storybook Clouds","Second Storybook Layer","Storybook Layer Height","Storybook Layer Coverage","Puff Size","Puff Height","Cloud Height","Sky Coverage"},
            {"Clouds","Second Storybook Layer","Storybook Layer Height","Storybook Layer Coverage"},
            {"Weather","Tint While Wet","Tint Strength"},
            {"Weather","Rainbows","Rainbow Chance","Rainbow Brightness"},
            {"Weather","Lightning Flash","Flash Strength"},
            {"Weather","Puddles","Puddle Amount"},
            {"Storms","Custom Rain","Rain Amount"},
            {"Storms","Raindrops On Screen","Screen Drop Amount"},
            {"Storms","Storm Sky","Storm Sky Strength"},
            {"Storms","Wet Surfaces","Wetness"},
            {"Storms","Blizzard","Blizzard Strength"},
            {"Storms","Sandstorm","Sandstorm Strength"},
            {"Light","Coloured Light","Torchlight Colour","Torchlight Strength","Moonlight Colour","Moonlight Strength"},
            {"Light","Sunrise Light","Sunrise Light Colour","Sunrise Light Strength"},
            {"Colour Grade","Colour Grade","Saturation","Vibrance","Soft Contrast","Warmth","Vignette","Dark Areas Fade","Darkness Vignette","Darkness Colour Loss"},
            {"Air","Floating Bits","How Many Bits","How Close","Per Tick Limit"},
            {"Air","Heat Haze","Haze Strength"},
            {"Air","Cold Air","Cold Strength"},
            {"Air","Lava Life","Lava Life Amount"},
            {"Plants","Ground Litter","Litter Amount"},
            {"Plants","Falling Leaves","Leaf Amount"},
            {"Plants","Grass Blades","Blade Density","Blade Style"},
            {"Plants","Wind Sway","Sway Strength"},
            {"Glow","Ore Glow","Ore Glow Strength"},
            {"Wind","Particle Wind","Particle Push"},
            {"Wind","Wind Bits","Bits Amount"},
            {"Wind","Wind Sounds","Wind Volume"},
            {"Wildlife","Butterflies","Butterfly Amount"},
            {"Wildlife","Birds","Bird Amount"},
            {"Wildlife","Fireflies","Firefly Amount"},
            {"Wildlife","Footstep Puffs","Footstep Amount"},
            {"Water","Sky Reflection","Reflection Strength"},
            {"Water","Water Reflections","Mirror Strength"},
            {"Water","Jumping Fish","Fish Amount"},
            {"Water","Water Sparkles","Sparkle Amount"},
            {"Waves & Foam","Water Wake","Water Wake Strength"},
            {"Waves & Foam","Water Ripples","Ripple Amount"},
            {"Waves & Foam","Rain Rings","Rain Ring Amount"},
            {"Waves & Foam","Waterfall Foam","Waterfall Foam Amount"},
            {"Waves & Foam","Shore Foam","Shore Foam Strength"},
            {"Underwater","Underwater Light Beams","Beam Brightness"},
            {"Underwater","*the Smooth art style","Underwater Light Beams","Beam Brightness"},
            {"Underwater","Caustics","Caustics Brightness"},
            {"Underwater","Underwater Bubbles","Bubble Amount"},
            {"Underwater","Deep Water","Deep Water Darkness"},
            {"Underwater","Marine Snow","Marine Snow Amount"},
            {"Underwater","Deep Sounds","Deep Sounds Volume"},
            {"Glow","Glow","Glow Strength","Glow Threshold","Glow Spread"},
            {"Glow","Ambient Occlusion","Occlusion Strength"},
            {"Glow","Sun Shadows","Shadow Strength","Shadow Softness"},
            {"Glow","*the Smooth art style","Shadow Softness"},
            {"Nether","Light Shafts","Shaft Strength"},
            {"Nether","Lava Mist","Mist Density"},
            {"Nether","Embers And Ash","Ember Amount"},
            {"Nether","Nether Storms","Storm Frequency","Storm Strength"},
            {"Nether","Lava Surface","Surface Amount"},
            {"Nether","Lava Particles","Lava Particle Amount"},
            {"End","End Dust","Dust Amount"},
            {"End","End Mist","Mist Amount"},
            {"End","End Shadows","Shadow Amount"},
            {"End","End Fog","Fog Thickness"},
    };
    static {
        // Every name from index 2 on becomes a child of the name at index 1, and lists build up
        // when a child appears in several entries. For example "Shower Night Chance" on "Comets"
        // is listed under both "Shooting Stars" and "Shower Nights", so "Comets>Shower Night
        // Chance" maps to ["Shooting Stars", "Shower Nights"] in that order.
        for (String[] group : DEPENDS) {
            for (int i = 2; i < group.length; i++) {
                PARENTS.computeIfAbsent(group[0] + ">" + group[i], k -> new ArrayList<>()).add(group[1]);
            }
        }
    }
    /**
     * Keyed by widget identity, so two widgets that compare equal still keep separate parent
     * lists; each list holds row keys from rowKey or "*" global-toggle names as given.
     */
    private final Map<AbstractWidget, List<String>> needs = new IdentityHashMap<>();
    // Reset-to-default info, kept beside the parents for each tracked widget.
    private record RowInfo(Supplier<Object> now, Object def, Consumer<Object> reset, String defText) {}
    /**
     * Only widgets whose row has a recorded default get an entry, so the changed and defaults
     * hooks return false or null for the rest.
     */
    private final Map<AbstractWidget, RowInfo> rowInfo = new IdentityHashMap<>();
    private boolean collecting; // this build pass is gathering the default table
    private String touched;     // label of the last in-page data change, the history tag

    // Where the settings panel sits on screen, set in m_7856_.
    private EditHistory.Snapshot committed; // state as of the last commit
    private AbstractButton undoButton;
    private AbstractButton redoButton;
    private int areaX;
    private int areaRight;
    private int navX;
    private int navTop;
    private int navBottom;
    private int contentX;
    private int contentW;
    private int rowsTop;
    private int rowsBottom;
    private int rowsVisible;
    private int statusY;
    private int searchY;
    private int linkY;

    /**
     * Opens on the remembered page and scroll; existing is copied twice so working can change
     * without touching either the stored override or the openedBiome baseline.
     */
    public AtmosphereScreen(ResourceLocation biomeId) {
        super(Component.m_237113_("Atmosphere"));
        this.biomeId = biomeId;
        currentPage = Mth.m_14045_(lastPage, 0, PAGE_TITLES.length - 1);
        scroll = Math.max(0, lastScroll);
        AtmosphereConfigManager.AtmosphereSettings existing = AtmosphereConfigManager.ATMOSPHERES.get(biomeId);
        working = existing != null ? existing.copy() : new AtmosphereConfigManager.AtmosphereSettings();
        openedBiome = existing != null ? existing.copy() : null;
        // Must be set before capture() below, which reads it to decide whether the snapshot holds
        // settings or null.
        biomeCleared = existing == null;
        openedWorld = snapshot();
        // The first history baseline, so the first edit records this opening state as its
        // "before".
        committed = capture();
    }

    /**
     * Takes effect on the next construction, which reads lastPage; scroll is reset so the new page
     * starts at its top.
     */
    public static void startOn(int page) {
        lastPage = Mth.m_14045_(page, 0, PAGE_TITLES.length - 1);
        lastScroll = 0;
    }

    /**
     * True for this screen or its colour picker, so code elsewhere can treat both as live editing.
     */
    public static boolean isLiveEdit(Screen screen) {
        return screen instanceof AtmosphereScreen || screen instanceof ColorPickerScreen;
    }

    /**
     * Before layout, the override is pushed to or removed from the shared map, so the world shows
     * the current state each time the screen is initialised.
     */
    protected void m_7856_() {
        if (biomeCleared) {
            AtmosphereConfigManager.ATMOSPHERES.remove(biomeId);
        } else {
            AtmosphereConfigManager.ATMOSPHERES.put(biomeId, working);
        }
        AtmosphereConfigManager.refreshOverrideFlags();
        BiomeColorModifier.clearCache();
        // The flag is cleared before refreshBiomeColors, so a burst of changes costs one refresh
        // on the next init.
        if (vegDirty) {
            vegDirty = false;
            DynamicFogHandler.refreshBiomeColors();
        }
        // The panel takes 54 percent of f_96543_, held between 330 and 470 by the Mth call, and
        // never more than f_96543_ less 16; at 800 that gives 432, and areaX becomes 800 - 432 -
        // 10 = 358 when docked right.
        int areaW = Math.min(f_96543_ - 16, Mth.m_14045_(f_96543_ * 54 / 100, 330, 470));
        areaX = dockRight ? f_96543_ - areaW - 10 : 10;
        areaRight = areaX + areaW;
        navX = areaX + 6;
        navTop = 10;
        navBottom = f_96544_ - 26;
        // Leaves 96 pixels for the page list plus a 16-pixel gap before the setting rows.
        contentX = areaX + 96 + 16;
        contentW = areaRight - contentX;
        searchY = 7;
        rowsTop = 46;
        linkY = f_96544_ - 22;
        statusY = f_96544_ - 46;
        rowsBottom = statusY - 2;
        // Each row is 20 pixels tall; with f_96544_ of 240, statusY is 194 and rowsBottom is 192,
        // giving (192 - 46) / 20 = 7 visible rows, with at least 1 on a very short screen.
        rowsVisible = Math.max(1, (rowsBottom - rowsTop) / 20);
        // These static hooks close over this screen's rowInfo, so they answer for whichever screen
        // ran m_7856_ most recently.
        AtmosphereUi.changed = w -> {
            RowInfo info = rowInfo.get(w);
            return info != null && differs(info.now().get(), info.def());
        };
        AtmosphereUi.defaults = w -> {
            RowInfo info = rowInfo.get(w);
            return info == null ? null : info.def();
        };
        if (searchBox == null) {
            searchBox = new EditBox(f_96547_, 0, 0, 10, 10, Component.m_237119_());
            searchBox.m_257771_(Component.m_237113_("Search all settings"));
            searchBox.m_94182_(false);
            searchBox.m_94199_(40);
            searchBox.m_94151_(s -> needsRebuild = true);
        }
        if (presetNameBox == null) {
            presetNameBox = new EditBox(f_96547_, 0, 0, 10, 16, Component.m_237119_());
            presetNameBox.m_257771_(Component.m_237113_("Name your preset"));
            presetNameBox.m_94199_(32);
        }
        if (biomeFilterBox == null) {
            biomeFilterBox = new EditBox(f_96547_, 0, 0, 10, 16, Component.m_237119_());
            biomeFilterBox.m_257771_(Component.m_237113_("Search biomes"));
            biomeFilterBox.m_94199_(48);
            biomeFilterBox.m_94151_(s -> needsRebuild = true);
        }
        searchBox.m_264152_(contentX + 6, searchY + 4);
        searchBox.m_93674_(contentW - 12);
        build();
    }

    /**
     * The order matters each tick: pending edits are committed first, then any rebuild runs, and
     * gating runs last so new widgets are gated right away.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        // Commit once the left button is up, so a whole drag is one history step.
        if (f_96541_ == null || !f_96541_.f_91067_.m_91560_()) {
            commitPending();
        }
        // Cleared before build() so a rebuild that sets the flag again runs on the next tick
        // rather than being lost.
        if (needsRebuild) {
            needsRebuild = false;
            build();
        }
        refreshModifiedMarks();
        // A gated widget gets f_93623_ only while f_93624_ holds and enabled() accepts its
        // parents, so hidden or blocked rows can't be used.
        for (AbstractWidget widget : needs.keySet()) {
            widget.f_93623_ = widget.f_93624_ && enabled(widget);
        }
    }

    /**
     * A cleared biome is stored as null settings, which restore reads as "remove the override".
     */
    private EditHistory.Snapshot capture() {
        return new EditHistory.Snapshot(snapshot(), biomeId, biomeCleared ? null : working.copy());
    }

    /**
     * Undo can reach a step for a different biome; its current stored value is read from the
     * shared map instead of from working.
     */
    private EditHistory.Snapshot captureFor(ResourceLocation id) {
        if (id.equals(biomeId)) {
            return capture();
        }
        AtmosphereConfigManager.AtmosphereSettings stored = AtmosphereConfigManager.ATMOSPHERES.get(id);
        return new EditHistory.Snapshot(snapshot(), id, stored == null ? null : stored.copy());
    }

    /**
     * Records the previous baseline, not the new state, so each history step holds the "before"
     * picture plus the label of the last touched row.
     */
    private void commitPending() {
        EditHistory.Snapshot now = capture();
        // With no real change, the touched label is dropped so it can't be attached to a later,
        // unrelated edit.
        if (EditHistory.same(now, committed)) {
            touched = null;
            return;
        }
        EditHistory.record(committed, touched != null ? touched : "A change", System.currentTimeMillis());
        committed = now;
        touched = null;
        refreshUndoButtons();
    }

    /**
     * Pending edits are committed first so an unfinished change becomes its own step and is undone
     * first.
     */
    private void undo() {
        commitPending();
        EditHistory.Step step = EditHistory.UNDO.pollFirst();
        if (step == null) {
            status = "Nothing to undo";
            return;
        }
        // Pushes the current state of the same biome the step touched, keeping label and time, so
        // redo restores exactly what undo replaced.
        EditHistory.REDO.addFirst(new EditHistory.Step(captureFor(step.before().biome()), step.label(), step.at()));
        restore(step.before());
        status = "Undid " + step.label();
    }

    private void redo() {
        commitPending();
        EditHistory.Step step = EditHistory.REDO.pollFirst();
        if (step == null) {
            status = "Nothing to redo";
            return;
        }
        EditHistory.UNDO.addFirst(new EditHistory.Step(captureFor(step.before().biome()), step.label(), step.at()));
        restore(step.before());
        status = "Redid " + step.label();
    }

    /**
     * Toggles are read before writing, because GlowTag.refresh is needed only when one of these
     * two values changes.
     */
    private void restore(EditHistory.Snapshot to) {
        boolean oreGlow = FxConfig.oreGlow;
        boolean stemPulse = FxConfig.stemPulse;
        for (Map.Entry<String, Object> entry : to.world().entrySet()) {
            write(entry.getKey(), entry.getValue());
        }
        // For this screen's biome the snapshot is copied into working so the map keeps pointing at
        // the edited object; for another biome a copy is stored so later edits can't change the
        // history entry.
        if (to.biome().equals(biomeId)) {
            biomeCleared = to.settings() == null;
            working.copyFrom(biomeCleared ? new AtmosphereConfigManager.AtmosphereSettings() : to.settings());
            if (biomeCleared) {
                AtmosphereConfigManager.ATMOSPHERES.remove(biomeId);
            } else {
                AtmosphereConfigManager.ATMOSPHERES.put(biomeId, working);
            }
        } else if (to.settings() == null) {
            AtmosphereConfigManager.ATMOSPHERES.remove(to.biome());
        } else {
            AtmosphereConfigManager.ATMOSPHERES.put(to.biome(), to.settings().copy());
        }
        if (oreGlow != FxConfig.oreGlow || stemPulse != FxConfig.stemPulse) {
            GlowTag.refresh();
        }
        // Resetting the baseline here keeps the restore from being recorded as a new change on the
        // next tick.
        committed = capture();
        touched = null;
        confirmReset = false;
        afterBulkChange();
    }

    /**
     * Either button may still be null before the page holding it is built; each is enabled only
     * while its stack has a step, and its tip names that step.
     */
    private void refreshUndoButtons() {
        if (undoButton != null) {
            EditHistory.Step next = EditHistory.UNDO.peekFirst();
            undoButton.f_93623_ = next != null;
            tip(undoButton, next == null ? "Nothing to undo yet. Ctrl+Z" : "Undo " + next.label() + ". Ctrl+Z");
        }
        if (redoButton != null) {
            EditHistory.Step next = EditHistory.REDO.peekFirst();
            redoButton.f_93623_ = next != null;
            tip(redoButton, next == null ? "Nothing to redo. Ctrl+Y" : "Redo " + next.label() + ". Ctrl+Y");
        }
    }

    /**
     * Only marks the label; the history step is written later by commitPending once the mouse
     * button is released.
     */
    private void touch(String label) {
        touched = label;
    }

    /**
     * Pages below index 5 are tagged with the biome name, others with the page path; on a page
     * titled "Storms" at index 5 or above, "Rain Amount" becomes "Storms > Rain Amount". SHOWN_AS
     * is looked up by this same name.
     */
    private String historyName(String label) {
        return buildingPage < 5 ? label + " (" + friendly(biomeId) + ")" : PAGE_TITLES[buildingPage] + " > " + label;
    }

    // Builds every page once at default values to fill ROW_DEFAULTS, then puts
    // the live values back.
    private void collectDefaults() {
        // Runs once per game session because ROW_DEFAULTS is static; it runs again only while the
        // table is still empty.
        if (!ROW_DEFAULTS.isEmpty()) {
            return;
        }
        Map<String, Object> live = snapshot();
        AtmosphereConfigManager.AtmosphereSettings liveBiome = working.copy();
        int livePage = buildingPage;
        try {
            for (Map.Entry<String, Object> entry : defaults().entrySet()) {
                write(entry.getKey(), entry.getValue());
            }
            working.copyFrom(new AtmosphereConfigManager.AtmosphereSettings());
            collecting = true;
            // Pages 0 to 29 are built with collecting set, so skipRow records each row and skips
            // its widget; page 30 is left out because it filters by these defaults.
            for (int page = 0; page < 30; page++) {
                buildingPage = page;
                buildPage(page);
            }
        } finally {
            collecting = false;
            buildingPage = livePage;
            for (Map.Entry<String, Object> entry : live.entrySet()) {
                write(entry.getKey(), entry.getValue());
            }
            working.copyFrom(liveBiome);
        }
    }

    /**
     * Includes the page index so a label used on two pages, such as "Haze Strength" on both "Haze"
     * and "Air", keeps two separate defaults.
     */
    private String rowKey(String label) {
        return buildingPage + "|" + label;
    }

    /**
     * Returns true when the row should not be shown; during collection that covers every row after
     * its first value is recorded, and putIfAbsent keeps the first value if a label repeats on one
     * page.
     */
    private boolean skipRow(String label, String tip, Object now) {
        if (collecting) {
            ROW_DEFAULTS.putIfAbsent(rowKey(label), now);
            return true;
        }
        if (searching()) {
            return !matches(label, tip);
        }
        // Page 30 lists only the rows that differ from their default.
        if (currentPage == 30) {
            Object def = ROW_DEFAULTS.get(rowKey(label));
            return def == null || !differs(now, def);
        }
        return false;
    }

    /**
     * Non-"*" parents are turned into row keys for the page being built; on "Rays & Flare", "Flare
     * Brightness" maps to that page's "Lens Flare" key followed by "*the Smooth art style".
     */
    private void track(AbstractWidget widget, String label, Supplier<Object> now, Consumer<Object> reset) {
        List<String> parents = PARENTS.get(PAGE_TITLES[buildingPage] + ">" + label);
        if (parents != null) {
            needs.put(widget, parents.stream().map(p -> p.startsWith("*") ? p : rowKey(p)).toList());
        }
        Object def = ROW_DEFAULTS.get(rowKey(label));
        if (def != null) {
            rowInfo.put(widget, new RowInfo(now, def, reset, defaultText(label, def)));
        }
    }

    /**
     * The checks run in order, so an Integer with a slider formatter uses that formatter before
     * the colour case; a negative Integer colour shows as "Auto".
     */
    private String defaultText(String label, Object def) {
        if (def instanceof Boolean on) {
            return on.booleanValue() ? "On" : "Off";
        }
        DoubleFunction<String> asSlider = SHOWN_AS.get(historyName(label));
        if (asSlider != null && def instanceof Number n) {
            return asSlider.apply(n.doubleValue());
        }
        if (def instanceof Integer rgb) {
            return rgb.intValue() < 0 ? "Auto" : ColorMath.hex(rgb.intValue());
        }
        return String.valueOf(def);
    }

    /**
     * Numbers of any type compare as doubles within a relative tolerance of 0.0001 × max(1,
     * |default|); a default of 0.5 accepts 0.50005 as equal, and a default of 200 accepts up to
     * 0.02 off.
     */
    private static boolean differs(Object now, Object def) {
        if (now instanceof Number nowNumber && def instanceof Number defNumber) {
            double x = nowNumber.doubleValue();
            double y = defNumber.doubleValue();
            return Math.abs(x - y) > 0.0001 * Math.max(1.0, Math.abs(y));
        }
        return !Objects.equals(now, def);
    }

    /**
     * Returns false and sets the status line when nothing would change; otherwise the row's own
     * reset consumer writes the stored default and a UI sound plays.
     */
    private boolean resetRow(RowInfo info) {
        if (!differs(info.now().get(), info.def())) {
            status = "Already at default";
            return false;
        }
        info.reset().accept(info.def());
        ColorPickerScreen.playUi(SoundEvents.f_12209_, 1.3F);
        return true;
    }
}
