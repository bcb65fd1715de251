/*
 * Mixin hooks that add easing, pops, slides and fades to Minecraft's client GUI. They cover
 * widgets and buttons, creative tabs and the creative item grid, container slots and tooltips,
 * list entries, the optional JEI overlays, the armor, food, heart and hotbar HUD, and chat. Most
 * effects follow one pattern: a HEAD hook reads the clock from SmoothGuiSupport, eases
 * per-instance state toward a target, pushes a pose transform and sets a boolean, and the matching
 * RETURN or TAIL hook pops exactly what that flag says was pushed. Some hooks share static state
 * through SmoothGuiSupport, such as the list-entry alpha read by widget rendering and the hotbar
 * shake time set when a drop fails. Smooth creative scrolling depends on order within a frame:
 * render HEAD computes the sub-row offset and moves the grid slots, and the background, extra-row,
 * scissor, highlight and hover hooks then reuse that offset.
 */
package com.wellevo.linggango.subtle_gui_tweaks.mixin.tweaks.gui;

import com.wellevo.linggango.subtle_gui_tweaks.client.gui.SmoothGuiSupport;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Outer holder for the nested Mixin classes and the creative-grid geometry they share, all in
 * pixels relative to the container's left and top. From the constants: 45 visible slots, a 162 by
 * 90 grid spanning x 9 to 171 and y 18 to 108, and 6 background rows.
 */
@OnlyIn(Dist.CLIENT)
public class SmoothGuiMixins {
    /**
     * Tolerance for comparing scroll fractions, so tiny float differences between the value this
     * code wrote and the screen's scroll field are not taken as an outside scrollbar jump.
     */
    private static final float subtle_gui_tweaks_EPSILON = 0.0001f;

    private static final int subtle_gui_tweaks_CREATIVE_COLUMNS = 9;

    private static final int subtle_gui_tweaks_VISIBLE_ROWS = 5;

    /**
     * Slot indices below this count, 5 rows times 9 columns = 45, are treated as the scrolling
     * creative grid by the scissor, hover and highlight hooks; higher indices are left alone.
     */
    private static final int subtle_gui_tweaks_VISIBLE_SLOT_COUNT = subtle_gui_tweaks_VISIBLE_ROWS * subtle_gui_tweaks_CREATIVE_COLUMNS;

    /**
     * Pixel distance from one grid slot to the next in both directions; the sub-row pixel offset
     * is always a fraction of this value.
     */
    private static final int subtle_gui_tweaks_SLOT_STRIDE = 18;

    /**
     * Size of the item area inside a slot, used as the hit box when creative hover tests are
     * clipped to the visible grid.
     */
    private static final int subtle_gui_tweaks_SLOT_RENDER_SIZE = 16;

    private static final int subtle_gui_tweaks_GRID_LEFT = 9;

    private static final int subtle_gui_tweaks_GRID_TOP = 18;

    private static final int subtle_gui_tweaks_GRID_WIDTH = subtle_gui_tweaks_CREATIVE_COLUMNS * subtle_gui_tweaks_SLOT_STRIDE;

    private static final int subtle_gui_tweaks_GRID_HEIGHT = subtle_gui_tweaks_VISIBLE_ROWS * subtle_gui_tweaks_SLOT_STRIDE;

    /**
     * Right and bottom edges of the grid clip rectangle, 9 + 162 = 171 and 18 + 90 = 108.
     */
    private static final int subtle_gui_tweaks_GRID_RIGHT = subtle_gui_tweaks_GRID_LEFT + subtle_gui_tweaks_GRID_WIDTH;

    private static final int subtle_gui_tweaks_GRID_BOTTOM = subtle_gui_tweaks_GRID_TOP + subtle_gui_tweaks_GRID_HEIGHT;

    /**
     * One row more than is visible, so that when the rows shift up mid-scroll the gap opening at
     * the bottom of the grid is still filled with slot backgrounds.
     */
    private static final int subtle_gui_tweaks_BACKGROUND_ROWS = subtle_gui_tweaks_VISIBLE_ROWS + 1;

    // Accessor for CreativeModeInventoryScreen's static selectedTab field.
    @OnlyIn(Dist.CLIENT)
    @Mixin(CreativeModeInventoryScreen.class)
    public interface CreativeTabAccessor {
        // static getter for current selected tab
        @Accessor("selectedTab")
        static CreativeModeTab subtle_gui_tweaks$getSelectedTab() {
            // Mixin supplies the real body of this static accessor; the throw is only reached if
            // the accessor was never applied.
            throw new AssertionError();
        }
    }

    // Accessor for Slot's y field
    @OnlyIn(Dist.CLIENT)
    @Mixin(Slot.class)
    public interface SlotAccessor {
        // setter for Slot.y
        @Mutable
        @Accessor("y")
        void subtle_gui_tweaks$setY(int y);
    }

    /**
     * Calls SmoothGuiSupport's forgetScreen at the start of every setScreen call, null screens
     * included, before the new screen is installed; trackScreen later registers each screen again
     * as it renders.
     */
    @OnlyIn(Dist.CLIENT)
    @Mixin(Minecraft.class)
    public static abstract class ScreenOpenTrackerMixin {

        @Inject(method = "setScreen", at = @At("HEAD"))
        private void subtle_gui_tweaks$forgetScreen(@Nullable Screen screen, CallbackInfo ci) {
            SmoothGuiSupport.subtle_gui_tweaks$forgetScreen();
        }
    }

    // Scale buttons on hover / press (all screens). Eases scale toward target.
    @OnlyIn(Dist.CLIENT)
    @Mixin(AbstractWidget.class)
    public static abstract class AnimatedButtonMixin {

        // scale factor, 1.0 = normal size
        @Unique
        private float subtle_gui_tweaks$currentScale = 1.0f;

        // used to compute frame-rate independent dt
        @Unique
        private long subtle_gui_tweaks$lastTime = 0L;

        // did we actually open a pushPose here
        @Unique
        private boolean subtle_gui_tweaks$transformPushed = false;

        // widget alpha before the appear fade, restored after render
        @Unique
        private float subtle_gui_tweaks$savedAlpha = Float.NaN;

        /**
         * Vertical offset in pixels added to the scale pivot: negative values lift a hovered
         * button, positive ones push a pressed button down.
         */
        @Unique
        private float subtle_gui_tweaks$currentLift = 0.0f; // current y-offset in pixels

        // the widget's own alpha
        @Shadow
        protected float f_93625_;

        /**
         * Runs before each widget render. It clears both per-call flags first, so a stale push or
         * saved alpha from an earlier render is never undone twice, then eases the button spring,
         * applies the appear fade, and pushes a centered scale only when the result is not
         * identity.
         */
        @Inject(
                method = "render",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$pushHoverScale(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                CallbackInfo ci
        ) {
            this.subtle_gui_tweaks$transformPushed = false;
            this.subtle_gui_tweaks$savedAlpha = Float.NaN;

            final AbstractWidget widget = (AbstractWidget) (Object) this;
            // Hidden widgets return before the clock is read, so lastTime keeps its older value
            // and the first visible frame afterwards passes that whole gap to getDeltaSeconds.
            if (!widget.f_93624_) return;

            long now = SmoothGuiSupport.subtle_gui_tweaks$now();
            // Each widget keeps its own frame clock in lastTime; it starts at 0, so the very first
            // render passes a zero start time to getDeltaSeconds.
            final float dt = SmoothGuiSupport.subtle_gui_tweaks$getDeltaSeconds(now, this.subtle_gui_tweaks$lastTime);
            this.subtle_gui_tweaks$lastTime = now;

            final float targetScale;
            final float targetLift;
            float scale = 1.0f;
            float lift = 0.0f;

            // Only Button instances get hover and press easing; every other widget keeps scale 1
            // and lift 0 here and can only be changed by the appear step below.
            if ((Object) widget instanceof Button) {
                final boolean isHovered = widget.m_198029_();
                // Pressed needs m_274382_(), the f_93623_ flag and the mouse handler's m_91560_()
                // all at once, so letting go or losing any of them drops back to the hover or idle
                // target on the next frame.
                final boolean isPressed = widget.m_274382_()
                        && widget.f_93623_
                        && Minecraft.m_91087_().f_91067_.m_91560_();
                // Press wins over hover: a pressed button aims for scale 0.97 and 0.25 px down, a
                // hovered one for 1.05 and 0.75 px up, anything else for 1.0 and 0.
                targetScale = isPressed ? 0.97f : isHovered ? 1.05f : 1.0f;
                targetLift = isPressed ? 0.25f : isHovered ? -0.75f : 0.0f;

                // pop up very fast
                final float responsiveness = isPressed ? 30.0f : 18.0f;

                // Rate 30 while pressed and 18 otherwise is handed to expLerp, so the squash
                // reacts faster than the hover growth; the lift always uses rate 16.
                this.subtle_gui_tweaks$currentScale = SmoothGuiSupport.subtle_gui_tweaks$expLerp(
                        responsiveness,
                        this.subtle_gui_tweaks$currentScale,
                        targetScale,
                        dt
                );
                this.subtle_gui_tweaks$currentLift = SmoothGuiSupport.subtle_gui_tweaks$expLerp(
                        16.0f,
                        this.subtle_gui_tweaks$currentLift,
                        targetLift,
                        dt
                );

                // The eased values live in fields across frames; these locals carry them into the
                // appear step, which may change them for this frame only without disturbing the
                // stored spring state.
                scale = this.subtle_gui_tweaks$currentScale;
                lift = this.subtle_gui_tweaks$currentLift;
            }

            // fade + slide a widget in as it appears. Inside a list, the entry-level
            // cascade has already handled it, so we just piggyback on that alpha.
            final float entryAlpha = SmoothGuiSupport.subtle_gui_tweaks$listEntryAppear;
            // listEntryAppear is 0 or more only while ListEntryCascadeMixin is inside an entry's
            // renderItem. The entry has then already slid and faded, so appear is forced to 1 to
            // skip a second slide and shrink, and only the alpha is taken from the entry.
            final float appear = entryAlpha >= 0.0f
                    ? 1.0f
                    : SmoothGuiSupport.subtle_gui_tweaks$widgetAppear(widget.m_252907_(), now);
            // Outside a list, appear from widgetAppear, keyed on the widget's y, drives both alpha
            // and motion; inside a list only the alpha follows the entry value.
            final float appearAlpha = entryAlpha >= 0.0f ? entryAlpha : appear;
            if (appearAlpha < 1.0f) {
                // The original alpha is saved so the RETURN hook can put it back, and the 0.05
                // floor keeps the widget faintly drawn. Example: alpha 1.0 with appearAlpha 0.4
                // renders at 0.4 this call and returns to 1.0 afterwards.
                this.subtle_gui_tweaks$savedAlpha = this.f_93625_;
                this.f_93625_ = this.subtle_gui_tweaks$savedAlpha * Math.max(0.05f, appearAlpha);
            }
            // Example: appear 0.5 adds 3 px of downward lift and multiplies scale by 0.98; at
            // appear 1 neither is touched.
            if (appear < 1.0f) {
                lift += (1.0f - appear) * 6.0f;
                scale *= 0.96f + 0.04f * appear;
            }

            // When hasTransform reports nothing to do, no pose is pushed and transformPushed stays
            // false, so the RETURN hook pops nothing.
            if (!SmoothGuiSupport.subtle_gui_tweaks$hasTransform(scale, lift)) return;

            // pivot at widget center + any lift offset
            final float cx = widget.m_252754_() + widget.m_5711_() / 2.0f;
            // The pivot y includes the lift, so one pushCenteredScale both moves the widget and
            // scales it about its shifted center.
            final float cy = widget.m_252907_() + widget.m_93694_() / 2.0f + lift;
            SmoothGuiSupport.subtle_gui_tweaks$pushCenteredScale(guiGraphics, cx, cy, scale);
            this.subtle_gui_tweaks$transformPushed = true;
        }

        /**
         * Undoes the HEAD hook: pops the pose only if one was pushed, and restores the alpha only
         * if it was replaced, NaN meaning untouched. Both fields are reset so the next render
         * starts clean.
         */
        @Inject(
                method = "render",
                at = @At("RETURN")
        )
        private void subtle_gui_tweaks$popHoverScale(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                CallbackInfo ci
        ) {
            if (this.subtle_gui_tweaks$transformPushed) {
                guiGraphics.m_280168_().m_85849_();
                this.subtle_gui_tweaks$transformPushed = false;
            }
            if (!Float.isNaN(this.subtle_gui_tweaks$savedAlpha)) {
                this.f_93625_ = this.subtle_gui_tweaks$savedAlpha;
                this.subtle_gui_tweaks$savedAlpha = Float.NaN;
            }
        }
    }

    // Animated creative tab switching

    @OnlyIn(Dist.CLIENT)
    @Mixin(CreativeModeInventoryScreen.class)
    public static abstract class AnimatedCreativeTabsMixin {

        /**
         * Shadow of the screen's static selected-tab field; identity comparison with it picks the
         * selected tab's stronger target and skips the sound for a tab that is already chosen.
         */
        @Shadow
        private static CreativeModeTab f_98507_;

        // unique state

        @Unique
        private final Map<CreativeModeTab, Float> subtle_gui_tweaks$tabScales = new IdentityHashMap<>();

        /**
         * Per-tab scale and lift keyed by tab identity; a tab gets entries the first time it is
         * drawn, with getOrDefault supplying 1 and 0 until then.
         */
        @Unique
        private final Map<CreativeModeTab, Float> subtle_gui_tweaks$tabLifts = new IdentityHashMap<>();

        /**
         * One dt is measured per screen render and reused by every tab drawn in that frame, so the
         * tabs do not each read the clock.
         */
        @Unique
        private long subtle_gui_tweaks$lastTabTime = 0;

        @Unique
        private float subtle_gui_tweaks$dt = 0;

        /**
         * Mouse position stored by the render HEAD hook so hover can be tested inside
         * renderTabButton.
         */
        @Unique
        private int subtle_gui_tweaks$mouseX = 0;

        @Unique
        private int subtle_gui_tweaks$mouseY = 0;

        /**
         * The tab currently inside renderTabButton, null between calls; the blit redirect does no
         * easing while it is null.
         */
        @Unique
        private @Nullable CreativeModeTab subtle_gui_tweaks$currentTab = null;

        /**
         * True once the current tab's first blit has pushed a transform, so its later blits draw
         * inside that same push and the RETURN hook pops once.
         */
        @Unique
        private boolean subtle_gui_tweaks$matrixPushed = false;

        /**
         * Static, so the 0.25 s sound gate holds across screen instances, for example when the
         * creative inventory is closed and reopened.
         */
        @Unique
        private static long subtle_gui_tweaks$lastClickSoundTime = 0;

        @Unique
        private static @Nullable CreativeModeTab subtle_gui_tweaks$lastClickedTab = null;

        // only play click sound for user-initiated tab selections (mouse/keyboard),
        // not for programmatic selectTab calls
        @Unique
        private boolean subtle_gui_tweaks$userSelecting = false;

