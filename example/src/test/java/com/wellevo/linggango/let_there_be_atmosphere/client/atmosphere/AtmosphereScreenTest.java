/*
 * Drives the atmosphere editor the way a player would. Each test stands the client level in a
 * biome, opens the screen with F8 on a chosen start page, and clicks, types into or key-presses
 * widgets found by their label. Widgets are looked up among the screen's children every time, and
 * m_86600_ is called between steps that change what is shown. Assertions read the live config
 * objects and the files under the config directory. After each test the screen is closed, pending
 * writes are flushed, the saved files are deleted and the defaults reloaded, so no test sees
 * another's edits.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;
import com.wellevo.linggango.let_there_be_atmosphere.Let_there_be_atmosphere;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.config.SettingsWriter;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import example.Host;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.fml.loading.FMLPaths;

class AtmosphereScreenTest {
    /**
     * The key under which the plains atmosphere is stored in ATMOSPHERES.
     */
    private static final ResourceLocation PLAINS = new ResourceLocation("plains");
    private static final Path DIR = FMLPaths.CONFIGDIR.get().resolve("let_there_be_atmosphere");
    private final Host host = Host.get();

    /**
     * Every test starts in plains unless it moves the level itself.
     */
    @BeforeEach
    void plains() { in("plains"); }

    @AfterEach
    void restore() throws Exception {
        host.client().m_91152_(null);
        // Flushing before deleting makes any pending write happen now, so the files are gone
        // afterwards.
        SettingsWriter.flush();
        DynamicFogHandler.resetDefaults();
        Files.deleteIfExists(DIR.resolve("settings.properties"));
        Files.deleteIfExists(DIR.resolve("biomes.json"));
        AtmosphereConfigManager.loadDefaults();
        in("plains");
    }

    /**
     * Installs a new biome holder under the given id, with the same climate values for every
     * biome.
     */
    private void in(String biome) {
        host.client().f_91073_.setBiome(Holder.Reference.of(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(biome)), new Biome(0.8f, 0.9f, true)));
    }

    private AtmosphereScreen open() { return open(0); }

    private AtmosphereScreen open(int page) {
        // Must come before the key press so the screen opens on that page.
        AtmosphereScreen.startOn(page);
        host.pressKey(GLFW.GLFW_KEY_F8);
        // Fails unless F8 left an AtmosphereScreen open.
        return assertInstanceOf(AtmosphereScreen.class, host.screen());
    }

    /**
     * Returns the first widget of the type whose message text equals the label, or throws an
     * AssertionError naming the label.
     */
    private static <T extends AbstractWidget> T widget(Screen screen, Class<T> type, String label) {
        return screen.m_6702_().stream().filter(type::isInstance).map(type::cast)
                .filter(w -> w.m_6035_().getString().equals(label)).findFirst().orElseThrow(() -> new AssertionError(label));
    }

    /**
     * Clicks the found widget at (0, 0).
     */
    private static void press(Screen screen, String label) { widget(screen, AbstractWidget.class, label).m_5716_(0, 0); }

    private static List<String> drawn(Screen screen) {
        GuiGraphics g = new GuiGraphics();
        // Renders into a GuiGraphics that records the text it draws.
        screen.m_88315_(g, 0, 0, 0f);
        return g.drawn();
    }

    @Test
    void f8OpensTheEditorOnTheBiomeThePlayerStandsIn() {
        in("swamp");
        AtmosphereScreen screen = open();
        // The biome name is matched case-insensitively.
        assertTrue(drawn(screen).stream().anyMatch(t -> t.toLowerCase(Locale.ROOT).contains("swamp")), "the panel names the biome");
        widget(screen, SettingSlider.class, "Fog Thickness");
    }

    @Test
    void editsAreLiveUndoableResettableSearchableAndDoneSavesWhatARestartReadsBack() throws Exception {
        AtmosphereScreen screen = open();
        float opened = AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).fogDensity;
        // A right-arrow key on the slider changes plains' fog density at once, before Done is
        // pressed.
        widget(screen, SettingSlider.class, "Fog Thickness").m_7933_(InputConstants.KEY_RIGHT, 0, 0);
        float changed = AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).fogDensity;
        assertNotEquals(opened, changed);
        screen.m_86600_();
        press(screen, "Undo");
        assertEquals(opened, AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).fogDensity);
        press(screen, "Redo");
        assertEquals(changed, AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).fogDensity);
        // Revert and Reset Biome each take effect only after a second press on "Sure?", with
        // m_86600_ called in between.
        press(screen, "Revert");
        screen.m_86600_();
        press(screen, "Sure?");
        assertEquals(opened, AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).fogDensity);
        press(screen, "Reset Biome");
        screen.m_86600_();
        press(screen, "Sure?");
        screen.m_86600_();
        // Resetting removes the biome's entry altogether, and Undo restores it.
        assertFalse(AtmosphereConfigManager.ATMOSPHERES.containsKey(PLAINS));
        press(screen, "Undo");
        assertTrue(AtmosphereConfigManager.ATMOSPHERES.containsKey(PLAINS));

        // The search box is the EditBox with an empty label.
        widget(screen, EditBox.class, "").m_94144_("fog thickness");
        screen.m_86600_();
        List<SettingSlider> rows = screen.m_6702_().stream().filter(SettingSlider.class::isInstance).map(SettingSlider.class::cast)
                .filter(r -> r.label().equals("Fog Thickness")).toList();
        // The search keeps both fog thickness rows and hides other rows such as Fog Starts At.
        assertTrue(rows.size() >= 2, "the biome's and the world's Fog Thickness");
        assertTrue(screen.m_6702_().stream().noneMatch(w -> w instanceof SettingSlider r && r.label().equals("Fog Starts At")));
        double worldBefore = DynamicFogHandler.fogDensity;
        // One right-arrow press on each matching row changes both the biome value and the world
        // value.
        rows.forEach(r -> r.m_7933_(InputConstants.KEY_RIGHT, 0, 0));
        double world = DynamicFogHandler.fogDensity;
        float biome = AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).fogDensity;
        assertNotEquals(worldBefore, world);
        press(screen, "Done");
        // Forces the save made by Done onto disk before the file is read.
        SettingsWriter.flush();
        // The world value is stored under fog.fogDensity in the double's string form.
        assertTrue(Files.readString(DIR.resolve("settings.properties")).contains("fog.fogDensity=" + world));
        // Clears the live state, then constructs the mod's main class to read both files back as a
        // restart would.
        DynamicFogHandler.resetDefaults();
        AtmosphereConfigManager.ATMOSPHERES.clear();
        new Let_there_be_atmosphere();
        assertEquals(world, DynamicFogHandler.fogDensity);
        assertEquals(biome, AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).fogDensity);
    }

    @Test
    void colourPickerEditsThroughSquareStripAndFieldsUseDefaultStoresMinusOneAndABadHexIsRefused() {
        AtmosphereScreen editor = open(1);
        widget(editor, ColorRowButton.class, "Sky Colour").m_5691_();
        ColorPickerScreen picker = assertInstanceOf(ColorPickerScreen.class, host.screen());
        // The picker is centred in the 427x240 window: the square spans x 64..203, y 30..169, the
        // hue strip x 212..225.
        picker.m_6375_(213, 30, 0);
        picker.m_6348_(213, 30, 0);
        picker.m_6375_(203, 30, 0);
        picker.m_6348_(203, 30, 0);
        assertEquals(0xFF0000, AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).skyHex);

        List<EditBox> fields = picker.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        // The first EditBox is the hex field, and the second takes a channel value.
        EditBox hex = fields.get(0);
        hex.m_94144_("#00ff00");
        assertEquals(0x00FF00, AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).skyHex);
        // "#12" is kept as text without changing the colour, and "#12xyz" is refused outright, so
        // the box still reads "#12".
        hex.m_94144_("#12");
        hex.m_94144_("#12xyz");
        assertEquals("#12", hex.m_94155_());
        assertEquals(0x00FF00, AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).skyHex);
        // 10 in the second field sets the top byte to 0x0A, turning 0x00FF00 into 0x0AFF00.
        fields.get(1).m_94144_("10");
        assertEquals(0x0AFF00, AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).skyHex);

        press(picker, "Use Default");
        // -1 marks the colour as unset.
        assertEquals(-1, AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).skyHex);
        press(picker, "Done");
        // Done on the picker returns to the editor.
        assertInstanceOf(AtmosphereScreen.class, host.screen());
    }

    @Test
    void presetsAreSavedLoadedAndDeletedAndTheBuiltInsAreSeededOnce() throws Exception {
        Path presets = PresetManager.folder();
        if (Files.exists(presets)) {
            try (var all = Files.walk(presets)) {
                // Reverse order deletes children before their parents, so the whole preset folder
                // is removed and the built-ins are seeded on the next open.
                all.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        AtmosphereScreen editor = open(32);
        assertTrue(Files.isRegularFile(presets.resolve("Storybook").resolve("settings.properties")));
        // Removing a seeded built-in and reloading must not bring it back, so seeding happens only
        // once.
        Files.delete(presets.resolve("Storybook").resolve("settings.properties"));
        Files.delete(presets.resolve("Storybook"));
        press(editor, "Reload Folder");
        editor.m_86600_();
        assertFalse(Files.exists(presets.resolve("Storybook")), "a deleted built-in is not seeded again");

        // A distinctive world value for the preset to capture.
        double saved = DynamicFogHandler.fogDensity = 2.5;
        // The name box is the first EditBox that is not the screen's first child.
        EditBox name = editor.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast)
                .filter(b -> b != editor.m_6702_().get(0)).findFirst().orElseThrow();
        // The "/" and "!" are stripped, giving the folder name MyLook.
        name.m_94144_("My/Look!");
        press(editor, "Save As Preset");
        editor.m_86600_();
        // The preset folder holds biomes.json as well as the settings.
        assertTrue(Files.isRegularFile(presets.resolve("MyLook").resolve("biomes.json")));
        DynamicFogHandler.fogDensity = 1.0;
        press(editor, "Load MyLook");
        // Loading the preset restores the saved world value in place.
        assertEquals(saved, DynamicFogHandler.fogDensity);
        editor.m_86600_();
        press(editor, "Delete MyLook");
        assertFalse(Files.exists(presets.resolve("MyLook")));
    }

    @Test
    void loadingAPresetKeepsItsSettingsForTheEditedBiomeWhenTheScreenCloses() {
        AtmosphereScreen editor = open(32);
        float saved = AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).fogDensity;
        EditBox name = editor.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast)
                .filter(b -> b != editor.m_6702_().get(0)).findFirst().orElseThrow();
        name.m_94144_("Plain");
        press(editor, "Save As Preset");
        editor.m_86600_();
        // Changing plains after the save means loading must put the saved value back.
        AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).fogDensity = saved + 1f;
        press(editor, "Load Plain");
        // Done must keep the loaded value rather than revert it.
        press(editor, "Done");
        assertEquals(saved, AtmosphereConfigManager.ATMOSPHERES.get(PLAINS).fogDensity);
        // Removes the preset, since the per-test cleanup leaves the preset folder alone.
        PresetManager.delete("Plain");
    }
}
