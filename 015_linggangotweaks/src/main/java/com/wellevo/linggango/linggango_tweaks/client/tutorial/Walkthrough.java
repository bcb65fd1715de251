/*
 * Runs a one-time guided tour over the inventory screen. When that screen initializes with
 * tutorials enabled and "inventory" not yet recorded, a tour is bound to that exact screen
 * instance. On its first render the step list is filtered to the steps whose target exists. Each
 * render then dims everything but the current target and draws a card whose link rectangles are
 * kept for the input handlers, which move between steps. Finishing appends the tour id to a text
 * file in the game directory, while closing the screen or initializing another one drops the tour
 * unrecorded.
 */
package com.wellevo.linggango.linggango_tweaks.client.tutorial;

import com.wellevo.linggango.class_enhancement.client.ui.Coffee;
import com.wellevo.linggango.class_enhancement.client.ui.Gfx;
import com.wellevo.linggango.linggango_tweaks.client.KeyBindings;
import com.wellevo.linggango.linggango_tweaks.config.DisplayClientConfig;
import com.wellevo.linggango.linggango_tweaks.inventory.InventoryScroll;
import com.wellevo.linggango.linggango_tweaks.trash.client.TrashSlotClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.lwjgl.glfw.GLFW;

/**
 * A screen-dimming spotlight walkthrough per surface, shown on first visit, config-gated.
 *
 * <p>A generic step engine: a screen yields an ordered list of {@link Step}s, each naming the gui
 * element to spotlight plus a localized card. State: the screen it runs on (a different screen ends it),
 * the live step list, the index, and a fade stamp. Render is a fullscreen translucent pass at the very
 * end with a high z offset; while open the walkthrough eats mouse input and most keys, and tooltips are
 * suppressed.
 */
@Mod.EventBusSubscriber(modid = "linggango_tweaks", value = Dist.CLIENT)
public final class Walkthrough {
	/**
	 * Plain text, one tour id per line; read once by seen() and appended to by markSeen.
	 */
	private static final Path SEEN_FILE = FMLPaths.GAMEDIR.get().resolve("linggango-tutorials-seen.txt");
	/**
	 * GAP spaces the card from the hole in place; DIM is the wash colour handed with the fade
	 * factor to Gfx.alpha.
	 */
	private static final int CARD_W = 170, GAP = 12, DIM = 0xB0000000;

	/**
	 * key selects the localization keys, target returns the rectangle to spotlight or null for a
	 * centered card, and args supplies format arguments for the body text.
	 */
	private record Step(String key, Function<Screen, Rect2i> target, Function<Screen, Object[]> args) {
		/**
		 * Steps without body arguments get an empty array.
		 */
		Step(String key, Function<Screen, Rect2i> target) { this(key, target, s -> new Object[0]); }
	}

	/**
	 * screen is compared by identity, so the tour acts only on the instance it was started for.
	 */
	private record Tour(String id, Screen screen, List<Step> steps) {}

	/** Inventory tour steps, in display order. */
	private static final List<Step> INVENTORY = List.of(
			new Step("intro", s -> null),
			new Step("tabs", s -> union(widgets(s, "dev.xkmc.l2tabs"))),
			new Step("sidebar", s -> union(widgets(s, "dev.ftb.mods.ftblibrary.sidebar"))),
			new Step("curios", s -> union(widgets(s, "top.theillusivec4.curios"))),
			new Step("pages", s -> first(InventoryScroll.tabArea(s))),
			new Step("trash", s -> first(TrashSlotClient.area(s))),
			new Step("menus", s -> null, s -> new Object[]{KeyBindings.STATS_KEY.m_90863_()}));

	private static Set<String> seen;
	/**
	 * Non-null only while a tour is running; every handler gates on it.
	 */
	private static Tour tour;
	/**
	 * Reset to null when a tour starts so the next render rebuilds it for the new screen; input
	 * handlers wait until it exists, since index points into it.
	 */
	private static List<Step> live; //built lazily at first render
	/**
	 * Position within live, not within the tour's full step list.
	 */
	private static int index;
	private static long stamp; //step-enter time, drives the fade

