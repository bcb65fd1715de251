/*
 * Drives the inventory walkthrough entirely through Forge's event bus. Opening an inventory screen
 * and posting its post-init event brings up the card, render events capture the card's texts, and
 * key-press events step through it. Finished walkthroughs are written to a file in the game
 * directory. After each test that file is deleted and the client's screen is reset to null, so the
 * first-open case starts fresh every time.
 */
package com.wellevo.linggango.linggango_tweaks.client.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import example.Host;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;

class WalkthroughTest {
    /**
     * File that the tutorial appends finished walkthrough ids to, one per line; after closing the
     * card, the test expects it to hold exactly "inventory".
     */
    private static final Path SEEN = FMLPaths.GAMEDIR.get().resolve("linggango-tutorials-seen.txt");
    private final Host host = Host.get();

    @AfterEach
    void cleanUp() throws IOException {
        host.client().m_91152_(null);
        Files.deleteIfExists(SEEN);
    }

    private Screen openInventory() {
        Screen screen = new InventoryScreen(host.player());
        host.client().m_91152_(screen);
        // Setting the screen alone is not enough here; the post-init event is posted by hand so
        // that tutorial listeners see the new screen, and the lambda ignores widget additions.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen, l -> { }));
        return screen;
    }

    private List<String> card(Screen screen) {
        TutorialClientTest.Recorder g = new TutorialClientTest.Recorder();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, 0, 0, 0f));
        // The recorder keeps every text drawn during the render event, plus the index of the
        // card's first text. A negative index means no card was drawn, giving an empty list;
        // otherwise the result is the card's texts from that index to the end.
        return g.card < 0 ? List.of() : g.texts.subList(g.card, g.texts.size());
    }

    private boolean key(Screen screen, int key) {
        // Forge's post returns true when a listener cancelled the event, so true means the
        // tutorial consumed the key.
        return MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, 0, 0));
    }

    @Test
    void firstInventoryOpenSpotlightsTheStepsPresentUntilEscAndRemembersIt() throws IOException {
        Files.deleteIfExists(SEEN);
        Screen inventory = openInventory();
        // Tabs, sidebar, Curios, pages and trash have no widgets on this screen, so only the intro and menus steps show.
        assertEquals(List.of("Your inventory", "1/2", "Next", "Skip"), card(inventory));
        // Traced keys: 32 advances to step 2, 263 steps back to 1/2, and 256 closes the card and
        // records it as seen.
        assertTrue(key(inventory, 32));
        assertEquals(List.of("More menus", "2/2", "Done", "Back"), card(inventory));
        assertTrue(key(inventory, 263));
        assertEquals("1/2", card(inventory).get(1));
        assertTrue(key(inventory, 256));
        assertEquals(List.of(), card(inventory));
        assertEquals(List.of("inventory"), Files.readAllLines(SEEN));

        // The second open finds "inventory" already seen, so no card is drawn and key 32 passes
        // through unconsumed.
        Screen again = openInventory();
        assertEquals(List.of(), card(again));
        assertTrue(!key(again, 32));
    }
}
