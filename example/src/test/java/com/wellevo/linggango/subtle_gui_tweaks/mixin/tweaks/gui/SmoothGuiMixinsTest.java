/*
 * Drives the GUI-tweak mixin handlers the way Mixin would run them on their targets. Each test
 * builds its targets with Mixins.create and invokes handlers by name through call. Time comes only
 * from the static clock that Util.timeSource reads, which each test's setup moves ten seconds
 * ahead and later advances, so an animation's progress depends only on the calls to later. Canvas
 * and Pushable record the fills, blits, scissors, alpha and pose matrix, so the assertions read
 * what a handler drew and check that each push/pop pair leaves the pose at identity. The tracked
 * screen, mouse button, food level and selected slot are shared with the running client, so they
 * are put back after every test.
 */
package com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui;

import static com.wellevo.linggango.subtle_gui_tweaks.client.gui.SmoothGuiSupport.subtle_gui_tweaks$easeOutCubic;
import static com.wellevo.linggango.subtle_gui_tweaks.client.gui.SmoothGuiSupport.subtle_gui_tweaks$panelOpen;
import static com.wellevo.linggango.subtle_gui_tweaks.client.gui.SmoothGuiSupport.subtle_gui_tweaks$trackScreen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.LongSupplier;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import com.wellevo.linggango.subtle_gui_tweaks.client.gui.SmoothGuiSupport;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.AnimatedButtonMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.AnimatedCreativeTabsMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.ChatLineSlideMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.ChatScreenSlideMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.EmptyDropShakeMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.JeiBookmarkSlideMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.JeiIngredientListSlideMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.ListEntryCascadeMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.SafeScissorMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.ScreenOpenTrackerMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.SlotAccessor;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.SmoothCreativeScrollMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.SmoothHotbarMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.SmoothScreenTransitionMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.SmoothSlotHighlightMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.SmoothSlotHoverMixin;
import com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui.SmoothGuiMixins.StatusBarsMixin;

import example.Handlers;
import example.Host;
import example.Mixins;
import net.minecraft.Util;
import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * The GUI tweaks, a group of mixins at a time: each handler is called as Mixin would call it on its
 * target, under a clock the test moves, and what it changes is read from what is drawn.
 */
class SmoothGuiMixinsTest {
    /**
     * Only the blit-wrapping handlers are given this texture, and Canvas records the blit's
     * position and pose but never the texture.
     */
    private static final ResourceLocation ICONS = new ResourceLocation("textures/gui/icons.png");
    /**
     * It is static so that it carries over between tests, because JUnit builds a new instance for
     * each test. It is in nanoseconds, like the values Util.timeSource returns.
     */
    private static long clock;

    private final Minecraft mc = Host.get().client();
    /**
     * Captured before clockOfItsOwn replaces it, so that restore can hand the real time source
     * back.
     */
    private final LongSupplier realTime = Util.timeSource;
    private final LocalPlayer player = mc.f_91074_;
    /**
     * The food level and selected hotbar slot are read here, before any test changes them, so that
     * restore can write back these starting values.
     */
    private final int food = player.m_36324_().m_38702_();
    private final int selected = player.m_150109_().f_35977_;

    @BeforeEach
    void clockOfItsOwn() {
        // Ten seconds past anything an earlier test stamped, so no animation of its is still running.
        clock = Math.max(clock, System.nanoTime()) + 10_000_000_000L;
        // The lambda reads the static field on every call, so each later(ms) moves time for every
        // reader of Util.timeSource.
        Util.timeSource = () -> clock;
        // Drops any screen a previous test left tracked, so panelOpen and the fade-ins measure
        // only from screens tracked in this test.
        SmoothGuiSupport.subtle_gui_tweaks$forgetScreen();
    }

    @AfterEach
    void restore() {
        Util.timeSource = realTime;
        // Passing null to m_91152_ removes whatever screen the test handed to the client, so the
        // next test starts without one.
        mc.m_91152_(null);
        SmoothGuiSupport.subtle_gui_tweaks$forgetScreen();
        // Undoes setLeftPressed(true) from the button test; otherwise the next button rendered
        // would count as pressed.
        mc.f_91067_.setLeftPressed(false);
        player.m_36324_().setFoodLevel(food);
        player.m_150109_().f_35977_ = selected;
    }