        /**
         * Marks the span of mouseReleased and keyPressed so that selectTab calls made inside them
         * count as user choices; calls from anywhere else see the flag false.
         */
        @Inject(
                method = {"mouseReleased", "keyPressed"},
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$beginUserSelect(CallbackInfoReturnable<Boolean> cir) {
            this.subtle_gui_tweaks$userSelecting = true;
        }

        @Inject(
                method = {"mouseReleased", "keyPressed"},
                at = @At("RETURN")
        )
        private void subtle_gui_tweaks$endUserSelect(CallbackInfoReturnable<Boolean> cir) {
            this.subtle_gui_tweaks$userSelecting = false;
        }

        // mouse pos is only passed as param to render(), renderTabButton doesn't receive it
        @Inject(
                method = "render",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$captureMouse(
                GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                CallbackInfo ci
        ) {
            // The mouse position and a per-frame dt are taken here because renderTabButton
            // receives neither; every tab drawn during this render uses the same values.
            this.subtle_gui_tweaks$mouseX = mouseX;
            this.subtle_gui_tweaks$mouseY = mouseY;
            final long now = SmoothGuiSupport.subtle_gui_tweaks$now();
            this.subtle_gui_tweaks$dt = SmoothGuiSupport.subtle_gui_tweaks$getDeltaSeconds(now, this.subtle_gui_tweaks$lastTabTime);
            this.subtle_gui_tweaks$lastTabTime = now;
        }

        /**
         * Records which tab is being drawn and clears matrixPushed, so each tab decides on its own
         * push.
         */
        @Inject(
                method = "renderTabButton",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$startTabRender(
                GuiGraphics guiGraphics,
                CreativeModeTab tab,
                CallbackInfo ci
        ) {
            this.subtle_gui_tweaks$currentTab = tab;
            this.subtle_gui_tweaks$matrixPushed = false;
        }

        /**
         * Replaces every 7-argument blit in renderTabButton. The first blit of a tab eases its
         * scale and lift and may push a transform; every blit, including that first one, is then
         * forwarded unchanged to the real blit.
         */
        @Redirect(
                method = "renderTabButton",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIIIII)V"
                )
        )
        private void subtle_gui_tweaks$wrapTabWithScale(
                @NonNull GuiGraphics guiGraphics,
                @NonNull ResourceLocation texture,
                int x,
                int y,
                int uOffset,
                int vOffset,
                int uWidth,
                int vHeight
        ) {
            // only push once per tab (the first blit call)
            if (!this.subtle_gui_tweaks$matrixPushed && this.subtle_gui_tweaks$currentTab != null) {
                final boolean isSelected = this.subtle_gui_tweaks$currentTab == f_98507_;
                // Hover tests the mouse against this blit's own rectangle, half-open on the far
                // edges. Example: x 100 with uWidth 26 counts mouse x 100 through 125.
                final boolean isHovered = this.subtle_gui_tweaks$mouseX >= x && this.subtle_gui_tweaks$mouseX < x + uWidth
                        && this.subtle_gui_tweaks$mouseY >= y && this.subtle_gui_tweaks$mouseY < y + vHeight;

                // Selected beats hovered: the selected tab aims for 1.11 and 1 px up, a hovered
                // tab 1.06 and 0.5 px up, others 1.0 and 0.
                final float targetScale = isSelected ? 1.11f : (isHovered ? 1.06f : 1.0f);
                // subtle vertical offset to simulate bobbing up
                final float targetLift = isSelected ? -1.0f : (isHovered ? -0.5f : 0.0f);

                float scale = this.subtle_gui_tweaks$tabScales.getOrDefault(this.subtle_gui_tweaks$currentTab, 1.0f);
                float lift = this.subtle_gui_tweaks$tabLifts.getOrDefault(this.subtle_gui_tweaks$currentTab, 0.0f);

                // Scale uses rate 18 and lift rate 16, both with the shared frame dt, and the
                // results are stored back so the spring carries on next frame.
                scale = SmoothGuiSupport.subtle_gui_tweaks$expLerp(18.0f, scale, targetScale, this.subtle_gui_tweaks$dt);
                lift = SmoothGuiSupport.subtle_gui_tweaks$expLerp(16.0f, lift, targetLift, this.subtle_gui_tweaks$dt);

                this.subtle_gui_tweaks$tabScales.put(this.subtle_gui_tweaks$currentTab, scale);
                this.subtle_gui_tweaks$tabLifts.put(this.subtle_gui_tweaks$currentTab, lift);

                if (SmoothGuiSupport.subtle_gui_tweaks$hasTransform(scale, lift)) {
                    // The pivot is the blit's center moved by the lift, so one push both raises
                    // and scales the tab.
                    final float cx = x + uWidth / 2.0f;
                    final float cy = y + vHeight / 2.0f + lift;
                    SmoothGuiSupport.subtle_gui_tweaks$pushCenteredScale(guiGraphics, cx, cy, scale);
                    this.subtle_gui_tweaks$matrixPushed = true;
                }
            }

            // always call original blit
            guiGraphics.m_280218_(texture, x, y, uOffset, vOffset, uWidth, vHeight);
        }

        // pop matrix after all blit calls for this tab are done
        @Inject(
                method = "renderTabButton",
                at = @At("RETURN")
        )
        private void subtle_gui_tweaks$endTabRender(
                @NonNull GuiGraphics guiGraphics,
                CreativeModeTab tab,
                CallbackInfo ci
        ) {
            // Pops only if this tab pushed, then clears the current tab so blits outside
            // renderTabButton are not eased.
            if (this.subtle_gui_tweaks$matrixPushed) {
                guiGraphics.m_280168_().m_85849_();
                this.subtle_gui_tweaks$matrixPushed = false;
            }
            this.subtle_gui_tweaks$currentTab = null;
        }

        // play click sound on user tab selection, de-duped within 0.25 seconds
        @Inject(
                method = "selectTab",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$onTabClickedSound(CreativeModeTab tab, CallbackInfo ci) {
            // Returns unless a user action is choosing a tab that is not already selected; at
            // selectTab HEAD f_98507_ still holds the old tab. Every user switch restarts the slot
            // cascade, even when the sound is then skipped.
            if (!this.subtle_gui_tweaks$userSelecting || tab == f_98507_) return;
            SmoothGuiSupport.subtle_gui_tweaks$restartSlotCascade();
            long now = SmoothGuiSupport.subtle_gui_tweaks$now();
            // Sound plays when more than 0.25 s has passed since the last sound, or when a
            // different tab than the last sounded one is chosen. Example: sound for tab B at 1.00
            // s; choosing B again at 1.10 s is silent, at 1.30 s it plays.
            if (SmoothGuiSupport.subtle_gui_tweaks$ageSeconds(now, subtle_gui_tweaks$lastClickSoundTime) > 0.25f || subtle_gui_tweaks$lastClickedTab != tab) {
                subtle_gui_tweaks$lastClickSoundTime = now;
                subtle_gui_tweaks$lastClickedTab = tab;
                // The click sound is built by m_263171_ with pitch argument 1.3.
                Minecraft.m_91087_().m_91106_().m_120367_(
                        SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.3f)
                );
            }
        }
    }

    // Smooth scrolling for creative inventory item grids

    @OnlyIn(Dist.CLIENT)
    @Mixin(CreativeModeInventoryScreen.class)
    public static abstract class SmoothCreativeScrollMixin extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {

        @Shadow
        private static CreativeModeTab f_98507_;

        /**
         * The screen's scroll fraction, treated as 0 to 1; this mixin reads it to spot outside
         * changes and writes the eased value back so the scrollbar follows.
         */
        @Shadow
        private float f_98508_;

        /**
         * Flag that the render hook treats as an active scrollbar drag; while it is set the spring
         * is bypassed.
         */
        @Shadow
        private boolean f_98509_;

        // unique fields

        @Unique
        private float subtle_gui_tweaks$targetScroll = 0.0f;

        /**
         * targetScroll is where wheel input or release snapping wants to land, currentScroll the
         * eased value actually shown; both are fractions of totalRows, so 0.3 with 10 rows means
         * row 3.
         */
        @Unique
        private float subtle_gui_tweaks$currentScroll = 0.0f;

        /**
         * Start time for the spring's dt; reset to 0 with the rest of the state.
         */
        @Unique
        private long subtle_gui_tweaks$lastScrollTime = 0L;

        /**
         * Wheel input not yet spent on whole rows, keeping its sign; see the mouseScrolled hook.
         */
        @Unique
        private double subtle_gui_tweaks$scrollAccumulator = 0.0D;

        /**
         * Set while dragging so that the first frame after release can snap the target onto a row
         * boundary.
         */
        @Unique
        private boolean subtle_gui_tweaks$wasScrolling = false;

        /**
         * Pixel offset computed by the last render, from 0 down to -18; the background, extra-row
         * and highlight code read it later in the same frame.
         */
        @Unique
        private int subtle_gui_tweaks$lastPixelOffset = 0;

        // which row the item menu's slots are mapped to (for backing state sync)
        @Unique
        private int subtle_gui_tweaks$lastBaseRow = 0;

        // tracks last base row we told the menu (avoids redundant scrollTo calls)
        @Unique
        private int subtle_gui_tweaks$lastAppliedBaseRow = -1;

        // tracks last pixel offset applied to slots (avoids redundant slot writes)
        @Unique
        private int subtle_gui_tweaks$lastAppliedPixelOffset = Integer.MIN_VALUE;

        // tracks last tab + item count to detect tab switches without poking scrollOffs
        @Unique
        private int subtle_gui_tweaks$lastItemCount = -1;

        /**
         * The value last written into f_98508_; if the field later differs from it by more than
         * EPSILON while not dragging, the change came from elsewhere and the state is reset. NaN
         * until the first reset.
         */
        @Unique
        private float subtle_gui_tweaks$lastWrittenScroll = Float.NaN;

        /**
         * Tab seen by the last render; together with lastItemCount it detects switches without
         * relying on the scroll field.
         */
        @Unique
        private @Nullable CreativeModeTab subtle_gui_tweaks$lastTab = null;

        /**
         * Mixin does not merge this constructor into the target; it only lets the class compile as
         * an AbstractContainerScreen subclass so inherited members such as m_6262_() can be used.
         */
        @SuppressWarnings("DataFlowIssue")
        public SmoothCreativeScrollMixin(
                CreativeModeInventoryScreen.@NonNull ItemPickerMenu menu,
                @NonNull Inventory playerInventory,
                @NonNull Component title
        ) {
            super(menu, playerInventory, title);
        }

        // restore all grid slot Y positions to base rows
        @Unique
        private void subtle_gui_tweaks$restoreGridSlotPositions() {
            // Nothing to undo when no offset is in place: 0 means the slots already sit at their
            // base rows, and MIN_VALUE means they have not been moved since the field was set.
            if (this.subtle_gui_tweaks$lastAppliedPixelOffset == 0 || this.subtle_gui_tweaks$lastAppliedPixelOffset == Integer.MIN_VALUE) return;
            // Both loop bounds keep it inside the first 45 slots and inside the menu's slot list,
            // so a shorter list is not overrun.
            for (int i = 0; i < subtle_gui_tweaks_VISIBLE_SLOT_COUNT && i < this.m_6262_().f_38839_.size(); i++) {
                // Base y comes from getBaseGridSlotY with the slot index, grid top 18, 9 columns
                // and stride 18.
                SmoothGuiSupport.subtle_gui_tweaks$setSlotY(this.m_6262_().f_38839_.get(i), SmoothGuiSupport.subtle_gui_tweaks$getBaseGridSlotY(
                        i,
                        subtle_gui_tweaks_GRID_TOP,
                        subtle_gui_tweaks_CREATIVE_COLUMNS,
                        subtle_gui_tweaks_SLOT_STRIDE
                ));
            }
            // Recording 0 lets a later applyGridSlotPositions(0) skip its writes.
            this.subtle_gui_tweaks$lastAppliedPixelOffset = 0;
        }

        // apply pixel offset to all grid slot Y positions
        @Unique
        private void subtle_gui_tweaks$applyGridSlotPositions(int px) {
            // Example: an offset of -9 on two frames in a row writes the 45 slot y values only
            // once.
            if (px == this.subtle_gui_tweaks$lastAppliedPixelOffset) return; // no change, skip the writes
            for (int i = 0; i < subtle_gui_tweaks_VISIBLE_SLOT_COUNT && i < this.m_6262_().f_38839_.size(); i++) {
                // Each slot's y is its base row y plus px; with px -9 a slot whose base y is B is
                // placed at B - 9, half a stride higher.
                SmoothGuiSupport.subtle_gui_tweaks$setSlotY(
                        this.m_6262_().f_38839_.get(i),
                        SmoothGuiSupport.subtle_gui_tweaks$getBaseGridSlotY(
                                i,
                                subtle_gui_tweaks_GRID_TOP,
                                subtle_gui_tweaks_CREATIVE_COLUMNS,
                                subtle_gui_tweaks_SLOT_STRIDE
                        ) + px
                );
            }
            this.subtle_gui_tweaks$lastAppliedPixelOffset = px;
        }

        // reset scroll animation state for a new tab
        @Unique
        private void subtle_gui_tweaks$resetScrollState(float referenceScroll) {
            // Puts target and current on the given scroll so nothing animates, clears leftover
            // wheel input and drag state, and sets lastAppliedBaseRow to -1 so the next render
            // sends a base row to the menu again.
            this.subtle_gui_tweaks$targetScroll = referenceScroll;
            this.subtle_gui_tweaks$currentScroll = referenceScroll;
            this.subtle_gui_tweaks$scrollAccumulator = 0.0D;
            this.subtle_gui_tweaks$wasScrolling = false;
            this.subtle_gui_tweaks$lastPixelOffset = 0;
            this.subtle_gui_tweaks$lastBaseRow = 0;
            this.subtle_gui_tweaks$lastAppliedBaseRow = -1;
            // A zero start time means the next spring frame's dt is whatever getDeltaSeconds
            // returns for a zero start.
            this.subtle_gui_tweaks$lastScrollTime = 0L;
            this.subtle_gui_tweaks$lastWrittenScroll = referenceScroll;
        }

