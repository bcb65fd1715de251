/*
 * Extends the quest screen's chapter sidebar with a search box that filters and regroups chapter
 * buttons, a replacement layout that reserves a strip for that box, and per-frame animations. The
 * panel calls addWidgets, whose start hook builds a fresh search box and whose end hook filters
 * the chapter buttons and reorders them so each child chapter follows its parent. It then calls
 * alignWidgets, whose hook stacks the rows vertically and places the box at the top or bottom. The
 * draw hook then eases the panel's slide position, each row's y and any pending scroll target on
 * every frame. The shared state is the search query, read by the filter and by the Enter jump, and
 * a static alignment counter, bumped by each realign and read by the row animation to pick up new
 * targets.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import com.wellevo.linggango.wellevo_ftb_quest_additions.client.MapAnimations;
import com.wellevo.linggango.wellevo_ftb_quest_additions.config.Config;
import com.wellevo.linggango.wellevo_ftb_quest_additions.util.ChapterAccess;
import com.wellevo.linggango.wellevo_ftb_quest_additions.util.ChapterPanelMixinAccess;

import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetLayout;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds a search box, slide/reflow animations and smooth scrolling to the chapter sidebar.
 * Most of its behavior is gated on client config flags read through {@link Config}.
 */
@Mixin(value = ChapterPanel.class, remap = false)
public abstract class ChapterPanelMixin extends Panel implements ChapterPanelMixinAccess {
    /**
     * The screen whose quest-viewing state, height and quest file drive the layout, the filtering
     * and the search jump.
     */
    @Shadow @Final private QuestScreen questScreen;
    /**
     * Combined with isPinned() so the panel counts as hidden only when it is neither expanded nor
     * pinned.
     */
    @Shadow boolean expanded;

    @Shadow abstract boolean isPinned();

    /**
     * Rebuilt on every addWidgets while the search bar is enabled, so it is null until the first
     * build with that config on.
     */
    @Unique private TextBox wellevo_ftb_quest_additions$searchBox;
    /**
     * The empty string means no filter, so every chapter passes. The query outlives each rebuild
     * because every new box is seeded from it.
     */
    @Unique private String wellevo_ftb_quest_additions$searchQuery = "";
    /**
     * Set while the code itself changes the box text or rebuilds the widgets, so onTextChanged
     * does not start a second, nested refresh.
     */
    @Unique private boolean wellevo$updatingSearch = false;
    /** The spacer added below the rows for a pinned bottom bar; replaced on every realign. */
    @Unique private BlankPanel wellevo$bottomSpacer;

    // ── Animation state ─────────────────────────────────────────────────────────────────────────
    @Unique private float wellevo$slideX = Float.NaN;     // animated getX() for the slide
    /**
     * Zero marks that no frame has run yet, which makes the first frame's dt zero.
     */
    @Unique private long wellevo$animLastMs = 0L;         // frame timestamp for accurate dt
    /**
     * Negative means no target is pending. Real targets are never negative, because they are
     * computed from offsets that start at zero.
     */
    @Unique private double wellevo$scrollTarget = -1.0;   // pending/target scroll offset
    /** Per-row reflow state keyed by chapter/group identity, surviving widget rebuilds. */
    @Unique private static final java.util.Map<String, float[]> wellevo$rowAnim = new java.util.HashMap<>();
    /** Bumped whenever positions are realigned, so rows pick up their new target once per realign. */
    @Unique private static int wellevo$alignGen = 0;
    /**
     * Differs from wellevo$alignGen only on the first frame after a realign. That frame is when
     * the rows take on their new target y.
     */
    @Unique private int wellevo$seenAlignGen = -1;        // per-panel cursor into the align gen

    /** Reports the animated slide position instead of the real x while the slide animation is on. */
    @Inject(method = "getX", at = @At("HEAD"), cancellable = true)
    private void wellevo$animatedX(CallbackInfoReturnable<Integer> cir) {
        // The slide position stays NaN until the first draw with the slide animation on. Until
        // then, and whenever the panel has no width, the real x is returned.
        if (Config.SIDEBAR_SLIDE_ANIMATION.get() && width > 0 && !Float.isNaN(wellevo$slideX)) {
            cir.setReturnValue(Math.round(wellevo$slideX));
        }
    }

