/*
 * Client-side settings screen for atmosphere effects: page builders add headings (plain strings)
 * and widget rows to the shared rows list, and callbacks on those rows change settings and set
 * needsRebuild so the page is built again with fresh values. Nether and End pages write straight
 * into FxConfig statics. The preset, copy and reset pages act on PresetManager, the stored
 * per-biome entries in AtmosphereConfigManager.ATMOSPHERES, and the working settings of the biome
 * being edited. Snapshots taken on open (openedWorld, openedBiome) let undoAll restore that state,
 * and biomeCleared tracks whether this biome should have no stored entry. Bulk changes go through
 * afterBulkChange to refresh caches, while saving only happens in applyCopy and in saveAndClose,
 * which runs when the screen closes.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.StoryClouds;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class AtmosphereScreen extends Screen {
    /**
     * Setting names that randomizeEverything skips, so the effect-report switch keeps whatever
     * state it had.
     */
    private static final Set<String> NEVER_RANDOM = Set.of("FxConfig.debugOverlay");
    /**
     * Static, so they outlive one screen instance; remember writes them from saveAndClose, letting
     * a reopened screen start on the same page and scroll.
     */
    private static int lastPage;
    private static int lastScroll;
    private final ResourceLocation biomeId;
    /**
     * The biome's settings being edited. markEdited and undoAll put this same object into
     * ATMOSPHERES, so edits to it show in the stored entry at once.
     */
    private final AtmosphereConfigManager.AtmosphereSettings working;
    /**
     * Snapshot of the biome's entry when the screen opened; null means the biome had no entry, and
     * undoAll then clears it again.
     */
    private final AtmosphereConfigManager.AtmosphereSettings openedBiome;
    /**
     * Every shared setting's value at open, keyed by the same names write takes; undoAll replays
     * all of them.
     */
    private final Map<String, Object> openedWorld;
    /**
     * Holds String entries as headings and widget rows; the page builders append to it in display
     * order.
     */
    private final List<Object> rows = new ArrayList<>();
    private final List<ResourceLocation> allBiomes = new ArrayList<>();
    /**
     * Target biomes for applyCopy; clicking a biome's list row adds or removes it here.
     */
    private final Set<ResourceLocation> copyPicked = new HashSet<>();
    /**
     * The four copy groups; all but block colours start ticked.
     */
    private boolean copyFogColors = true;
    private boolean copyFogDistance = true;
    private boolean copySkyAndAir = true;
    private boolean copyBlockColors;
    /**
     * An empty list makes presetsPage read the folder again, so an empty folder is re-listed on
     * each build of that page.
     */
    private List<String> presets = List.of();
    private String selectedPreset;
    private EditBox presetNameBox;
    private EditBox biomeFilterBox;
    private int currentPage;
    private int scroll;
    /**
     * Set by almost every action callback to ask for the page to be rebuilt with fresh widget
     * values.
     */
    private boolean needsRebuild;
    /**
     * True when this biome is meant to have no stored entry; saveAndClose then removes it instead
     * of storing working.
     */
    private boolean biomeCleared;
    /**
     * Two-click guards: the first click only sets the flag and rebuilds, which swaps the button
     * label for a warning.
     */
    private boolean confirmReset;
    private boolean confirmWipe;
    private boolean confirmRandom;
    /**
     * veg sets vegDirty. afterBulkChange and saveAndClose clear both flags, and saveAndClose
     * rebuilds the stars only when starsDirty is set.
     */
    private boolean vegDirty;
    private boolean starsDirty;

    /**
     * One-line message shown to the user after an action; each action overwrites it.
     */
    private String status = "";
    /**
     * Position and width passed to each row widget built on the page.
     */
    private int contentX;
    private int contentW;
    private int rowsTop;

    /**
     * Nether effect rows. Every control reads and writes an FxConfig static directly, so a change
     * takes effect immediately but is only saved on close. Most amount sliders go down to 0, while
     * Storm Strength starts at 0.3 and so can never reach zero.
     */
    private void worldNether() {
        toggle("Light Shafts", () -> FxConfig.netherRays, v -> FxConfig.netherRays = v, "Distant light streaks in the Nether haze.");
        slider("Shaft Strength", (float) FxConfig.netherRaysStrength, 0.0F, 2.0F, 2, "x",
                v -> FxConfig.netherRaysStrength = v, "How bright the light shafts are.");
        toggle("Lava Mist", () -> FxConfig.netherMist, v -> FxConfig.netherMist = v, "A glowing haze lies low over the lava seas and drifts on the hot air.");
        slider("Mist Density", (float) FxConfig.netherMistDensity, 0.0F, 2.0F, 2, "x",
                v -> FxConfig.netherMistDensity = v, "How thick the glowing mist is.");
        toggle("Embers And Ash", () -> FxConfig.netherDust, v -> FxConfig.netherDust = v,
                "Glowing embers float up and hot ash flakes tumble down, coloured by the biome.");
        slider("Ember Amount", (float) FxConfig.netherDustAmount, 0.0F, 3.0F, 2, "x",
                v -> FxConfig.netherDustAmount = v, "How many embers and ash flakes fill the air.");
        toggle("Nether Storms", () -> FxConfig.netherStorms, v -> FxConfig.netherStorms = v, "Ash storms now and then.");
        slider("Storm Frequency", (float) FxConfig.netherStormRate, 0.0F, 3.0F, 2, "x",
                v -> FxConfig.netherStormRate = v, "How often storms come. 0 means never.");
        toggle("Lava Surface", () -> FxConfig.lavaCrust, v -> FxConfig.lavaCrust = v, "Glowing pixel lava surface.");
        slider("Surface Amount", (float) FxConfig.lavaCrustAmount, 0.0F, 2.0F, 2, "x",
                v -> FxConfig.lavaCrustAmount = v, "How strongly the glowing mosaic covers the lava.");
        slider("Storm Strength", (float) FxConfig.netherStormStrength, 0.3F, 2.0F, 2, "x",
                v -> FxConfig.netherStormStrength = v, "How close the storm fog closes in and how much dust the wind carries.");
        toggle("Lava Particles", () -> FxConfig.lavaParticles, v -> FxConfig.lavaParticles = v, "Pixel-art lava particles.");
        slider("Lava Particle Amount", (float) FxConfig.lavaParticlesAmount, 0.0F, 2.0F, 2, "x",
                v -> FxConfig.lavaParticlesAmount = v, "How busy the lava surface is. Big lava lakes erupt far more than small pools.");
        toggle("Lava Eruptions", () -> FxConfig.lavaEruptions, v -> FxConfig.lavaEruptions = v, "Lava pools burst now and then.");
        toggle("Nether Portals", () -> FxConfig.netherPortalFx, v -> FxConfig.netherPortalFx = v, "Swirling glowing Nether portals.");
    }

    /**
     * End effect rows, built the same way as the Nether page; Fog Thickness has a floor of 0.3,
     * and the other sliders here start at 0.
     */
    private void worldEnd() {
        toggle("End Sky", () -> FxConfig.endSky, v -> FxConfig.endSky = v, "Violet nebula End sky.");
        toggle("End Dust", () -> FxConfig.endDust, v -> FxConfig.endDust = v,
                "Glowing motes drift and sparkle in the air of the End.");
        slider("Dust Amount", (float) FxConfig.endDustAmount, 0.0F, 3.0F, 2, "x",
                v -> FxConfig.endDustAmount = v, "How many glowing motes fill the air.");
        toggle("End Mist", () -> FxConfig.endMist, v -> FxConfig.endMist = v, "Lavender mist over End islands.");
        slider("Mist Amount", (float) FxConfig.endMistAmount, 0.0F, 2.0F, 2, "x",
                v -> FxConfig.endMistAmount = v, "How thick the End mist and void haze are.");
        toggle("End Shadows", () -> FxConfig.endShadows, v -> FxConfig.endShadows = v, "Huge shadows drift over the End.");
        slider("Shadow Amount", (float) FxConfig.endShadowAmount, 0.0F, 2.0F, 2, "x",
                v -> FxConfig.endShadowAmount = v, "How dark the drifting shadows are.");
        toggle("Portal Glow", () -> FxConfig.portalGlow, v -> FxConfig.portalGlow = v, "Glowing End portals and eye sparks.");
        toggle("End Fog", () -> FxConfig.endFog, v -> FxConfig.endFog = v, "Lilac distance fog in the End.");
        slider("Fog Thickness", (float) FxConfig.endFogDensity, 0.3F, 2.0F, 2, "x",
                v -> FxConfig.endFogDensity = v, "Higher pulls the haze in closer.");
        toggle("End Portal Air", () -> FxConfig.endPortalFx, v -> FxConfig.endPortalFx = v,
                "Light column over open End portals.");
    }

    /** Preset page: save, load and delete presets, plus the effect report and the randomizer. */
    private void presetsPage() {
        // Lazy listing: the preset folder is only read when the cached list is empty.
        if (presets.isEmpty()) presets = PresetManager.list();
        editBox(presetNameBox);
        button("Save As Preset", () -> {
            // The typed name is sanitised first, and a name that is empty after sanitising is
            // refused before anything is written.
            String clean = PresetManager.sanitize(presetNameBox.m_94155_());
            if (clean.isEmpty()) { status = "Type a name first"; return; }
            if (PresetManager.save(clean)) {
                presets = PresetManager.list();
                selectedPreset = clean;
                // Only a successful save selects the new preset and empties the name box; a failed
                // save keeps the typed text.
                presetNameBox.m_94144_("");
                status = "Saved " + clean;
                ColorPickerScreen.playUi(SoundEvents.f_12210_, 1.2f);
            } else {
                status = "Could not write that preset";
            }
            // Rebuilds in both outcomes, so the status line and the preset list update.
            needsRebuild = true;
        }, "Writes every setting and every tuned biome into the preset folder.");

        toggle("Show Effect Report", () -> FxConfig.debugOverlay, v -> FxConfig.debugOverlay = v,
                "Shows which effects run and their GPU cost.");

        rows.add("Feeling lucky??");
        // Two-click confirm: the first click arms confirmRandom and rebuilds to show the warning
        // label; only a second click runs the randomizer.
        button(confirmRandom ? "Sure? Your settings will be gone" : "Randomize Everything", () -> {
            if (!confirmRandom) { confirmRandom = true; needsRebuild = true; return; }
            confirmRandom = false;
            randomizeEverything();
        }, "Randomizes every setting. Save a preset first.");
        rows.add("Save a preset first, this overwrites EVERYTHING.");

        rows.add(presets.isEmpty() ? "No presets saved yet" : "Saved presets");
        for (String name : presets) {
            // Each row captures its own name, shows as picked while it equals selectedPreset, and
            // on click selects it and rebuilds to show the Load and Delete buttons.
            addRow(new ListRow(contentX, rowsTop, contentW, 18, name,
                    () -> name.equals(selectedPreset), () -> { selectedPreset = name; ColorPickerScreen.playUi(SoundEvents.f_12215_, 1.4f); needsRebuild = true; }),
                    "Click to pick this preset.");
        }
        // Load and Delete only appear once a preset is picked.
        if (selectedPreset != null) {
            button("Load " + selectedPreset, () -> {
                boolean ok = PresetManager.apply(selectedPreset);
                status = ok ? "Loaded " + selectedPreset : "Could not read that preset";
                if (ok) ColorPickerScreen.playUi(SoundEvents.f_12210_, 1.4f);
                needsRebuild = true;
            }, "Replaces everything with what this preset holds.");
            button("Delete " + selectedPreset, () -> {
                if (PresetManager.delete(selectedPreset)) {
                    status = "Deleted " + selectedPreset;
                    // The selection is cleared after a successful delete, so the Load and Delete
                    // buttons are gone on the next rebuild.
                    selectedPreset = null;
                    presets = PresetManager.list();
                } else status = "Could not delete that preset";
                needsRebuild = true;
            }, "Removes the preset folder from disk.");
        }
        // The tooltip shows the preset folder path.
        button("Reload Folder", () -> { presets = PresetManager.list(); status = "Read the preset folder again"; needsRebuild = true; },
                PresetManager.folder().toString());
    }

    /** Every numeric setting to a random multiple of its default, every Hex setting to any colour,
     *  every toggle a coin flip; then this biome's colours, fog distance and particle are rolled too. */
    private void randomizeEverything() {
        // Unseeded, so every run gives a different result.
        Random rng = new Random();
        Map<String, Object> defaults = defaults();
        // TAB_FIELDS lists the setting names page by page. The type of each name's default decides
        // how it is rolled, and names whose default is not a Boolean, Integer or Double are left
        // untouched.
        for (String[] group : TAB_FIELDS) {
            for (String name : group) {
                if (NEVER_RANDOM.contains(name)) continue;
                Object d = defaults.get(name);
                if (d instanceof Boolean) {
                    write(name, rng.nextBoolean());
                } else if (d instanceof Integer id) {
                    write(name, name.endsWith("Hex")
                            ? rng.nextInt(0x1000000)
                            : (int) Math.max(1, Math.round(id * spread(rng))));
                } else if (d instanceof Double dd) {
                    // Doubles are scaled by the spread without rounding. The spread is always
                    // positive, so a default of 0 stays 0 and nothing turns negative.
                    write(name, dd * spread(rng));
                }
            }
        }
        // If the biome was cleared, markEdited also re-registers working in ATMOSPHERES, so the
        // direct field writes below land in the stored entry.
        markEdited(); // writing all the biome colours directly bypasses the grouped setters
        working.fogHex = rng.nextInt(0x1000000);
        working.skyHex = rng.nextInt(0x1000000);
        working.hazeHex = rng.nextInt(0x1000000);
        working.dawnDuskHex = rng.nextInt(0x1000000);
        working.nightHex = rng.nextInt(0x1000000);
        working.rainFogHex = rng.nextInt(0x1000000);
        working.thunderFogHex = rng.nextInt(0x1000000);
        working.waterFogHex = rng.nextInt(0x1000000);
        // fogStart falls in 2 to 62, and fogEnd lies 8 to 168 beyond it, so the end always sits at
        // least 8 past the start. For example, a start of 30 gives an end between 38 and 198.
        working.fogStart = 2f + rng.nextFloat() * 60f;
        working.fogEnd = working.fogStart + 8f + rng.nextFloat() * 160f;
        // Picks the id column of a random PARTICLES entry.
        working.mistParticle = PARTICLES[rng.nextInt(PARTICLES.length)][0];
        // The fog switches are forced on so the random values actually show.
        DynamicFogHandler.masterEnabled = true;
        DynamicFogHandler.dynamicFogEnabled = true;
        status = "Randomized. Undo All puts it back.";
        // Refreshes caches and rebuilds the page; nothing is saved until the screen closes, so
        // undoAll can still restore the opening state.
        afterBulkChange();
    }

    /** A multiplicative spread around 1.0: ~0.4x .. ~2.2x, both under- and overshooting. */
    private static double spread(Random rng) {
        // nextDouble is in [0,1), so the factor is in [0.4, 2.2); for example, 0.5 gives 1.3.
        return 0.4 + rng.nextDouble() * 1.8;
    }

    private void copyPage() {
        // The biome list is filled once, sorted by id, and only when this chain is non-null;
        // otherwise it stays empty and is tried again on the next rebuild.
        if (allBiomes.isEmpty() && f_96541_ != null && f_96541_.f_91073_ != null) {
            f_96541_.f_91073_.m_9598_().m_175515_(Registries.f_256952_).m_6566_().stream()
                    .sorted().forEach(allBiomes::add);
        }
        rows.add("What to copy across");
        addRow(new ToggleRow(contentX, rowsTop, contentW, 18, "Fog colours", () -> copyFogColors, v -> copyFogColors = v),
                "Fog, sunset and night colours.");
        addRow(new ToggleRow(contentX, rowsTop, contentW, 18, "Fog distance", () -> copyFogDistance, v -> copyFogDistance = v),
                "How near and far the fog sits.");
        addRow(new ToggleRow(contentX, rowsTop, contentW, 18, "Sky and air", () -> copySkyAndAir, v -> copySkyAndAir = v),
                "Sky colour, horizon glow, floating bits, water.");
        addRow(new ToggleRow(contentX, rowsTop, contentW, 18, "Block colours", () -> copyBlockColors, v -> copyBlockColors = v),
                "Grass, leaf and water colours.");
        // The label counts the ticked biomes and picks the singular or plural form.
        button("Copy To " + copyPicked.size() + (copyPicked.size() == 1 ? " Biome" : " Biomes"), this::applyCopy,
                "Paste the ticked groups onto every ticked biome below.");

        rows.add("Tick the biomes to paste onto");
        editBox(biomeFilterBox);
        // With nothing ticked, this ticks only the biomes the filter currently shows; otherwise it
        // unticks all of them, including ones hidden by the filter.
        button(copyPicked.isEmpty() ? "Tick Everything Shown" : "Untick Everything", () -> {
            if (copyPicked.isEmpty()) copyPicked.addAll(shownBiomes());
            else copyPicked.clear();
            needsRebuild = true;
        }, "Quickly tick or untick the whole list.");
        for (ResourceLocation id : shownBiomes()) {
            addRow(new ListRow(contentX, rowsTop, contentW, 18, friendly(id),
                    () -> copyPicked.contains(id), () -> {
                        // remove returns false when the id was absent, so this single call toggles
                        // membership.
                        if (!copyPicked.remove(id)) copyPicked.add(id);
                        needsRebuild = true;
                    }), id.toString());
        }
    }

    private void resetEverythingPage() {
        rows.add("Start over");
        // Same two-click guard as the randomizer, using confirmWipe.
        button(confirmWipe ? "Click again to wipe everything" : "Reset Everything To Default", () -> {
            if (!confirmWipe) { confirmWipe = true; needsRebuild = true; return; }
            confirmWipe = false;
            // Resets the fog handler's settings, reloads the config defaults and blanks working.
            // Setting biomeCleared means saveAndClose drops this biome's entry, and nothing is
            // written to disk before then.
            DynamicFogHandler.resetDefaults();
            AtmosphereConfigManager.loadDefaults();
            working.copyFrom(new AtmosphereConfigManager.AtmosphereSettings());
            biomeCleared = true;
            status = "Everything is back to default";
            afterBulkChange();
        }, "Puts every setting and every tuned biome back the way the mod ships.");
        rows.add("Biomes go back to the built-in vanilla looks");
    }

    /** The biomes matching the filter, minus the one being edited. */
    private List<ResourceLocation> shownBiomes() {
        // The filter is lowercased and trimmed. An empty filter shows every biome; otherwise it is
        // a substring match on the whole lowercased id, so "des" matches "minecraft:desert".
        String needle = biomeFilterBox.m_94155_().toLowerCase(Locale.ROOT).trim();
        List<ResourceLocation> out = new ArrayList<>();
        for (ResourceLocation id : allBiomes) {
            // The biome being edited is never a copy target.
            if (id.equals(biomeId)) continue;
            if (!needle.isEmpty() && !id.toString().toLowerCase(Locale.ROOT).contains(needle)) continue;
            out.add(id);
        }
        return out;
    }

    private void applyCopy() {
        // Copies from the stored entry, not from working. With no entry (a cleared or untouched
        // biome) there is nothing to copy, and the checks below stop before anything is changed.
        AtmosphereConfigManager.AtmosphereSettings from = AtmosphereConfigManager.ATMOSPHERES.get(biomeId);
        if (from == null) { status = "This biome has nothing to copy yet"; return; }
        if (copyPicked.isEmpty()) { status = "Tick at least one biome below"; return; }
        if (!copyFogColors && !copyFogDistance && !copySkyAndAir && !copyBlockColors) {
            status = "Turn on at least one group to copy";
            return;
        }
        for (ResourceLocation id : copyPicked) {
            // A target without an entry gets fresh default settings first, and then only the
            // ticked groups are overwritten.
            AtmosphereConfigManager.AtmosphereSettings to =
                    AtmosphereConfigManager.ATMOSPHERES.computeIfAbsent(id, k -> new AtmosphereConfigManager.AtmosphereSettings());
            if (copyFogColors) {
                to.fogHex = from.fogHex; to.rainFogHex = from.rainFogHex; to.thunderFogHex = from.thunderFogHex;
                to.dawnDuskHex = from.dawnDuskHex; to.nightHex = from.nightHex; to.ambientHex = from.ambientHex;
                to.satBoost = from.satBoost; to.brightness = from.brightness;
            }
            if (copyFogDistance) {
                to.fogStart = from.fogStart; to.fogEnd = from.fogEnd; to.fogDensity = from.fogDensity;
                to.nightFogStartMul = from.nightFogStartMul; to.nightFogEndMul = from.nightFogEndMul;
                to.nearHaze = from.nearHaze; to.heightFogStr = from.heightFogStr; to.voidFogStr = from.voidFogStr;
                to.sphereFog = from.sphereFog; to.rainMult = from.rainMult;
            }
            if (copySkyAndAir) {
                to.skyHex = from.skyHex; to.skyTintStr = from.skyTintStr; to.hazeHex = from.hazeHex;
                to.hazeStrength = from.hazeStrength; to.mistParticle = from.mistParticle; to.mistRate = from.mistRate;
                to.dawnDuskStr = from.dawnDuskStr; to.nightStr = from.nightStr;
                to.waterFogHex = from.waterFogHex; to.waterFogDist = from.waterFogDist;
            }
            if (copyBlockColors) {
                to.grassHex = from.grassHex; to.foliageHex = from.foliageHex; to.waterHex = from.waterHex;
            }
        }
        // Unlike the other actions on this screen, a copy is saved at once.
        AtmosphereConfigManager.save();
        DynamicFogHandler.refreshBiomeColors();
        status = "Copied to " + copyPicked.size() + (copyPicked.size() == 1 ? " biome" : " biomes");
        ColorPickerScreen.playUi(SoundEvents.f_12210_, 1.2f);
    }

    /** A slider whose value lands in the biome's tuning rather than a setting field. */
    private void bslider(String label, float value, float min, float max, int decimals,
                         String unit, Consumer<Float> on, String tip) {
        // markEdited runs before the setter, so a cleared biome is registered again before its
        // value changes.
        slider(label, value, min, max, decimals, unit, v -> { markEdited(); on.accept(v); }, tip);
    }

    /** Same, for the biome colour slots. */
    private void bcolor(String label, IntSupplier get, IntConsumer set,
                        boolean allowAuto, int fallbackForPicker, String tip) {
        // Same order as bslider: markEdited first, then the colour setter.
        color(label, get, v -> { markEdited(); set.accept(v); }, allowAuto, fallbackForPicker, tip);
    }

    /** A biome vegetation colour: set its override, turn biome colours on if it is set, and clear the colour cache. */
    private void veg(String label, IntSupplier get, IntConsumer set,
                     int fallbackForPicker, String tip) {
        bcolor(label, get, v -> {
            set.accept(v);
            // Only a non-negative value switches biome colours on; a negative value, which
            // allowAuto permits, leaves that switch as it is.
            if (v >= 0) DynamicFogHandler.biomeColorsEnabled = true;
            AtmosphereConfigManager.refreshOverrideFlags();
            BiomeColorModifier.clearCache();
            vegDirty = true;
        }, true, fallbackForPicker, tip);
    }

    /** The selector's readable label for the working particle id. */
    private String particleValue() {
        // A null particle is looked up as "none"; an id not found in PARTICLES is shown as its raw
        // id.
        String id = working.mistParticle == null ? "none" : working.mistParticle;
        for (String[] p : PARTICLES) if (p[0].equalsIgnoreCase(id)) return p[1];
        return id;
    }

    /** Steps to the next particle in {@link #PARTICLES} (wrapping); returns the new id. */
    private static String nextParticle(String current) {
        // Wraps from the last entry back to the first; an unknown current id also yields the first
        // entry.
        for (int i = 0; i < PARTICLES.length; i++)
            if (PARTICLES[i][0].equalsIgnoreCase(current)) return PARTICLES[(i + 1) % PARTICLES.length][0];
        return PARTICLES[0][0];
    }

    /** A biome id written the way it is said out loud. */
    private static String friendly(ResourceLocation id) {
        // Underscores become spaces, and the other part of the id is added in parentheses unless
        // it is "minecraft".
        String name = id.m_135815_().replace('_', ' ');
        return "minecraft".equals(id.m_135827_()) ? name : name + " (" + id.m_135827_() + ")";
    }

    /** Any edit to a biome control means it is tuned from here on, not a bare default. */
    private void markEdited() {
        // Any edit cancels a pending page-reset confirmation.
        confirmReset = false;
        // Only the first edit after a clear does more: it puts working back into ATMOSPHERES and
        // refreshes the override flags and the colour cache.
        if (!biomeCleared) return;
        biomeCleared = false;
        AtmosphereConfigManager.ATMOSPHERES.put(biomeId, working);
        AtmosphereConfigManager.refreshOverrideFlags();
        BiomeColorModifier.clearCache();
    }

    /** Resets the current page to default on the second click. Biome pages drop the biome's
     *  entry; the other pages write back the default of each of their fields. Applied
     *  immediately, not saved. */
    private void resetPage() {
        // Pages from 30 upward have nothing this reset can act on.
        if (currentPage >= 30) {
            status = "Nothing to reset here";
            return;
        }
        if (!confirmReset) {
            confirmReset = true;
            needsRebuild = true;
            return;
        }
        confirmReset = false;
        // Pages 0 to 4 are biome pages, where reset removes the biome's entry and blanks working.
        if (currentPage < 5) {
            // A biome page: forget this biome's tuning completely.
            biomeCleared = true;
            AtmosphereConfigManager.ATMOSPHERES.remove(biomeId);
            working.copyFrom(new AtmosphereConfigManager.AtmosphereSettings());
            status = "This biome is back to default";
        } else {
            Map<String, Object> defaults = defaults();
            // Page 5 onward maps to TAB_FIELDS[currentPage - 5], so page 7 resets the names in
            // TAB_FIELDS[2] to their defaults.
            for (String name : TAB_FIELDS[currentPage - 5]) write(name, defaults.get(name));
            status = PAGE_TITLES[currentPage] + " is back to default";
        }
        afterBulkChange();
    }

    /** Puts every setting and this biome back to how it was when the screen opened. */
    private void undoAll() {
        confirmReset = false;
        // Writes back every shared setting captured at open, whether or not it was changed.
        for (Map.Entry<String, Object> e : openedWorld.entrySet()) {
            write(e.getKey(), e.getValue());
        }
        // Restores the biome entry if it existed at open, or clears it if it did not; nothing is
        // saved until close.
        if (openedBiome != null) {
            biomeCleared = false;
            working.copyFrom(openedBiome);
            AtmosphereConfigManager.ATMOSPHERES.put(biomeId, working);
        } else {
            biomeCleared = true;
            AtmosphereConfigManager.ATMOSPHERES.remove(biomeId);
            working.copyFrom(new AtmosphereConfigManager.AtmosphereSettings());
        }
        status = "Back to how it was when you opened this";
        afterBulkChange();
    }

    /** After a change that reaches beyond this biome: re-seed what built itself from
     *  the config, and rebuild the page so the widgets show the new values. */
    private void afterBulkChange() {
        // Refreshes everything derived from the config, so cached colours, clouds and stars match
        // the new values.
        AtmosphereConfigManager.refreshOverrideFlags();
        BiomeColorModifier.clearCache();
        StoryClouds.invalidate();
        DynamicFogHandler.rebuildStars();
        DynamicFogHandler.refreshBiomeColors();
        // Stars and vegetation were just rebuilt above, so both pending flags are cleared.
        starsDirty = false;
        vegDirty = false;
        needsRebuild = true;
        ColorPickerScreen.playUi(SoundEvents.f_12209_, 0.9f);
    }

    /** Remember where we were, so a reopen lands on the same page at the same scroll. */
    private void remember() {
        // Called only from saveAndClose here, so the position is stored when the screen closes.
        lastPage = currentPage;
        lastScroll = scroll;
    }

    /** One save for everything in the screen: the biome's tuning and the shared settings. */
    private void saveAndClose() {
        remember();
        // A cleared biome has its entry removed; otherwise a copy of working is stored before both
        // configs are saved.
        if (biomeCleared) AtmosphereConfigManager.ATMOSPHERES.remove(biomeId);
        else AtmosphereConfigManager.ATMOSPHERES.put(biomeId, working.copy());
        AtmosphereConfigManager.save();
        DynamicFogHandler.save();
        // Stars are rebuilt only when a change flagged them.
        if (starsDirty) {
            starsDirty = false;
            DynamicFogHandler.rebuildStars();
        }
        DynamicFogHandler.refreshBiomeColors();
        vegDirty = false;
        StoryClouds.invalidate();
        ColorPickerScreen.playUi(SoundEvents.f_12210_, 1.2f);
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    /** Closing the screen saves everything. */
    @Override
    public void m_7379_() {
        // Every close goes through saveAndClose, so closing always keeps the changes made on this
        // screen.
        saveAndClose();
    }
}
