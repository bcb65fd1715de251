package com.wellevo.linggango.class_enhancement.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small client-only facade for opening the class selection screen and holding
 * the class id synced to this client.
 */
@OnlyIn(Dist.CLIENT)
public class ClientAccess {

    /**
     * Stays null until a non-empty id is synced.
     */
    @Nullable
    public static String clientClassId = null;

    public static void openClassScreen(boolean forced) {
        Minecraft.m_91087_().m_91152_(new ClassSelectionScreen(forced));
    }

    /**
     * An empty id is stored as null, so readers check only null for the no-class state.
     */
    public static void syncClassId(@NotNull String id) {
        clientClassId = id.isEmpty() ? null : id;
    }
}
