package com.wellevo.linggango.class_api.client;

import com.wellevo.linggango.class_api.ClassDefinition;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Continues the flow after a class is chosen: return the screen to show next, or null to close. */
@OnlyIn(Dist.CLIENT)
@FunctionalInterface
public interface AfterSelection {

    /**
     * Null ends the flow instead of opening another screen after this hook.
     */
    @Nullable
    Screen next(ClassDefinition committed, boolean permanent);
}
