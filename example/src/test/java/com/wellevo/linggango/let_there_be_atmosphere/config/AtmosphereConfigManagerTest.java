/*
 * Checks how constructing Let_there_be_atmosphere loads biome settings: a legacy file is moved
 * into let_there_be_atmosphere/biomes.json and its colours and effect switches are read, an empty
 * file is reseeded with defaults, an entry keeps its other values when a colour is null, and a
 * file that does not parse is left as written. The tests share the config folder, the static
 * ATMOSPHERES map and the client level, so restore flushes, deletes the file, reloads defaults and
 * puts the level back in plains.
 */
package com.wellevo.linggango.let_there_be_atmosphere.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.wellevo.linggango.let_there_be_atmosphere.Let_there_be_atmosphere;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;

import example.Host;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.fml.loading.FMLPaths;

class AtmosphereConfigManagerTest {
    private static final Path CONFIG = FMLPaths.CONFIGDIR.get();
    private static final Path BIOMES = CONFIG.resolve("let_there_be_atmosphere").resolve("biomes.json");
    private final Host host = Host.get();

    @AfterEach
    void restore() throws Exception {
        // Flushing before the delete keeps a write still queued from the test from recreating
        // biomes.json afterwards.
        SettingsWriter.flush();
        Files.deleteIfExists(BIOMES);
        AtmosphereConfigManager.loadDefaults();
        stand("plains");
    }

    private void stand(String biome) {
        // Gives the client level a biome holder under the given id, with a new Biome built from
        // 0.8, 0.9 and true.
        host.client().f_91073_.setBiome(Holder.Reference.of(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(biome)), new Biome(0.8f, 0.9f, true)));
    }

    @Test
    void theLegacyFileIsMovedInItsBiomesAndEffectsAreReadAndAnEmptyFileIsReseeded() throws Exception {
        Path legacy = CONFIG.resolve("linggango_atmospheres.json");
        // biomes.json is deleted first, so the legacy file is the only source.
        Files.deleteIfExists(BIOMES);
        Files.writeString(legacy, "{\"minecraft:swamp\": {\"fogHex\": \"#112233\", \"fogEnd\": 40, \"skyHex\": \"auto\","
                + " \"effects\": {\"fireflies\": true, \"birds\": false}}}");
        new Let_there_be_atmosphere();
        assertFalse(Files.exists(legacy));
        assertTrue(Files.readString(BIOMES).contains("minecraft:swamp"));
        AtmosphereConfigManager.AtmosphereSettings swamp = AtmosphereConfigManager.ATMOSPHERES.get(new ResourceLocation("swamp"));
        assertEquals(0x112233, swamp.fogHex);
        assertEquals(40f, swamp.fogEnd);
        // The legacy "#112233" becomes 0x112233, and "auto" for skyHex is read as -1.
        assertEquals(-1, swamp.skyHex);

        stand("swamp");
        host.client().f_91074_.f_19797_++;
        // In the swamp, FIREFLIES and BIRDS follow the file's true and false.
        assertTrue(BiomeFx.on(false, BiomeFx.FIREFLIES));
        assertFalse(BiomeFx.on(true, BiomeFx.BIRDS));
        stand("desert");
        host.client().f_91074_.f_19797_++;
        // desert has no entry in the file, and there FIREFLIES is off.
        assertFalse(BiomeFx.on(false, BiomeFx.FIREFLIES));

        // An empty JSON object counts as empty: after another start and a flush, plains is back in
        // the map and in the file.
        Files.writeString(BIOMES, "{}");
        new Let_there_be_atmosphere();
        SettingsWriter.flush();
        assertTrue(AtmosphereConfigManager.ATMOSPHERES.containsKey(new ResourceLocation("plains")));
        assertTrue(Files.readString(BIOMES).contains("minecraft:plains"));
    }

    @Test
    void aNullColourKeepsItsBiomeAndAFileThatDoesNotParseIsLeftAsItIs() throws Exception {
        Files.createDirectories(BIOMES.getParent());
        Files.writeString(BIOMES, "{\"example:bog\": {\"fogHex\": null, \"fogEnd\": 40}}");
        new Let_there_be_atmosphere();
        // The null fogHex does not drop the entry, since its fogEnd of 40 is still read.
        assertEquals(40f, AtmosphereConfigManager.ATMOSPHERES.get(new ResourceLocation("example", "bog")).fogEnd);

        // A fresh game whose hand-edited file has a stray comma.
        String edited = "{\"example:bog\": {\"fogEnd\": 40,}}";
        Files.writeString(BIOMES, edited);
        // The map is cleared so nothing from the previous load can meet the assertion.
        AtmosphereConfigManager.ATMOSPHERES.clear();
        new Let_there_be_atmosphere();
        SettingsWriter.flush();
        // The stray comma stops the file from parsing, and after a start and a flush its text must
        // still equal exactly what was written.
        assertEquals(edited, Files.readString(BIOMES));
    }
}
