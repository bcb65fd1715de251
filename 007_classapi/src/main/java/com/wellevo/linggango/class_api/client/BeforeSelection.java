package com.wellevo.linggango.class_api.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** An optional step offered before class selection. */
@OnlyIn(Dist.CLIENT)
public interface BeforeSelection {

    /** Whether this step is offered right now. */
    boolean available();

    /** The screen for this step. */
    Screen open();
}
