package com.wellevo.linggango.class_api.client;

import com.wellevo.linggango.class_api.SkillDefinition;
import com.wellevo.linggango.class_api.SkillState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side look of a skill; name and icon default to the given fallbacks. */
@OnlyIn(Dist.CLIENT)
public interface SkillDisplay {

    /**
     * By default the fallback comes back unchanged; override it to vary the name with the skill
     * state.
     */
    default Component name(SkillDefinition skill, SkillState state, Component fallback) {
        return fallback;
    }

    /**
     * By default the fallback icon comes back unchanged; override it to vary the icon with the
     * skill state.
     */
    default ItemStack icon(SkillDefinition skill, SkillState state, ItemStack fallback) {
        return fallback;
    }

    /** Extra drawing for the skill on screen; does nothing by default. */
    default void renderScreen(GuiGraphics g, SkillDefinition skill, SkillState state, int width, int height, float partialTick) {
    }
}