    /**
     * Lets a Chapter or QuestScreen be viewed through the accessor interfaces this mod adds to
     * them, which the compiler cannot see.
     */
    @Unique
    @SuppressWarnings("unchecked")
    private static <T> T wellevo$cast(Object obj) {
        return (T) obj;
    }

    /**
     * Exists so the class compiles against Panel's constructor.
     */
    public ChapterPanelMixin(Panel panel) {
        super(panel);
    }

    @Override
    public String wellevo$getSearchQuery() {
        return wellevo_ftb_quest_additions$searchQuery;
    }

    /** Whether the search bar stays pinned while scrolling; true if the config is unavailable. */
    @Unique
    private boolean wellevo$shouldPin() {
        // A missing config value, or one that throws when read, falls back to a pinned bar.
        try {
            return Config.PIN_SEARCH_BAR == null || Config.PIN_SEARCH_BAR.get();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Clips every child other than the search box so that rows cannot draw over the reserved strip
     * of a pinned bar.
     */
    @Override
    public void drawWidget(GuiGraphics graphics, Theme theme, Widget widget, int x, int y, int w, int h) {
        if (!Config.ENABLE_SEARCH_BAR.get()) {
            super.drawWidget(graphics, theme, widget, x, y, w, h);
            return;
        }

        boolean pinSearchBar = wellevo$shouldPin();

        // The box itself is drawn without a clip so that its background strip and dividers stay
        // visible.
        if (widget == wellevo_ftb_quest_additions$searchBox) {
            super.drawWidget(graphics, theme, widget, x, y, w, h);
        } else if (pinSearchBar) {
            int searchBarHeight = 18;
            int padding = 4;
            int separatorGap = 6;
            // Reserves 28 pixels: an 18-pixel field, 4 pixels of padding and a 6-pixel gap for the
            // divider.
            int totalReserve = searchBarHeight + padding + separatorGap;

            // The clip rectangle starts from the panel position plus the current scroll offsets,
            // as passed to pushScissor.
            int parentX = getX() + (int) getScrollX();
            int parentY = getY() + (int) getScrollY();

            // With a bottom bar, rows are clipped to the top height - 28 pixels. With a top bar,
            // the clip starts 28 pixels down. For example, a 240-pixel panel leaves 212 pixels for
            // rows.
            if ("bottom".equalsIgnoreCase(Config.SEARCH_BAR_ALIGNMENT.get())) {
                dev.ftb.mods.ftblibrary.ui.GuiHelper.pushScissor(getScreen(), parentX, parentY, width, height - totalReserve);
                super.drawWidget(graphics, theme, widget, x, y, w, h);
                dev.ftb.mods.ftblibrary.ui.GuiHelper.popScissor(getScreen());
            } else {
                dev.ftb.mods.ftblibrary.ui.GuiHelper.pushScissor(getScreen(), parentX, parentY + totalReserve, width, height - totalReserve);
                super.drawWidget(graphics, theme, widget, x, y, w, h);
                dev.ftb.mods.ftblibrary.ui.GuiHelper.popScissor(getScreen());
            }
        } else {
            super.drawWidget(graphics, theme, widget, x, y, w, h);
        }
    }

    @Inject(method = "draw", at = @At("HEAD"))
    private void onDraw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        // Frame time in seconds, capped at 0.1, so a stall cannot jump an animation. At 16 ms per
        // frame, dt is 0.016.
        long now = System.currentTimeMillis();
        float dt = wellevo$animLastMs == 0L ? 0f : Math.min((now - wellevo$animLastMs) / 1000f, 0.1f);
        wellevo$animLastMs = now;
        float speed = MapAnimations.speed();

        // Open/close slide: ease getX() toward the position implied by expanded/pinned.
        if (Config.SIDEBAR_SLIDE_ANIMATION.get() && width > 0) {
            // The target is -width, which is fully off-screen to the left, when the panel is
            // neither expanded nor pinned or while a quest is open. Otherwise the target is 0.
            int targetX = (!expanded && !isPinned()) || questScreen.isViewingQuest() ? -width : 0;
            // On the first frame the position snaps straight to the target, so the panel does not
            // slide in when the screen opens.
            if (Float.isNaN(wellevo$slideX)) {
                wellevo$slideX = targetX;
            }
            // Exponential ease: each frame closes the fraction dt*9*speed of the remaining gap,
            // capped at 1. At dt 0.016 and speed 1, that is 14.4%.
            wellevo$slideX += (targetX - wellevo$slideX) * Math.min(1f, dt * 9f * speed);
            // Snaps to the target once within half a pixel, so the position ends on a whole
            // number.
            if (Math.abs(targetX - wellevo$slideX) < 0.5f) wellevo$slideX = targetX;
        }

        // Wrap/unwrap reflow: slide rows toward their vanilla slot.
        if (Config.SIDEBAR_EXPAND_ANIMATION.get()) {
            wellevo$animateReflow(dt, speed);
        }

        // Smooth wheel scrolling.
        if (wellevo$scrollTarget >= 0) {
            // Eases toward the target at rate 12. On arrival within half a pixel it lands exactly
            // on the target and clears it.
            if (Config.SIDEBAR_SMOOTH_SCROLL.get()) {
                double cur = getScrollY();
                double next = cur + (wellevo$scrollTarget - cur) * Math.min(1.0, dt * 12.0 * speed);
                if (Math.abs(wellevo$scrollTarget - next) < 0.5) {
                    next = wellevo$scrollTarget;
                    wellevo$scrollTarget = -1.0;
                }
                setScrollY(next);
            } else {
                // If smooth scrolling is switched off while a target is pending, the target is
                // dropped instead of applied.
                wellevo$scrollTarget = -1.0;
            }
        }

        if (!Config.ENABLE_SEARCH_BAR.get()) {
            return;
        }
        // A pinned box is moved every frame to follow the scroll. For example, at scroll 100 and
        // height 240, a bottom bar sits at 100 + 240 - 18 - 4 = 318 and a top bar at 104.
        if (wellevo_ftb_quest_additions$searchBox != null && wellevo$shouldPin()) {
            int searchBarHeight = 18;
            int padding = 4;
            if ("bottom".equalsIgnoreCase(Config.SEARCH_BAR_ALIGNMENT.get())) {
                wellevo_ftb_quest_additions$searchBox.setY((int) (getScrollY() + height - searchBarHeight - padding));
            } else {
                wellevo_ftb_quest_additions$searchBox.setY((int) (getScrollY() + padding));
            }
        }
    }

    @Override
    public int getContentHeight() {
        if (!Config.ENABLE_SEARCH_BAR.get()) {
            return super.getContentHeight();
        }
        // The content height is the lowest bottom edge among the widgets.
        int max = 0;
        boolean pinSearchBar = wellevo$shouldPin();
        for (Widget w : widgets) {
            // A pinned box is skipped because its y includes the scroll offset. Counting it would
            // make the content grow as the user scrolls.
            if (pinSearchBar && w == wellevo_ftb_quest_additions$searchBox) continue;
            max = Math.max(max, w.getPosY() + w.height);
        }
        return max;
    }

    /** Smooth wheel scrolling: accumulates a target that {@link #onDraw} eases toward. */
    @Override
    public boolean mouseScrolled(double scroll) {
        // Only takes over when the content is taller than the panel. Otherwise the event falls
        // through to the default handler.
        if (Config.SIDEBAR_SMOOTH_SCROLL.get() && scroll != 0 && isMouseOver()) {
            int contentH = getContentHeight();
            if (contentH > height) {
                // Starts from a pending target if there is one, so fast wheel notches add up
                // instead of restarting from the current eased position.
                double base = wellevo$scrollTarget >= 0 ? wellevo$scrollTarget : getScrollY();
                // Each wheel unit moves the target by twice the scroll step. The value is
                // subtracted, so a positive scroll moves up the list.
                wellevo$scrollTarget = Mth.m_14008_(base - getScrollStep() * scroll * 2.0, 0.0, contentH - height);
                return true;
            }
        }
        return super.mouseScrolled(scroll);
    }

    @Inject(method = "addWidgets", at = @At("HEAD"))
    private void onAddWidgetsHead(CallbackInfo ci) {
        wellevo$scrollTarget = -1; // widgets are rebuilt; drop any pending smooth-scroll target
        if (!Config.ENABLE_SEARCH_BAR.get()) {
            return;
        }
        // Focus is read from the old box before it is replaced, so typing continues after a
        // rebuild.
        boolean focus = wellevo_ftb_quest_additions$searchBox != null && wellevo_ftb_quest_additions$searchBox.isFocused();
        wellevo_ftb_quest_additions$searchBox = new TextBox(this) {
            @Override
            public void onTextChanged() {
                if (wellevo$updatingSearch) return;
                // Only a real change of text stores the query and refreshes the panel.
                if (!getText().equals(wellevo_ftb_quest_additions$searchQuery)) {
                    wellevo_ftb_quest_additions$searchQuery = getText();
                    wellevo$updatingSearch = true;
                    try {
                        // The refresh is meant to run the addWidgets hooks again, which is why
                        // this box is replaced, the query re-seeded and focus restored.
                        ChapterPanelMixin.this.refreshWidgets();
                    } finally {
                        wellevo$updatingSearch = false;
                    }
                }
            }

            @Override
            public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
                boolean isBottom = "bottom".equalsIgnoreCase(Config.SEARCH_BAR_ALIGNMENT.get());
                int padding = 4;
                int separatorGap = 6;
                int searchBarHeight = 18;
                int totalReserve = searchBarHeight + padding + separatorGap;

                int bgX = x;
                // The background strip is 28 pixels tall. A top bar's strip starts 4 pixels above
                // the field, and a bottom bar's strip starts 6 pixels above it to cover the
                // divider gap.
                int bgY = isBottom ? y - separatorGap : y - padding;
                int bgW = w;
                int bgH = totalReserve;

                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(0.0f, 0.0f, 300.0f);

                theme.drawContextMenuBackground(graphics, bgX, bgY, bgW, bgH);

                if (!isBottom) {
                    // A top bar's divider is the last pixel row of the strip, separating the strip
                    // from the chapter rows below it.
                    int lineY = bgY + bgH - 1;
                    dev.ftb.mods.ftblibrary.icon.Color4I themeDividerColor = dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties.WIDGET_BORDER.get();
                    themeDividerColor.draw(graphics, bgX, lineY, bgW, 1);
                }

                // The field is inset 4 pixels on each side horizontally and 2 pixels vertically
                // inside the strip.
                super.draw(graphics, theme, x + 4, y + 2, w - 8, h - 4);

                graphics.m_280168_().m_85849_();
            }

            @Override
            public void onEnterPressed() {
                wellevo$jumpToNextMatch();
            }

            @Override
            public void drawTextBox(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
                dev.ftb.mods.ftblibrary.icon.Color4I bgColor = dev.ftb.mods.ftblibrary.icon.Color4I.fromString(Config.SEARCH_BAR_BG_COLOR.get());
                // If the configured colour string parses to an empty colour, a fixed dark default
                // is used. The border colour below works the same way.
                if (bgColor.isEmpty()) bgColor = dev.ftb.mods.ftblibrary.icon.Color4I.rgb(0x1E1F22);

                dev.ftb.mods.ftblibrary.icon.Color4I borderColor = dev.ftb.mods.ftblibrary.icon.Color4I.fromString(Config.SEARCH_BAR_BORDER_COLOR.get());
                if (borderColor.isEmpty()) borderColor = dev.ftb.mods.ftblibrary.icon.Color4I.rgb(0x3A3C43);

                bgColor.draw(graphics, x, y, w, h);
                dev.ftb.mods.ftblibrary.ui.GuiHelper.drawHollowRect(graphics, x, y, w, h, borderColor, false);

                // A bottom bar's divider is drawn 6 pixels above the field, at the top of the gap.
                // It is widened by 4 pixels on each side to span the un-inset strip.
                if ("bottom".equalsIgnoreCase(Config.SEARCH_BAR_ALIGNMENT.get())) {
                    int lineY = y - 6;
                    dev.ftb.mods.ftblibrary.icon.Color4I themeDividerColor = dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties.WIDGET_BORDER.get();
                    themeDividerColor.draw(graphics, x - 4, lineY, w + 8, 1);
                }
            }
        };
        wellevo_ftb_quest_additions$searchBox.ghostText = "Search...";
        dev.ftb.mods.ftblibrary.icon.Color4I customTextColor = dev.ftb.mods.ftblibrary.icon.Color4I.fromString(Config.SEARCH_BAR_TEXT_COLOR.get());
        // The configured text colour is applied only when it parses to a non-empty colour.
        // Otherwise the box keeps its default colour.
        if (!customTextColor.isEmpty()) {
            wellevo_ftb_quest_additions$searchBox.textColor = customTextColor;
        }
        // The box is seeded with the stored query under the guard, so the seeding does not trigger
        // another refresh.
        wellevo$updatingSearch = true;
        try {
            wellevo_ftb_quest_additions$searchBox.setText(wellevo_ftb_quest_additions$searchQuery, false);
        } finally {
            wellevo$updatingSearch = false;
        }
        wellevo_ftb_quest_additions$searchBox.setHeight(18);
        // Restoring focus also puts the cursor at the end of the restored text.
        if (focus) {
            wellevo_ftb_quest_additions$searchBox.setFocused(true);
            wellevo_ftb_quest_additions$searchBox.setCursorPosition(wellevo_ftb_quest_additions$searchQuery.length());
        }
        add(wellevo_ftb_quest_additions$searchBox);
    }

