package com.wellevo.linggango.linggango_fixes.fallenlib;

import com.wellevo.linggango.linggango_fixes.boot.CovenantUnblock;

import org.apache.logging.log4j.LogManager;
import org.spongepowered.asm.mixin.connect.IMixinConnector;

/**
 * The jar's mixin connector, named in its manifest: installs the Covenant unblock, then runs the
 * listed mixin connectors that are present on the class path.
 */
public final class FallenLibConnector implements IMixinConnector {
    private static final String[] DEPENDENT_CONNECTORS = {
            "net.kayn.fallen_traits.FTMixinConnector"
    };

    @Override
    public void connect() {
        CovenantUnblock.install();
        final ClassLoader loader = getClass().getClassLoader();
        for (final String name : DEPENDENT_CONNECTORS) {
            // Checking for the class file first skips absent connectors without loading anything
            // or logging.
            if (loader.getResource(name.replace('.', '/') + ".class") == null) {
                continue;
            }
            try {
                final Class<?> type = Class.forName(name, true, loader);
                final IMixinConnector connector = (IMixinConnector) type.getDeclaredConstructor().newInstance();
                connector.connect();
            } catch (final ReflectiveOperationException | RuntimeException e) {
                LogManager.getLogger("linggango_fixes").error("Mixin connector {} failed to connect", name, e);
            }
        }
    }
}