        // restore slots before vanilla re-populates them on tab switch
        @Inject(
                method = "selectTab",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$restoreBeforeTabChange(CreativeModeTab tab, CallbackInfo ci) {
            // Slots are restored before the switch, using lastAppliedPixelOffset, which
            // resetScrollState leaves alone; the reset then takes the old tab's scroll value, and
            // the render hook resets again once it sees the new tab.
            this.subtle_gui_tweaks$restoreGridSlotPositions();
            this.subtle_gui_tweaks$resetScrollState(this.f_98508_);
        }

        // intercept scroll for sub-row tracking, cancel vanilla
        @Inject(
                method = "mouseScrolled",
                at = @At("HEAD"),
                cancellable = true
        )
        private void subtle_gui_tweaks$onMouseScrolled(
                double mouseX,
                double mouseY,
                double scrollDelta,
                @NonNull CallbackInfoReturnable<Boolean> cir
        ) {
            final CreativeModeTab selectedTab = f_98507_;
            // Tabs rejected by shouldSmoothCreativeGrid fall through to vanilla scrolling
            // untouched.
            if (!SmoothGuiSupport.subtle_gui_tweaks$shouldSmoothCreativeGrid(selectedTab)) return;

            // grab the number of rows in selected tab
            final int totalRows = SmoothGuiSupport.subtle_gui_tweaks$getTotalScrollableRows(
                    this.m_6262_().f_98639_.size(),
                    subtle_gui_tweaks_CREATIVE_COLUMNS,
                    subtle_gui_tweaks_VISIBLE_ROWS
            );
            // With no scrollable rows the hook returns without cancelling, so vanilla handles the
            // wheel.
            if (totalRows <= 0) return;

            // accumulate fractional scroll, consume whole sub-row steps
            this.subtle_gui_tweaks$scrollAccumulator += scrollDelta;
            // Truncates toward zero for either sign: 1.7 gives 1, -1.7 gives -1, 0.4 gives 0, and
            // the remainder stays in the accumulator.
            final int wholeSteps = this.subtle_gui_tweaks$scrollAccumulator > 0
                    ? (int) Math.floor(this.subtle_gui_tweaks$scrollAccumulator)
                    : (int) Math.ceil(this.subtle_gui_tweaks$scrollAccumulator);

            if (wholeSteps != 0) {
                // Example: 10 rows and targetScroll 0.3 give row 3; a whole step of +1 moves to
                // row 2 and target 0.2, a step of -1 to row 4. The clamp keeps the row between 0
                // and totalRows.
                final int currentRow = Math.round(this.subtle_gui_tweaks$targetScroll * totalRows);
                final int targetRow = Mth.m_14045_(currentRow - wholeSteps, 0, totalRows);
                this.subtle_gui_tweaks$targetScroll = (float) targetRow / totalRows;
                // Only the spent steps are removed. Example: deltas 0.4 then 0.7 add to 1.1, one
                // row is taken, 0.1 is kept for the next event.
                this.subtle_gui_tweaks$scrollAccumulator -= wholeSteps;
            }

            // Returning true without running vanilla leaves f_98508_ alone here; the render hook
            // eases toward the new target and writes the field itself.
            cir.setReturnValue(true);
        }

        // spring physics + slot positioning
        @Inject(
                method = "render",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$onRenderUpdateScroll(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                CallbackInfo ci
        ) {
            // Per frame: detect tab switches and outside scroll changes, leave early for tabs
            // without smoothing or with nothing to scroll, move currentScroll by drag or spring,
            // write it back, then derive the base row and pixel offset and apply them to the menu
            // and the slots.
            final CreativeModeInventoryScreen.ItemPickerMenu inventoryMenu = this.m_6262_();
            final int currentItemCount = inventoryMenu.f_98639_.size();
            final CreativeModeTab selectedTab = f_98507_;

            // detect tab switch by tab or item count change
            if (selectedTab != this.subtle_gui_tweaks$lastTab || currentItemCount != this.subtle_gui_tweaks$lastItemCount) {
                // The item count is compared as well, so a change in the number of items while the
                // tab stays the same resets the state like a tab switch.
                this.subtle_gui_tweaks$lastTab = selectedTab;
                this.subtle_gui_tweaks$lastItemCount = currentItemCount;
                this.subtle_gui_tweaks$resetScrollState(this.f_98508_);
            } else if (!this.f_98509_ && Math.abs(this.f_98508_ - this.subtle_gui_tweaks$lastWrittenScroll) > subtle_gui_tweaks_EPSILON) {
                // external scroll change (scrollbar jump, etc.)
                this.subtle_gui_tweaks$resetScrollState(this.f_98508_);
            }

            // For tabs without smoothing, slots are restored and state reset on every frame, so
            // smoothing starts aligned if it applies later.
            if (!SmoothGuiSupport.subtle_gui_tweaks$shouldSmoothCreativeGrid(selectedTab)) {
                this.subtle_gui_tweaks$restoreGridSlotPositions();
                this.subtle_gui_tweaks$resetScrollState(this.f_98508_);
                return;
            }

            final int totalRows = SmoothGuiSupport.subtle_gui_tweaks$getTotalScrollableRows(
                    currentItemCount,
                    subtle_gui_tweaks_CREATIVE_COLUMNS,
                    subtle_gui_tweaks_VISIBLE_ROWS
            );

            // Nothing to scroll: the field and the menu are forced to 0 only when the field is not
            // already 0, then slots and state are reset at 0.
            if (totalRows <= 0) {
                if (this.f_98508_ != 0.0f) {
                    this.f_98508_ = 0.0f;
                    inventoryMenu.m_98642_(0.0f);
                }
                this.subtle_gui_tweaks$restoreGridSlotPositions();
                this.subtle_gui_tweaks$resetScrollState(0.0f);
                return;
            }

            // queue target scroll from vanilla scrollbar dragging
            if (this.f_98509_) {
                // While dragging, the scrollbar value is used directly, clamped to 0 to 1, with no
                // easing.
                this.subtle_gui_tweaks$targetScroll = Mth.m_14036_(this.f_98508_, 0.0f, 1.0f);
                this.subtle_gui_tweaks$currentScroll = this.subtle_gui_tweaks$targetScroll;
                this.subtle_gui_tweaks$wasScrolling = true;
                // force any pending menu update on scrollbar release
                this.subtle_gui_tweaks$lastAppliedBaseRow = -1;
            } else {
                // on scrollbar release, snap target to nearest row so spring settles on a row boundary
                if (this.subtle_gui_tweaks$wasScrolling) {
                    // Example: releasing at 0.34 with 10 rows rounds to row 3 and target 0.3; the
                    // spring then carries currentScroll onto that row.
                    final int nearestRow = Math.round(this.subtle_gui_tweaks$targetScroll * totalRows);
                    this.subtle_gui_tweaks$targetScroll = (float) nearestRow / totalRows;
                    this.subtle_gui_tweaks$wasScrolling = false;
                }

                // frame delta in seconds
                long now = SmoothGuiSupport.subtle_gui_tweaks$now();
                // The clock is read only in the non-drag branch, so after a long drag the first
                // spring frame's dt spans the whole drag.
                float dt = SmoothGuiSupport.subtle_gui_tweaks$getDeltaSeconds(now, this.subtle_gui_tweaks$lastScrollTime);
                this.subtle_gui_tweaks$lastScrollTime = now;

                // Snap threshold is one twentieth of a row in fraction units; with 10 rows it is
                // 0.005, which is 0.9 px at 18 px per row.
                final float maxDelta = 0.05f / (float) totalRows;
                if (Math.abs(this.subtle_gui_tweaks$targetScroll - this.subtle_gui_tweaks$currentScroll) < maxDelta) {
                    this.subtle_gui_tweaks$currentScroll = this.subtle_gui_tweaks$targetScroll;
                } else {
                    // Rate 28 is passed to expLerp to move currentScroll toward the target.
                    this.subtle_gui_tweaks$currentScroll = SmoothGuiSupport.subtle_gui_tweaks$expLerp(
                            28.0f,
                            this.subtle_gui_tweaks$currentScroll,
                            this.subtle_gui_tweaks$targetScroll,
                            dt
                    );
                }
            }

            // The clamp keeps currentScroll in 0 to 1 before it is written back and turned into a
            // row.
            this.subtle_gui_tweaks$currentScroll = Mth.m_14036_(this.subtle_gui_tweaks$currentScroll, 0.0f, 1.0f);

            // update vanilla scroll bar position (skip if unchanged)
            if (Math.abs(this.subtle_gui_tweaks$currentScroll - this.f_98508_) > subtle_gui_tweaks_EPSILON) {
                // The field is written only when it differs by more than EPSILON, but
                // lastWrittenScroll takes the field's value either way, so next frame's
                // outside-change test compares against what the field really holds.
                this.f_98508_ = this.subtle_gui_tweaks$currentScroll;
            }
            this.subtle_gui_tweaks$lastWrittenScroll = this.f_98508_;

            // sub-row offset from scroll position
            final float continuousRow = this.subtle_gui_tweaks$currentScroll * totalRows;
            // Example: currentScroll 0.25 with 10 rows gives continuousRow 2.5, base row 2,
            // fraction 0.5 and offset round(-9.0) = -9, so rows from 2 are shown 9 px higher. At
            // 1.0 the base row is 10, the fraction 0 and the offset 0.
            final int baseRow = Mth.m_14045_((int) Math.floor(continuousRow), 0, totalRows);
            final float fraction = continuousRow - baseRow;
            final int pixelOffset = Math.round(-fraction * subtle_gui_tweaks_SLOT_STRIDE);

            // Stored for the background and extra-row hooks, which run later in this render.
            this.subtle_gui_tweaks$lastBaseRow = baseRow;
            this.subtle_gui_tweaks$lastPixelOffset = pixelOffset;

            // only update the menu contents when the base row actually changes
            if (baseRow != this.subtle_gui_tweaks$lastAppliedBaseRow) {
                // The menu receives baseRow / totalRows, 0.2 for base row 2 of 10, and only when
                // the base row changes, not on every sub-row frame.
                inventoryMenu.m_98642_((float) baseRow / totalRows);
                this.subtle_gui_tweaks$lastAppliedBaseRow = baseRow;
            }

            // Called every frame; the method skips its slot writes when the offset has not
            // changed.
            this.subtle_gui_tweaks$applyGridSlotPositions(pixelOffset);
        }

        // render the slot background rows shifted by the sub-row offset
        @Inject(
                method = "renderBg",
                at = @At("TAIL")
        )
        private void subtle_gui_tweaks$renderScrollingSlotBackground(
                @NonNull GuiGraphics guiGraphics,
                float partialTick,
                int mouseX,
                int mouseY,
                CallbackInfo ci
        ) {
            final CreativeModeTab selectedTab = f_98507_;
            // With no offset the vanilla background already lines up, so nothing extra is drawn.
            if (!SmoothGuiSupport.subtle_gui_tweaks$shouldSmoothCreativeGrid(selectedTab) || this.subtle_gui_tweaks$lastPixelOffset == 0) return;

            // 9 slots wide, 18px each
            final int startX = this.f_97735_ + subtle_gui_tweaks_GRID_LEFT;
            final int startY = this.f_97736_ + subtle_gui_tweaks_GRID_TOP;
            // Each cell below copies the 18 by 18 square at u 9, v 18 of the tab's background
            // texture, the same spot as the grid's top-left corner.
            final ResourceLocation tabTexture = selectedTab.getBackgroundLocation();

            // 6 background rows: 5 visible + 1 extra for the partial bottom row
            final int bgRows = subtle_gui_tweaks_BACKGROUND_ROWS;
            // Clips to the grid rectangle measured from the container's left and top, so shifted
            // rows never draw outside the grid.
            SmoothGuiSupport.subtle_gui_tweaks$enableCreativeGridScissor(
                    guiGraphics,
                    this.f_97735_,
                    this.f_97736_,
                    subtle_gui_tweaks_GRID_LEFT,
                    subtle_gui_tweaks_GRID_TOP,
                    subtle_gui_tweaks_GRID_RIGHT,
                    subtle_gui_tweaks_GRID_BOTTOM
            );
            // Example: offset -9 draws row 0 at grid y -9, half clipped, and row 5 at grid y 81 to
            // 99, clipped at 90, filling the bottom gap.
            for (int row = 0; row < bgRows; row++) {
                for (int col = 0; col < subtle_gui_tweaks_CREATIVE_COLUMNS; col++) {
                    // xTexSize=256, yTexSize=256, matching vanilla
                    guiGraphics.m_280218_(
                            tabTexture,
                            startX + col * subtle_gui_tweaks_SLOT_STRIDE,
                            startY + row * subtle_gui_tweaks_SLOT_STRIDE + this.subtle_gui_tweaks$lastPixelOffset,
                            9, 18, 18, 18
                    );
                }
            }
            // Closes the scissor opened above in the same method.
            guiGraphics.m_280618_();
        }

        // render the extra item row below the visible rows, shifted by the fractional offset
        @Inject(
                method = "render",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/screens/inventory/CreativeModeInventoryScreen;renderTooltip(Lnet/minecraft/client/gui/GuiGraphics;II)V"
                )
        )
        private void subtle_gui_tweaks$renderExtraRow(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                CallbackInfo ci
        ) {
            // only render when mid-scroll (between rows)
            if (this.subtle_gui_tweaks$lastPixelOffset >= 0 || !SmoothGuiSupport.subtle_gui_tweaks$shouldSmoothCreativeGrid(f_98507_)) return;

            final CreativeModeInventoryScreen.ItemPickerMenu inventoryMenu = this.m_6262_();

            // first item of the row just below the visible grid
            final int startIndex = this.subtle_gui_tweaks$lastBaseRow * subtle_gui_tweaks_CREATIVE_COLUMNS + subtle_gui_tweaks_VISIBLE_SLOT_COUNT;
            // Example: base row 2 gives start index 2 times 9 + 45 = 63, the first item of row 7;
            // if that index is past the list end there is no extra row.
            if (startIndex >= inventoryMenu.f_98639_.size()) return;

            SmoothGuiSupport.subtle_gui_tweaks$enableCreativeGridScissor(
                    guiGraphics,
                    this.f_97735_,
                    this.f_97736_,
                    subtle_gui_tweaks_GRID_LEFT,
                    subtle_gui_tweaks_GRID_TOP,
                    subtle_gui_tweaks_GRID_RIGHT,
                    subtle_gui_tweaks_GRID_BOTTOM
            );
            for (int col = 0; col < subtle_gui_tweaks_CREATIVE_COLUMNS; col++) {
                final int itemIndex = startIndex + col;
                // A partial last row stops at the list end.
                if (itemIndex >= inventoryMenu.f_98639_.size()) break;

                final ItemStack stack = inventoryMenu.f_98639_.get(itemIndex);
                // Empty stacks leave their cell blank but keep the column position for the next
                // one.
                if (stack.m_41619_()) continue;

                final int x = this.f_97735_ + subtle_gui_tweaks_GRID_LEFT + col * subtle_gui_tweaks_SLOT_STRIDE;
                // Placed one grid height below the grid top plus the offset; with offset -9 the
                // row starts at grid y 99 and only its upper 9 px show inside the scissor.
                final int y = this.f_97736_ + subtle_gui_tweaks_GRID_TOP + subtle_gui_tweaks_GRID_HEIGHT + this.subtle_gui_tweaks$lastPixelOffset;

                // Draws the stack, then passes the screen's f_96547_ with the same stack and
                // position to m_280370_; this hook runs just before renderTooltip, so the tooltip
                // stays on top.
                guiGraphics.m_280480_(stack, x, y);
                guiGraphics.m_280370_(this.f_96547_, stack, x, y);
            }
            guiGraphics.m_280618_();
        }
    }

    /*
        safe scissor
        ====================================================

        Opens the creative grid scissor for grid slots and makes sure it is closed
        again before the labels and at the end of render.
     */

    @OnlyIn(Dist.CLIENT)
    @Mixin(AbstractContainerScreen.class)
    public static abstract class SafeScissorMixin {
        // track if our scissor is currently active so we only push/pop once per slot batch
        @Unique
        private boolean subtle_gui_tweaks$scissorActive = false;

        // wrap slot rendering: smooth creative grid slots get scissored, the first
        // non-grid slot closes the scissor again
        @Inject(
                method = "renderSlot",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$preRenderSlot(@NonNull GuiGraphics guiGraphics, @NonNull Slot slot, CallbackInfo ci) {
            // Only the creative screen scissors its grid slots; every other container screen is
            // left alone.
            if (!((Object) this instanceof CreativeModeInventoryScreen)) {
                return;
            }

            if (!SmoothGuiSupport.subtle_gui_tweaks$shouldSmoothCreativeGrid(SmoothGuiSupport.subtle_gui_tweaks$getSelectedCreativeTab())) {
                return;
            }

            // Grid slots are told apart by index only, below 45.
            final boolean isGridSlot = slot.f_40219_ < subtle_gui_tweaks_VISIBLE_SLOT_COUNT;
            // The first grid slot of a batch opens the scissor and later grid slots find it
            // already open. The origin passed here is 0, 0, unlike the background and extra-row
            // calls, which pass the container's left and top.
            if (isGridSlot && !this.subtle_gui_tweaks$scissorActive) {
                SmoothGuiSupport.subtle_gui_tweaks$enableCreativeGridScissor(
                        guiGraphics,
                        0,
                        0,
                        subtle_gui_tweaks_GRID_LEFT,
                        subtle_gui_tweaks_GRID_TOP,
                        subtle_gui_tweaks_GRID_RIGHT,
                        subtle_gui_tweaks_GRID_BOTTOM
                );
                this.subtle_gui_tweaks$scissorActive = true;
            } else if (!isGridSlot && this.subtle_gui_tweaks$scissorActive) {
                guiGraphics.m_280618_();
                this.subtle_gui_tweaks$scissorActive = false;
            }
        }

        // flush any active scissor before vanilla renders the labels
        @Inject(
                method = "render",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/screens/inventory/AbstractContainerScreen;renderLabels(Lnet/minecraft/client/gui/GuiGraphics;II)V"
                )
        )
        private void subtle_gui_tweaks$closeScissorBeforeLabels(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                CallbackInfo ci
        ) {
            // Closes a scissor still open when the slot loop ends on grid slots, so labels are
            // never clipped.
            if (this.subtle_gui_tweaks$scissorActive) {
                guiGraphics.m_280618_();
                this.subtle_gui_tweaks$scissorActive = false;
            }
        }