    @Inject(method = "addWidgets", at = @At("RETURN"))
    private void onAddWidgets(CallbackInfo ci) {
        // Drops each chapter button whose chapter fails the query, or whose parent is collapsed
        // when no query is set.
        widgets.removeIf(w -> {
            if (w instanceof dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ChapterButton cb) {
                Chapter chapter = ((ChapterButtonAccessor) cb).wellevo$getChapter();
                return !wellevo$shouldShowChapter(chapter);
            }
            return false;
        });

        java.util.List<dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ChapterButton> allChapterButtons = new java.util.ArrayList<>();
        for (Widget w : widgets) {
            if (w instanceof dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ChapterButton cb) {
                allChapterButtons.add(cb);
            }
        }

        // Children are grouped only under parents that are still listed. A child whose parent was
        // filtered out is treated as a root.
        java.util.Map<Long, java.util.List<dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ChapterButton>> parentToChildren = new java.util.HashMap<>();
        java.util.Set<Long> presentIds = new java.util.HashSet<>();
        for (dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ChapterButton cb : allChapterButtons) {
            Chapter chapter = ((ChapterButtonAccessor) cb).wellevo$getChapter();
            presentIds.add(chapter.id);
        }

        for (dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ChapterButton cb : allChapterButtons) {
            Chapter chapter = ((ChapterButtonAccessor) cb).wellevo$getChapter();
            ChapterAccess access = wellevo$cast(chapter);
            Chapter parent = access.wellevo$getParentChapter();
            if (parent != null && presentIds.contains(parent.id)) {
                parentToChildren.computeIfAbsent(parent.id, k -> new java.util.ArrayList<>()).add(cb);
            }
        }

        java.util.List<Widget> newWidgets = new java.util.ArrayList<>();
        java.util.Set<Long> addedIds = new java.util.HashSet<>();

        // Walks the widgets in their original order. Non-chapter widgets stay where they are, and
        // each root chapter is followed by its whole subtree. Children with a listed parent are
        // skipped here because their parent's recursion places them.
        for (Widget w : widgets) {
            if (w instanceof dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ChapterButton cb) {
                Chapter chapter = ((ChapterButtonAccessor) cb).wellevo$getChapter();
                ChapterAccess access = wellevo$cast(chapter);
                Chapter parent = access.wellevo$getParentChapter();
                if (parent != null && presentIds.contains(parent.id)) {
                    continue;
                }
                wellevo$recursivelyAddChapterAndChildren(cb, parentToChildren, newWidgets, addedIds);
            } else {
                newWidgets.add(w);
            }
        }

        // Appends any button not reached from a root, such as the members of a parent cycle in
        // which every chapter has a listed parent.
        for (dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ChapterButton cb : allChapterButtons) {
            Chapter chapter = ((ChapterButtonAccessor) cb).wellevo$getChapter();
            if (!addedIds.contains(chapter.id)) {
                wellevo$recursivelyAddChapterAndChildren(cb, parentToChildren, newWidgets, addedIds);
            }
        }

        // The list is refilled in place, so the new order replaces the original one.
        widgets.clear();
        widgets.addAll(newWidgets);
    }

