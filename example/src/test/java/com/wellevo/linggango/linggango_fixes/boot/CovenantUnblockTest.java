package com.wellevo.linggango.linggango_fixes.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.lang.reflect.Field;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

import com.wellevo.linggango.linggango_fixes.fallenlib.FallenLibConnector;

import cpw.mods.modlauncher.LaunchPluginHandler;
import cpw.mods.modlauncher.Launcher;
import cpw.mods.modlauncher.serviceapi.ILaunchPluginService;

class CovenantUnblockTest {
    @Test
    void theConnectorWrapsTheRevelationFixPluginInTheLauncher() throws Exception {
        Launcher launcher = new Launcher();
        Field field = Launcher.class.getDeclaredField("launchPlugins");
        field.setAccessible(true);
        LaunchPluginHandler handler = (LaunchPluginHandler) field.get(launcher);
        ILaunchPluginService blocker = new ILaunchPluginService() {
            @Override
            public String name() { return "RevelationFixPlugin"; }

            @Override
            public EnumSet<Phase> handlesClass(Type classType, boolean isEmpty) { return EnumSet.of(Phase.BEFORE); }

            @Override
            public int processClassWithFlags(Phase phase, ClassNode classNode, Type classType, String reason) { return 7; }
        };
        handler.add(blocker);

        new FallenLibConnector().connect();

        ILaunchPluginService installed = handler.get("RevelationFixPlugin").orElseThrow();
        assertNotSame(blocker, installed);
        assertEquals("RevelationFixPlugin", installed.name());
        assertEquals(EnumSet.of(ILaunchPluginService.Phase.BEFORE), installed.handlesClass(Type.getType(Object.class), false));
        ClassNode other = new ClassNode();
        other.name = "net/example/Other";
        assertEquals(7, installed.processClassWithFlags(ILaunchPluginService.Phase.BEFORE, other, Type.getType(Object.class), "classloading"));
    }
}