	/**
	 * Rewritten by every draw and read by onClick, so clicks hit where the links were last
	 * painted.
	 */
	private static Rect2i cardRect, nextRect, backRect, skipRect;

	private Walkthrough() {}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onInit(ScreenEvent.Init.Post event) {
		var screen = event.getScreen();
		// A newly initialized screen is a different object, which ends an older tour;
		// re-initializing the tour's own instance keeps it and its index.
		if (tour != null && tour.screen != screen) tour = null;
		// Starting only when no tour runs keeps a re-init of the same screen from restarting at
		// step 0.
		if (tour == null && screen instanceof InventoryScreen && DisplayClientConfig.TUTORIALS.get()
				&& !seen().contains("inventory")) {
			tour = new Tour("inventory", screen, INVENTORY);
			live = null;
			index = 0;
			stamp = Util.m_137550_();
		}
	}

	@SubscribeEvent
	public static void onClosing(ScreenEvent.Closing event) {
		// Ends without markSeen, so the tour is offered again the next time the inventory opens.
		if (tour != null && tour.screen == event.getScreen()) tour = null;
	}

	private static boolean active(Screen screen) { return tour != null && tour.screen == screen; }

	@SubscribeEvent(priority = EventPriority.LOWEST) //last paint: above every gui layer
	public static void onRender(ScreenEvent.Render.Post event) {
		var screen = event.getScreen();
		if (!active(screen)) return;
		// Filtering happens once per tour, so a target that appears after the first frame is never
		// added, and one that vanishes later yields a null hole and a centered card.
		if (live == null) { //keep intro/menus plus every step whose target is present
			live = new ArrayList<>();
			for (var step : tour.steps)
				if (step.key.equals("intro") || step.key.equals("menus") || step.target.apply(screen) != null)
					live.add(step);
		}
		draw(event.getGuiGraphics(), screen, event.getMouseX(), event.getMouseY());
	}

	private static void draw(GuiGraphics g, Screen screen, int mx, int my) {
		var font = Minecraft.m_91087_().f_91062_;
		var step = live.get(index);
		var hole = step.target.apply(screen);
		int w = screen.f_96543_, h = screen.f_96544_;
		// The fade covers roughly 220 units of the same clock as stamp; when Coffee.motion() is
		// false the step shows at full strength at once.
		float t = Coffee.motion() ? Gfx.easeOutCubic((Util.m_137550_() - stamp) / 220f) : 1f; //step fade-in

		g.m_280168_().m_85836_();
		g.m_280168_().m_252880_(0, 0, 500); //over whatever the screen itself painted
		int dim = Gfx.alpha(DIM, t);
		if (hole == null) {
			g.m_280509_(0, 0, w, h, dim); //centered card needs one even wash
		} else {
			// The target is padded by 2 on each side: a target at (100,50) sized 20x10 gives
			// x0=98, y0=48, x1=122, y1=62.
			int x0 = hole.m_110085_() - 2, y0 = hole.m_110086_() - 2, x1 = hole.m_110085_() + hole.m_110090_() + 2, y1 = hole.m_110086_() + hole.m_110091_() + 2;
			// Full-width bands above and below, then side pieces spanning only y0..y1, leave the
			// padded hole as the one undimmed area with no pixel washed twice.
			g.m_280509_(0, 0, w, y0, dim);
			g.m_280509_(0, y1, w, h, dim);
			g.m_280509_(0, y0, x0, y1, dim);
			g.m_280509_(x1, y0, w, y1, dim);
			float pulse = 0.55f + 0.45f * Gfx.pulse(1400, Util.m_137550_());
			Coffee.outline(g, x0 - 1, y0 - 1, x1 - x0 + 2, y1 - y0 + 2, Gfx.argb(pulse * t, 0xF1BA75));
		}

		// For the intro step this resolves to linggango_tweaks.walk.inventory.intro.title.
		var title = Component.m_237115_("linggango_tweaks.walk." + tour.id + "." + step.key + ".title");
		// args are evaluated every frame, so the menus step always shows the current binding of
		// the stats key.
		var lines = font.m_92923_(Component.m_237110_("linggango_tweaks.walk." + tour.id + "." + step.key + ".body", step.args.apply(screen)), CARD_W);
		int ch = TipCard.height(lines.size(), false, true);
		cardRect = place(hole, CARD_W, ch, w, h);

		// Back is omitted on the first step, skip on the last, where the forward link reads done;
		// the counter is 1-based over live, e.g. "2/5".
		boolean last = index == live.size() - 1;
		var links = TipCard.draw(g, font, cardRect.m_110085_(), cardRect.m_110086_(), CARD_W, ch,
				ItemStack.f_41583_, title, (index + 1) + "/" + live.size(), lines,
				index == 0 ? null : Component.m_237115_("linggango_tweaks.tutorial.back"),
				last ? null : Component.m_237115_("linggango_tweaks.tutorial.skip"),
				Component.m_237115_(last ? "linggango_tweaks.tutorial.done" : "linggango_tweaks.tutorial.next"),
				mx, my);
		// Link rectangles are read back in back, skip, next order.
		backRect = links[0];
		skipRect = links[1];
		nextRect = links[2];
		// Pops the pose pushed before the z offset.
		g.m_280168_().m_85849_();
	}