    /**
     * Adds a button and then, depth-first, its children in their original list order.
     */
    @Unique
    private void wellevo$recursivelyAddChapterAndChildren(
            dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ChapterButton button,
            java.util.Map<Long, java.util.List<dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ChapterButton>> parentToChildren,
            java.util.List<Widget> newWidgets,
            java.util.Set<Long> addedIds) {
        Chapter chapter = ((ChapterButtonAccessor) button).wellevo$getChapter();
        // A false result from add means the chapter is already placed. This stops duplicates and
        // stops recursion around a cycle.
        if (!addedIds.add(chapter.id)) {
            return;
        }

        newWidgets.add(button);

        java.util.List<dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ChapterButton> children = parentToChildren.get(chapter.id);
        if (children != null) {
            for (dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ChapterButton child : children) {
                wellevo$recursivelyAddChapterAndChildren(child, parentToChildren, newWidgets, addedIds);
            }
        }
    }

    /** Replaces vanilla alignment while the search bar is enabled, reserving space for the bar. */
    @Inject(method = "alignWidgets", at = @At("HEAD"), cancellable = true)
    private void onAlignWidgets(CallbackInfo ci) {
        // Bumped even when the search bar is off, so the reflow animation sees new targets in both
        // layouts.
        wellevo$alignGen++;
        if (!Config.ENABLE_SEARCH_BAR.get()) {
            return;
        }
        ci.cancel();

        // The panel width is the widest list button's actual width, at least 100 and at most 800.
        int wd = 100;
        for (Widget w : widgets) {
            if (w instanceof dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ListButton lb) {
                wd = Math.min(Math.max(wd, lb.getActualWidth(questScreen)), 800);
            }
        }

        // A hidden panel sits at -wd, fully off-screen, using the same rule the slide animation
        // uses.
        setPosAndSize((!expanded && !isPinned()) || questScreen.isViewingQuest() ? -wd : 0, 0, wd, questScreen.height);
        for (Widget w : widgets) w.setWidth(wd);

        boolean pinSearchBar = wellevo$shouldPin();

        if (wellevo_ftb_quest_additions$searchBox != null) {
            // The box and the previous spacer are taken out so the vertical layout does not give
            // them a row. With no spacer yet, the remove call is given null.
            widgets.remove(wellevo_ftb_quest_additions$searchBox);
        }
        widgets.remove(wellevo$bottomSpacer);

        align(WidgetLayout.VERTICAL);

        boolean isBottom = "bottom".equalsIgnoreCase(Config.SEARCH_BAR_ALIGNMENT.get());
        int searchBarHeight = 18;
        int padding = 4;
        int separatorGap = 6;
        int totalReserve = searchBarHeight + padding + separatorGap;

        if (pinSearchBar) {
            if (isBottom) {
                BlankPanel spacer =
                        new BlankPanel(this, "BottomSearchSpacer") {
                            @Override public void addWidgets() {}
                            @Override public void alignWidgets() {}
                        };
                // The spacer sits below the last row and is 28 pixels tall. It raises the content
                // height so the last row can scroll clear of a pinned bottom bar.
                spacer.setPosAndSize(0, getContentHeight(), wd, totalReserve);
                widgets.add(spacer);
                wellevo$bottomSpacer = spacer;
            } else {
                // A top bar pushes every row down 28 pixels, and the box sits at y 4.
                for (Widget w : widgets) {
                    w.setY(w.getPosY() + totalReserve);
                }
                if (wellevo_ftb_quest_additions$searchBox != null) {
                    wellevo_ftb_quest_additions$searchBox.setY(padding);
                }
            }

            if (wellevo_ftb_quest_additions$searchBox != null) {
                widgets.add(wellevo_ftb_quest_additions$searchBox);
            }
        } else {
            // An unpinned box is ordinary content. At the bottom it goes 4 pixels below the last
            // row. At the top it is inserted first, above the shifted rows.
            if (isBottom) {
                if (wellevo_ftb_quest_additions$searchBox != null) {
                    wellevo_ftb_quest_additions$searchBox.setY(getContentHeight() + padding);
                    widgets.add(wellevo_ftb_quest_additions$searchBox);
                }
            } else {
                for (Widget w : widgets) {
                    w.setY(w.getPosY() + totalReserve);
                }
                if (wellevo_ftb_quest_additions$searchBox != null) {
                    wellevo_ftb_quest_additions$searchBox.setY(padding);
                    widgets.add(0, wellevo_ftb_quest_additions$searchBox);
                }
            }
        }

        // When everything fits, the scroll resets to 0 so no stale offset hides the rows.
        if (getContentHeight() <= height) {
            setScrollY(0);
        }
    }

