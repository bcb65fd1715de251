/*
 * Replaces how each chapter button in the sidebar is drawn, clicked and measured, so that chapters
 * can nest under a parent chapter. Nesting depth and whether a chapter has children come from the
 * panel through ChapterPanelMixinAccess. The parent link and the expanded flag come from the
 * chapter through ChapterAccess. The same x offset is computed in draw, onClicked and
 * getActualWidth: 7 for a non-default group, plus 10 per depth level, plus 7 when an arrow is
 * present. Change all three together, or the arrow hit area and the measured width drift from what
 * is drawn.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import com.wellevo.linggango.wellevo_ftb_quest_additions.client.MapAnimations;
import com.wellevo.linggango.wellevo_ftb_quest_additions.config.Config;
import com.wellevo.linggango.wellevo_ftb_quest_additions.util.ChapterAccess;
import com.wellevo.linggango.wellevo_ftb_quest_additions.util.ChapterPanelMixinAccess;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.GuiHelper;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to ChapterButton inner class to add:
 * - Collapse/expand arrows for parent chapters
 * - Hierarchical indentation for child chapters
 */
@Mixin(value = ChapterPanel.ChapterButton.class, remap = false)
public abstract class ChapterButtonMixin extends ChapterPanel.ListButton {

    @Shadow @Final private Chapter chapter;

    /**
     * Present only so the class can extend ListButton and use its fields; mixin constructors are
     * not merged into the target.
     */
    public ChapterButtonMixin(ChapterPanel panel, Component t, Icon i) {
        super(panel, t, i);
    }

    /**
     * Unchecked cast used to view a Chapter as ChapterAccess, an interface the compiler cannot see
     * on Chapter because ChapterMixin adds it when classes are loaded.
     */
    @Unique
    @SuppressWarnings("unchecked")
    private static <T> T wellevo$cast(Object obj) { return (T) obj; }

    /**
     * Walks the panel's widgets in order, ignores everything up to this chapter's own button, and
     * reports whether no later button has the same parent; a top-level chapter returns false.
     * Example: children A and B under P, with B scanned last: B finds no later sibling, so its
     * connector ends in an L.
     */
    @Unique
    private boolean wellevo$isLastVisibleChild(Chapter chapter) {
        ChapterAccess access = wellevo$cast(chapter);
        Chapter parentChapter = access.wellevo$getParentChapter();
        if (parentChapter == null) return false;

        boolean foundLaterSibling = false;
        boolean foundCurrent = false;

        for (Widget w : chapterPanel.getWidgets()) {
            if (!(w instanceof ChapterPanel.ChapterButton cb)) continue;
            Chapter ch = ((ChapterButtonAccessor) cb).wellevo$getChapter();
            if (ch == chapter) { foundCurrent = true; continue; }
            if (!foundCurrent) continue;

            ChapterAccess chAccess = wellevo$cast(ch);
            Chapter chParent = chAccess.wellevo$getParentChapter();
            if (chParent == parentChapter) { foundLaterSibling = true; break; }
        }

        return !foundLaterSibling;
    }