        // safety net: close our scissor if it is still open after render
        @Inject(
                method = "render",
                at = @At("RETURN")
        )
        private void subtle_gui_tweaks$postRenderCleanup(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                CallbackInfo ci
        ) {
            // Last chance to close the scissor before render returns, so it cannot leak into the
            // next frame or screen.
            if (this.subtle_gui_tweaks$scissorActive) {
                guiGraphics.m_280618_();
                this.subtle_gui_tweaks$scissorActive = false;
            }
        }
    }

    /*
        Smooth screen transition animations
        ====================================================

        Hands each rendered screen to the tracker so panels can animate their opening.
     */

    @OnlyIn(Dist.CLIENT)
    @Mixin(Screen.class)
    public static abstract class SmoothScreenTransitionMixin {

        /**
         * Each screen passes itself to trackScreen at the start of every renderWithTooltip call,
         * before its own render hooks ask panelOpen or widgetAppear for progress.
         */
        @Inject(
                method = "renderWithTooltip",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$trackOpenedScreen(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                CallbackInfo ci
        ) {
            SmoothGuiSupport.subtle_gui_tweaks$trackScreen((Screen) (Object) this);
        }
    }

    // container screen panel open animation

    @OnlyIn(Dist.CLIENT)
    @Mixin(AbstractContainerScreen.class)
    public static abstract class SmoothSlotHighlightMixin {

        /**
         * Used here as the container's left and top offsets; f_97726_ and f_97727_ below are
         * halved to find the panel center.
         */
        @Shadow
        protected int f_97735_;

        @Shadow
        protected int f_97736_;

        @Shadow
        protected int f_97726_;

        @Shadow
        protected int f_97727_;

        /**
         * The hovered slot, read by the highlight code.
         */
        @Shadow
        protected @Nullable Slot f_97734_;

        // unique fields

        @Unique
        private @Nullable Slot subtle_gui_tweaks$highlightSlot = null;

        /**
         * Highlight strength eased toward 1 while a slot is hovered and toward 0 otherwise.
         */
        @Unique
        private float subtle_gui_tweaks$highlightAlpha = 0.0f;

        @Unique
        private long subtle_gui_tweaks$lastHighlightTime = 0;

        @Unique
        private boolean subtle_gui_tweaks$panelPushed = false;

        // pop the whole panel up/in from a few pixels below & slightly small while it's young
        @Inject(
                method = "render",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$pushPanelOpen(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                CallbackInfo ci
        ) {
            // panelOpen gives the open progress for this screen; at 1 or more nothing is pushed
            // and panelPushed stays false.
            this.subtle_gui_tweaks$panelPushed = false;
            final float appear = SmoothGuiSupport.subtle_gui_tweaks$panelOpen(
                    (Screen) (Object) this,
                    SmoothGuiSupport.subtle_gui_tweaks$now()
            );
            if (appear >= 1.0f) return;

            // Two pushes: a translation of (1 - appear) times 6 px downward, then a scale of 0.94
            // + 0.06 times appear about the panel center. Example: appear 0.5 gives 3 px and 0.97.
            // The TAIL hook pops both.
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0.0f, (1.0f - appear) * 6.0f, 0.0f);
            SmoothGuiSupport.subtle_gui_tweaks$pushCenteredScale(
                    guiGraphics,
                    (float) this.f_97735_ + (float) this.f_97726_ / 2.0f,
                    (float) this.f_97736_ + (float) this.f_97727_ / 2.0f,
                    0.94f + 0.06f * appear
            );
            this.subtle_gui_tweaks$panelPushed = true;
        }

        // renders a glowing box highlight that fades in behind vanilla hoveredSlot logic.
        @Inject(
                method = "render",
                at = @At("TAIL")
        )
        private void subtle_gui_tweaks$renderSmoothHighlight(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                CallbackInfo ci
        ) {
            // The highlight is drawn before the pops, so it moves and scales with the panel while
            // it opens.
            this.subtle_gui_tweaks$drawHighlight(guiGraphics);

            if (!this.subtle_gui_tweaks$panelPushed) return;
            guiGraphics.m_280168_().m_85849_(); // centered scale
            guiGraphics.m_280168_().m_85849_(); // panel-open translation
            this.subtle_gui_tweaks$panelPushed = false;
        }

        @Unique
        private void subtle_gui_tweaks$drawHighlight(@NonNull GuiGraphics guiGraphics) {
            final Slot currentHoveredSlot = this.f_97734_;

            // Moving to a different slot restarts the fade at 0; with no slot hovered the last
            // slot is kept so its box can fade out.
            if (currentHoveredSlot != null && currentHoveredSlot != this.subtle_gui_tweaks$highlightSlot) {
                this.subtle_gui_tweaks$highlightSlot = currentHoveredSlot;
                this.subtle_gui_tweaks$highlightAlpha = 0.0f;
            }

            long now = SmoothGuiSupport.subtle_gui_tweaks$now();
            float dt = SmoothGuiSupport.subtle_gui_tweaks$getDeltaSeconds(
                    now,
                    this.subtle_gui_tweaks$lastHighlightTime
            );
            this.subtle_gui_tweaks$lastHighlightTime = now;

            float targetAlpha = currentHoveredSlot != null ? 1.0f : 0.0f;
            // Rate 15 toward 1 while hovered and 0 otherwise, using this class's own highlight
            // clock.
            this.subtle_gui_tweaks$highlightAlpha = SmoothGuiSupport.subtle_gui_tweaks$expLerp(
                    15.0f,
                    this.subtle_gui_tweaks$highlightAlpha,
                    targetAlpha,
                    dt
            );

            // Once the fade with no hover drops under 0.01 the slot is forgotten and nothing is
            // drawn.
            if (currentHoveredSlot == null && this.subtle_gui_tweaks$highlightAlpha < 0.01f) {
                this.subtle_gui_tweaks$highlightSlot = null; // snap fully closed when gone
                return;
            }
            if (this.subtle_gui_tweaks$highlightSlot == null || this.subtle_gui_tweaks$highlightAlpha <= 0.01f) return;

            // Screen position is the container origin plus the slot's f_40220_ and f_40221_, the
            // same offsets used as the slot center elsewhere in this file.
            int x = this.f_97735_ + this.subtle_gui_tweaks$highlightSlot.f_40220_;
            int y = this.f_97736_ + this.subtle_gui_tweaks$highlightSlot.f_40221_;
            // Pulse runs from 0.92 to 1.0, following a sine of Util.m_137550_() times 0.02, one
            // cycle for every 314 or so of that value.
            float pulse = 0.92f + 0.08f * (0.5f + 0.5f * Mth.m_14031_((Util.m_137550_() % 314159L) * 0.02f));
            // Example: strength 1 and pulse 1 give fill alpha 48 and border 108; strength 0.5 with
            // pulse 0.92 gives 22 and 49 after truncation. Each alpha goes in the top byte over
            // white.
            int fillAlpha = Mth.m_14045_((int) (this.subtle_gui_tweaks$highlightAlpha * 48.0f * pulse), 0, 255);
            int borderAlpha = Mth.m_14045_((int) (this.subtle_gui_tweaks$highlightAlpha * 108.0f * pulse), 0, 255);
            int fillColor = (fillAlpha << 24) | 0xFFFFFF;
            int borderColor = (borderAlpha << 24) | 0xFFFFFF;

            // Grid slots on smooth tabs may be shifted half out of the grid, so their box is
            // clipped to the grid like the slots themselves.
            boolean isCreativeGridSlot = (Object) this instanceof CreativeModeInventoryScreen
                    && this.subtle_gui_tweaks$highlightSlot.f_40219_ < subtle_gui_tweaks_VISIBLE_SLOT_COUNT
                    && SmoothGuiSupport.subtle_gui_tweaks$shouldSmoothCreativeGrid(SmoothGuiSupport.subtle_gui_tweaks$getSelectedCreativeTab());

            if (isCreativeGridSlot) {
                SmoothGuiSupport.subtle_gui_tweaks$enableCreativeGridScissor(
                        guiGraphics,
                        this.f_97735_,
                        this.f_97736_,
                        subtle_gui_tweaks_GRID_LEFT,
                        subtle_gui_tweaks_GRID_TOP,
                        subtle_gui_tweaks_GRID_RIGHT,
                        subtle_gui_tweaks_GRID_BOTTOM
                );
            }

            // 16x16 slot box
            guiGraphics.m_280509_(x, y, x + 16, y + 16, fillColor); // inner
            // The four border strips are one pixel thick and sit inside the 16 by 16 box, over the
            // fill.
            guiGraphics.m_280509_(x, y, x + 16, y + 1, borderColor); // top
            guiGraphics.m_280509_(x, y + 16 - 1, x + 16, y + 16, borderColor); // bottom
            guiGraphics.m_280509_(x, y, x + 1, y + 16, borderColor); // left
            guiGraphics.m_280509_(x + 16 - 1, y, x + 16, y + 16, borderColor); // right

            if (isCreativeGridSlot) guiGraphics.m_280618_();
        }

        /**
         * On smooth creative tabs, grid slot hover is replaced: a slot counts only where it is
         * visible inside the grid, and m_6659_() must also be true. Other screens and slots keep
         * the vanilla test.
         */
        @Inject(
                method = "isHovering(Lnet/minecraft/world/inventory/Slot;DD)Z",
                at = @At("HEAD"),
                cancellable = true
        )
        private void subtle_gui_tweaks$restrictHoverBounds(
                @NonNull Slot slot,
                double mouseX,
                double mouseY,
                @NonNull CallbackInfoReturnable<Boolean> cir
        ) {
            if (!((Object) this instanceof CreativeModeInventoryScreen)) return;
            if (slot.f_40219_ >= subtle_gui_tweaks_VISIBLE_SLOT_COUNT ||
                    !SmoothGuiSupport.subtle_gui_tweaks$shouldSmoothCreativeGrid(SmoothGuiSupport.subtle_gui_tweaks$getSelectedCreativeTab())) return;

            cir.setReturnValue(slot.m_6659_() && SmoothGuiSupport.subtle_gui_tweaks$isMouseWithinVisibleSlot(
                    this.f_97735_,
                    this.f_97736_,
                    slot,
                    mouseX,
                    mouseY,
                    subtle_gui_tweaks_GRID_LEFT,
                    subtle_gui_tweaks_GRID_TOP,
                    subtle_gui_tweaks_GRID_RIGHT,
                    subtle_gui_tweaks_GRID_BOTTOM,
                    subtle_gui_tweaks_SLOT_RENDER_SIZE
            ));
        }
    }

    // per-slot and carried/tooltip polish
    @OnlyIn(Dist.CLIENT)
    @Mixin(AbstractContainerScreen.class)
    public static abstract class SmoothSlotHoverMixin {

        // popped out once after clicking a slot, then settles back in
        @Unique
        private static final float subtle_gui_tweaks_CLICK_POP_DURATION = 0.30f;

        // how long the carried-item pop lasts after a fresh pickup
        @Unique
        private static final float subtle_gui_tweaks_CARRY_POP_DURATION = 0.32f;

        // how long a tooltip takes to inflate after it appears, scale-min. 0.9
        @Unique
        private static final float subtle_gui_tweaks_TOOLTIP_DURATION = 0.12f;

        // how long the pop lasts when a slot gains a fresh item
        @Unique
        private static final float subtle_gui_tweaks_OUTPUT_POP_DURATION = 0.32f;

        // quick pop on the slots highlighted while dragging an item across the inventory
        @Unique
        private static final float subtle_gui_tweaks_SPREAD_POP_DURATION = 0.30f;

        // a carried item has to sit idle this long before equal slots "answer"
        @Unique
        private static final float subtle_gui_tweaks_CARRY_MATCH_DELAY = 0.2f;

        // same idle grace period before slots holding the hovered item acknowledge it
        @Unique
        private static final float subtle_gui_tweaks_HOVER_MATCH_DELAY = 0.5f;

        // unique fields

        @Unique
        private final Map<Slot, Float> subtle_gui_tweaks$slotHoverScales = new IdentityHashMap<>();

        /**
         * Start time for the per-frame dt shared by every slot spring in this screen.
         */
        @Unique
        private long subtle_gui_tweaks$lastHoverScaleTime = 0L;

        // shared frame clock - one clock read per frame instead of one per hook
        @Unique
        private long subtle_gui_tweaks$frameTime = 0L;

        /**
         * dt computed once per frame in the render HEAD hook and reused by every renderSlot and
         * floating-item call in that frame.
         */
        @Unique
        private float subtle_gui_tweaks$hoverFrameDt = 0.0f;

        @Unique
        private boolean subtle_gui_tweaks$hoverScalePushed = false;

        // last frame's hover target, so an enlarged slot can't steal the hover it grew under
        @Unique
        private @Nullable Slot subtle_gui_tweaks$previousHoveredSlot = null;

        // slot clicked recently, gets one springy "pop" out when clicked
        @Unique
        private @Nullable Slot subtle_gui_tweaks$clickedSlot = null;

        /**
         * When the clicked slot was clicked; its pop runs for 0.30 s from this time.
         */
        @Unique
        private long subtle_gui_tweaks$clickedAt = 0L;

        // carried items: fresh pickups pop larger for a moment, drags tilt
        @Unique
        private ItemStack subtle_gui_tweaks$lastCarried = ItemStack.f_41583_;

        /**
         * Time of the last fresh pickup, start of the carried-item pop and of the carried match
         * wiggle delay.
         */
        @Unique
        private long subtle_gui_tweaks$carriedAt = 0L;

        /**
         * Previous x of the floating item; MIN_VALUE means no previous frame, so the first carried
         * frame gets no tilt.
         */
        @Unique
        private int subtle_gui_tweaks$lastFloatingX = Integer.MIN_VALUE;

        /**
         * Eased tilt of the floating item, reset to 0 whenever the hand is empty.
         */
        @Unique
        private float subtle_gui_tweaks$carryTilt = 0.0f;

        @Unique
        private boolean subtle_gui_tweaks$floatingPushed = false;

        // idle-item acknowledgement
        @Unique
        private ItemStack subtle_gui_tweaks$hoverMatch = ItemStack.f_41583_;

        /**
         * When the hovered item last changed; the 0.5 s hover match delay counts from here.
         */
        @Unique
        private long subtle_gui_tweaks$hoverMatchAt = 0L;

        // tooltip pop plus per-slot output-change pops
        @Unique
        private @Nullable Slot subtle_gui_tweaks$tooltipSlot = null;

        /**
         * When the tooltip's slot last changed, start of the inflate animation.
         */
        @Unique
        private long subtle_gui_tweaks$tooltipAt = 0L;

        @Unique
        private boolean subtle_gui_tweaks$tooltipPushed = false;

        // per-slot memory for any menu with slots (furnaces, brewers, ...)
        @Unique
        private Item @Nullable [] subtle_gui_tweaks$outputItems = null;