    @Unique
    private void wellevo$animateReflow(float dt, float speed) {
        boolean freshAlign = wellevo$seenAlignGen != wellevo$alignGen;
        wellevo$seenAlignGen = wellevo$alignGen;
        // Rows ease at rate 10. For example, a row moving from y 40 to 60 reaches 43.2 on a frame
        // with k 0.16.
        float k = Math.min(1f, dt * 10f * speed);

        java.util.Set<String> seen = new java.util.HashSet<>();
        Float prevRowY = null; // eased position of the previous row, for reveal anchoring
        for (Widget w : widgets) {
            if (!(w instanceof dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ListButton)) {
                continue;
            }
            // Chapters are keyed by id, and other list buttons by class name and title. The map is
            // static, so row state outlives widget rebuilds.
            String key = w instanceof dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel.ChapterButton cb
                    ? "c" + ((ChapterButtonAccessor) cb).wellevo$getChapter().id
                    : w.getClass().getSimpleName() + "|" + w.getTitle().getString();
            seen.add(key);
            // Right after a realign, getPosY is the layout's slot. On later frames it is the eased
            // value written back last frame, so the target is read only when freshAlign is set.
            int actualY = w.getPosY();
            float[] st = wellevo$rowAnim.get(key);
            if (st == null) {
                // Newly revealed row: start at the previous row's eased position so it slides
                // out from the row above it.
                st = new float[] { prevRowY != null ? prevRowY : actualY, actualY };
                wellevo$rowAnim.put(key, st);
            } else if (freshAlign) {
                st[1] = actualY; // new vanilla target for this row
            }
            st[0] += (st[1] - st[0]) * k;
            if (Math.abs(st[1] - st[0]) < 0.5f) st[0] = st[1];
            w.setY(Math.round(st[0]));
            prevRowY = st[0];
        }
        // Forgets rows that are no longer listed, so if one returns it slides in again from the
        // row above it.
        wellevo$rowAnim.keySet().retainAll(seen);
    }

