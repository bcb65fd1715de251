/*
 * Client-side store for class data sent by the server: syncClassId keeps the player's own class
 * id, and syncClasses overwrites the shared ClassEnhancement.CLASSES list and CLASS_MAP with the
 * server's classes. ClientEvents rebuilds both from local config when the client logs out, so one
 * server's class set never carries over to the next world. openClassScreen shows a new
 * ClassSelectionScreen.
 */
package com.wellevo.linggango.class_enhancement.client;

import com.wellevo.linggango.class_enhancement.ClassEnhancement;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@OnlyIn(Dist.CLIENT)
public class ClientAccess {
    @Nullable
    public static String clientClassId = null;

    public static void openClassScreen(boolean force) {
        Minecraft.m_91087_().m_91152_(new ClassSelectionScreen(force));
    }

    public static void syncClassId(@NotNull String id) {
        // An empty id is stored as null, so a cleared class and no class at all look the same in
        // clientClassId.
        clientClassId = id.isEmpty() ? null : id;
    }

    public static void syncClasses(List<ClassEnhancement.PlayerClass> serverClasses) {
        // Clear and rebuild CLASSES list and CLASS_MAP from server-provided classes
        ClassEnhancement.CLASSES.clear();
        // Both collections are cleared first so nothing from the local config or an earlier server
        // remains; a repeated id would be listed twice in CLASSES but keep only its last entry in
        // CLASS_MAP.
        ClassEnhancement.CLASS_MAP.clear();
        for (ClassEnhancement.PlayerClass pc : serverClasses) {
            ClassEnhancement.CLASSES.add(pc);
            ClassEnhancement.CLASS_MAP.put(pc.id, pc);
        }
    }

    @Mod.EventBusSubscriber(modid = "class_enhancement", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clear server-synced classes and rebuild from local config
            ClassEnhancement.rebuildClassesFromConfig();
        }
    }
}
