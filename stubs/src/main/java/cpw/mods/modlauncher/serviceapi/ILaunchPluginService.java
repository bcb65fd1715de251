// Stand-in for ModLauncher's ILaunchPluginService: a plugin that transforms classes at launch.
package cpw.mods.modlauncher.serviceapi;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

import cpw.mods.jarhandling.SecureJar;
import cpw.mods.modlauncher.api.NamedPath;

public interface ILaunchPluginService {
    enum Phase { BEFORE, AFTER }

    interface ITransformerLoader {
    }

    String name();

    EnumSet<Phase> handlesClass(Type classType, boolean isEmpty);

    default EnumSet<Phase> handlesClass(Type classType, boolean isEmpty, String reason) { return handlesClass(classType, isEmpty); }

    /**
     * Returns 0 without touching the class here; in ModLauncher this default calls processClass
     * and reports whether the class was changed.
     */
    default int processClassWithFlags(Phase phase, ClassNode classNode, Type classType, String reason) { return 0; }

    default void offerResource(Path resource, String name) {
    }

    default void addResources(List<SecureJar> resources) {
    }

    default void initializeLaunch(ITransformerLoader transformerLoader, NamedPath[] specialPaths) {
    }

    default <T> T getExtension() { return null; }

    default void customAuditConsumer(String className, Consumer<String[]> auditDataAcceptor) {
    }
}