    /** Pressing Enter in the search box jumps to the next quest whose title matches and selects its chapter. */
    @Unique
    private void wellevo$jumpToNextMatch() {
        // Matching ignores case and leading or trailing spaces.
        String query = wellevo_ftb_quest_additions$searchQuery.trim().toLowerCase();
        if (query.isEmpty()) {
            return;
        }
        dev.ftb.mods.ftbquests.client.ClientQuestFile file =
                ((QuestScreenAccessor) questScreen).wellevo$getFile();
        if (file == null) {
            return;
        }
        boolean canEdit = file.canEdit();
        // Collect all matches so repeated Enter can step through them.
        java.util.List<dev.ftb.mods.ftbquests.quest.Quest> matches = new java.util.ArrayList<>();
        file.forAllChapters(ch -> {
            for (dev.ftb.mods.ftbquests.quest.Quest q : ch.getQuests()) {
                // Players who can edit see every quest. Other players see only the quests visible
                // to their own team data.
                if (!canEdit && !q.isVisible(file.selfTeamData)) continue;
                if (q.getTitle().getString().toLowerCase().contains(query)) {
                    matches.add(q);
                }
            }
        });
        if (matches.isEmpty()) {
            return;
        }
        int idx = MapAnimations.nextSearchIndex(query, matches.size());
        dev.ftb.mods.ftbquests.quest.Quest target = matches.get(idx);
        // Switches to the quest's chapter first, then scrolls the quest panel to the quest's
        // coordinates.
        questScreen.selectChapter(target.getChapter());
        questScreen.questPanel.scrollTo(target.getX(), target.getY());
    }