        /**
         * These arrays run parallel to the menu's slot list and are indexed by the slot's position
         * in it, rebuilt whenever its size changes.
         */
        @Unique
        private int[] subtle_gui_tweaks$outputCounts = new int[0];

        @Unique
        private long[] subtle_gui_tweaks$outputPopAt = new long[0];

        @Unique
        private float[] subtle_gui_tweaks$outputPopStrength = new float[0];

        // slots the carried stack is being spread across - pop right as they join the spread
        @Unique
        private final Map<Slot, Long> subtle_gui_tweaks$spreadPops = new IdentityHashMap<>();

        @Shadow
        @Final
        protected AbstractContainerMenu f_97732_;

        @Shadow
        protected @Nullable Slot f_97734_;

        @Shadow
        private ItemStack f_97715_;

        @Shadow
        @Final
        protected Set<Slot> f_97737_;

        @Shadow
        protected boolean f_97738_;

        // capture the shared frame clock and the carried-item match tracking once per frame
        @Inject(
                method = "render",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$captureHoverFrameDt(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                CallbackInfo ci
        ) {
            // Sets the shared frame time and dt, tracks pickups and hover matches, and runs output
            // and spread detection, all before any slot is drawn this frame.
            long now = SmoothGuiSupport.subtle_gui_tweaks$now();
            this.subtle_gui_tweaks$frameTime = now;
            this.subtle_gui_tweaks$hoverFrameDt = SmoothGuiSupport.subtle_gui_tweaks$getDeltaSeconds(
                    now,
                    this.subtle_gui_tweaks$lastHoverScaleTime
            );
            this.subtle_gui_tweaks$lastHoverScaleTime = now;
            // Copied at render HEAD, before the render body runs; updateHoverScale and
            // matchingWiggle compare slots against this copy.
            this.subtle_gui_tweaks$previousHoveredSlot = this.f_97734_;

            ItemStack carried = this.f_97732_.m_142621_();
            // An empty hand resets the tilt tracking, so the next pickup starts without a velocity
            // jump.
            if (carried.m_41619_()) {
                this.subtle_gui_tweaks$lastFloatingX = Integer.MIN_VALUE;
                this.subtle_gui_tweaks$carryTilt = 0.0f;
            } else if (this.subtle_gui_tweaks$lastCarried.m_41619_() || !ItemStack.m_41656_(carried, this.subtle_gui_tweaks$lastCarried)) {
                this.subtle_gui_tweaks$carriedAt = now; // fresh pickup just happened
            }
            // Stored even when empty, so the next non-empty carry counts as fresh.
            this.subtle_gui_tweaks$lastCarried = carried;

            // with nothing in hand, track the hovered item instead, so "mark all of these"
            // is readable at a glance (carried item wins however, never both)
            ItemStack hovered = carried.m_41619_() && this.f_97734_ != null
                    ? this.f_97734_.m_7993_()
                    : ItemStack.f_41583_;
            // The timestamp restarts whenever the hovered stack differs by m_150942_, so the 0.5 s
            // delay begins again on every new item.
            if (!ItemStack.m_150942_(hovered, this.subtle_gui_tweaks$hoverMatch)) {
                this.subtle_gui_tweaks$hoverMatchAt = now;
            }
            this.subtle_gui_tweaks$hoverMatch = hovered;

            this.subtle_gui_tweaks$detectOutputChanges(now);
            this.subtle_gui_tweaks$trackSpreadSlots(now);
        }

        // pop the moment a slot joins the drag-spread set, then fade out tracking
        @Unique
        private void subtle_gui_tweaks$trackSpreadSlots(long now) {
            // While f_97738_ is set, every slot in f_97737_ gets the time of the first frame it
            // was seen; putIfAbsent keeps later frames from restarting its pop.
            if (this.f_97738_) {
                for (Slot slot : this.f_97737_) {
                    this.subtle_gui_tweaks$spreadPops.putIfAbsent(slot, now);
                }
            } else if (!this.subtle_gui_tweaks$spreadPops.isEmpty()) {
                // Once the spread ends, entries older than 0.30 s are removed through the values
                // view, which removes them from the map itself.
                this.subtle_gui_tweaks$spreadPops.values().removeIf(
                        at -> SmoothGuiSupport.subtle_gui_tweaks$ageSeconds(
                                now,
                                at
                        ) > subtle_gui_tweaks_SPREAD_POP_DURATION
                );
            }
        }

        // remember each slot's contents, pop the ones that gained a fresh item (smelt
        // done, potion brewed, ...). skipped for creative screens
        @Unique
        private void subtle_gui_tweaks$detectOutputChanges(long now) {
            // Creative screens skip output detection, which leaves the arrays empty and the output
            // pop bounds check in renderSlot false.
            if ((Object) this instanceof CreativeModeInventoryScreen) return;

            int size = this.f_97732_.f_38839_.size();
            // When the slot count changes the arrays are rebuilt; on that frame contents are only
            // recorded, so a newly opened menu does not pop every filled slot.
            boolean fresh = this.subtle_gui_tweaks$outputItems == null || this.subtle_gui_tweaks$outputItems.length != size;
            if (fresh) {
                this.subtle_gui_tweaks$outputItems = new Item[size];
                this.subtle_gui_tweaks$outputCounts = new int[size];
                this.subtle_gui_tweaks$outputPopAt = new long[size];
                this.subtle_gui_tweaks$outputPopStrength = new float[size];
            }

            for (int i = 0; i < size; i++) {
                Slot slot = this.f_97732_.f_38839_.get(i);
                ItemStack stack = slot.m_7993_();
                Item item = stack.m_41619_() ? null : stack.m_41720_();
                int count = stack.m_41613_();

                // Empty slots and slots whose m_6659_() is false are never popped, but their
                // contents are still recorded below.
                if (!fresh && item != null && slot.m_6659_()) {
                    // Example: an empty slot that gains an item, or an item replaced by another,
                    // has appeared and pops at 0.30; the same item going from 3 to 4 has grown and
                    // pops at 0.15; a drop in count does not pop.
                    boolean appeared = item != this.subtle_gui_tweaks$outputItems[i];
                    boolean grew = !appeared && count > this.subtle_gui_tweaks$outputCounts[i];
                    if (appeared || grew) {
                        // only slots that wouldn't accept the stack themselves (outputs)
                        if (!slot.m_5857_(stack)) {
                            this.subtle_gui_tweaks$outputPopAt[i] = now;
                            this.subtle_gui_tweaks$outputPopStrength[i] = appeared ? 0.30f : 0.15f;
                        }
                    }
                }

                // Every slot's item and count is stored each frame, null for empty, so the next
                // frame compares against the newest contents.
                this.subtle_gui_tweaks$outputItems[i] = item;
                this.subtle_gui_tweaks$outputCounts[i] = count;
            }
        }

        // remember which slot was clicked for its one-shot pop
        @Inject(
                method = "mouseClicked",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$rememberClickedSlot(
                double mouseX,
                double mouseY,
                int button,
                CallbackInfoReturnable<Boolean> cir
        ) {
            // A click with no hovered slot leaves the previous clicked slot and its timer as they
            // were.
            if (this.f_97734_ != null) {
                this.subtle_gui_tweaks$clickedSlot = this.f_97734_;
                this.subtle_gui_tweaks$clickedAt = SmoothGuiSupport.subtle_gui_tweaks$now();
            }
        }

        // update the lazy hover-scale spring for a slot and return the current scale
        // (lazy entry: the map only holds slots currently hovered, last-hovered, or mid-settle)
        @Unique
        private float subtle_gui_tweaks$updateHoverScale(@NonNull Slot slot) {
            // Hovered means the slot matches last render's hovered slot and m_6657_() is true, so
            // an empty slot never grows.
            boolean hovered = slot == this.subtle_gui_tweaks$previousHoveredSlot && slot.m_6657_();
            Float existing = this.subtle_gui_tweaks$slotHoverScales.get(slot);
            // Idle slots cost one map lookup and allocate nothing.
            if (existing == null && !hovered) return 1.0f; // idle - no map entry needed

            // Rate 20 toward 1.12 when hovered and 1.0 otherwise, starting from 1.0 for a slot
            // with no entry.
            float cur = SmoothGuiSupport.subtle_gui_tweaks$expLerp(
                    20.0f,
                    existing != null ? existing : 1.0f,
                    hovered ? 1.12f : 1.0f,
                    this.subtle_gui_tweaks$hoverFrameDt
            );
            // A slot that has settled within 0.001 of 1 while not hovered is dropped, keeping the
            // map small.
            if (!hovered && Math.abs(cur - 1.0f) < 0.001f) {
                this.subtle_gui_tweaks$slotHoverScales.remove(slot); // settled, stop tracking
                return 1.0f;
            }
            this.subtle_gui_tweaks$slotHoverScales.put(slot, cur);
            return cur;
        }

        // spring hover scaling plus a one-shot pop after clicking, output and
        // drag-spread pops, and a wiggle on stacks matching the carried/hovered item
        @Inject(
                method = "renderSlot",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$pushSlotHoverScale(
                @NonNull GuiGraphics guiGraphics,
                @NonNull Slot slot,
                CallbackInfo ci
        ) {
            // Combines every effect by multiplying into one scale: hover spring, click pop,
            // cascade, output pop and spread pop, plus the wiggle angle, and pushes one centered
            // transform only if the result is visible.
            this.subtle_gui_tweaks$hoverScalePushed = false;
            float scale = this.subtle_gui_tweaks$updateHoverScale(slot);

            // one-shot pop right after this slot was just clicked
            if (slot == this.subtle_gui_tweaks$clickedSlot) {
                // t is the click age over 0.30 s; once it reaches 1 the clicked slot is cleared so
                // the test stops matching.
                float t = SmoothGuiSupport.subtle_gui_tweaks$ageSeconds(
                        this.subtle_gui_tweaks$frameTime,
                        this.subtle_gui_tweaks$clickedAt
                ) / subtle_gui_tweaks_CLICK_POP_DURATION;
                if (t >= 1.0f) this.subtle_gui_tweaks$clickedSlot = null;
                else scale *= 1.0f + 0.22f * SmoothGuiSupport.subtle_gui_tweaks$punch(t);
            }

            float angle = 0.0f;
            // Only slots with m_6657_() true get the cascade, output pop and wiggle; the spread
            // pop below also reaches empty slots.
            if (slot.m_6657_()) {
                scale *= SmoothGuiSupport.subtle_gui_tweaks$slotCascade(slot.f_40220_, slot.f_40221_, this.subtle_gui_tweaks$frameTime);

                int i = slot.f_40219_;
                // The bounds check keeps creative screens, whose arrays are empty, and any slot
                // index outside the recorded list from reading the arrays.
                if (i >= 0 && i < this.subtle_gui_tweaks$outputPopAt.length) {
                    float t = SmoothGuiSupport.subtle_gui_tweaks$ageSeconds(
                            this.subtle_gui_tweaks$frameTime,
                            this.subtle_gui_tweaks$outputPopAt[i]
                    ) / subtle_gui_tweaks_OUTPUT_POP_DURATION;
                    scale *= 1.0f + this.subtle_gui_tweaks$outputPopStrength[i] * SmoothGuiSupport.subtle_gui_tweaks$punch(t);
                }

                angle = this.subtle_gui_tweaks$matchingWiggle(slot);
            }

            // slots newly highlighted by a drag-spread pop, even empty ones
            Long spreadAt = this.subtle_gui_tweaks$spreadPops.get(slot);
            if (spreadAt != null) {
                float t = SmoothGuiSupport.subtle_gui_tweaks$ageSeconds(
                        this.subtle_gui_tweaks$frameTime,
                        spreadAt
                ) / subtle_gui_tweaks_SPREAD_POP_DURATION;
                scale *= 1.0f + 0.25f * SmoothGuiSupport.subtle_gui_tweaks$punch(t);
            }

            // Skips the push when the scale is within 0.001 of 1 and the angle is under 0.05.
            if (Math.abs(scale - 1.0f) <= 0.001f && Math.abs(angle) < 0.05f) return;

            // accounts for slot center
            SmoothGuiSupport.subtle_gui_tweaks$pushCenteredTransform(
                    guiGraphics,
                    slot.f_40220_ + 8.0f,
                    slot.f_40221_ + 8.0f,
                    scale,
                    angle
            );
            this.subtle_gui_tweaks$hoverScalePushed = true;
        }

        // gentle periodic wobble on slots holding an item equal to what is carried
        // (or currently hovered), phase-shifted by their x + y
        @Unique
        private float subtle_gui_tweaks$matchingWiggle(@NonNull Slot slot) {
            // The carried stack is the reference when present, otherwise the hovered stack; the
            // hovered slot itself never wiggles.
            ItemStack carried = this.f_97732_.m_142621_();
            boolean carrying = !carried.m_41619_();
            // the carried item wins over the hovered one
            ItemStack reference = carrying ? carried : this.subtle_gui_tweaks$hoverMatch;
            if (reference.m_41619_() || slot == this.subtle_gui_tweaks$previousHoveredSlot
                    || !ItemStack.m_150942_(slot.m_7993_(), reference)) return 0.0f;

            // shows up AFTER idle time
            long start = carrying ? this.subtle_gui_tweaks$carriedAt : this.subtle_gui_tweaks$hoverMatchAt;
            float delay = carrying ? subtle_gui_tweaks_CARRY_MATCH_DELAY : subtle_gui_tweaks_HOVER_MATCH_DELAY;
            float since = SmoothGuiSupport.subtle_gui_tweaks$ageSeconds(this.subtle_gui_tweaks$frameTime, start)
                    - delay
                    - (slot.f_40220_ + slot.f_40221_) * 0.0012f;
            if (since <= 0.0f) return 0.0f;
            // quick pendulum swings, then at rest for a beat before the next idle round
            float cycle = since % 1.6f;
            if (cycle >= 0.4f) return 0.0f;
            float p = cycle / 0.4f;
            // Three half-swings decaying to 0. Example: p = 1/6 gives sin(pi/2) times 5/6 times 8,
            // about 6.7; at p = 1 it is 0.
            return Mth.m_14031_(p * 3.1415927f * 3.0f) * (1.0f - p) * 8.0f;
        }

        @Inject(
                method = "renderSlot",
                at = @At("RETURN")
        )
        private void subtle_gui_tweaks$popSlotHoverScale(
                @NonNull GuiGraphics guiGraphics,
                @NonNull Slot slot,
                CallbackInfo ci
        ) {
            // Pops only if the HEAD hook pushed for this slot.
            if (this.subtle_gui_tweaks$hoverScalePushed) {
                guiGraphics.m_280168_().m_85849_();
                this.subtle_gui_tweaks$hoverScalePushed = false;
            }
        }

        // drag tilt from cursor horizontal velocity, plus a pop boost right after a
        // fresh pickup. Spreading across slots is shown per-slot instead of here.
        @Inject(
                method = "renderFloatingItem",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$pushCarriedMotion(
                @NonNull GuiGraphics guiGraphics,
                @NonNull ItemStack stack,
                int x,
                int y,
                @Nullable String text,
                CallbackInfo ci
        ) {
            // A stack that is the same object as f_97715_ is drawn with no motion and no push.
            this.subtle_gui_tweaks$floatingPushed = false;
            if (stack == this.f_97715_) return;

            // dt set by captureHoverFrameDt
            float dt = this.subtle_gui_tweaks$hoverFrameDt;
            float targetTilt = 0.0f;
            // Tilt target is horizontal speed in pixels per second times 0.02, clamped to plus or
            // minus 16. Example: 5 px in 1/60 s is 300 px/s, a target of 6. No previous x or a
            // zero dt gives 0.
            if (this.subtle_gui_tweaks$lastFloatingX != Integer.MIN_VALUE && dt > 0.0f) {
                targetTilt = Mth.m_14036_(
                        (x - this.subtle_gui_tweaks$lastFloatingX) / dt * 0.02f, // pixels per second scaled
                        -16.0f,
                        16.0f
                );
            }
            this.subtle_gui_tweaks$lastFloatingX = x;
            // Rate 12 smooths the tilt so a single jerky frame does not snap the item over.
            this.subtle_gui_tweaks$carryTilt = SmoothGuiSupport.subtle_gui_tweaks$expLerp(
                    12.0f,
                    this.subtle_gui_tweaks$carryTilt,
                    targetTilt,
                    dt
            );

            // Pop of 1 + 0.25 times punch over 0.32 s from the last fresh pickup.
            float t = SmoothGuiSupport.subtle_gui_tweaks$ageSeconds(this.subtle_gui_tweaks$frameTime, this.subtle_gui_tweaks$carriedAt) / subtle_gui_tweaks_CARRY_POP_DURATION;
            float scale = 1.0f + 0.25f * SmoothGuiSupport.subtle_gui_tweaks$punch(t);

            // Exactly 1 is tested here, unlike the 0.001 tolerance used for slots.
            if (Math.abs(this.subtle_gui_tweaks$carryTilt) < 0.05f && scale == 1.0f) return;
            SmoothGuiSupport.subtle_gui_tweaks$pushCenteredTransform(
                    guiGraphics,
                    x + 8.0f,
                    y + 8.0f,
                    scale,
                    this.subtle_gui_tweaks$carryTilt
            );
            this.subtle_gui_tweaks$floatingPushed = true;
        }

        @Inject(
                method = "renderFloatingItem",
                at = @At("RETURN")
        )
        private void subtle_gui_tweaks$popCarriedMotion(
                @NonNull GuiGraphics guiGraphics,
                @NonNull ItemStack stack,
                int x,
                int y,
                @Nullable String text,
                CallbackInfo ci
        ) {
            if (this.subtle_gui_tweaks$floatingPushed) {
                guiGraphics.m_280168_().m_85849_();
                this.subtle_gui_tweaks$floatingPushed = false;
            }
        }

        // tooltip "inflate" - scale + slight rise once after appearing
        @Inject(
                method = "renderTooltip",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$pushTooltipPop(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                CallbackInfo ci
        ) {
            // Vanilla shows hovered-slot tooltips only with an empty hand, so the slot is kept
            // only then and only when it has m_6657_() true.
            this.subtle_gui_tweaks$tooltipPushed = false;
            // vanilla shows hovered-slot tooltips only with nothing held
            Slot slot = this.f_97732_.m_142621_().m_41619_() && this.f_97734_ != null
                    && this.f_97734_.m_6657_() ? this.f_97734_ : null;
            long now = SmoothGuiSupport.subtle_gui_tweaks$now();
            // Any change of slot, including to null, restarts the inflate; returning to the same
            // slot later starts it over too.
            if (slot != this.subtle_gui_tweaks$tooltipSlot) {
                this.subtle_gui_tweaks$tooltipSlot = slot;
                this.subtle_gui_tweaks$tooltipAt = now; // new tooltip, restart the inflation
            }
            if (slot == null) return;

            float t = SmoothGuiSupport.subtle_gui_tweaks$ageSeconds(now, this.subtle_gui_tweaks$tooltipAt) / subtle_gui_tweaks_TOOLTIP_DURATION;
            // After 0.12 s the tooltip is drawn untouched, with no push.
            if (t >= 1.0f) return;

            // With eased value e the tooltip sits (1 - e) times 3 px lower and is scaled 0.9 + 0.1
            // times e about the mouse; e 0.5 gives 1.5 px and 0.95.
            float eased = SmoothGuiSupport.subtle_gui_tweaks$easeOutCubic(t);
            // rise in from ~3px below while growing
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0.0f, (1.0f - eased) * 3.0f, 0.0f);
            SmoothGuiSupport.subtle_gui_tweaks$pushCenteredScale(guiGraphics, mouseX, mouseY, 0.9f + 0.1f * eased);
            this.subtle_gui_tweaks$tooltipPushed = true;
        }

        @Inject(
                method = "renderTooltip",
                at = @At("RETURN")
        )
        private void subtle_gui_tweaks$popTooltipPop(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                CallbackInfo ci
        ) {
            // Two pops, matching the translation and the centered scale pushed at HEAD.
            if (this.subtle_gui_tweaks$tooltipPushed) {
                guiGraphics.m_280168_().m_85849_(); // centered scale
                guiGraphics.m_280168_().m_85849_(); // rise translation
                this.subtle_gui_tweaks$tooltipPushed = false;
            }
        }
    }

    // List entries of every AbstractSelectionList slide in and fade in as they appear.

    @OnlyIn(Dist.CLIENT)
    @Mixin(AbstractSelectionList.class)
    public static abstract class ListEntryCascadeMixin {

        /**
         * True only between a renderItem HEAD that pushed and its RETURN.
         */
        @Unique
        private boolean subtle_gui_tweaks$entryPushed = false;

        @Inject(
                method = "renderItem",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$pushEntryAppear(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                int index,
                int left,
                int top,
                int width,
                int height,
                CallbackInfo ci
        ) {
            this.subtle_gui_tweaks$entryPushed = false;
            // Progress comes from widgetAppear keyed on the entry's top, so entries lower in the
            // list can start later than higher ones.
            float appear = SmoothGuiSupport.subtle_gui_tweaks$widgetAppear(top, SmoothGuiSupport.subtle_gui_tweaks$now());
            if (appear >= 1.0f) return;

            // Publishing the entry's progress lets widgets drawn inside the entry, such as
            // buttons, reuse its alpha instead of sliding a second time.
            SmoothGuiSupport.subtle_gui_tweaks$listEntryAppear = appear;
            // Slides the entry down by (1 - appear) times 6 px and tints it with alpha of at least
            // 0.05; blending is enabled so the alpha shows. Example: appear 0.25 gives 4.5 px and
            // alpha 0.25.
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0.0f, (1.0f - appear) * 6.0f, 0.0f);
            guiGraphics.m_280246_(1.0f, 1.0f, 1.0f, Math.max(0.05f, appear));
            RenderSystem.enableBlend();
            this.subtle_gui_tweaks$entryPushed = true;
        }

        @Inject(
                method = "renderItem",
                at = @At("RETURN")
        )
        private void subtle_gui_tweaks$popEntryAppear(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                int index,
                int left,
                int top,
                int width,
                int height,
                CallbackInfo ci
        ) {
            // Restores opaque white, pops the slide and sets the shared value back to -1, which
            // widgets read as outside any entry.
            if (this.subtle_gui_tweaks$entryPushed) {
                guiGraphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
                guiGraphics.m_280168_().m_85849_();
                SmoothGuiSupport.subtle_gui_tweaks$listEntryAppear = -1.0f;
                this.subtle_gui_tweaks$entryPushed = false;
            }
        }
    }

    /*
     JEI's overlays slide in from the screen edge. JEI is an optional dependency, so this only
     activates when the mod is present.
     */

    @OnlyIn(Dist.CLIENT)
    @Pseudo
    @Mixin(targets = "mezz.jei.gui.overlay.IngredientListOverlay", remap = false)
    public static abstract class JeiIngredientListSlideMixin {

        /**
         * True between a drawScreen HEAD that pushed and its RETURN.
         */
        @Unique
        private boolean subtle_gui_tweaks$slidePushed = false;

        @Inject(
                method = "drawScreen",
                at = @At("HEAD"),
                require = 0
        )
        private void subtle_gui_tweaks$pushSlide(
                @NonNull Minecraft minecraft,
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTicks,
                CallbackInfo ci
        ) {
            // pushJeiSlide reports whether it pushed a pose; the ingredient list passes 1.0 and
            // the bookmark overlay -1.0.
            this.subtle_gui_tweaks$slidePushed = SmoothGuiSupport.subtle_gui_tweaks$pushJeiSlide(guiGraphics, 1.0f);
        }

        @Inject(
                method = "drawScreen",
                at = @At("RETURN"),
                require = 0
        )
        private void subtle_gui_tweaks$popSlide(
                @NonNull Minecraft minecraft,
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTicks,
                CallbackInfo ci
        ) {
            // Pops only if the slide was pushed for this draw.
            if (this.subtle_gui_tweaks$slidePushed) {
                guiGraphics.m_280168_().m_85849_();
                this.subtle_gui_tweaks$slidePushed = false;
            }
        }
    }

    @OnlyIn(Dist.CLIENT)
    @Pseudo
    @Mixin(targets = "mezz.jei.gui.overlay.bookmarks.BookmarkOverlay", remap = false)
    public static abstract class JeiBookmarkSlideMixin {

        @Unique
        private boolean subtle_gui_tweaks$slidePushed = false;

        @Inject(
                method = "drawScreen",
                at = @At("HEAD"),
                require = 0
        )
        private void subtle_gui_tweaks$pushSlide(
                @NonNull Minecraft minecraft,
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTicks,
                CallbackInfo ci
        ) {
            // Same slide as the ingredient list with the opposite direction argument.
            this.subtle_gui_tweaks$slidePushed = SmoothGuiSupport.subtle_gui_tweaks$pushJeiSlide(guiGraphics, -1.0f);
        }

        @Inject(
                method = "drawScreen",
                at = @At("RETURN"),
                require = 0
        )
        private void subtle_gui_tweaks$popSlide(
                @NonNull Minecraft minecraft,
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTicks,
                CallbackInfo ci
        ) {
            // Pops only if the slide was pushed for this draw.
            if (this.subtle_gui_tweaks$slidePushed) {
                guiGraphics.m_280168_().m_85849_();
                this.subtle_gui_tweaks$slidePushed = false;
            }
        }
    }

    // Armor + hunger icons refill/drain one at a time

    @OnlyIn(Dist.CLIENT)
    @Mixin(ForgeGui.class)
    public static abstract class StatusBarsMixin {

        // armor

        @Unique
        private int subtle_gui_tweaks$lastArmor = -1;

        /**
         * Time of the last armor rise or fall, passed to every armor icon draw.
         */
        @Unique
        private long subtle_gui_tweaks$armorGainAt = 0L;

        @Unique
        private long subtle_gui_tweaks$armorLossAt = 0L;

        @Unique
        private int subtle_gui_tweaks$armorLeft = 0;

        // hunger

        @Unique
        private int subtle_gui_tweaks$lastFood = -1;

        /**
         * Lower and upper food values of the last change; icons between them animate.
         */
        @Unique
        private int subtle_gui_tweaks$foodFrom = 0;

        @Unique
        private int subtle_gui_tweaks$foodTo = 0;

        @Unique
        private long subtle_gui_tweaks$foodGainAt = 0L;

        @Unique
        private long subtle_gui_tweaks$foodLossAt = 0L;

        /**
         * Right edge of the food row, from which icon indices are counted.
         */
        @Unique
        private int subtle_gui_tweaks$foodRight = 0;

        @Inject(
                method = "renderArmor",
                at = @At("HEAD"),
                remap = false
        )
        private void subtle_gui_tweaks$trackArmor(
                GuiGraphics guiGraphics,
                int width,
                int height,
                CallbackInfo ci
        ) {
            // Set before the player check so the blit redirect has a left edge even when no player
            // exists. Example: width 320 gives 69.
            this.subtle_gui_tweaks$armorLeft = width / 2 - 91;
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;
            int armor = player.m_21230_();
            // The first reading only primes lastArmor, so joining a world does not animate the
            // whole bar.
            if (this.subtle_gui_tweaks$lastArmor >= 0) {
                if (armor > this.subtle_gui_tweaks$lastArmor) {
                    this.subtle_gui_tweaks$armorGainAt = SmoothGuiSupport.subtle_gui_tweaks$now();
                } else if (armor < this.subtle_gui_tweaks$lastArmor) {
                    this.subtle_gui_tweaks$armorLossAt = SmoothGuiSupport.subtle_gui_tweaks$now();
                }
            }
            this.subtle_gui_tweaks$lastArmor = armor;
        }

        // animate each armor icon draw
        @Redirect(
                method = "renderArmor",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIIIII)V",
                        remap = true
                ),
                remap = false
        )
        private void subtle_gui_tweaks$animateArmorIcon(
                GuiGraphics guiGraphics,
                ResourceLocation texture,
                int x,
                int y,
                int uOffset,
                int vOffset,
                int uWidth,
                int vHeight
        ) {
            // Icons are 8 px apart. Example: left edge 69 and x 85 give icon 2.
            int iconIndex = (x - this.subtle_gui_tweaks$armorLeft) / 8; // 0-9
            // Armor passes the same icon index as both the gain and the loss index, so every armor
            // icon uses both timestamps.
            SmoothGuiSupport.subtle_gui_tweaks$blitHudIcon(guiGraphics, texture, x, y, uOffset, vOffset, uWidth, vHeight,
                    iconIndex,
                    this.subtle_gui_tweaks$armorGainAt,
                    iconIndex,
                    this.subtle_gui_tweaks$armorLossAt
            );
        }

        @Inject(
                method = "renderFood",
                at = @At("HEAD"),
                remap = false
        )
        private void subtle_gui_tweaks$trackFood(
                int width,
                int height,
                GuiGraphics guiGraphics,
                CallbackInfo ci
        ) {
            // Food is drawn right to left from width / 2 + 91; 411 for a width of 640.
            this.subtle_gui_tweaks$foodRight = width / 2 + 91;
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;
            int food = player.m_36324_().m_38702_();
            // The first reading only primes lastFood. Example: 14 to 17 sets from 14, to 17 and
            // the gain time; 17 to 14 sets the same range and the loss time.
            if (this.subtle_gui_tweaks$lastFood >= 0 && food != this.subtle_gui_tweaks$lastFood) {
                this.subtle_gui_tweaks$foodFrom = Math.min(food, this.subtle_gui_tweaks$lastFood);
                this.subtle_gui_tweaks$foodTo = Math.max(food, this.subtle_gui_tweaks$lastFood);
                if (food > this.subtle_gui_tweaks$lastFood) {
                    this.subtle_gui_tweaks$foodGainAt = SmoothGuiSupport.subtle_gui_tweaks$now();
                } else {
                    this.subtle_gui_tweaks$foodLossAt = SmoothGuiSupport.subtle_gui_tweaks$now();
                }
            }
            this.subtle_gui_tweaks$lastFood = food;
        }

        @Redirect(
                method = "renderFood",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIIIII)V",
                        remap = true
                ),
                remap = false
        )
        private void subtle_gui_tweaks$animateFoodIcon(
                GuiGraphics guiGraphics,
                ResourceLocation texture,
                int x,
                int y,
                int uOffset,
                int vOffset,
                int uWidth,
                int vHeight
        ) {
            // drawn right to left at x = right - 9 - i * 8
            int iconIndex = (this.subtle_gui_tweaks$foodRight - 9 - x) / 8;
            // changedIconStep locates the icon within the changed range; a negative step makes the
            // loss time passed below 0L.
            int step = SmoothGuiSupport.subtle_gui_tweaks$changedIconStep(
                    iconIndex,
                    this.subtle_gui_tweaks$foodFrom,
                    this.subtle_gui_tweaks$foodTo
            );
            // The gain path gets the step, the loss path the raw icon index.
            SmoothGuiSupport.subtle_gui_tweaks$blitHudIcon(guiGraphics, texture, x, y, uOffset, vOffset, uWidth, vHeight,
                    step,
                    this.subtle_gui_tweaks$foodGainAt,
                    iconIndex,
                    step >= 0 ? this.subtle_gui_tweaks$foodLossAt : 0L
            );
        }
    }

