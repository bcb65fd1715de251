/*
 * During launcher bootstrap, install reads the launcher's launch-plugin map by reflection. If a
 * plugin is registered under RevelationFixPlugin, it is swapped for a Restoring wrapper. If not,
 * this class registers itself so each handlesClass query retries the swap until that plugin
 * appears. The static wrapped flag, shared by all instances, stops further swaps once one
 * succeeds. After the wrapped plugin's BEFORE pass, restore re-reads each Covenant-package class
 * from its class file through this class's loader and puts back what that pass left out.
 */
package com.wellevo.linggango.linggango_fixes.boot;

import cpw.mods.jarhandling.SecureJar;
import cpw.mods.modlauncher.LaunchPluginHandler;
import cpw.mods.modlauncher.Launcher;
import cpw.mods.modlauncher.api.NamedPath;
import cpw.mods.modlauncher.serviceapi.ILaunchPluginService;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Launch plugin that wraps Revelation Fix's {@code RevelationFixPlugin} so that every Covenant of the Seven
 * class it has processed is restored from its original class file afterwards.
 * <ul>
 * <li>Mixin classes take their original methods, fields, interfaces and annotations wholesale.</li>
 * <li>Other classes, and their methods, take back any annotation that is missing.</li>
 * </ul>
 */
public final class CovenantUnblock implements ILaunchPluginService {

    static final Logger LOGGER = LoggerFactory.getLogger("linggango_fixes/CovenantUnblock");

    private static final String NAME = "linggango_covenant_unblock";
    /**
     * This is the map key to wrap; the wrapper reports the inner plugin's name, so the entry still
     * looks the same.
     */
    private static final String BLOCKER = "RevelationFixPlugin";
    private static final String PACKAGE = "net/llenzzz/covenant_of_the_seven/";
    /**
     * MIXINS lies inside PACKAGE, so restore checks PACKAGE first and then sends mixin classes
     * down the wholesale path.
     */
    private static final String MIXINS = "net/llenzzz/covenant_of_the_seven/mixin/";

    /**
     * The flag is static and volatile, so a swap made by one instance is seen by the others and by
     * later install calls.
     */
    private static volatile boolean wrapped;

    private final Map<String, ILaunchPluginService> plugins;

    private CovenantUnblock(Map<String, ILaunchPluginService> plugins) {
        this.plugins = plugins;
    }

    /**
     * Wraps the blocker if it is already registered, otherwise adds this plugin to the launcher's plugin map
     * so it can wrap the blocker once it appears.
     */
    public static void install() {
        try {
            // Any failure while reaching these private fields is caught and logged below, and
            // launch continues without the wrap.
            Field launchPlugins = Launcher.class.getDeclaredField("launchPlugins");
            launchPlugins.setAccessible(true);
            LaunchPluginHandler handler = (LaunchPluginHandler) launchPlugins.get(Launcher.INSTANCE);
            Field plugins = LaunchPluginHandler.class.getDeclaredField("plugins");
            plugins.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, ILaunchPluginService> registry = (Map<String, ILaunchPluginService>) plugins.get(handler);
            CovenantUnblock unblock = new CovenantUnblock(registry);
            unblock.tryWrap();
            // putIfAbsent keeps any plugin already under NAME; once registered, this instance's
            // handlesClass acts as the retry hook.
            if (!wrapped) {
                registry.putIfAbsent(NAME, unblock);
            }
        } catch (Throwable t) {
            LOGGER.warn("Could not watch for the Revelation Fix Covenant blacklist", t);
        }
    }