    /**
     * Starts a fresh visited set for each top-level check.
     */
    @Unique
    private boolean wellevo$matchesQuery(Chapter chapter, String query) {
        return wellevo$matchesQuery(chapter, query, new HashSet<>());
    }

    /**
     * @param visited guards against cyclic parent-chapter links.
     */
    @Unique
    private boolean wellevo$matchesQuery(Chapter chapter, String query, Set<Chapter> visited) {
        if (query.isEmpty()) {
            return true;
        }
        // A chapter reached a second time through the child links does not match again.
        if (!visited.add(chapter)) {
            return false;
        }
        // A chapter matches on its own title, then on any of its quest titles, then on any
        // matching descendant chapter.
        String titleStr = chapter.getTitle().getString().toLowerCase();
        if (titleStr.contains(query.toLowerCase())) {
            return true;
        }
        for (dev.ftb.mods.ftbquests.quest.Quest q : chapter.getQuests()) {
            if (q.getTitle().getString().toLowerCase().contains(query.toLowerCase())) {
                return true;
            }
        }
        // A one-element array holds the result because the lambda cannot assign a local. The scan
        // still runs over every chapter after a match.
        boolean[] childMatches = {false};
        QuestScreenAccessor qsAcc = wellevo$cast(questScreen);
        qsAcc.wellevo$getFile().forAllChapters(ch -> {
            ChapterAccess chAccess = wellevo$cast(ch);
            // Children are found by identity against the parent chapter object.
            if (chAccess.wellevo$getParentChapter() == chapter) {
                if (wellevo$matchesQuery(ch, query, visited)) {
                    childMatches[0] = true;
                }
            }
        });
        return childMatches[0];
    }