    /*
        Hotbar polish: the selector glides between slots, selected stacks pop and tilt,
        hearts animate as they change, and the item name and level number animate in.
     */

    @OnlyIn(Dist.CLIENT)
    @Mixin(Gui.class)
    public static abstract class SmoothHotbarMixin {

        // unique fields

        @Unique
        private static final int subtle_gui_tweaks_HOTBAR_STRIDE = 20;

        // 9 slots of 20px; the sliding selector wraps around after this many pixels
        @Unique
        private static final int subtle_gui_tweaks_HOTBAR_PERIOD = 9 * 20;

        // how long a newly selected stack puffs up
        @Unique
        private static final float subtle_gui_tweaks_POP_DURATION = 0.32f;

        // length of the vanilla item-pickup pop in ticks
        @Unique
        private static final float subtle_gui_tweaks_PICKUP_POP_TICKS = 5.0f;

        // item name label: slide up + slight scale when it changes
        @Unique
        private static final float subtle_gui_tweaks_NAME_DURATION = 0.25f;

        // xp number: grow-pop when the level changes
        @Unique
        private static final float subtle_gui_tweaks_LEVEL_DURATION = 0.45f;

        // how long the deselected stack has to "disappear"
        @Unique
        private static final float subtle_gui_tweaks_DESELECT_DURATION = 0.25f;

