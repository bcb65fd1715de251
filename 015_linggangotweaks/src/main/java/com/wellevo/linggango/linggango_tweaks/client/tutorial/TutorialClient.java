package com.wellevo.linggango.linggango_tweaks.client.tutorial;

import com.wellevo.linggango.linggango_tweaks.config.DisplayClientConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of the guides: a queue of pending topics, released one at a
 * time onto a moment of calm. `onTick` waits until no screen or overlay is
 * open and the player is alive, unhurt, not swinging and not using an item
 * before opening a topic.
 */
@Mod.EventBusSubscriber(modid = "linggango_tweaks", value = Dist.CLIENT)
public final class TutorialClient {
    /**
     * At 20 ticks a second, this is two seconds of calm.
     */
    private static final int CALM_TICKS = 40;

    private static final Deque<Entry> QUEUE = new ArrayDeque<>();
    private static int calm;

    // topic id -> page count, and the icon item of a page ("topic.page")
    private static final Map<String, Integer> PAGES = Map.of(
            "stage_mid", 1,
            "stage_hard", 1);
    private static final Map<String, String> ICONS = Map.of(
            "stage_mid.0", "minecraft:zombie_head",
            "stage_hard.0", "minecraft:dragon_head");

    public record Page(ItemStack icon, String title, String body) {
    }

    public record Entry(String id, List<Page> pages) {
    }

    private TutorialClient() {
    }

    /** Queues a topic's pages. Pages with an icon show it; the rest fall
     * back to the item that triggered the topic. */
    public static void queue(String id, ItemStack trigger) {
        // Checked only when a topic is queued. Topics already waiting still open if tutorials are
        // turned off later.
        if (!DisplayClientConfig.TUTORIALS.get()) {
            return;
        }
        // Ids without an entry in PAGES are dropped.
        int count = PAGES.getOrDefault(id, 0);
        if (count == 0) {
            return;
        }
        String base = "linggango_tweaks.tutorial." + id;
        Page[] pages = new Page[count];
        for (int i = 0; i < count; i++) {
            String icon = ICONS.get(id + "." + i);
            // Pages without an ICONS entry fall back to the trigger stack.
            ItemStack stack = icon == null ? trigger
                    : new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(icon)));
            // Keys look like "linggango_tweaks.tutorial.stage_mid.0.title".
            pages[i] = new Page(stack, base + "." + i + ".title", base + "." + i + ".body");
        }
        QUEUE.add(new Entry(id, List.of(pages)));
    }

    /** Opens the next queued topic once the player has been calm for
     * CALM_TICKS ticks in a row. */
    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, on the END phase only.
        if (event.phase != TickEvent.Phase.END || QUEUE.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        boolean clear = player != null && mc.f_91080_ == null && mc.m_91265_() == null
                && !player.m_21224_() && player.f_20916_ <= 0 && !player.f_20911_
                && !player.m_6117_();
        // Any busy tick restarts the count, so the 40 ticks must be in a row.
        if (!clear) {
            calm = 0;
            return;
        }
        if (++calm < CALM_TICKS) {
            return;
        }
        // Reset so the next queued topic also waits for a full calm stretch.
        calm = 0;
        mc.m_91152_(new TutorialScreen(QUEUE.poll()));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Pending topics are dropped on logout, so they never appear in the next world.
        QUEUE.clear();
        calm = 0;
    }
}
