/*
 * Calls EmbeddiumFogOptionsMixin's addAtmosphereOptions handler with a callback for the "quality"
 * page and an empty list, then checks the two groups it adds. The options show DynamicFogHandler's
 * values, applyChanges writes new values back into it, and saving through
 * OptionsStorageForEmbeddium writes settings.properties. restore flushes, resets the handler's
 * defaults and deletes the file.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import com.wellevo.linggango.let_there_be_atmosphere.client.gui.options.OptionsStorageForEmbeddium;
import com.wellevo.linggango.let_there_be_atmosphere.config.SettingsWriter;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import example.Handlers;
import example.Host;
import me.jellysquid.mods.sodium.client.gui.options.Option;
import me.jellysquid.mods.sodium.client.gui.options.OptionGroup;
import me.jellysquid.mods.sodium.client.gui.options.OptionPage;
import net.minecraftforge.fml.loading.FMLPaths;

class EmbeddiumFogOptionsMixinTest {
    private static final Path SETTINGS = FMLPaths.CONFIGDIR.get().resolve("let_there_be_atmosphere").resolve("settings.properties");

    @AfterEach
    void restore() throws Exception {
        SettingsWriter.flush();
        DynamicFogHandler.resetDefaults();
        Files.deleteIfExists(SETTINGS);
    }

    @SuppressWarnings("unchecked")
    private static <T> Option<T> option(List<OptionGroup> groups, String name) {
        // Finds an option by display name across all groups; an unknown name fails with an
        // AssertionError carrying that name, and the unchecked cast to Option<T> means a wrong T
        // shows only when the value is used.
        return (Option<T>) groups.stream().flatMap(g -> g.getOptions().stream())
                .filter(o -> o.getName().getString().equals(name)).findFirst().orElseThrow(() -> new AssertionError(name));
    }

    @Test
    void theQualityPageMirrorsTheSettingsAndSavesThemThroughItsStorage() throws Exception {
        // Host.get is called only for the setup it performs; the host itself is not kept.
        Host.get();
        List<OptionGroup> groups = new ArrayList<>();
        Handlers.call(EmbeddiumFogOptionsMixin.class, null, "addAtmosphereOptions", new CallbackInfoReturnable<OptionPage>("quality", false), groups);
        assertEquals(2, groups.size());
        Option<Boolean> master = option(groups, "Let There Be Atmosphere");
        Option<Integer> start = option(groups, "Fog Start Distance (%)");
        assertTrue(master.getValue());
        // The start option shows the multiplier as a whole percentage, truncated by the int cast.
        assertEquals((int) (DynamicFogHandler.fogStartMultiplier * 100), start.getValue());

        master.setValue(false);
        master.applyChanges();
        start.setValue(40);
        start.applyChanges();
        // Values reach DynamicFogHandler through applyChanges, so the 40 set on the option comes
        // back as 0.4.
        assertFalse(DynamicFogHandler.masterEnabled);
        assertEquals(0.4, DynamicFogHandler.fogStartMultiplier);

        assertEquals(OptionsStorageForEmbeddium.INSTANCE, master.getStorage());
        // The save writes through the shared storage instance, and the flush lets the file hold
        // both lines before it is read.
        master.getStorage().save();
        SettingsWriter.flush();
        String saved = Files.readString(SETTINGS);
        assertTrue(saved.contains("fog.masterEnabled=false"));
        assertTrue(saved.contains("fog.fogStartMultiplier=0.4"));
    }
}