    /**
     * Child chapters get a 12-pixel-tall button; top-level buttons keep the size the original
     * constructor gave them.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void onInit(ChapterPanel panel, Chapter c, CallbackInfo ci) {
        ChapterAccess access = wellevo$cast(c);
        Chapter parent = access.wellevo$getParentChapter();
        if (parent != null) {
            // Reduce height for child chapters
            setSize(width, 12);
        }
    }

    @Inject(method = "draw", at = @At("HEAD"), cancellable = true)
    private void onDraw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        // Cancelling at the head replaces the original rendering entirely, so everything the
        // button shows must be drawn below.
        ci.cancel();
        GuiHelper.setupDrawing();

        QuestScreen questScreen = ((ChapterPanelAccessor) chapterPanel).wellevo$getQuestScreen();
        QuestScreenAccessor qsAcc = (QuestScreenAccessor) questScreen;
        Chapter selectedChapter = qsAcc.wellevo$getSelectedChapter();
        ClientQuestFile file = qsAcc.wellevo$getFile();

        // ── Background (selected / hover) ──
        boolean hoverAnim = Config.SIDEBAR_HOVER_ANIMATION.get();
        // Hover progress is kept per chapter id, so each button fades on its own. The eased value
        // scales the white hover overlay and the icon shift.
        float hoverP = hoverAnim
                ? MapAnimations.easeOutCubic(MapAnimations.hoverProgress(chapter.id, isMouseOver()))
                : 0f;
        // The selected highlight takes priority, so no hover overlay is drawn on the selected
        // chapter.
        if (selectedChapter != null && chapter.id == selectedChapter.id) {
            GuiHelper.drawGradientRect(graphics, x + 1, y, w - 2, h, ThemeProperties.SELECTED_HILITE_1.get(), ThemeProperties.SELECTED_HILITE_2.get());
            GuiHelper.drawHollowRect(graphics, x + 1, y, w - 2, h, Color4I.GRAY.withAlpha(192), false);
        } else if (hoverAnim ? hoverP > 0 : isMouseOver()) {
            // Example: hoverP 0.5 gives (int)(40 * 0.5) = 20 alpha. Without animation the overlay
            // is a flat 40 while the mouse is over the button.
            int hoverAlpha = hoverAnim ? (int)(40 * hoverP) : 40;
            if (hoverAlpha > 0) Color4I.WHITE.withAlpha(hoverAlpha).draw(graphics, x + 1, y, w - 2, h);
        }

        Color4I c = chapter.getProgressColor(file.selfTeamData, !isMouseOver());

        // Calculate nesting depth for this chapter
        int depth = ((ChapterPanelMixinAccess) chapterPanel).wellevo$getNestingDepth(chapter);

        // Base indent, plus extra for chapters in a non-default group
        int indent = depth * 10;
        // Example: depth 2 in a non-default group gives 7 + 20 = 27 pixels before the arrow or
        // icon.
        int xOff = (chapter.getGroup().isDefaultGroup() ? 0 : 7) + indent;

        // Draw hierarchy connecting lines for nested chapters
        if (depth > 0) {
            int midY = y + h / 2;
            boolean isLastChild = wellevo$isLastVisibleChild(chapter);

            for (int i = 0; i < depth; i++) {
                int ancestorIndent = i * 10;
                // Level i gets a 1-pixel line at x + 2 + group offset + i*10 + 4. Example: default
                // group, depth 2 gives lines at x+6 and x+16.
                int lineX = x + 2 + (chapter.getGroup().isDefaultGroup() ? 0 : 7) + ancestorIndent + 4; // center of indent level

                // Outer levels draw full-height lines, so stacked rows form unbroken trunks; only
                // the innermost level gets the connector.
                if (i < depth - 1) {
                    // Pass-through vertical line for ancestor levels
                    Color4I.WHITE.withAlpha(35).draw(graphics, lineX, y, 1, h);
                } else {
                    // L-shaped connector for the direct parent level
                    int vertHeight = isLastChild ? (midY - y) : h;
                    // The last child's trunk stops at mid-row to close the branch; other children
                    // run to the bottom edge so the line joins the next sibling's row.
                    Color4I.WHITE.withAlpha(35).draw(graphics, lineX, y, 1, vertHeight);
                    // Horizontal line from trunk towards the icon
                    int destX = x + 2 + xOff - 2;
                    // destX is 2 pixels before the arrow or icon. Example: default group, depth 1
                    // gives lineX = x+6 and destX = x+10, so the horizontal stub is 4 pixels long.
                    if (destX > lineX) {
                        Color4I.WHITE.withAlpha(35).draw(graphics, lineX, midY, destX - lineX, 1);
                    }
                }
            }
        }

        // Child chapters are slightly smaller and grouped tighter to their parent
        ChapterAccess access = wellevo$cast(chapter);
        boolean isChild = access.wellevo$getParentChapter() != null;
        // In the 12-pixel child row a 10-pixel icon gives iconY = y + 1; top-level rows centre a
        // 12-pixel icon in h.
        int iconSize = isChild ? 10 : 12;
        int iconY = y + (h - iconSize) / 2;
        // Child text uses a fixed offset suited to the 12-pixel row; top-level text is centred on
        // an 8-pixel line height.
        float textY = isChild ? y + 2.6f : y + (h - 8) / 2f;

        // === COLLAPSE/EXPAND ARROW FOR PARENT CHAPTERS ===
        boolean hasChildren = ((ChapterPanelMixinAccess) chapterPanel).wellevo$hasChildChapters(chapter);
        // The arrow is drawn at the current xOff and then xOff grows by 7, pushing the icon and
        // title right; onClicked hit-tests this same position.
        if (hasChildren) {
            boolean isExpanded = access.wellevo$areChildrenExpanded();
            Icon arrow = (isExpanded ? ChapterPanel.ARROW_EXPANDED : ChapterPanel.ARROW_COLLAPSED).withColor(Color4I.GRAY);
            int arrowSize = 5;
            arrow.draw(graphics, x + 2 + xOff, y + (h - arrowSize) / 2, arrowSize, arrowSize);
            xOff += arrowSize + 2; // Shift icon right to make room for arrow
        }

        // === DRAW ICON ===
        graphics.m_280168_().m_85836_();
        // hoverP is 0 when hover animation is disabled, so this step is skipped then.
        if (hoverP > 0) graphics.m_280168_().m_252880_(hoverP * 5f, 0, 0);
        icon.draw(graphics, x + 2 + xOff, iconY, iconSize, iconSize);

        // === DRAW TITLE ===
        MutableComponent text = Component.m_237113_("").m_7220_(title)
                .m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(c.rgb())));

        if (isChild) {
            graphics.m_280168_().m_85836_();
            // The title begins 16 pixels past the icon's x position, leaving room for the icon.
            graphics.m_280168_().m_252880_(x + 16 + xOff, textY, 0);
            graphics.m_280168_().m_85841_(0.85f, 0.85f, 1f);
            theme.drawString(graphics, text, 0, 0);
            graphics.m_280168_().m_85849_();
        } else {
            theme.drawString(graphics, text, x + 16 + xOff, (int) textY);
        }

        graphics.m_280168_().m_85849_();
        GuiHelper.setupDrawing();

        // === DRAW CLOSE/ALERT ICON ===
        int markerSize = isChild ? 6 : 8;
        int markerY = y + (h - markerSize) / 2;
        // The unclaimed-reward check below is skipped when there is no client player.
        UUID playerUUID = Minecraft.m_91087_().f_91074_ != null ? Minecraft.m_91087_().f_91074_.m_20148_() : null;

        // A chapter with no visible children gets the close icon; otherwise the alert icon appears
        // only when the team has unclaimed rewards there. The marker is 6 pixels for children and
        // 8 otherwise, placed 4 pixels in from the right edge.
        if (!chapter.hasAnyVisibleChildren()) {
            ThemeProperties.CLOSE_ICON.get().draw(graphics, x + w - markerSize - 4, markerY, markerSize, markerSize);
        } else if (playerUUID != null && file.selfTeamData.hasUnclaimedRewards(playerUUID, chapter)) {
            ThemeProperties.ALERT_ICON.get().draw(graphics, x + w - markerSize - 4, markerY, markerSize, markerSize);
        }
    }

    @Inject(method = "onClicked", at = @At("HEAD"), cancellable = true)
    private void onClicked(MouseButton button, CallbackInfo ci) {
        // Check if click is on the expand/collapse arrow
        boolean hasChildren = ((ChapterPanelMixinAccess) chapterPanel).wellevo$hasChildChapters(chapter);
        // Only left clicks on the arrow area are handled here; every other click falls through to
        // the original onClicked.
        if (hasChildren && button.isLeft()) {
            int clickX = getMouseX() - getX();
            int depth = ((ChapterPanelMixinAccess) chapterPanel).wellevo$getNestingDepth(chapter);
            int indent = depth * 10;
            int xOff = (chapter.getGroup().isDefaultGroup() ? 0 : 7) + indent;

            // Arrow is at x + 2 + xOff, size ~5px
            int arrowMinX = 2 + xOff;
            ChapterAccess access = wellevo$cast(chapter);

            int arrowSize = 5;
            // The hit area is the 5-pixel arrow widened by 2 pixels on each side, in button-local
            // x. Example: default group at depth 0 puts the arrow at 2..7 and accepts clickX from
            // 0 to 9.
            if (clickX >= arrowMinX - 2 && clickX <= arrowMinX + arrowSize + 2) {
                ci.cancel();
                playClickSound();

                // These are captured before the refresh; afterwards the button is found again by
                // chapter identity, not by this instance.
                double oldScrollY = chapterPanel.getScrollY();
                int oldButtonY = getPosY();

                // Toggle expand/collapse
                access.wellevo$setChildrenExpanded(!access.wellevo$areChildrenExpanded());

                // Refresh to show/hide children
                chapterPanel.refreshWidgets();

                // Lock scrollY so the clicked button doesn't jump on screen
                for (Widget w : chapterPanel.getWidgets()) {
                    if (w instanceof ChapterPanel.ChapterButton cb) {
                        Chapter ch = ((ChapterButtonAccessor) cb).wellevo$getChapter();
                        if (ch == chapter) {
                            int newButtonY = cb.getPosY();
                            // Scroll shifts by as far as the button moved, so it stays at the same
                            // place on screen. Example: scroll 40 with the button moving from 100
                            // to 130 gives a target of 70.
                            double targetScrollY = oldScrollY + (newButtonY - oldButtonY);

                            // The target is clamped to 0..max(0, contentHeight - height), so a
                            // collapse near the bottom cannot scroll past the content.
                            double maxScroll = Math.max(0, chapterPanel.getContentHeight() - chapterPanel.height);
                            targetScrollY = Math.max(0, Math.min(targetScrollY, maxScroll));
                            chapterPanel.setScrollY(targetScrollY);
                            break;
                        }
                    }
                }
                return;
            }
        }
    }

    @Inject(method = "getActualWidth", at = @At("HEAD"), cancellable = true)
    private void onGetActualWidth(QuestScreen screen, CallbackInfoReturnable<Integer> cir) {
        // The width is rebuilt to match draw: scaled text + 20, plus the group offset, 10 per
        // depth level, 7 for an arrow and 16 when a marker is shown.
        cir.cancel();

        int extra = chapter.getGroup().isDefaultGroup() ? 0 : 7;
        int depth = ((ChapterPanelMixinAccess) chapterPanel).wellevo$getNestingDepth(chapter);
        extra += depth * 10;

        ChapterAccess access = wellevo$cast(chapter);

        // Add space for collapse/expand arrow
        boolean hasChildren = ((ChapterPanelMixinAccess) chapterPanel).wellevo$hasChildChapters(chapter);
        if (hasChildren) {
            extra += 7; // arrow (5px) + spacing (2px)
        }

        UUID playerUUID = Minecraft.m_91087_().f_91074_ != null ? Minecraft.m_91087_().f_91074_.m_20148_() : null;
        ClientQuestFile file = ((QuestScreenAccessor) screen).wellevo$getFile();

        // Same condition as the marker branch in draw, so space is reserved only when a close or
        // alert icon will appear.
        if (!chapter.hasAnyVisibleChildren() || (playerUUID != null && file.selfTeamData.hasUnclaimedRewards(playerUUID, chapter))) {
            extra += 16; //marker
        }

        int textWidth = screen.getTheme().getStringWidth(title);
        // Child titles count as 0.85 of their measured width, truncated; 40 becomes 34.
        if (access.wellevo$getParentChapter() != null) {
            // Child title is rendered at 0.85 scale
            textWidth = (int) (textWidth * 0.85f);
        }

        // Example: a 40-pixel title, default group, depth 0, with children and no marker gives 40
        // + 20 + 7 = 67.
        cir.setReturnValue(textWidth + 20 + extra);
    }
}
