package com.wellevo.linggango.linggango_tweaks.trash.client;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;

/**
 * Client side of the trash slot: where it sits on a screen. The trash slot itself is not part of
 * this tree, so no screen has one and the walkthrough passes over its step.
 */
public final class TrashSlotClient {
    private TrashSlotClient() {
    }

    /** The areas of the trash slot on {@code screen}; empty when the screen has none. */
    public static List<Rect2i> area(Screen screen) {
        return List.of();
    }
}
