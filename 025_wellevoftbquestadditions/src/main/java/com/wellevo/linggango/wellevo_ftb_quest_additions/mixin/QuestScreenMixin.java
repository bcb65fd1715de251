package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import com.wellevo.linggango.wellevo_ftb_quest_additions.client.MapAnimations;
import com.wellevo.linggango.wellevo_ftb_quest_additions.config.Config;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties;

import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Feature layer for FTB Quests' quest map screen.
 *  - Smooth drag  — drag movement updates a target that the panel chases.
 *  - Smooth zoom  — wheel steps animate the button size and spacing.
 *  - Close animation for the viewed quest.
 */
@Mixin(value = QuestScreen.class, remap = false)
public abstract class QuestScreenMixin {

    @Shadow int zoom;
    @Shadow MouseButton grabbed;
    @Shadow Chapter selectedChapter;
    @Shadow double scrollWidth;
    @Shadow double scrollHeight;
    @Shadow @Final public QuestPanel questPanel;
    @Shadow @Final public ViewQuestPanel viewQuestPanel;

    // --- Quest close animation ---
    // viewQuest(null) while a quest is shown starts the close animation
    // instead of closing at once; any non-null viewQuest cancels a running one.
    @Inject(method = "viewQuest", at = @At("HEAD"), cancellable = true)
    private void wellevo$animatedClose(Quest quest, CallbackInfo ci) {
        // While viewCloseFinishing is set, every call runs unchanged so the close can complete.
        if (MapAnimations.viewCloseFinishing || !Config.QUEST_CLOSE_ANIMATION.get()) {
            return;
        }
        // Closing when no quest is shown runs the original method.
        if (quest == null && viewQuestPanel.getViewedQuest() != null) {
            MapAnimations.startViewClose();
            ci.cancel();
        } else if (quest != null) {
            MapAnimations.cancelViewClose();
        }
    }

    // -- smooth drag ----------------------------------------------------------
    // The drag's scroll writes in drawBackground are turned into moves of a
    // clamped target; QuestPanelMixin eases the panel toward it each frame.

    @Redirect(method = "drawBackground", at = @At(value = "INVOKE",
            target = "Ldev/ftb/mods/ftbquests/client/gui/quests/QuestPanel;setScrollX(D)V"))
    private void wellevo$iceDragX(QuestPanel panel, double value) {
        if (Config.SMOOTH_DRAG.get()) {
            // The first write seeds both axes from the current scroll. Either setter may run
            // first, so both do this.
            if (!MapAnimations.dragActive) {
                MapAnimations.dragActive = true;
                MapAnimations.dragTargetX = panel.getScrollX();
                MapAnimations.dragTargetY = panel.getScrollY();
            }
            // The mouse's intended move (value minus current scroll) is added to the target, not
            // the lagging panel. The range is 0 to max(0, canvas - panel width), so a canvas
            // narrower than the panel pins the target at 0.
            MapAnimations.dragTargetX = Mth.m_14008_(
                    MapAnimations.dragTargetX + (value - panel.getScrollX()),
                    0D, Math.max(0D, scrollWidth - panel.width));
        } else {
            panel.setScrollX(value);
        }
    }

    @Redirect(method = "drawBackground", at = @At(value = "INVOKE",
            target = "Ldev/ftb/mods/ftbquests/client/gui/quests/QuestPanel;setScrollY(D)V"))
    private void wellevo$iceDragY(QuestPanel panel, double value) {
        if (Config.SMOOTH_DRAG.get()) {
            if (!MapAnimations.dragActive) {
                MapAnimations.dragActive = true;
                MapAnimations.dragTargetX = panel.getScrollX();
                MapAnimations.dragTargetY = panel.getScrollY();
            }
            MapAnimations.dragTargetY = Mth.m_14008_(
                    MapAnimations.dragTargetY + (value - panel.getScrollY()),
                    0D, Math.max(0D, scrollHeight - panel.height));
        } else {
            panel.setScrollY(value);
        }
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void wellevo$onScreenCreated(CallbackInfo ci) {
        MapAnimations.onQuestScreenCreated();
    }

    // -- smooth zoom ----------------------------------------------------------

    /**
     * Wheel input changes the target zoom at once and starts an animation
     * from the currently shown zoom; the panel re-lays out immediately.
     */
    @Inject(method = "addZoom", at = @At("HEAD"), cancellable = true)
    private void wellevo$smoothZoom(double up, CallbackInfo ci) {
        if (!Config.SMOOTH_ZOOM.get()) {
            return; // original zoom handles the wheel
        }
        // One wheel step changes zoom by 4 within 4..28: up 1 at 16 gives 20. The cast truncates,
        // so up 0.5 at 16 gives 18.
        int target = (int) Mth.m_14008_(zoom + up * 4D, 4D, 28D);
        if (target == zoom) {
            ci.cancel();
            return; // at a clamp limit
        }
        // Starting from the shown value lets a step taken mid-animation continue from there
        // instead of jumping.
        double from = MapAnimations.animatedZoom(zoom);
        zoom = target;
        // Clears any grab so no drag carries across the zoom change.
        grabbed = null;
        MapAnimations.startZoom(from, target);
        // Re-lays out at once; the panel's per-frame hook repeats this while the zoom animates.
        questPanel.withPreservedPos(QuestPanel::resetScroll);
        ci.cancel();
    }

    /**
     * While the zoom animates, button size and spacing follow the animated
     * zoom value instead of the target.
     */
    @Inject(method = "getQuestButtonSize", at = @At("HEAD"), cancellable = true)
    private void wellevo$animatedButtonSize(CallbackInfoReturnable<Double> cir) {
        if (MapAnimations.isZoomAnimating()) {
            // Button size is 1.5 times the zoom: 16 gives 24.
            cir.setReturnValue(MapAnimations.animatedZoom(zoom) * 3D / 2D);
        }
    }

    @Inject(method = "getQuestButtonSpacing", at = @At("HEAD"), cancellable = true)
    private void wellevo$animatedButtonSpacing(CallbackInfoReturnable<Double> cir) {
        if (MapAnimations.isZoomAnimating()) {
            // Spacing is zoom times the chapter's theme spacing, divided by 4.
            cir.setReturnValue(MapAnimations.animatedZoom(zoom)
                    * ThemeProperties.QUEST_SPACING.get(selectedChapter) / 4D);
        }
    }
}