    @Override
    public boolean wellevo$shouldShowChapter(Chapter chapter) {
        return wellevo$shouldShowChapter(chapter, new java.util.HashSet<>());
    }

    /**
     * @param visited guards against cyclic parent-chapter links.
     */
    @Unique
    private boolean wellevo$shouldShowChapter(Chapter chapter, Set<Chapter> visited) {
        // A chapter seen twice in the same parent walk is hidden, which ends the walk around a
        // cycle.
        if (!visited.add(chapter)) {
            return false;
        }
        if (!wellevo$matchesQuery(chapter, wellevo_ftb_quest_additions$searchQuery)) {
            return false;
        }
        // While searching, show every match regardless of collapsed parents.
        if (!wellevo_ftb_quest_additions$searchQuery.isEmpty()) {
            return true;
        }
        ChapterAccess access = wellevo$cast(chapter);
        Chapter parentChapter = access.wellevo$getParentChapter();
        if (parentChapter == null) {
            return true;
        }
        ChapterAccess parentAccess = wellevo$cast(parentChapter);
        // With no query, a chapter is shown only if its parent has its children expanded and the
        // parent is itself shown. For example, a grandchild under a collapsed grandparent stays
        // hidden.
        return parentAccess.wellevo$areChildrenExpanded()
                && wellevo$shouldShowChapter(parentChapter, visited);
    }

    @Override
    public int wellevo$getNestingDepth(Chapter chapter) {
        // Depth counts parent links: 0 for a root and 2 for a grandchild. The visited set stops
        // the walk at the first repeated chapter.
        int depth = 0;
        ChapterAccess access = wellevo$cast(chapter);
        Chapter parent = access.wellevo$getParentChapter();
        Set<Chapter> visited = new HashSet<>();
        while (parent != null && visited.add(parent)) {
            depth++;
            access = wellevo$cast(parent);
            parent = access.wellevo$getParentChapter();
        }
        return depth;
    }

    @Override
    public boolean wellevo$hasChildChapters(Chapter parent) {
        // Scans every chapter in the file with no early exit, because the search runs inside a
        // lambda.
        boolean[] found = {false};
        QuestScreenAccessor qsAcc = wellevo$cast(questScreen);
        qsAcc.wellevo$getFile().forAllChapters(ch -> {
            ChapterAccess chAccess = wellevo$cast(ch);
            if (chAccess.wellevo$getParentChapter() == parent) {
                found[0] = true;
            }
        });
        return found[0];
    }
}
