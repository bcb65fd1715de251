/*
 * Drives DifficultySelectionScreen as a player would: the command opens it, rows are found by
 * label, and clicks, scrolls, the confirm key 257 and timed render frames are fed to it. The
 * frames are spaced 40 ms apart so the screen's time-based motion has room to progress before
 * positions are read. Results are then checked on the server's saved data, the game rule, Beasts,
 * PROBED and the client's difficulty, and the last test reads the row list that the two config
 * files define.
 */
package com.wellevo.linggango.difficulty_enhancement.client;

import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.BEAST;
import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.CLIENT;
import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.COMMON;
import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.data;
import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.set;
import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld;
import com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.Beast;
import com.wellevo.linggango.difficulty_enhancement.LinggangoEvents;

import example.Host;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;

class DifficultySelectionScreenTest {
    private final Host host = Host.get();

    @BeforeEach
    @AfterEach
    void reset() { DifficultyTestWorld.reset(); }

    /**
     * Running the command each time builds a fresh screen; buttons whose difficulty is null are
     * left out, so only tier rows remain.
     */
    private List<DifficultySelectionScreen.DifficultyButton> rows() {
        host.run("difficultyenhancement");
        return host.screen().m_6702_().stream().filter(DifficultySelectionScreen.DifficultyButton.class::isInstance)
                .map(DifficultySelectionScreen.DifficultyButton.class::cast).filter(b -> b.difficulty != null).toList();
    }

    private static DifficultySelectionScreen.DifficultyButton row(List<DifficultySelectionScreen.DifficultyButton> rows, String label) {
        // orElseThrow fails the test at once when no row has the label.
        return rows.stream().filter(b -> b.m_6035_().getString().equals(label)).findFirst().orElseThrow();
    }

    @Test
    void pickingATierWithKeepInventoryOffSavesItAppliesItAndTellsThePlayers() throws InterruptedException {
        set(COMMON, "extreme", "commands", "[\"probe %player%\"]");
        MinecraftServer server = host.server();
        // The rule starts at true so the confirm has something to turn off; near stands at x 3 and
        // far at x 100.
        server.m_129900_().m_46170_(GameRules.f_46133_).m_46246_(true, server);
        Beast near = spawn(BEAST, 3, 0, 0, 10);
        Beast far = spawn(BEAST, 100, 0, 0, 10);

        DifficultySelectionScreen.DifficultyButton extreme = row(rows(), "Extreme");
        Screen screen = host.screen();
        // The row is pressed, the list is scrolled by -1, and eight frames are rendered before the
        // toggle's position is computed from the row.
        extreme.m_5691_();
        screen.m_6050_(0, 0, -1);
        for (int frame = 0; frame < 8; frame++) {
            screen.m_88315_(new GuiGraphics(), 0, 0, 0f);
            Thread.sleep(40);
        }
        // The keep-inventory toggle sits at the end of the section slid out beside the chosen row.
        assertTrue(screen.m_6375_(extreme.m_252754_() + extreme.m_5711_() + 108, extreme.m_252907_() + 14, 0));
        // Key 257 confirms. Extreme is saved, the rule is turned off, near goes from 10 to 15
        // while far keeps 10, and the command runs once with the host player's name.
        assertTrue(screen.m_7933_(257, 0, 0));

        assertEquals("extreme", data().difficultyId);
        assertTrue(data().setupComplete);
        assertFalse(server.m_129900_().m_46170_(GameRules.f_46133_).m_46223_());
        assertEquals(15.0, near.m_21233_());
        assertEquals(10.0, far.m_21233_());
        assertEquals(List.of("Dev"), DifficultyTestWorld.PROBED);
        assertEquals("extreme", LinggangoEvents.getCurrentDifficulty(host.client().f_91073_).id);
        assertEquals(1, host.player().getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128451_("linggango_setup_stage"));
    }

    @Test
    void aThirdQuickClickOnTheConfirmedRowSendsTheChoiceOnce() throws InterruptedException {
        set(COMMON, "normal", "commands", "[\"probe %player%\"]");
        DifficultySelectionScreen.DifficultyButton normal = row(rows(), "Normal");
        Screen screen = host.screen();
        // The frames come first here, then one press and two clicks on the row's left part, three
        // activations in quick succession; PROBED holding one name shows the choice was sent once.
        for (int frame = 0; frame < 8; frame++) {
            screen.m_88315_(new GuiGraphics(), 0, 0, 0f);
            Thread.sleep(40);
        }
        normal.m_5691_();
        for (int click = 0; click < 2; click++) screen.m_6375_(normal.m_252754_() + 10, normal.m_252907_() + 14, 0);
        assertEquals(List.of("Dev"), DifficultyTestWorld.PROBED);
    }

    @Test
    void aClickWhereTheToggleOfAScrolledAwayRowWasLeavesKeepInventoryOn() throws InterruptedException {
        set(COMMON, "custom_difficulties.custom_0", "id", "\"nightmare\"");
        DifficultySelectionScreen.DifficultyButton cozy = row(rows(), "Cozy");
        Screen screen = host.screen();
        cozy.m_5691_();
        int toggleX = 0, toggleY = 0;
        for (int frame = 0; frame < 16; frame++) {
            if (frame == 8) {
                toggleX = cozy.m_252754_() + cozy.m_5711_() + 108;
                toggleY = cozy.m_252907_() + 14;
                screen.m_6050_(0, 0, -10);
            }
            screen.m_88315_(new GuiGraphics(), 0, 0, 0f);
            Thread.sleep(40);
        }
        screen.m_6375_(toggleX, toggleY, 0);
        // After confirming, the rule is still true, so the click at the old spot didn't flip the
        // toggle.
        assertTrue(screen.m_7933_(257, 0, 0));
        assertTrue(host.server().m_129900_().m_46170_(GameRules.f_46133_).m_46223_());
    }

    @Test
    void configFilesDefineTheTiersAndTheScreen() {
        set(COMMON, "cozy", "name", "\"Gentle\"");
        set(COMMON, "custom_difficulties.custom_0", "id", "\"nightmare\"");
        set(COMMON, "custom_difficulties.custom_0", "name", "\"Nightmare\"");
        set(CLIENT, "layout", "buttonWidth", "240");
        List<DifficultySelectionScreen.DifficultyButton> rows = rows();
        // The renamed cozy keeps first place, the custom tier follows the built-in ones, and
        // buttonWidth from the client file sets the width to 240.
        assertEquals(List.of("Gentle", "Normal", "Extreme", "Torture", "Chaos", "Nightmare"), rows.stream().map(b -> b.m_6035_().getString()).toList());
        assertEquals(240, row(rows, "Nightmare").m_5711_());
    }
}
