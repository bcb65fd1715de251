/*
 * Checks that the packaged mods are present in the running Host and that the mixin setup is
 * complete. The mod ids must load with a class annotated @Mod, an unknown command must give a
 * single error line, and the classes named in the mixin configs must match the classes annotated
 * @Mixin in the jar that holds mods.toml, each way round.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class HostTest {
    @Test
    void everyModIdOfModsTomlLoadsUnderItsId() {
        Host host = Host.get();
        for (String id : List.of("artifacts_crash_fix", "shut_up_please", "createfix", "quest_additions_fix",
                "terraentityfix", "ender_dragon_configuration", "localization_related_crash_fix")) {
            assertTrue(host.modIds().contains(id), id);
            assertTrue(host.mod(id).getMod().getClass().isAnnotationPresent(net.minecraftforge.fml.common.Mod.class), id);
        }
    }

    @Test
    void unknownCommandIsReportedToThePlayer() {
        List<String> chat = Host.get().run("no_such_command");
        // Exactly one chat line comes back, and it names the command as unknown.
        assertEquals(1, chat.size());
        assertTrue(chat.get(0).startsWith("Unknown command"));
    }

    /**
     * SKIP_CODE reads no method bodies; only annotations on the class itself reach
     * visitAnnotation. The one-element array lets the anonymous visitor set the result.
     */
    private static boolean isMixin(InputStream classFile) throws Exception {
        boolean[] found = { false };
        new ClassReader(classFile).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                found[0] |= "Lorg/spongepowered/asm/mixin/Mixin;".equals(descriptor);
                return null;
            }
        }, ClassReader.SKIP_CODE);
        return found[0];
    }

    @Test
    void everyMixinClassIsListedInAMixinConfigNamedInTheManifest() throws Exception {
        Set<String> listed = new HashSet<>();
        List<String> configs = new ArrayList<>();
        Enumeration<URL> manifests = Host.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
        while (manifests.hasMoreElements()) {
            try (InputStream in = manifests.nextElement().openStream()) {
                // MixinConfigs holds comma-separated config names, which are trimmed when each
                // file is opened.
                String names = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (names != null) configs.addAll(List.of(names.split(",")));
            }
        }
        // Fails when no manifest on the class path names a config at all, so the checks below
        // cannot pass with nothing to check.
        assertFalse(configs.isEmpty());
        for (String name : configs) {
            InputStream in = Host.class.getClassLoader().getResourceAsStream(name.trim());
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = json.get("package").getAsString();
            for (String side : List.of("mixins", "client", "server")) {
                if (!json.has(side)) continue;
                for (JsonElement e : json.getAsJsonArray(side)) {
                    // Each entry in mixins, client or server is a class name relative to package,
                    // turned here into a class file path.
                    String cls = (pkg + "." + e.getAsString()).replace('.', '/') + ".class";
                    // Every class named by a config must carry @Mixin.
                    assertTrue(isMixin(Host.class.getClassLoader().getResourceAsStream(cls)), cls);
                    listed.add(cls);
                }
            }
        }
        URL toml = Host.class.getClassLoader().getResource("META-INF/mods.toml");
        // The cast needs mods.toml to be read from a jar; the first mods.toml on the class path
        // picks which jar is scanned.
        try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (entry.getName().endsWith(".class") && isMixin(jar.getInputStream(entry))) {
                    // Every @Mixin class in that jar must be named by some config, or it is
                    // reported by name.
                    assertTrue(listed.contains(entry.getName()), entry.getName() + " is in no mixin config");
                }
            }
        }
    }
}
