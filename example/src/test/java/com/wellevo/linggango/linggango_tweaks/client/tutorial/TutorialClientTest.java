/*
 * Drives the tutorial flow on the client host. A queued tutorial opens its screen only after 40
 * consecutive client ticks with the player's f_20916_ at zero. The screen then pages with keys and
 * mouse clicks, and the DisplayClientConfig.TUTORIALS switch keeps it from opening. Recorder
 * captures every string drawn in a render and the position of each Component label, so buttons can
 * be clicked where they were drawn. Setup and teardown clear the screen and reset the config and
 * f_20916_, so no state carries into the next test.
 */
package com.wellevo.linggango.linggango_tweaks.client.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.wellevo.linggango.linggango_tweaks.config.DisplayClientConfig;

import example.Host;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

class TutorialClientTest {
    /** Keeps where each label and counter is drawn. */
    static class Recorder extends GuiGraphics {
        final Map<String, int[]> at = new HashMap<>();
        final List<String> texts = new ArrayList<>();
        /** Where the first card title went (texts before it are other mods' lines). */
        int card = -1;

        @Override
        public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
            // The first Component draw fixes the index where this screen's own texts begin; later
            // draws leave it unchanged.
            if (card < 0) card = texts.size();
            at.put(text.getString(), new int[] { x, y });
            texts.add(text.getString());
            return x;
        }

        @Override
        public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
            texts.add(text);
            return x;
        }
    }

    private final Host host = Host.get();

    @BeforeEach
    void noScreen() {
        host.client().m_91152_(null);
    }

    @AfterEach
    void restore() {
        DisplayClientConfig.TUTORIALS.set(true);
        host.client().f_91074_.f_20916_ = 0;
        host.client().m_91152_(null);
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) host.clientTick();
    }

    private Recorder render() {
        Recorder g = new Recorder();
        host.screen().m_88315_(g, 0, 0, 0f);
        return g;
    }

    @Test
    void screenOpensAfterFortyCalmTicksPagesWithKeysAndLinksAndIsOffWithTheSwitch() {
        // Thirty-nine ticks, one tick with f_20916_ at 5, then 39 more leave no screen, so the
        // disturbed tick restarts the count and only the 40th calm tick after it opens the screen.
        host.run("lt_tutorial stage_mid");
        ticks(39);
        host.client().f_91074_.f_20916_ = 5;
        ticks(1);
        host.client().f_91074_.f_20916_ = 0;
        ticks(39);
        assertNull(host.screen());
        ticks(1);
        assertEquals("The world grows harder", host.screen().m_96636_().getString());

        // Three copies of one page give a known count; the first render shows the title, 1/3, Next
        // and Skip.
        TutorialClient.Page page = new TutorialClient.Page(ItemStack.f_41583_, "linggango_tweaks.tutorial.stage_mid.0.title",
                "linggango_tweaks.tutorial.stage_mid.0.body");
        host.client().m_91152_(new TutorialScreen(new TutorialClient.Entry("stage_mid", List.of(page, page, page))));
        assertEquals(List.of("Arion is defeated", "1/3", "Next", "Skip"), render().texts);
        // Keys 32 and 262 each advance one page, reaching 3/3, where the buttons read Done and
        // Back; key 263 then steps back one page, to 2/3.
        host.screen().m_7933_(32, 0, 0);
        host.screen().m_7933_(262, 0, 0);
        assertEquals(List.of("Arion is defeated", "3/3", "Done", "Back"), render().texts);
        host.screen().m_7933_(263, 0, 0);
        // Clicking one pixel inside the drawn Back label moves to 1/3; Next is clicked the same
        // way, and after two presses of key 257 no screen remains.
        int[] back = render().at.get("Back");
        host.screen().m_6375_(back[0] + 1, back[1] + 1, 0);
        int[] next = render().at.get("Next");
        assertEquals("1/3", render().texts.get(1));
        host.screen().m_6375_(next[0] + 1, next[1] + 1, 0);
        host.screen().m_7933_(257, 0, 0);
        host.screen().m_7933_(257, 0, 0);
        assertNull(host.screen());

        // With the switch off, the same command followed by a full 40 calm ticks opens nothing.
        DisplayClientConfig.TUTORIALS.set(false);
        host.run("lt_tutorial stage_mid");
        ticks(40);
        assertNull(host.screen());
    }
}