    /**
     * Converts milliseconds to the clock's nanoseconds, so later(150) adds 150,000,000. Because
     * the constant is a long, the product is computed in long.
     */
    private static void later(int ms) { clock += ms * 1_000_000L; }

    /**
     * The CallbackInfo is built as not cancellable, as for hooks whose handlers only observe their
     * target.
     */
    private static CallbackInfo ci(String method) { return new CallbackInfo(method, false); }

    /** Calls a handler by name on the object its mixin is applied to. */
    private static Object call(Object target, String handler, Object... args) {
        // Starts at the runtime class and climbs superclasses until one declares a method with
        // this name, because Mixins.create may return a subclass of the class the handler was
        // merged into. The match is by name only.
        Class<?> owner = target.getClass();
        while (Arrays.stream(owner.getDeclaredMethods()).noneMatch(m -> m.getName().equals(handler))) owner = owner.getSuperclass();
        // The declaring class is passed as the owner, so Handlers.call looks the handler up where
        // it actually lives.
        return Handlers.call(owner, target, handler, args);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        // Needed because the fields these tests reach are not public: a slot's final y and the
        // creative screen's statics.
        f.setAccessible(true);
        return f;
    }

    /** What the handlers draw: fills, blits with the pose they were drawn in, scissors opened and closed, the colour's alpha. */
    static class Canvas extends GuiGraphics {
        /**
         * Each entry is {x1, y1, x2, y2, color}, so an assertion can check both the rectangle and
         * the colour's top (alpha) byte.
         */
        final List<int[]> fills = new ArrayList<>();
        /**
         * Each entry is {x, y, x scale, x translation}, taken from the pose at the moment of the
         * blit, so a scale or shake pushed around the blit shows up here.
         */
        final List<float[]> blits = new ArrayList<>();
        /**
         * Counts the calls to m_280588_, each of which opens a scissor.
         */
        int scissors;
        /**
         * Counts the calls to m_280618_, each of which closes a scissor.
         */
        int closed;
        /**
         * Keeps the last alpha passed to m_280246_. It starts at 1, so it equals 1 again once a
         * handler has reset the colour.
         */
        float alpha = 1f;

        /**
         * Reads the matrix at the top of the pose stack, which is the one the handlers push and
         * pop.
         */
        Matrix4f pose() { return m_280168_().m_85850_().m_252922_(); }

        /**
         * m00 is the x scale as long as nothing rotates the pose, which none of these handlers do.
         */
        float scale() { return pose().m00(); }

        /**
         * The 1e-6 tolerance allows for float rounding when a scale is undone by its inverse.
         * Tests call this after each handler pair to show that every push was popped.
         */
        boolean identity() { return pose().equals(new Matrix4f(), 1e-6f); }

        @Override
        public void m_280509_(int x1, int y1, int x2, int y2, int color) { fills.add(new int[]{x1, y1, x2, y2, color}); }

        @Override
        public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
            blits.add(new float[]{x, y, pose().m00(), pose().m30()});
        }

        @Override
        public void m_280588_(int x1, int y1, int x2, int y2) { scissors++; }

        @Override
        public void m_280618_() { closed++; }