    private void tryWrap() {
        if (wrapped) {
            return;
        }
        ILaunchPluginService blocker = plugins.get(BLOCKER);
        // A Restoring value means the plugin is already wrapped, which stops a second wrapper
        // layer from being added.
        if (blocker == null || blocker instanceof Restoring) {
            return;
        }
        plugins.put(BLOCKER, new Restoring(blocker));
        wrapped = true;
        LOGGER.info("Covenant of the Seven events and mixins restored after Revelation Fix");
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public EnumSet<Phase> handlesClass(Type classType, boolean isEmpty) {
        // No phases are returned, so this plugin never processes a class; the query serves only as
        // a hook to retry the wrap.
        tryWrap();
        return EnumSet.noneOf(Phase.class);
    }

    /**
     * Restores what was stripped from one Covenant class, returning whether it changed anything.
     */
    static boolean restore(ClassNode node) {
        // Classes outside the Covenant package, or without a name, are left unchanged.
        if (node.name == null || !node.name.startsWith(PACKAGE)) {
            return false;
        }
        ClassNode original = original(node.name);
        // With no readable class file there is nothing to compare against, so the class stays as
        // the inner pass left it.
        if (original == null) {
            return false;
        }
        if (node.name.startsWith(MIXINS)) {
            // Mixin classes take the original lists whole, discarding whatever the inner pass
            // produced, and this path always reports a change.
            node.methods = original.methods;
            node.fields = original.fields;
            node.interfaces = original.interfaces;
            node.visibleAnnotations = original.visibleAnnotations;
            node.invisibleAnnotations = original.invisibleAnnotations;
            return true;
        }
        // Null annotation lists are replaced with empty ones so addMissing can append to them.
        if (node.visibleAnnotations == null) {
            node.visibleAnnotations = new ArrayList<>();
        }
        if (node.invisibleAnnotations == null) {
            node.invisibleAnnotations = new ArrayList<>();
        }
        boolean changed = addMissing(node.visibleAnnotations, original.visibleAnnotations);
        changed |= addMissing(node.invisibleAnnotations, original.invisibleAnnotations);
        // Methods are matched by name and descriptor. Methods with no original counterpart are
        // left as they are, and methods found only in the original are not added.
        for (MethodNode method : node.methods) {
            for (MethodNode source : original.methods) {
                if (source.name.equals(method.name) && source.desc.equals(method.desc)) {
                    if (method.visibleAnnotations == null) {
                        method.visibleAnnotations = new ArrayList<>();
                    }
                    if (method.invisibleAnnotations == null) {
                        method.invisibleAnnotations = new ArrayList<>();
                    }
                    changed |= addMissing(method.visibleAnnotations, source.visibleAnnotations);
                    changed |= addMissing(method.invisibleAnnotations, source.invisibleAnnotations);
                    break;
                }
            }
        }
        return changed;
    }

    /**
     * Annotations are compared by descriptor only, so one already present with different values is
     * kept. For example, original [A, B] against target [A] adds only B.
     */
    private static boolean addMissing(List<AnnotationNode> target, List<AnnotationNode> original) {
        if (original == null) {
            return false;
        }
        boolean changed = false;
        for (AnnotationNode wanted : original) {
            boolean present = false;
            for (AnnotationNode have : target) {
                if (have.desc.equals(wanted.desc)) {
                    present = true;
                    break;
                }
            }
            if (!present) {
                target.add(wanted);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * The class as read from its class file through this plugin's class loader, or null if it could not be
     * found or read.
     */
    private static ClassNode original(String internalName) {
        ClassLoader loader = CovenantUnblock.class.getClassLoader();
        // A null loader yields a null stream, which the check below turns into a null result;
        // try-with-resources accepts a null resource.
        try (InputStream in = loader == null ? null : loader.getResourceAsStream(internalName + ".class")) {
            if (in == null) {
                return null;
            }
            ClassNode node = new ClassNode();
            // Flags 0 skip nothing, so method bodies, debug info and frames are kept for the mixin
            // path, which copies the methods whole.
            new ClassReader(in.readAllBytes()).accept(node, 0);
            return node;
        } catch (Exception e) {
            LOGGER.warn("Could not read the original {}", internalName, e);
            return null;
        }
    }

    /**
     * Delegates everything to the wrapped plugin, then restores Covenant classes after its BEFORE pass.
     */
    private static final class Restoring implements ILaunchPluginService {

        private final ILaunchPluginService inner;

        Restoring(ILaunchPluginService inner) {
            this.inner = inner;
        }

        @Override
        public String name() {
            return inner.name();
        }

        @Override
        public EnumSet<Phase> handlesClass(Type classType, boolean isEmpty) {
            return inner.handlesClass(classType, isEmpty);
        }

        @Override
        public EnumSet<Phase> handlesClass(Type classType, boolean isEmpty, String reason) {
            return inner.handlesClass(classType, isEmpty, reason);
        }

        @Override
        public int processClassWithFlags(Phase phase, ClassNode classNode, Type classType, String reason) {
            // The inner plugin runs first, so restore works on its output. Restoring happens only
            // in the BEFORE phase, and a non-zero inner result is passed on unchanged.
            int flags = inner.processClassWithFlags(phase, classNode, classType, reason);
            // A restored class the inner plugin left untouched still has to be rewritten.
            if (phase == Phase.BEFORE && restore(classNode) && flags == 0) {
                flags = 256;
            }
            return flags;
        }

        @Override
        public void offerResource(Path resource, String name) {
            inner.offerResource(resource, name);
        }

        @Override
        public void addResources(List<SecureJar> resources) {
            inner.addResources(resources);
        }

        @Override
        public void initializeLaunch(ITransformerLoader transformerLoader, NamedPath[] specialPaths) {
            inner.initializeLaunch(transformerLoader, specialPaths);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getExtension() {
            // The unchecked cast hands the inner extension to whatever type the caller expects.
            return (T) inner.getExtension();
        }

        @Override
        public void customAuditConsumer(String className, Consumer<String[]> auditDataAcceptor) {
            inner.customAuditConsumer(className, auditDataAcceptor);
        }
    }
}
