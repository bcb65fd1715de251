/*
 * Checks QuestScreenMixin's wheel-zoom and quest-close handlers against MapAnimations' static
 * state and two Config switches. An anonymous QuestScreenMixin borrows the questPanel and
 * viewQuestPanel of a real QuestScreen through reflection. With both switches on, the handlers
 * cancel the original methods and start animations. With both off, nothing is cancelled and no
 * close animation starts. finally turns the switches back on and resets MapAnimations.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import com.wellevo.linggango.wellevo_ftb_quest_additions.client.MapAnimations;
import com.wellevo.linggango.wellevo_ftb_quest_additions.config.Config;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;
import example.Handlers;
import example.Host;

class QuestScreenMixinTest {
    /**
     * The helper builds a cancellable CallbackInfo named after the handler and passes a single
     * argument before it.
     */
    private static CallbackInfo call(QuestScreenMixin screen, String handler, Object arg) {
        CallbackInfo ci = new CallbackInfo(handler, true);
        Handlers.call(QuestScreenMixin.class, screen, handler, arg, ci);
        return ci;
    }

    @Test
    void wheelZoomAndQuestCloseAnimateOnlyWhileTheirSwitchesAreOn() throws Exception {
        Host.get();
        QuestScreen target = new QuestScreen(new ClientQuestFile());
        QuestScreenMixin screen = new QuestScreenMixin() { };
        for (String name : new String[] { "questPanel", "viewQuestPanel" }) {
            Field f = QuestScreenMixin.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(screen, QuestScreen.class.getField(name).get(target));
        }
        // Starting from 16, one wheel step of 1.0 sets the zoom target straight to 20 while the
        // animation begins.
        screen.zoom = 16;
        try {
            assertTrue(call(screen, "wellevo$smoothZoom", 1.0).isCancelled());
            assertEquals(20, screen.zoom);
            assertTrue(MapAnimations.isZoomAnimating());
            // The button size depends on how far the animation has run, so it is checked only
            // against a range.
            CallbackInfoReturnable<Double> size = new CallbackInfoReturnable<>("getQuestButtonSize", true);
            Handlers.call(QuestScreenMixin.class, screen, "wellevo$animatedButtonSize", size);
            assertTrue(size.getReturnValue() >= 24 && size.getReturnValue() < 30, "size " + size.getReturnValue());

            target.viewQuest(new Quest(5L, null));
            // A null quest starts the closing animation instead of closing at once.
            assertTrue(call(screen, "wellevo$animatedClose", null).isCancelled());
            assertTrue(MapAnimations.isViewClosing());
            // Calling again with the viewed quest clears the closing state.
            call(screen, "wellevo$animatedClose", target.getViewedQuest());
            assertFalse(MapAnimations.isViewClosing());

            Config.SMOOTH_ZOOM.set(false);
            Config.QUEST_CLOSE_ANIMATION.set(false);
            assertFalse(call(screen, "wellevo$smoothZoom", 1.0).isCancelled());
            assertFalse(call(screen, "wellevo$animatedClose", null).isCancelled());
            assertFalse(MapAnimations.isViewClosing());
        } finally {
            Config.SMOOTH_ZOOM.set(true);
            Config.QUEST_CLOSE_ANIMATION.set(true);
            // onQuestScreenCreated is used here to reset the animation state other tests will see.
            MapAnimations.onQuestScreenCreated();
        }
    }
}