        /**
         * Used here as screen width and height: width is halved for the label centers, height is
         * the base for the name and level y.
         */
        @Shadow
        protected int f_92977_;

        @Shadow
        protected int f_92978_;

        /**
         * Timer compared with its last value; a rise marks a newly shown item name.
         */
        @Shadow
        protected int f_92993_;

        // static selector state

        @Unique
        private static float subtle_gui_tweaks$selectorPos = Float.NaN;

        /**
         * Static selector state is shared by every Gui instance.
         */
        @Unique
        private static long subtle_gui_tweaks$lastHotbarTime = 0L;

        // previous selected slot + when it changed (for the selected-stack scale easing)
        @Unique
        private static int subtle_gui_tweaks$lastSelected = -1;

        /**
         * Slot selected before the last change; it briefly shrinks for 0.25 s.
         */
        @Unique
        private static int subtle_gui_tweaks$previousSelected = -1;

        /**
         * x of hotbar slot 0's selector, recorded each frame so renderSlot can find slot indices;
         * MIN_VALUE until the selector is first drawn.
         */
        @Unique
        private static int subtle_gui_tweaks$selectorBaseX = Integer.MIN_VALUE;

        /**
         * When the selection last changed; the new stack's pop and the old stack's shrink both
         * count from here.
         */
        @Unique
        private static long subtle_gui_tweaks$selectTime = 0L;

        // whether the selected slot held an item last frame
        @Unique
        private static boolean subtle_gui_tweaks$hadItem = true;

        // set per renderSlot call by subtle_gui_tweaks$pushSelectedItemPop, popped by the RETURN hook
        @Unique
        private static boolean subtle_gui_tweaks$popPushed = false;

        // item-name label hook (per frame)

        @Unique
        private int subtle_gui_tweaks$lastHighlightTimer = 0;

        /**
         * When the current item name appeared, start of its slide.
         */
        @Unique
        private long subtle_gui_tweaks$namePopAt = 0L;

        @Unique
        private boolean subtle_gui_tweaks$namePushed = false;

        // xp level hook (per frame)

        @Unique
        private int subtle_gui_tweaks$lastLevel = -1;

        /**
         * When the level last changed, start of its pop.
         */
        @Unique
        private long subtle_gui_tweaks$levelPopAt = 0L;

        @Unique
        private boolean subtle_gui_tweaks$levelPushed = false;

        // health (per frame)

        @Unique
        private int subtle_gui_tweaks$lastHealth = -1;

        /**
         * Lower and upper health of the last change; hearts between them animate.
         */
        @Unique
        private int subtle_gui_tweaks$healthFrom = 0;

        @Unique
        private int subtle_gui_tweaks$healthTo = 0;

        @Unique
        private long subtle_gui_tweaks$healthGainAt = 0L;

        @Unique
        private long subtle_gui_tweaks$healthLossAt = 0L;

        @Unique
        private int subtle_gui_tweaks$heartsLeft = 0;

        @Unique
        private int subtle_gui_tweaks$heartsTop = 0;

        /**
         * Row spacing of the heart rows, at least 1 so the row division never divides by 0.
         */
        @Unique
        private int subtle_gui_tweaks$heartRowHeight = 10;

        // the selector glides toward the selected slot, wrapping around the bar ends
        @Redirect(
                method = "renderHotbar",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIIIII)V"
                )
        )
        private void subtle_gui_tweaks$slideHotbarSelection(
                @NonNull GuiGraphics guiGraphics,
                @NonNull ResourceLocation texture,
                int x,
                int y,
                int uOffset,
                int vOffset,
                int uWidth,
                int vHeight
        ) {
            // Every hotbar blit passes here; only the one that is 24 wide at v 22 with a player
            // present is moved, everything else is drawn as given.
            Minecraft mc = Minecraft.m_91087_();
            // only the selector (24 wide, v=22) is animated; every other blit passes through
            if (vOffset != 22 || uWidth != 24 || mc.f_91074_ == null) {
                guiGraphics.m_280218_(texture, x, y, uOffset, vOffset, uWidth, vHeight);
                return;
            }

            int selected = mc.f_91074_.m_150109_().f_35977_;
            // The selector's x minus 20 per slot gives slot 0's selector x. Example: x 150 with
            // slot 3 selected gives 90.
            int baseX = x - selected * subtle_gui_tweaks_HOTBAR_STRIDE;
            subtle_gui_tweaks$selectorBaseX = baseX;

            long now = SmoothGuiSupport.subtle_gui_tweaks$now();
            float dt = SmoothGuiSupport.subtle_gui_tweaks$getDeltaSeconds(
                    now,
                    subtle_gui_tweaks$lastHotbarTime
            );
            subtle_gui_tweaks$lastHotbarTime = now;

            boolean hasItem = !mc.f_91074_.m_150109_().m_36056_().m_41619_();
            // On the very first frame lastSelected is -1, so the slot is recorded without starting
            // a pop.
            if (selected != subtle_gui_tweaks$lastSelected) {
                if (subtle_gui_tweaks$lastSelected >= 0) {
                    subtle_gui_tweaks$selectTime = now;
                    subtle_gui_tweaks$previousSelected = subtle_gui_tweaks$lastSelected;
                }
                subtle_gui_tweaks$lastSelected = selected;
            }
            else if (subtle_gui_tweaks$hadItem && !hasItem) SmoothGuiSupport.subtle_gui_tweaks$shakeHotbar();
            subtle_gui_tweaks$hadItem = hasItem;

            // The first frame places the selector directly on its target with no glide.
            if (Float.isNaN(subtle_gui_tweaks$selectorPos)) subtle_gui_tweaks$selectorPos = x;

            // shortest signed path to the target modulo the period, then pull the
            // position back into [baseX, baseX + period] so bar teleports invisible
            float delta = x - subtle_gui_tweaks$selectorPos;
            // Wraps delta into plus or minus half a period. Example: selector at base + 160 moving
            // to slot 0 gives delta -160, round(-0.89) = -1, delta -160 + 180 = 20, so it glides
            // 20 px right past the end instead of 160 px left.
            delta -= subtle_gui_tweaks_HOTBAR_PERIOD * Math.round(delta / (float) subtle_gui_tweaks_HOTBAR_PERIOD);
            // Within half a pixel it snaps, ending the glide exactly on the slot.
            if (Math.abs(delta) < 0.5f) {
                subtle_gui_tweaks$selectorPos = x; // snap once close
            } else {
                subtle_gui_tweaks$selectorPos = SmoothGuiSupport.subtle_gui_tweaks$expLerp(
                        22.0f,
                        subtle_gui_tweaks$selectorPos,
                        subtle_gui_tweaks$selectorPos + delta,
                        dt
                );
                // Wraps the position back into base to base + 180. Example: base + 172 stays, base
                // + 185 becomes base + 5.
                float rel = (subtle_gui_tweaks$selectorPos - baseX) % subtle_gui_tweaks_HOTBAR_PERIOD;
                if (rel < 0) rel += subtle_gui_tweaks_HOTBAR_PERIOD;
                subtle_gui_tweaks$selectorPos = baseX + rel;
            }

            // damped shake after a recent hotbar shake trigger
            final float shakeAge = SmoothGuiSupport.subtle_gui_tweaks$ageSeconds(now, SmoothGuiSupport.subtle_gui_tweaks$hotbarShakeAt());
            float shakeX = 0.0f, shakeY = 0.0f;
            // Shake lasts 0.3 s, fading linearly, with up to 1.6 px horizontal and 0.8 px vertical
            // sway at different speeds.
            if (shakeAge < 0.3f) {
                float damp = 1.0f - shakeAge / 0.3f;
                shakeX = Mth.m_14031_(shakeAge * 85.0f) * 1.6f * damp;
                shakeY = Mth.m_14031_(shakeAge * 70.0f + 1.7f) * 0.8f * damp;
            }
            // The pose is pushed only while shaking and popped at the end of this redirect.
            final boolean shaking = shakeX != 0.0f || shakeY != 0.0f;
            if (shaking) {
                guiGraphics.m_280168_().m_85836_();
                guiGraphics.m_280168_().m_252880_(shakeX, shakeY, 0.0f);
            }

            // clip to the hotbar rect (bar is 182 wide, selector 24) so the
            // wrapping duplicate never bleeds past the bar ends
            int drawX = Math.round(subtle_gui_tweaks$selectorPos);
            // Past the last slot's x, base + 160, the selector straddles the bar end: it is drawn
            // once at its position and once a period to the left inside a 184 px wide clip from
            // the base x, so both halves show as one wrapping selector.
            int lastSlotX = baseX + subtle_gui_tweaks_HOTBAR_PERIOD - subtle_gui_tweaks_HOTBAR_STRIDE;
            if (drawX > lastSlotX) {
                SmoothGuiSupport.subtle_gui_tweaks$enableCreativeGridScissor(guiGraphics, baseX, y, 0, 0, 182 + 2, vHeight);
                guiGraphics.m_280218_(texture, drawX, y, uOffset, vOffset, uWidth, vHeight);
                guiGraphics.m_280218_(texture, drawX - subtle_gui_tweaks_HOTBAR_PERIOD, y, uOffset, vOffset, uWidth, vHeight);
                guiGraphics.m_280618_();
            } else {
                guiGraphics.m_280218_(texture, drawX, y, uOffset, vOffset, uWidth, vHeight);
            }
            if (shaking) guiGraphics.m_280168_().m_85849_();
        }

        // selected-stack scale ease: scale/tilt the hotbar item around its center

        @Inject(
                method = "renderSlot",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$pushSelectedItemPop(
                @NonNull GuiGraphics guiGraphics,
                int x,
                int y,
                float partialTick,
                Player player,
                @NonNull ItemStack stack,
                int seed,
                CallbackInfo ci
        ) {
            // Clears the flag first; empty stacks never push, so the RETURN hook pops nothing for
            // them.
            subtle_gui_tweaks$popPushed = false;
            if (stack.m_41619_()) return;

            float scale = 1.0f;
            float angle = 0.0f;
            // vanilla pickup pop, replaced by a scale punch
            float pickup = stack.m_41612_() - partialTick;
            if (pickup > 0.0f) {
                float t = 1.0f - pickup / subtle_gui_tweaks_PICKUP_POP_TICKS;
                scale *= 1.0f + 0.30f * SmoothGuiSupport.subtle_gui_tweaks$punch(t);
            }

            // identify which hotbar slot this item is drawn in, from the x position
            int offset = x - (subtle_gui_tweaks$selectorBaseX + 4);
            boolean hotbarSlot = subtle_gui_tweaks$selectorBaseX != Integer.MIN_VALUE
                    && offset >= 0 && offset % subtle_gui_tweaks_HOTBAR_STRIDE == 0;
            int slotIndex = hotbarSlot
                    ? offset / subtle_gui_tweaks_HOTBAR_STRIDE
                    : -1;

            float age = SmoothGuiSupport.subtle_gui_tweaks$ageSeconds(SmoothGuiSupport.subtle_gui_tweaks$now(), subtle_gui_tweaks$selectTime);
            if (slotIndex >= 0 && slotIndex == subtle_gui_tweaks$lastSelected) {
                // newly equipped stack puffs into the bar
                if (age < subtle_gui_tweaks_POP_DURATION) {
                    // Newly selected stack grows by up to 28 percent following half a sine over
                    // 0.32 s, peaking at 0.16 s.
                    scale *= 1.0f + 0.28f * Mth.m_14031_(3.1415927f * (age / subtle_gui_tweaks_POP_DURATION));
                }
                // main-hand swing tilts the selected stack
                if (player.f_20911_ && player.f_20912_ == InteractionHand.MAIN_HAND) {
                    // While f_20911_ is set with f_20912_ MAIN_HAND, the stack tilts by up to 14
                    // in the negative direction, following a half sine of m_21324_(partialTick).
                    angle = -Mth.m_14031_(player.m_21324_(partialTick) * 3.1415927f) * 14.0f;
                }

                if (player.m_6117_() && player.m_7655_() == InteractionHand.MAIN_HAND) {
                    // Charge divides the use ticks plus partial tick by the use duration capped at
                    // 20 and at least 1, clamped to 0 to 1. Example: duration 72000 caps to 20, so
                    // 10 ticks in gives 0.5 and scale about 1.06 plus a small wobble.
                    final float charge = Mth.m_14036_(
                            (player.m_21252_() + partialTick) / (float) Math.max(1, Math.min(stack.m_41779_(), 20)),
                            0.0f,
                            1.0f
                    );
                    scale *= 1.0f + 0.12f * charge + 0.03f * charge * Mth.m_14031_(Util.m_137550_() * 0.03f);
                }
            } else if (slotIndex >= 0 && slotIndex == subtle_gui_tweaks$previousSelected && age < subtle_gui_tweaks_DESELECT_DURATION) {
                // previously selected stack briefly shrinks
                scale *= 1.0f - 0.18f * Mth.m_14031_(3.1415927f * (age / subtle_gui_tweaks_DESELECT_DURATION));
            }

            // Skips the push when the scale is identity and the angle is under 0.05.
            if (!SmoothGuiSupport.subtle_gui_tweaks$hasTransform(scale, 0.0f) && Math.abs(angle) < 0.05f) return;
            SmoothGuiSupport.subtle_gui_tweaks$pushCenteredTransform(guiGraphics, x + 8.0f, y + 8.0f, scale, angle);
            subtle_gui_tweaks$popPushed = true;
        }

        // disable vanilla's pickup squash; the pop above replaces it
        @ModifyConstant(method = "renderSlot", constant = @Constant(floatValue = 5.0F))
        private float subtle_gui_tweaks$disableVanillaPickupSquash(float popTicks) {
            // Every 5.0F float constant in renderSlot becomes positive infinity, so any finite
            // amount divided by it becomes 0.
            return Float.POSITIVE_INFINITY;
        }

        @Inject(
                method = "renderSlot",
                at = @At("RETURN")
        )
        private void subtle_gui_tweaks$popSelectedItemPop(
                @NonNull GuiGraphics guiGraphics,
                int x,
                int y,
                float partialTick,
                Player player,
                @NonNull ItemStack stack,
                int seed,
                CallbackInfo ci
        ) {
            // Pops only if the HEAD hook pushed for this slot.
            if (subtle_gui_tweaks$popPushed) {
                guiGraphics.m_280168_().m_85849_();
                subtle_gui_tweaks$popPushed = false;
            }
        }

        // health fill differ animation

        @Inject(
                method = "renderHearts",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$trackHealth(
                @NonNull GuiGraphics guiGraphics,
                Player player,
                int left,
                int top,
                int rowHeight,
                int regen,
                float maxHealth,
                int health,
                int displayHealth,
                int absorption,
                boolean blinking,
                CallbackInfo ci
        ) {
            // Position and row height are stored for the heart redirect, which works out each
            // icon's index from its draw position.
            this.subtle_gui_tweaks$heartsLeft = left;
            this.subtle_gui_tweaks$heartsTop = top;
            this.subtle_gui_tweaks$heartRowHeight = Math.max(1, rowHeight);
            // First reading only primes lastHealth; later changes set the from and to range and
            // the gain or loss time.
            if (this.subtle_gui_tweaks$lastHealth >= 0 && health != this.subtle_gui_tweaks$lastHealth) {
                this.subtle_gui_tweaks$healthFrom = Math.min(health, this.subtle_gui_tweaks$lastHealth);
                this.subtle_gui_tweaks$healthTo = Math.max(health, this.subtle_gui_tweaks$lastHealth);
                if (health > this.subtle_gui_tweaks$lastHealth) {
                    this.subtle_gui_tweaks$healthGainAt = SmoothGuiSupport.subtle_gui_tweaks$now();
                } else {
                    this.subtle_gui_tweaks$healthLossAt = SmoothGuiSupport.subtle_gui_tweaks$now();
                }
            }
            this.subtle_gui_tweaks$lastHealth = health;
        }

        @Redirect(
                method = "renderHeart",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIIIII)V"
                )
        )
        private void subtle_gui_tweaks$animateHeart(
                @NonNull GuiGraphics guiGraphics,
                @NonNull ResourceLocation texture,
                int x,
                int y,
                int uOffset,
                int vOffset,
                int uWidth,
                int vHeight
        ) {
            // Example: left 100, x 124 gives column 3; top 200, y 190 and row height 10 give row
            // 1; the icon index is 13.
            int column = (x - this.subtle_gui_tweaks$heartsLeft) / 8;
            int row = Math.max(0, Math.round((this.subtle_gui_tweaks$heartsTop - y) / (float) this.subtle_gui_tweaks$heartRowHeight));
            int iconIndex = row * 10 + column;
            // changedIconStep places the heart within the changed range; a negative step makes the
            // loss time passed as 0L.
            int step = SmoothGuiSupport.subtle_gui_tweaks$changedIconStep(
                    iconIndex,
                    this.subtle_gui_tweaks$healthFrom,
                    this.subtle_gui_tweaks$healthTo
            );
            SmoothGuiSupport.subtle_gui_tweaks$blitHudIcon(guiGraphics, texture, x, y, uOffset, vOffset, uWidth, vHeight,
                    step,
                    this.subtle_gui_tweaks$healthGainAt,
                    iconIndex,
                    step >= 0 ? this.subtle_gui_tweaks$healthLossAt : 0L
            );
        }