	/** Card beside the hole (spill right, then left, then below/above), clamped on-screen; no hole means centered. */
	private static Rect2i place(Rect2i hole, int cw, int ch, int w, int h) {
		// Example with GAP 12 and card width 170: a hole at x=100, width 20 on a 400-wide screen
		// gives right=132, and 132+170=302 fits within 392, so the card goes right.
		if (hole == null) return new Rect2i((w - cw) / 2, (h - ch) / 2, cw, ch);
		int right = hole.m_110085_() + hole.m_110090_() + GAP;
		int left = hole.m_110085_() - GAP - cw;
		// Centers the card on the hole vertically within an 8 px margin; a card taller than the
		// screen minus 16 gets y=8.
		int midY = clamp(hole.m_110086_() + hole.m_110091_() / 2 - ch / 2, 8, h - ch - 8);
		if (right + cw <= w - 8) return new Rect2i(right, midY, cw, ch);
		// On a 250-wide screen the example fails right (302>242) and left (-82<8), falling through
		// to below or above.
		if (left >= 8) return new Rect2i(left, midY, cw, ch);
		int x = clamp(hole.m_110085_() + hole.m_110090_() / 2 - cw / 2, 8, w - cw - 8);
		int below = hole.m_110086_() + hole.m_110091_() + GAP;
		// Below when it fits above the bottom margin, otherwise above the hole but never higher
		// than y=8.
		return new Rect2i(x, below + ch <= h - 8 ? below : Math.max(8, hole.m_110086_() - GAP - ch), cw, ch);
	}

	/**
	 * When hi is below lo, lo wins.
	 */
	private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

	private static void go(int to) {
		// Back on the first step does nothing; stepping past the last finishes the tour.
		if (to < 0) return;
		if (to >= live.size()) { finish(); return; }
		index = to;
		stamp = Util.m_137550_();
		Coffee.play(SoundEvents.f_12490_.m_203334_(), 1.2f, 0.4f);
	}

