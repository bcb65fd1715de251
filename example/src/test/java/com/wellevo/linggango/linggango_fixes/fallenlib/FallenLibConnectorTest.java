package com.wellevo.linggango.linggango_fixes.fallenlib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.connect.IMixinConnector;

import net.kayn.fallen_traits.FTMixinConnector;

class FallenLibConnectorTest {
    private static URL jarOf(Class<?> type) { return type.getProtectionDomain().getCodeSource().getLocation(); }

    @Test
    void runsTheFallenTraitsConnectorOnlyWhenItIsPresent() throws Exception {
        int before = FTMixinConnector.connects();
        new FallenLibConnector().connect();
        assertEquals(before + 1, FTMixinConnector.connects());

        // A class path without the Fallen Traits mod: connect does nothing more.
        URL[] path = { jarOf(FallenLibConnector.class), jarOf(FTMixinConnector.class), jarOf(IMixinConnector.class),
                jarOf(LogManager.class), jarOf(LoggerFactory.class), jarOf(ClassVisitor.class), jarOf(ClassNode.class) };
        try (URLClassLoader alone = new URLClassLoader(path, ClassLoader.getPlatformClassLoader()) {
            @Override
            public URL findResource(String name) { return name.startsWith("net/kayn/") ? null : super.findResource(name); }

            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                if (name.startsWith("net.kayn.")) throw new ClassNotFoundException(name);
                return super.findClass(name);
            }
        }) {
            Object connector = alone.loadClass(FallenLibConnector.class.getName()).getDeclaredConstructor().newInstance();
            connector.getClass().getMethod("connect").invoke(connector);
        }
        assertEquals(before + 1, FTMixinConnector.connects());
    }
}