        @Override
        public void m_280246_(float r, float g, float b, float a) { alpha = a; }
    }

    /** A button whose render runs the mixin's HEAD and RETURN hooks around it, noting the pose and alpha it is drawn with. */
    static class Pushable extends Button {
        float drawnScale;
        float drawnAlpha;

        /**
         * The button spans x 20–120 and y 100–120, so the cursor at (50, 110) is over it and the
         * cursor at (0, 0) is not.
         */
        Pushable() { super(20, 100, 100, 20, Component.m_237113_("Done"), b -> { }); }

        /**
         * f_93625_ is the alpha field the button keeps between renders. Test 2 compares it with
         * drawnAlpha to show that the hooks restore it.
         */
        float alpha() { return f_93625_; }

        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The HEAD hook runs before the real render and the RETURN hook after it, matching the
            // injection points the handler names imply.
            call(this, "subtle_gui_tweaks$pushHoverScale", graphics, mouseX, mouseY, partialTick, ci("render"));
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            call(this, "subtle_gui_tweaks$popHoverScale", graphics, mouseX, mouseY, partialTick, ci("render"));
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Reads the pose and alpha at the point where the widget body is drawn, which lies
            // between the two hooks, so this captures what the mixin applied.
            drawnScale = graphics.m_280168_().m_85850_().m_252922_().m00();
            drawnAlpha = f_93625_;
        }
    }

    /**
     * A container screen with the hovered slot, dragged stack and quick-craft state that the slot mixins
     * shadow and the stand-in screen does not keep.
     */
    static class Chest extends AbstractContainerScreen<AbstractContainerMenu> {
        /**
         * These fields carry the names that the slot mixins shadow: the hovered slot, the carried
         * stack, the quick-craft slots and the quick-craft flag.
         */
        protected Slot f_97734_;
        protected ItemStack f_97715_ = ItemStack.f_41583_;
        protected final Set<Slot> f_97737_ = new HashSet<>();
        protected boolean f_97738_;

        /**
         * The inventory argument is null, because none of the handlers tested here read it.
         */
        Chest() { super(new AbstractContainerMenu() { }, null, Component.m_237113_("Chest")); }
    }

    /** The creative screen with its selected tab, which the tab mixin shadows. */
    static class Creative extends CreativeModeInventoryScreen {
        /**
         * Static, so the tab mixin and the test share one selected tab. The test sets it directly
         * to stand for the game's selection.
         */
        static CreativeModeTab f_98507_;

        Creative() { super(Minecraft.m_91087_().f_91074_); }
    }

    /** A creative grid slot with the accessor Mixin gives it: the setter writes the slot's final y. */
    static class GridSlot extends Slot implements SlotAccessor {
        /**
         * Lays slots out in rows of nine, 18 px apart from (9, 18). For example, index 10 is
         * column 1, row 1, at (27, 36).
         */
        GridSlot(int index) { super(index, 9 + index % 9 * 18, 18 + index / 9 * 18); }

        @Override
        public void subtle_gui_tweaks$setY(int y) {
            try {
                // Writes through reflection because f_40221_ is final in Slot. The scroll handler
                // moves slots only through this setter.
                field(Slot.class, "f_40221_").setInt(this, y);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    void aScreenOpensFromItsFirstRenderUntilSetScreenForgetsItAndJeiSlidesInBesideAContainer() {
        Canvas g = new Canvas();
        Screen options = Mixins.create(SmoothScreenTransitionMixin.class, Screen.class, Component.m_237113_("Options"));
        mc.m_91152_(options);
        // The first render of a newly set screen stamps the time it opened.
        call(options, "subtle_gui_tweaks$trackOpenedScreen", g, 0, 0, 0f, ci("renderWithTooltip"));
        later(100);
        // A second render 100 ms later must not restamp the opening time. Test 1 shows this by
        // reaching full open at 250 ms after the first render; measured from this render, 150 ms
        // would still be short of 0.22 s.
        call(options, "subtle_gui_tweaks$trackOpenedScreen", g, 0, 0, 0f, ci("renderWithTooltip"));
        float opening = subtle_gui_tweaks$panelOpen(options, clock);
        assertTrue(opening > 0f && opening < 1f, "opening: " + opening);
        later(150);
        assertEquals(1f, subtle_gui_tweaks$panelOpen(options, clock), "open 0.22 s after its first render, not its last");
        Minecraft client = Mixins.create(ScreenOpenTrackerMixin.class, Minecraft.class);
        // Calling the setScreen hook with null makes the tracker forget the screen, so the render
        // below counts as a first render again.
        call(client, "subtle_gui_tweaks$forgetScreen", (Screen) null, ci("setScreen"));
        call(options, "subtle_gui_tweaks$trackOpenedScreen", g, 0, 0, 0f, ci("renderWithTooltip"));
        // The screen was just restamped at the current clock, so no time has passed and it is
        // fully closed.
        assertEquals(0f, subtle_gui_tweaks$panelOpen(options, clock), "set again, it opens again");

        Chest chest = new Chest();
        mc.m_91152_(chest);
        // Tracked at the current clock, so the panel is at zero open, and both JEI slides sit at
        // their full 40 px offset.
        subtle_gui_tweaks$trackScreen(chest);
        Object ingredients = Mixins.create(JeiIngredientListSlideMixin.class, Object.class);
        Object bookmarks = Mixins.create(JeiBookmarkSlideMixin.class, Object.class);
        call(ingredients, "subtle_gui_tweaks$pushSlide", mc, g, 0, 0, 0f, ci("drawScreen"));
        // m30 is the x translation, so +40 puts the ingredient list 40 px to the right of its
        // place.
        assertEquals(40f, g.pose().m30(), 1e-4, "the ingredient list comes in from the right");
        call(ingredients, "subtle_gui_tweaks$popSlide", mc, g, 0, 0, 0f, ci("drawScreen"));
        call(bookmarks, "subtle_gui_tweaks$pushSlide", mc, g, 0, 0, 0f, ci("drawScreen"));
        assertEquals(-40f, g.pose().m30(), 1e-4, "the bookmarks from the left");
        call(bookmarks, "subtle_gui_tweaks$popSlide", mc, g, 0, 0, 0f, ci("drawScreen"));
        // Each push was followed by its pop, so both slides leave the pose as they found it.
        assertTrue(g.identity());
    }

    @Test
    void buttonsGrowUnderTheCursorShrinkWhilePressedAndFadeInOnANewScreen() {
        Canvas g = new Canvas();
        Pushable button = Mixins.create(AnimatedButtonMixin.class, Pushable.class);
        // The first render over the button starts its hover animation, and the 50 ms step below
        // lets the scale grow.
        button.m_88315_(g, 50, 110, 0f);
        later(50);
        button.m_88315_(g, 50, 110, 0f);
        assertTrue(button.drawnScale > 1.02f, "hovered: " + button.drawnScale);
        // With the button held, the scale drops below 1 even though the cursor still hovers it.
        mc.f_91067_.setLeftPressed(true);
        later(100);
        button.m_88315_(g, 50, 110, 0f);
        assertTrue(button.drawnScale < 1f, "pressed: " + button.drawnScale);
        assertTrue(g.identity());

        Screen title = new Screen(Component.m_237113_("Title")) { };
        mc.m_91152_(title);
        // A screen tracked now makes buttons fade in from this moment. 150 ms on, the fade is
        // partway, and the cursor at (0, 0) keeps hover out of the result.
        subtle_gui_tweaks$trackScreen(title);
        later(150);
        button.m_88315_(g, 0, 0, 0f);
        assertTrue(button.drawnAlpha > 0f && button.drawnAlpha < 1f, "fading in: " + button.drawnAlpha);
        // The RETURN hook puts back the alpha that the HEAD hook lowered for the draw.
        assertEquals(1f, button.alpha(), "its own alpha is back after the render");
        assertTrue(g.identity());
    }

    @Test
    void slotsCascadeInLightUpAndGrowUnderTheCursorInAPanelThatPopsOpenAndAnEmptyDropShakesTheHotbar() {
        Canvas g = new Canvas();
        Chest panel = Mixins.create(SmoothSlotHighlightMixin.class, Chest.class);
        mc.m_91152_(panel);
        subtle_gui_tweaks$trackScreen(panel);
        // With the panel tracked just now, open is 0, so the pushed scale is the starting size of
        // 0.94.
        call(panel, "subtle_gui_tweaks$pushPanelOpen", g, 0, 0, 0f, ci("render"));
        assertEquals(0.94f, g.scale(), 1e-5, "the panel opens from 94 % of its size");
        Slot slot = new Slot(0, 8, 18);
        // Gives the hovered slot a stack, so the highlight has an item under it.
        slot.m_5852_(new ItemStack(new Item()));
        panel.f_97734_ = slot;
        // The first highlight call also pops the 0.94 scale pushed above, leaving identity, and it
        // draws no fill yet because the glow starts at zero.
        call(panel, "subtle_gui_tweaks$renderSmoothHighlight", g, 0, 0, 0f, ci("render"));
        assertTrue(g.identity() && g.fills.isEmpty(), "popped, and the highlight starts unlit");
        later(50);
        call(panel, "subtle_gui_tweaks$renderSmoothHighlight", g, 0, 0, 0f, ci("render"));
        // The fill covers the 16×16 slot at (8, 18): from (8, 18) to (8 + 16, 18 + 16) = (24, 34).
        assertEquals(List.of(8, 18, 24, 34), Arrays.stream(g.fills.get(0)).limit(4).boxed().toList());
        // >>> 24 keeps only the alpha byte, which is above zero once the glow has had 50 ms.
        assertTrue(g.fills.get(0)[4] >>> 24 > 0, "the hovered slot lights up");

        Chest slots = Mixins.create(SmoothSlotHoverMixin.class, Chest.class);
        // The slot must be in the menu's slot list as well as hovered, so the hover handler finds
        // it.
        slots.m_6262_().f_38839_.add(slot);
        slots.f_97734_ = slot;
        mc.m_91152_(slots);
        subtle_gui_tweaks$trackScreen(slots);
        List<Float> drawn = new ArrayList<>();
        // Frame 0 runs at the moment the screen opened, and frame 1 runs 1000 ms later, long
        // enough for the cascade to finish. Each frame captures the frame time first and then
        // wraps one slot's render in the push/pop hooks.
        for (int frame = 0; frame < 2; frame++) {
            call(slots, "subtle_gui_tweaks$captureHoverFrameDt", g, 0, 0, 0f, ci("render"));
            call(slots, "subtle_gui_tweaks$pushSlotHoverScale", g, slot, ci("renderSlot"));
            drawn.add(g.scale());
            call(slots, "subtle_gui_tweaks$popSlotHoverScale", g, slot, ci("renderSlot"));
            later(1000);
        }
        assertTrue(drawn.get(0) < 0.1f, "just opened, the slot has yet to cascade in: " + drawn);
        assertTrue(drawn.get(1) > 1.05f, "settled and hovered, it grows: " + drawn);
        assertTrue(g.identity());

        LocalPlayer dropping = Mixins.create(EmptyDropShakeMixin.class, LocalPlayer.class, mc.f_91073_, "Dev");
        long shook = SmoothGuiSupport.subtle_gui_tweaks$hotbarShakeAt();
        // A return value of true means the drop did drop something, so the shake time stays
        // unchanged.
        call(dropping, "subtle_gui_tweaks$shakeOnEmptyDrop", false, new CallbackInfoReturnable<>("drop", true, true));
        assertEquals(shook, SmoothGuiSupport.subtle_gui_tweaks$hotbarShakeAt(), "a drop that dropped something");
        // A false return means nothing was dropped, which stamps the shake at the current clock.
        call(dropping, "subtle_gui_tweaks$shakeOnEmptyDrop", false, new CallbackInfoReturnable<>("drop", true, false));
        assertEquals(clock, SmoothGuiSupport.subtle_gui_tweaks$hotbarShakeAt(), "a drop that dropped nothing shakes now");
    }

    @Test
    void aClickedTabClicksOnceAndGrowsWhileAWheelNotchGlidesTheGridOntoTheNextRow() throws ReflectiveOperationException {
        Canvas g = new Canvas();
        CreativeModeTab blocks = new CreativeModeTab(Component.m_237113_("Blocks"), CreativeModeTab.Type.CATEGORY, true);
        CreativeModeTab tools = new CreativeModeTab(Component.m_237113_("Tools"), CreativeModeTab.Type.CATEGORY, true);
        Creative tabs = Mixins.create(AnimatedCreativeTabsMixin.class, Creative.class);
        Creative.f_98507_ = blocks;
        // The count of sounds played so far, so the test can count only the ones it causes.
        int sounds = mc.m_91106_().played().size();
        // Each pick is {tab, chosen by the user}. Tools by the user, then Blocks set as by the
        // game, then Tools by the user again 200 ms after the first pick. The test expects one
        // click sound from these three.
        for (Object[] pick : new Object[][]{{tools, true}, {blocks, false}, {tools, true}}) {
            CallbackInfoReturnable<Boolean> user = new CallbackInfoReturnable<>("mouseReleased", true);
            // Marks the user's mouse release as a selection, so the sound handler knows the change
            // did not come from the game itself.
            if ((boolean) pick[1]) call(tabs, "subtle_gui_tweaks$beginUserSelect", user);
            call(tabs, "subtle_gui_tweaks$onTabClickedSound", pick[0], ci("selectTab"));
            // Updates the shadowed selected tab after the handler runs, as the game's own tab
            // selection would.
            Creative.f_98507_ = (CreativeModeTab) pick[0];
            if ((boolean) pick[1]) call(tabs, "subtle_gui_tweaks$endUserSelect", user);
            later(100);
        }
        assertEquals(sounds + 1, mc.m_91106_().played().size(), "one click: the game's own selection is silent, a second click on Tools too soon");
        // Two frames 50 ms apart, so the second blit shows the selected tab partway through
        // growing.
        for (int frame = 0; frame < 2; frame++) {
            call(tabs, "subtle_gui_tweaks$captureMouse", g, 0, 0, 0f, ci("render"));
            call(tabs, "subtle_gui_tweaks$startTabRender", g, tools, ci("renderTabButton"));
            // Hands the handler the blit arguments it wraps: the texture, x 30, y 0, u 0, v 0,
            // width 26 and height 32. It pushes a scale around the blit, which Canvas records.
            call(tabs, "subtle_gui_tweaks$wrapTabWithScale", g, ICONS, 30, 0, 0, 0, 26, 32);
            call(tabs, "subtle_gui_tweaks$endTabRender", g, tools, ci("renderTabButton"));
            later(50);
        }
        assertTrue(g.blits.get(1)[2] > 1.05f, "the selected tab grows: " + g.blits.get(1)[2]);
        assertTrue(g.identity());

        CreativeModeInventoryScreen.ItemPickerMenu menu = new CreativeModeInventoryScreen.ItemPickerMenu(player);
        // 90 stacks make 10 rows of nine, and the 45 grid slots show 5 of them, so the grid can
        // scroll 10 − 5 = 5 rows and one row is 1/5 = 0.2 of the scroll.
        for (int i = 0; i < 90; i++) menu.f_98639_.add(new ItemStack(new Item()));
        for (int i = 0; i < 45; i++) menu.f_38839_.add(new GridSlot(i));
        // The mixin extends the screen's own superclass; a subclass of it is the creative screen here.
        SmoothCreativeScrollMixin grid = new SmoothCreativeScrollMixin(menu, null, Component.m_237119_()) { };
        // The field is static, so it is set on the class with a null receiver.
        field(SmoothCreativeScrollMixin.class, "f_98507_").set(null, blocks);
        // The first render starts from the unscrolled grid.
        call(grid, "subtle_gui_tweaks$onRenderUpdateScroll", g, 0, 0, 0f, ci("render"));
        CallbackInfoReturnable<Boolean> wheel = new CallbackInfoReturnable<>("mouseScrolled", true);
        // A delta of −1 is one wheel notch down. The handler cancels the game's own scroll so it
        // can glide the grid instead.
        call(grid, "subtle_gui_tweaks$onMouseScrolled", 0d, 0d, -1d, wheel);
        assertTrue(wheel.isCancelled(), "the wheel is the mod's");
        later(20);
        call(grid, "subtle_gui_tweaks$onRenderUpdateScroll", g, 0, 0, 0f, ci("render"));
        // 20 ms into the glide, slot 0 has moved part of the way up from its row at y 18, so it
        // lies between 0 and 18.
        int y = menu.f_38839_.get(0).f_40221_;
        assertTrue(y < 18 && y > 0, "part of a row up: " + y);
        // Five 100 ms frames finish the glide. The grid then holds the next row, and slot 0 is
        // back at its own y.
        for (int frame = 0; frame < 5; frame++) {
            later(100);
            call(grid, "subtle_gui_tweaks$onRenderUpdateScroll", g, 0, 0, 0f, ci("render"));
        }
        assertEquals(18, menu.f_38839_.get(0).f_40221_, "back on its row");
        assertEquals(0.2f, field(SmoothCreativeScrollMixin.class, "f_98508_").getFloat(grid), "one row of five down");
    }

    @Test
    void theChatScreenSlidesUpAsItOpensAndANewLineSlidesInFromTheLeft() {
        Canvas g = new Canvas();
        ChatScreen chat = Mixins.create(ChatScreenSlideMixin.class, ChatScreen.class, "");
        mc.m_91152_(chat);
        subtle_gui_tweaks$trackScreen(chat);
        // 50 ms after the chat screen was tracked, its open value lies between 0 and 1.
        later(50);
        call(chat, "subtle_gui_tweaks$pushChatSlide", g, 0, 0, 0f, ci("render"));
        float open = subtle_gui_tweaks$panelOpen(chat, clock);
        // m31 is the y translation: the chat starts 8 px lower and rises as open goes to 1.
        assertEquals((1f - open) * 8f, g.pose().m31(), 1e-4);
        // The colour's alpha follows open, so the chat fades in while it slides.
        assertEquals(open, g.alpha, 1e-6);
        call(chat, "subtle_gui_tweaks$popChatSlide", g, 0, 0, 0f, ci("render"));
        assertTrue(g.identity() && g.alpha == 1f);

        ChatComponent lines = Mixins.create(ChatLineSlideMixin.class, ChatComponent.class);
        int tick = mc.f_91065_.m_93079_();
        // The test expects a line added on the current tick to be that far in: the ratio from
        // m91296 over five, eased.
        float appear = subtle_gui_tweaks$easeOutCubic(mc.m_91296_() / 5f);
        // Measures a line stamped with the current tick, so it is as new as a line can be.
        call(lines, "subtle_gui_tweaks$measureLineAppear", new GuiMessage.Line(tick));
        call(lines, "subtle_gui_tweaks$slideLine", g, tick, 0, 0, ci("render"));
        // m30 is the x translation: a new line starts 12 px to the left, scaled by how far it
        // still has to go.
        assertEquals((appear - 1f) * 12f, g.pose().m30(), 1e-4, "a new line starts left");
        // The text alpha scales 255 by the same progress but never drops below 4.
        assertEquals(Math.max(4, Math.round(255 * appear)), (int) call(lines, "subtle_gui_tweaks$fadeLineText", 0xFFFFFFFF) >>> 24);
        // The background's own alpha byte, 0x80 = 128, is scaled by the same progress.
        assertEquals(Math.round(128 * appear), (int) call(lines, "subtle_gui_tweaks$fadeLineBackground", 0x80000000) >>> 24);
        Canvas settled = new Canvas();
        // A line ten ticks old has settled, so it is neither moved nor faded.
        call(lines, "subtle_gui_tweaks$measureLineAppear", new GuiMessage.Line(tick - 10));
        call(lines, "subtle_gui_tweaks$slideLine", settled, tick, 0, 0, ci("render"));
        assertTrue(settled.identity());
        assertEquals(0xFFFFFFFF, call(lines, "subtle_gui_tweaks$fadeLineText", 0xFFFFFFFF));
    }

    @Test
    void lostFoodShakesTheIconsItEmptiedAndTheHotbarSelectorGlidesToTheNewSlot() {
        Canvas g = new Canvas();
        ForgeGui bars = Mixins.create(StatusBarsMixin.class, ForgeGui.class);
        FoodData hunger = player.m_36324_();
        // Going from 14 to 10 food loses 4 points. Each icon holds 2 points, so icons 5 and 6 are
        // the ones emptied.
        hunger.setFoodLevel(14);
        call(bars, "subtle_gui_tweaks$trackFood", 320, 240, g, ci("renderFood"));
        hunger.setFoodLevel(10);
        call(bars, "subtle_gui_tweaks$trackFood", 320, 240, g, ci("renderFood"));
        // The food row's right edge on a 320-wide screen is 160 + 91 = 251.
        int right = 320 / 2 + 91;
        // Icons sit 8 px apart from the right edge, so icon 5 is at 251 − 9 − 40 = 202 and icon 0
        // is at 242.
        call(bars, "subtle_gui_tweaks$animateFoodIcon", g, ICONS, right - 9 - 5 * 8, 200, 16, 27, 9, 9);
        call(bars, "subtle_gui_tweaks$animateFoodIcon", g, ICONS, right - 9, 200, 16, 27, 9, 9);
        // Blit entry [3] is the x translation of the pose, which is where the shake shows.
        assertTrue(Math.abs(g.blits.get(0)[3]) > 0.5f, "icon 5, emptied, shakes: " + g.blits.get(0)[3]);
        assertEquals(0f, g.blits.get(1)[3], "icon 0, still full, does not");
        assertTrue(g.identity());

        Gui hud = Mixins.create(SmoothHotbarMixin.class, Gui.class);
        Inventory inventory = player.m_150109_();
        List<Float> drawnAt = new ArrayList<>();
        for (int frame = 0; frame < 5; frame++) {
            // Slot 0 on the first frame, then slot 3, so the later frames glide the selector
            // toward it.
            inventory.f_35977_ = frame == 0 ? 0 : 3;
            // The target x is 100 + 20 per slot: slot 0 is at 100 and slot 3 is at 160.
            call(hud, "subtle_gui_tweaks$slideHotbarSelection", g, ICONS, 100 + inventory.f_35977_ * 20, 200, 0, 22, 24, 22);
            drawnAt.add(g.blits.get(g.blits.size() - 1)[0]);
            // The first step is 20 ms, so frame 1 catches the glide midway. The 100 ms steps after
            // it let the glide settle by frame 4.
            later(frame == 0 ? 20 : 100);
        }
        assertEquals(100f, drawnAt.get(0));
        assertTrue(drawnAt.get(1) > 100f && drawnAt.get(1) < 160f, "gliding: " + drawnAt);
        assertEquals(160f, drawnAt.get(4), "on slot 3: " + drawnAt);
    }

    @Test
    void listEntriesOfANewScreenFadeAndSlideInTopFirstAndLendTheirAlphaToTheirWidgets() {
        Canvas g = new Canvas();
        AbstractSelectionList<?> list = Mixins.create(ListEntryCascadeMixin.class, AbstractSelectionList.class);
        Screen worlds = new Screen(Component.m_237113_("Worlds")) { };
        mc.m_91152_(worlds);
        subtle_gui_tweaks$trackScreen(worlds);
        later(50);
        float[] alpha = new float[2];
        for (int entry = 0; entry < 2; entry++) {
            int top = entry == 0 ? 24 : 200;
            // The arguments are the entry index, left 20, the top, width 200 and height 20. The
            // entry at top 200 lies further down the list than the one at 24.
            call(list, "subtle_gui_tweaks$pushEntryAppear", g, 0, 0, 0f, entry, 20, top, 200, 20, ci("renderItem"));
            alpha[entry] = g.alpha;
            // The alpha set for the draw is the shared appear value, but never lower than 0.05.
            assertEquals(g.alpha, Math.max(0.05f, SmoothGuiSupport.subtle_gui_tweaks$listEntryAppear), 1e-6);
            assertTrue(g.pose().m31() > 0f, "it rises into place");
            call(list, "subtle_gui_tweaks$popEntryAppear", g, 0, 0, 0f, entry, 20, top, 200, 20, ci("renderItem"));
            // Pop resets the shared value to −1, which marks that no entry is being drawn.
            assertEquals(-1f, SmoothGuiSupport.subtle_gui_tweaks$listEntryAppear);
            assertTrue(g.identity() && g.alpha == 1f);
        }
        // The lower entry starts later, so at the same moment it is less faded in.
        assertTrue(alpha[1] < alpha[0], "the lower entry follows: " + Arrays.toString(alpha));
        later(400);
        // 450 ms after the screen opened, even the lower entry has settled, so the push changes
        // nothing.
        call(list, "subtle_gui_tweaks$pushEntryAppear", g, 0, 0, 0f, 1, 20, 200, 200, 20, ci("renderItem"));
        assertTrue(g.identity() && SmoothGuiSupport.subtle_gui_tweaks$listEntryAppear == -1f, "settled");
    }

    @Test
    void theGridScissorIsClosedBeforeTheLabelsOrAtTheEndOfRender() throws ReflectiveOperationException {
        Canvas g = new Canvas();
        Chest chest = Mixins.create(SafeScissorMixin.class, Chest.class);
        // Chest is not the creative screen, so no scissor is opened for its slots.
        call(chest, "subtle_gui_tweaks$preRenderSlot", g, new Slot(0, 8, 18), ci("renderSlot"));
        assertEquals(0, g.scissors, "outside the creative screen no slot is clipped");
        // A creative grid slot opens it through CreativeTabAccessor's static getter, whose body only Mixin
        // replaces; the flag it leaves is set here instead.
        Field open = field(chest.getClass(), "subtle_gui_tweaks$scissorActive");
        // Marks a scissor as open, as a creative grid slot's render would leave it.
        open.setBoolean(chest, true);
        call(chest, "subtle_gui_tweaks$closeScissorBeforeLabels", g, 0, 0, 0f, ci("render"));
        // The labels hook has already closed the scissor and cleared the flag, so the cleanup does
        // not close it a second time.
        call(chest, "subtle_gui_tweaks$postRenderCleanup", g, 0, 0, 0f, ci("render"));
        assertEquals(1, g.closed, "closed once, before the labels");
        // This time the labels hook is skipped, so the end-of-render cleanup is the one that
        // closes the scissor.
        open.setBoolean(chest, true);
        call(chest, "subtle_gui_tweaks$postRenderCleanup", g, 0, 0, 0f, ci("render"));
        assertEquals(2, g.closed, "and when the labels were not reached, at the end");
    }
}