	private static void finish() {
		// Must run before tour is cleared, since it reads tour.id.
		markSeen(tour.id);
		tour = null;
		Coffee.play(SoundEvents.f_11713_, 1f, 0.8f);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST) //swallow every click; only the card links act
	public static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
		// Until the first render builds live, clicks pass through untouched.
		if (!active(event.getScreen()) || live == null) return;
		// Cancelled whether or not a link is hit, so no click reaches the inventory.
		event.setCanceled(true);
		int mx = (int) event.getMouseX(), my = (int) event.getMouseY();
		// Only one action per click, tried in next, skip, back order.
		if (nextRect != null && nextRect.m_110087_(mx, my)) go(index + 1);
		else if (skipRect != null && skipRect.m_110087_(mx, my)) finish();
		else if (backRect != null && backRect.m_110087_(mx, my)) go(index - 1);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onRelease(ScreenEvent.MouseButtonReleased.Pre event) {
		// Releases, drags and scrolls are cancelled even before live is built, unlike clicks and
		// keys.
		if (active(event.getScreen())) event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onDrag(ScreenEvent.MouseDragged.Pre event) {
		if (active(event.getScreen())) event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onScroll(ScreenEvent.MouseScrolled.Pre event) {
		if (active(event.getScreen())) event.setCanceled(true);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onKey(ScreenEvent.KeyPressed.Pre event) {
		if (!active(event.getScreen()) || live == null) return;
		int key = event.getKeyCode();
		// Returns before cancelling, so these keys still reach the game.
		if (key >= GLFW.GLFW_KEY_F1 && key <= GLFW.GLFW_KEY_F12) return; //F-keys keep working
		// Every other key is swallowed; Escape ends and records the tour, but the screen stays
		// open because its key event is cancelled.
		event.setCanceled(true);
		switch (key) {
			case GLFW.GLFW_KEY_ESCAPE -> finish();
			case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_SPACE -> go(index + 1);
			case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_BACKSPACE -> go(index - 1);
			default -> {}
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST) //no tooltips while the tour's screen is open
	public static void onTooltip(RenderTooltipEvent.Pre event) {
		// Checks only that a tour exists, so tooltips are hidden even before live is built.
		if (tour != null && Minecraft.m_91087_().f_91080_ == tour.screen) event.setCanceled(true);
	}

	/** Visible widgets whose own or superclass is from the given package. */
	private static List<AbstractWidget> widgets(Screen screen, String pkg) {
		var out = new ArrayList<AbstractWidget>();
		for (var child : screen.m_6702_())
			if (child instanceof AbstractWidget widget && widget.f_93624_ && from(widget.getClass(), pkg))
				out.add(widget);
		return out;
	}

	private static boolean from(Class<?> type, String pkg) {
		// Walks the superclass chain, so subclasses declared elsewhere count; the match is a plain
		// prefix test on the fully qualified name.
		for (var c = type; c != null; c = c.getSuperclass()) if (c.getName().startsWith(pkg)) return true;
		return false;
	}

	private static Rect2i union(List<AbstractWidget> list) {
		// Null marks the step's target as absent for the filter in onRender.
		if (list.isEmpty()) return null;
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
		for (var w : list) {
			x0 = Math.min(x0, w.m_252754_());
			y0 = Math.min(y0, w.m_252907_());
			x1 = Math.max(x1, w.m_252754_() + w.m_5711_());
			y1 = Math.max(y1, w.m_252907_() + w.m_93694_());
		}
		// Widgets at (10,20) and (40,20), both 16x16, give a rectangle at (10,20) sized 46x16.
		return new Rect2i(x0, y0, x1 - x0, y1 - y0);
	}

	/**
	 * Only the first area is spotlighted.
	 */
	private static Rect2i first(List<Rect2i> list) { return list.isEmpty() ? null : list.get(0); }

	private static Set<String> seen() {
		// Loaded once; a missing or unreadable file leaves the set empty, so every tour counts as
		// unseen.
		if (seen == null) {
			seen = new HashSet<>();
			try {
				if (Files.exists(SEEN_FILE)) seen.addAll(Files.readAllLines(SEEN_FILE, StandardCharsets.UTF_8));
			} catch (IOException ignored) {}
		}
		return seen;
	}

	private static void markSeen(String id) {
		// An id already present causes no write, so the file gets no duplicate lines; a failed
		// write still leaves the id in memory for this session.
		if (!seen().add(id)) return;
		try {
			Files.writeString(SEEN_FILE, id + "\n", StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException ignored) {}
	}
}