        // item name entrance

        // Slide the item-name label upward from just under its resting place while its own
        // display window is young (a new name bumps the highlight timer).
        // y = screenHeight - 59 is the vanilla baseline; shift before the real draw, pop after.
        @Inject(
                method = "renderSelectedItemName(Lnet/minecraft/client/gui/GuiGraphics;I)V",
                at = @At("HEAD"),
                remap = false
        )
        private void subtle_gui_tweaks$pushItemNameSlide(@NonNull GuiGraphics guiGraphics, int yShift, CallbackInfo ci) {
            this.subtle_gui_tweaks$namePushed = false;
            final long now = SmoothGuiSupport.subtle_gui_tweaks$now();
            // A timer higher than last frame's means a new name has started, so its slide
            // restarts.
            if (this.f_92993_ > this.subtle_gui_tweaks$lastHighlightTimer) {
                this.subtle_gui_tweaks$namePopAt = now; // a fresh name just appeared
            }
            this.subtle_gui_tweaks$lastHighlightTimer = this.f_92993_;

            float t = SmoothGuiSupport.subtle_gui_tweaks$ageSeconds(now, this.subtle_gui_tweaks$namePopAt) / subtle_gui_tweaks_NAME_DURATION;
            // After 0.25 s, or once the timer reaches 0, the name is drawn without a push.
            if (t >= 1.0f || this.f_92993_ <= 0) return;

            float eased = SmoothGuiSupport.subtle_gui_tweaks$easeOutBack(t); // subtle overshoot as it lands
            // The pivot y is the screen height minus the larger of yShift and 59, plus 4.5.
            // Example: height 240 and yShift 59 give 185.5.
            float baseline = this.f_92978_ - Math.max(yShift, 59) + 4.5f;

            // rise 6px while growing to full scale
            guiGraphics.m_280168_().m_85836_();
            // With eased e, the label sits (1 - e) times 6 px lower and is scaled 0.85 + 0.15
            // times e about the screen center.
            guiGraphics.m_280168_().m_252880_(0.0f, (1.0f - eased) * 6.0f, 0.0f);
            SmoothGuiSupport.subtle_gui_tweaks$pushCenteredScale(
                    guiGraphics,
                    this.f_92977_ / 2.0f,
                    baseline,
                    0.85f + 0.15f * eased
            );
            this.subtle_gui_tweaks$namePushed = true;
        }

        @Inject(
                method = "renderSelectedItemName(Lnet/minecraft/client/gui/GuiGraphics;I)V",
                at = @At("RETURN"),
                remap = false
        )
        private void subtle_gui_tweaks$popItemNameSlide(@NonNull GuiGraphics guiGraphics, int yShift, CallbackInfo ci) {
            // Two pops, matching the translation and the centered scale pushed at HEAD.
            if (this.subtle_gui_tweaks$namePushed) {
                guiGraphics.m_280168_().m_85849_();
                guiGraphics.m_280168_().m_85849_();
                this.subtle_gui_tweaks$namePushed = false;
            }
        }

        // level number pop

        // Scale the level number up and settle it back whenever the level changes.
        // Anchored to the level text center, just above the bar.
        @Inject(
                method = "renderExperienceBar",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)I",
                        ordinal = 0
                )
        )
        private void subtle_gui_tweaks$pushLevelPop(@NonNull GuiGraphics guiGraphics, int x, CallbackInfo ci) {
            // Injected before the first of the level's drawString calls and popped after the
            // fifth, so one push covers every text draw of the level number.
            this.subtle_gui_tweaks$levelPushed = false;
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;

            final long now = SmoothGuiSupport.subtle_gui_tweaks$now();
            // First reading only primes lastLevel, so joining a world does not pop.
            if (this.subtle_gui_tweaks$lastLevel >= 0 && player.f_36078_ != this.subtle_gui_tweaks$lastLevel) {
                this.subtle_gui_tweaks$levelPopAt = now;
            }
            this.subtle_gui_tweaks$lastLevel = player.f_36078_;

            float t = SmoothGuiSupport.subtle_gui_tweaks$ageSeconds(now, this.subtle_gui_tweaks$levelPopAt) / subtle_gui_tweaks_LEVEL_DURATION;
            if (t >= 1.0f) return;

            // The extra scale is 0.5 times 1 minus easeOutBack(t), so it starts at 1.5 when the
            // ease returns 0 and settles at 1.
            float scale = 1.0f + 0.50f * (1.0f - SmoothGuiSupport.subtle_gui_tweaks$easeOutBack(t));
            // Pivot x is the screen center, y the height minus 35 plus 4. Example: height 240
            // gives 209.
            SmoothGuiSupport.subtle_gui_tweaks$pushCenteredScale(
                    guiGraphics,
                    this.f_92977_ / 2.0f,
                    this.f_92978_ - 35 + 4.0f,
                    scale
            );
            this.subtle_gui_tweaks$levelPushed = true;
        }

        @Inject(
                method = "renderExperienceBar",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)I",
                        ordinal = 4,
                        shift = At.Shift.AFTER
                )
        )
        private void subtle_gui_tweaks$popLevelPop(@NonNull GuiGraphics guiGraphics, int x, CallbackInfo ci) {
            // Pops only if the HEAD-side hook pushed for this draw.
            if (this.subtle_gui_tweaks$levelPushed) {
                guiGraphics.m_280168_().m_85849_();
                this.subtle_gui_tweaks$levelPushed = false;
            }
        }

        // re-prime silently after the hud clears rather than animating every icon
        @Inject(
                method = "clear",
                at = @At("TAIL")
        )
        private void subtle_gui_tweaks$resetLevel(CallbackInfo ci) {
            // Level and health go back to -1 so their next readings prime without animating; food,
            // armor and the hotbar state are not reset here.
            this.subtle_gui_tweaks$lastLevel = -1;
            this.subtle_gui_tweaks$lastHealth = -1;
        }
    }

    // a drop that dropped nothing shakes the hotbar

    @OnlyIn(Dist.CLIENT)
    @Mixin(LocalPlayer.class)
    public static abstract class EmptyDropShakeMixin {

        @Inject(
                method = "drop",
                at = @At("RETURN")
        )
        private void subtle_gui_tweaks$shakeOnEmptyDrop(
                boolean fullStack,
                @NonNull CallbackInfoReturnable<Boolean> cir
        ) {
            // drop returned false, so nothing was dropped and the hotbar shakes.
            if (!cir.getReturnValueZ()) SmoothGuiSupport.subtle_gui_tweaks$shakeHotbar();
        }
    }

    // Chat message entrance + open slide

    // Slide the whole chat screen up and fade it in while the open animation is young
    @OnlyIn(Dist.CLIENT)
    @Mixin(ChatScreen.class)
    public static abstract class ChatScreenSlideMixin {

        @Unique
        private boolean subtle_gui_tweaks$slidePushed = false;

        @Inject(
                method = "render",
                at = @At("HEAD")
        )
        private void subtle_gui_tweaks$pushChatSlide(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                CallbackInfo ci
        ) {
            this.subtle_gui_tweaks$slidePushed = false;
            // Progress comes from panelOpen, the same tracker used for container panels.
            float open = SmoothGuiSupport.subtle_gui_tweaks$panelOpen((Screen) (Object) this, SmoothGuiSupport.subtle_gui_tweaks$now());
            if (open >= 1.0f) return;

            // Slides the chat screen down by (1 - open) times 8 px with shader alpha equal to
            // open, no floor. Example: open 0.25 gives 6 px and alpha 0.25.
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0.0f, (1.0f - open) * 8.0f, 0.0f);
            guiGraphics.m_280246_(1.0f, 1.0f, 1.0f, open);
            this.subtle_gui_tweaks$slidePushed = true;
        }

        @Inject(
                method = "render",
                at = @At("RETURN")
        )
        private void subtle_gui_tweaks$popChatSlide(
                @NonNull GuiGraphics guiGraphics,
                int mouseX,
                int mouseY,
                float partialTick,
                CallbackInfo ci
        ) {
            // Restores opaque white before popping, so later drawing is not faded.
            if (this.subtle_gui_tweaks$slidePushed) {
                guiGraphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
                guiGraphics.m_280168_().m_85849_();
                this.subtle_gui_tweaks$slidePushed = false;
            }
        }
    }

    // Slide newly arrived chat message lines in from the left + fade in
    @OnlyIn(Dist.CLIENT)
    @Mixin(ChatComponent.class)
    public static abstract class ChatLineSlideMixin {

        /**
         * A new line takes 5 ticks to settle.
         */
        @Unique
        private static final float subtle_gui_tweaks_LINE_APPEAR_TICKS = 5.0f;

        /**
         * A new line starts 12 px to the left of its resting place.
         */
        @Unique
        private static final float subtle_gui_tweaks_LINE_SLIDE = 12.0f;

        // minimum text alpha while a line fades in
        @Unique
        private static final int subtle_gui_tweaks_MIN_TEXT_ALPHA = 4;

        /**
         * Progress of the line currently being drawn; 1 means no slide or fade.
         */
        @Unique
        private float subtle_gui_tweaks$lineAppear = 1.0f; // 1 = settled

        // measure each line's appear progress as the render loop picks it up; the
        // offset and fade are then applied by the hooks below
        @ModifyVariable(
                method = "render",
                at = @At("STORE"),
                require = 0
        )
        private GuiMessage.@Nullable Line subtle_gui_tweaks$measureLineAppear(GuiMessage.@Nullable Line line) {
            // Reset on every store, so a null line or a settled line never inherits the previous
            // line's progress.
            this.subtle_gui_tweaks$lineAppear = 1.0f;
            if (line != null) {
                Minecraft mc = Minecraft.m_91087_();
                // t is the difference between m_93079_() and the line's f_240350_(), plus
                // m_91296_(), over 5 ticks. Example: 2 plus 0.5 gives t = 0.5, eased by
                // easeOutCubic.
                float t = (mc.f_91065_.m_93079_() - line.f_240350_() + mc.m_91296_()) / subtle_gui_tweaks_LINE_APPEAR_TICKS;
                if (t < 1.0f) this.subtle_gui_tweaks$lineAppear = SmoothGuiSupport.subtle_gui_tweaks$easeOutCubic(t);
            }
            return line;
        }

        // right before the msg background fill: translate in x for the motion
        @Inject(
                method = "render",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V",
                        ordinal = 0
                ),
                require = 0
        )
        private void subtle_gui_tweaks$slideLine(
                @NonNull GuiGraphics guiGraphics,
                int tickCount,
                int mouseX,
                int mouseY,
                CallbackInfo ci
        ) {
            if (this.subtle_gui_tweaks$lineAppear < 1.0f) {
                guiGraphics.m_280168_().m_252880_((this.subtle_gui_tweaks$lineAppear - 1.0f) * subtle_gui_tweaks_LINE_SLIDE, 0.0f, 0.0f);
            }
        }

        @ModifyArg(
                method = "render",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V",
                        ordinal = 0
                ),
                index = 4,
                require = 0
        )
        private int subtle_gui_tweaks$fadeLineBackground(int color) {
            // The background fades with no minimum alpha.
            return subtle_gui_tweaks$fadeLineColor(color, 0);
        }

        @ModifyArg(
                method = "render",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V",
                        ordinal = 1
                ),
                index = 4,
                require = 0
        )
        private int subtle_gui_tweaks$fadeLineTag(int color) {
            // The second fill fades the same way as the background.
            return subtle_gui_tweaks$fadeLineColor(color, 0);
        }

        @ModifyArg(
                method = "render",
                at = @At(
                        value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/util/FormattedCharSequence;III)I",
                        ordinal = 0
                ),
                index = 4,
                require = 0
        )
        private int subtle_gui_tweaks$fadeLineText(int color) {
            // Text keeps an alpha of at least 4 while fading in.
            return subtle_gui_tweaks$fadeLineColor(color, subtle_gui_tweaks_MIN_TEXT_ALPHA);
        }

        @Unique
        private int subtle_gui_tweaks$fadeLineColor(int color, int minAlpha) {
            // Settled lines return the color untouched.
            if (this.subtle_gui_tweaks$lineAppear >= 1.0f) return color;
            // The top byte is scaled by the line's progress. Example: alpha 128 at appear 0.5
            // becomes 64; the min clamp applies only while fading.
            int alpha = Math.max(minAlpha, Math.round((color >>> 24) * this.subtle_gui_tweaks$lineAppear));
            return (color & 0x00FFFFFF) | (alpha << 24);
        }
    }
}
