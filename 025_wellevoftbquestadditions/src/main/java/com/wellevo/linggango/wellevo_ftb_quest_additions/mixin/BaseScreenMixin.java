/*
 * Turns the closing of a quest view into an animated close on FTB Library screens. When the front
 * modal panel is a ViewQuestPanel showing a quest and the config allows it, popping that panel is
 * cancelled and MapAnimations is asked to start the close animation instead. While
 * viewCloseFinishing is true, pops pass straight through.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import com.wellevo.linggango.wellevo_ftb_quest_additions.client.MapAnimations;
import com.wellevo.linggango.wellevo_ftb_quest_additions.config.Config;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.ModalPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;

import java.util.Deque;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BaseScreen.class, remap = false)
public abstract class BaseScreenMixin {

    @Shadow private @Final Deque<ModalPanel> modalPanels;

    @Inject(method = "popModalPanel", at = @At("HEAD"), cancellable = true)
    private void wellevo$animatedViewClose(CallbackInfoReturnable<ModalPanel> cir) {
        if (MapAnimations.viewCloseFinishing || !Config.QUEST_CLOSE_ANIMATION.get()) return;
        if (modalPanels.peekFirst() instanceof ViewQuestPanel vqp && vqp.getViewedQuest() != null) {
            MapAnimations.startViewClose();
            // The caller receives null instead of a panel, and the panel stays on the deque.
            cir.setReturnValue(null);
        }
    }
}
