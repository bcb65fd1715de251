/*
 * Extends the quest view panel with markdown-like description rendering, open and close
 * animations, and a Shift+O centering toggle. Whenever a quest and page spans exist,
 * addDescriptionText is replaced: each description line on the current page is sorted by its
 * prefix (image, escape, gap, rule, heading, callout, list, quote, spoiler, plain) and handed to
 * one of the private add helpers. Those helpers wrap the text to the panel width and build
 * QuestDescHelper widgets into panelText. Centering state lives in static QuestDescHelper sets
 * keyed by quest id; keyReleased edits those sets and addDescriptionText reads them. The two draw
 * injections bracket the vanilla draw with a scale timed by MapAnimations, and the addWidgets
 * redirects drop subtitle widgets and hand panelText layout to QuestDescHelper.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import com.wellevo.linggango.wellevo_ftb_quest_additions.client.MapAnimations;
import com.wellevo.linggango.wellevo_ftb_quest_additions.client.QuestDescHelper;
import com.wellevo.linggango.wellevo_ftb_quest_additions.client.ViewQuestPanelBridge;
import com.wellevo.linggango.wellevo_ftb_quest_additions.config.Config;
import com.mojang.datafixers.util.Pair;

import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.VerticalSpaceWidget;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetLayout;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.util.client.ImageComponent;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ViewQuestPanel.class, remap = false)
public abstract class MixinViewQuestPanel implements ViewQuestPanelBridge {

    /**
     * Shadowed page spans. Each Pair holds the first and last description index of a page, and
     * onAddDescriptionText reads both as inclusive bounds.
     */
    @Shadow @Final private List<Pair<Integer, Integer>> pageIndices;
    @Shadow private int getCurrentPage() { return 0; }
    @Shadow @Final private QuestScreen questScreen;
    @Shadow @Nullable private Quest quest;
    /**
     * Receives every description widget built here. The add helpers read its width to wrap text,
     * so rows use whatever width it has when addDescriptionText runs.
     */
    @Shadow private BlankPanel panelText;

    @Shadow @Nullable private ImageComponent findImageComponent(Component component) { return null; }

    @Shadow public abstract void editDescLine(Widget clickedWidget, int line, boolean context, @Nullable Object extraData);

    /**
     * These three bridge methods expose the shadowed private editDescLine, quest and questScreen
     * through ViewQuestPanelBridge. Code that holds this panel as that interface can reach them,
     * and every text field built below is handed this panel.
     */
    @Override
    public void linggango$editDescLine(Widget clickedWidget, int line, boolean context, @Nullable Object extraData) {
        this.editDescLine(clickedWidget, line, context, extraData);
    }

    @Override
    public Quest linggango$getQuest() {
        return quest;
    }

    @Override
    public QuestScreen linggango$getQuestScreen() {
        return questScreen;
    }

    /**
     * Runs before the vanilla setter. A null quest, or viewing the same quest again, leaves the
     * timer alone, so refreshing the current quest doesn't replay the animation.
     */
    @Inject(method = "setViewedQuest", at = @At("HEAD"))
    private void linggango$onSetViewedQuest(Quest newQuest, CallbackInfo ci) {
        if (newQuest != null && newQuest != this.quest) {
            // @Inject HEAD runs before the body, so quest still points at the previously viewed quest here.
            // Viewing a different quest restarts the open animation timer.
            MapAnimations.viewOpenedAtMs = System.currentTimeMillis();
        }
    }

    @SuppressWarnings("null")
    @Inject(method = "draw", at = @At("HEAD"))
    private void linggango$openAnimPre(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        // Opened on every draw, including the closing branch that returns early. The single
        // matching call in openAnimPost at RETURN closes it, so both injections must stay paired.
        graphics.m_280168_().m_85836_();
        if (MapAnimations.isViewClosing()) {
            var p = MapAnimations.viewCloseProgress();
            // At full progress no transform is applied for this frame, and the close is finished
            // instead.
            if (p >= 1f) {
                // Animation complete — tear down. viewCloseFinishing marks this closeQuest call as the end of
                // the close animation.
                MapAnimations.cancelViewClose();
                MapAnimations.viewCloseFinishing = true;
                try {
                    questScreen.closeQuest();
                } finally {
                    MapAnimations.viewCloseFinishing = false;
                }
            } else {
                // Reverse of the open animation: shrink toward the center.
                boolean zoomStyle = !"slide".equalsIgnoreCase(Config.QUEST_ANIMATION_STYLE.get());
                var e = MapAnimations.easeOutCubic(p);
                // Example: an eased value of e = 0.5 gives scale 0.91 for zoom and 0.97 for slide.
                // Slide also moves the panel down round(7) = 7 px.
                float scale = 1f - (zoomStyle ? 0.18f : 0.06f) * e;
                float cx = x + w / 2f, cy = y + h / 2f;
                if (!zoomStyle) {
                    // Slide style: drift the panel downward as it shrinks.
                    graphics.m_280168_().m_252880_(0, Math.round(e * 14), 0);
                }
                // Translating to the centre, scaling, then translating back makes the panel shrink
                // about (cx, cy) rather than its top-left corner.
                graphics.m_280168_().m_252880_(cx, cy, 0);
                graphics.m_280168_().m_85841_(scale, scale, 1f);
                graphics.m_280168_().m_252880_(-cx, -cy, 0);
            }
            // Returning here keeps the open animation below from ever combining with a close.
            return;
        }
        // Only applies while progress is below 1. After that, draw runs with no extra transform.
        if (Config.QUEST_OPEN_ANIMATION.get()) {
            var p = MapAnimations.viewOpenProgress();
            if (p < 1f) {
                boolean zoomStyle = !"slide".equalsIgnoreCase(Config.QUEST_ANIMATION_STYLE.get());
                // Scale is 0.82 + 0.18 × the eased value for zoom, and 0.94 + 0.06 × the eased
                // value for slide, so an eased value of 1 gives exactly 1.
                var scale = zoomStyle
                        ? 0.82f + 0.18f * MapAnimations.easeOutBack(p)
                        : 0.94f + 0.06f * MapAnimations.easeOutBack(p);
                var cx = x + w / 2f; 
                var cy = y + h / 2f;

                // Slide-up: drift the panel from below by `slidePx` toward its final y. Motion eases out
                // so it settles into place rather than slamming in. Only applied in slide style.
                float slidePx = 14f;

                if (!zoomStyle) {
                    // Example: at an eased value of 0.5 the panel sits round(7) = 7 px below its
                    // place, and at 1 it is back at 0.
                    float slide = slidePx * (1f - MapAnimations.easeOutCubic(p));
                    graphics.m_280168_().m_252880_(0, Math.round(slide), 0);
                }

                graphics.m_280168_().m_252880_(cx, cy, 0);
                graphics.m_280168_().m_85841_(scale, scale, 1f);
                graphics.m_280168_().m_252880_(-cx, -cy, 0);
            }
        }
    }

    @SuppressWarnings("null")
    @Inject(method = "draw", at = @At("RETURN"))
    private void linggango$openAnimPost(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        // Matches the call at the head of draw. It runs on every return of draw, which keeps the
        // two balanced.
        graphics.m_280168_().m_85849_();
    }

    @Inject(method = "keyReleased", at = @At("HEAD"), cancellable = true)
    private void onKeyReleased(Key key, CallbackInfo ci) {
        // With no quest shown, the key passes through to the vanilla handler.
        if (quest == null) return;

        // Shift + O toggles centering
        if (key.is(GLFW.GLFW_KEY_O) && Screen.m_96638_()) {
            long qId = quest.id;
            // Quest-wide centering is on when it is forced on or enabled in config, unless it is
            // forced off. forcedUncentered wins over both.
            boolean globalCenterNow = (QuestDescHelper.forceCentered.contains(qId) || Config.QUEST_DESC_AUTO_CENTER.get()) && !QuestDescHelper.forcedUncentered.contains(qId);
            
            // The hovered line is used only when its recorded quest id matches this quest.
            // Otherwise the whole quest is toggled.
            if (QuestDescHelper.hoveredLineIndex >= 0 && QuestDescHelper.hoveredQuestId == qId) {
                int hoveredLine = QuestDescHelper.hoveredLineIndex;
                // Per-line toggles use the set that opposes the quest-wide state: with centering
                // on, the line is toggled in uncenteredLines; with it off, in centeredLines.
                // Pressing twice restores the line.
                if (globalCenterNow) {
                    // Uncenter logic
                    Set<Integer> uncLines = QuestDescHelper.uncenteredLines.computeIfAbsent(qId, k -> new HashSet<>());
                    if (uncLines.contains(hoveredLine)) uncLines.remove(hoveredLine);
                    else uncLines.add(hoveredLine);
                } else {
                    // Center logic
                    Set<Integer> cenLines = QuestDescHelper.centeredLines.computeIfAbsent(qId, k -> new HashSet<>());
                    if (cenLines.contains(hoveredLine)) cenLines.remove(hoveredLine);
                    else cenLines.add(hoveredLine);
                }
            } else {
                // Global quest alignment toggle
                if (globalCenterNow) {
                    QuestDescHelper.forceCentered.remove(qId);
                    QuestDescHelper.forcedUncentered.add(qId);
                } else {
                    QuestDescHelper.forcedUncentered.remove(qId);
                    QuestDescHelper.forceCentered.add(qId);
                }
            }

            ((Panel)(Object)this).refreshWidgets();
            ci.cancel();
        }
    }

    @Inject(method = "addDescriptionText", at = @At("HEAD"), cancellable = true)
    private void onAddDescriptionText(boolean canEdit, Component subtitle, CallbackInfo ci) {
        // Without a quest or page spans the vanilla method runs unchanged; otherwise it is
        // replaced entirely.
        if (quest == null || pageIndices.isEmpty()) return;
        ci.cancel();

        // Hover state is cleared before rebuilding, so a line index from the previous layout can't
        // be toggled by Shift+O.
        QuestDescHelper.hoveredQuestId = -1;
        QuestDescHelper.hoveredLineIndex = -1;

        if (!Config.DISABLE_QUEST_SUBTITLE.get() && subtitle.m_214077_() != ComponentContents.f_237124_) {
            panelText.add(new VerticalSpaceWidget(panelText, 7));
        }
        panelText.add(new VerticalSpaceWidget(panelText, 3));

        // Same formula as in keyReleased. The two must stay identical, or the toggle would not
        // flip what is shown.
        boolean globalCenter = (QuestDescHelper.forceCentered.contains(quest.id) || Config.QUEST_DESC_AUTO_CENTER.get()) && !QuestDescHelper.forcedUncentered.contains(quest.id);
        Set<Integer> questCenteredLines = QuestDescHelper.centeredLines.getOrDefault(quest.id, Collections.emptySet());
        Set<Integer> questUncenteredLines = QuestDescHelper.uncenteredLines.getOrDefault(quest.id, Collections.emptySet());

        // Only the current page's lines are built. The loop also stops at the description size,
        // even if the span ends later.
        Pair<Integer, Integer> pageSpan = pageIndices.get(getCurrentPage());
        var font = Minecraft.m_91087_().f_91062_;
        // firstEntry suppresses the gap before the first entry. suppressNextSpacing is set after
        // gaps and rules and suppresses the gap before the next entry, so explicit spacing isn't
        // doubled.
        boolean firstEntry = true;
        boolean suppressNextSpacing = false;

        boolean fixCenteringSymbols = Config.FIX_CENTERING_SYMBOLS.get();

        for (int i = pageSpan.getFirst(); i <= pageSpan.getSecond() && i < quest.getDescription().size(); i++) {
            Component component = quest.getDescription().get(i);
            ImageComponent img = findImageComponent(component);
            // Image lines skip all text markup and are placed by linggango$createImageWidget.
            if (img != null) {
                if (!firstEntry && !suppressNextSpacing) panelText.add(new VerticalSpaceWidget(panelText, 4));
                panelText.add(linggango$createImageWidget(i, img));
                firstEntry = false;
                suppressNextSpacing = false;
            } else {
                // Conversion runs before any prefix test, so every check below sees the converted
                // text.
                if (fixCenteringSymbols) component = QuestDescHelper.convertFormattingCodes(component);
                
                String currentStr = component.getString();
                String trimmed = currentStr.trim();
                
                // Strip &l or §l and apply BOLD
                if (currentStr.startsWith("&l") || currentStr.startsWith("§l")) {
                    component = QuestDescHelper.stripPrefix(component, currentStr.substring(0, 2));
                    MutableComponent boldWrapper = Component.m_237119_();
                    component.m_7451_((style, s) -> {
                        boldWrapper.m_7220_(Component.m_237113_(s).m_130948_(style.m_131157_(ChatFormatting.BOLD)));
                        return java.util.Optional.empty();
                    }, Style.f_131099_);
                    component = boldWrapper;
                    currentStr = component.getString();
                    trimmed = currentStr.trim();
                }

                // A leading backslash escapes all markup: the rest of the line is shown as plain text
                if (currentStr.startsWith("\\")) {
                    if (!firstEntry && !suppressNextSpacing) panelText.add(new VerticalSpaceWidget(panelText, 4));
                    Component resolvedComponent = QuestDescHelper.stripPrefix(component, "\\");
                    linggango$addNormal(canEdit, i, resolvedComponent, false, font);
                    firstEntry = false;
                    suppressNextSpacing = false;
                    continue;
                }

                // 0. Gap (Custom Extension)
                if (trimmed.startsWith("[gap=") && trimmed.endsWith("]")) {
                    var gapMatcher = QuestDescHelper.GAP_PATTERN.matcher(trimmed);
                    if (gapMatcher.matches()) {
                        int gapVal = Integer.parseInt(gapMatcher.group(1));
                        panelText.add(new VerticalSpaceWidget(panelText, Math.min(gapVal, 100)));
                        firstEntry = false;
                        suppressNextSpacing = true;
                        continue;
                    }
                }

                // 1. Horizontal Rule
                if (trimmed.equals("---") || trimmed.equals("===")) {
                    if (!firstEntry && !suppressNextSpacing) panelText.add(new VerticalSpaceWidget(panelText, 4));
                    panelText.add(new QuestDescHelper.HRuleWidget(panelText, trimmed.equals("===")));
                    firstEntry = false;
                    suppressNextSpacing = true;
                    continue;
                }

                boolean centerAlign = false;
                Component textToProcess = component;
                // Only one centering tag is stripped. currentStr is refreshed, so heading, list
                // and quote prefixes can follow the tag, as in "[center]# Title". trimmed is not
                // refreshed, so the callout test below still sees the tag.
                if (currentStr.startsWith("[center]")) {
                    centerAlign = true;
                    textToProcess = QuestDescHelper.stripPrefix(component, "[center]");
                    currentStr = textToProcess.getString();
                } else if (currentStr.startsWith("<center>")) {
                    centerAlign = true;
                    textToProcess = QuestDescHelper.stripPrefix(component, "<center>");
                    currentStr = textToProcess.getString();
                }
                
                // A centering tag always centers. Otherwise the per-line sets override the
                // quest-wide state in the same way keyReleased toggles them.
                boolean effectiveCenter = centerAlign || (globalCenter && !questUncenteredLines.contains(i)) || (!globalCenter && questCenteredLines.contains(i));

                int headingLevel = 0;
                // The space after the hashes is required, so "#tag" stays normal text.
                if (currentStr.startsWith("### ")) headingLevel = 3;
                else if (currentStr.startsWith("## ")) headingLevel = 2;
                else if (currentStr.startsWith("# ")) headingLevel = 1;

                if (headingLevel > 0) {
                    String prefix = headingLevel == 3 ? "### " : (headingLevel == 2 ? "## " : "# ");
                    Component headingText = QuestDescHelper.stripPrefix(textToProcess, prefix);
                    headingText = QuestDescHelper.processInlineCode(headingText);
                    // Bigger headings get more space above: 12, 9 and 7 px for levels 1 to 3. The
                    // gap is still skipped at the top and after a gap or rule.
                    int spaceBefore = headingLevel == 1 ? 12 : (headingLevel == 2 ? 9 : 7);

                    if (!firstEntry && !suppressNextSpacing) {
                        panelText.add(new VerticalSpaceWidget(panelText, spaceBefore));
                    }
                    linggango$addHeading(canEdit, i, headingText, effectiveCenter, font, headingLevel);
                    firstEntry = false;
                    suppressNextSpacing = false;
                    continue;
                }

                // 2.5 Callouts
                if (trimmed.startsWith("[!")) {
                    int close = trimmed.indexOf(']');
                    if (close > 2) {
                        QuestDescHelper.CalloutStyle type = QuestDescHelper.calloutStyle(trimmed.substring(2, close).toLowerCase());
                        if (type != null) {
                            // The tag is found again in currentStr, which may keep leading spaces
                            // that trimmed lacks, and stripped as it appears there. One following
                            // space is also removed.
                            int tagStart = currentStr.indexOf("[!");
                            int tagEnd = currentStr.indexOf(']');
                            String contentTag = currentStr.substring(tagStart, tagEnd + 1);
                            Component calloutText = QuestDescHelper.stripPrefix(textToProcess, contentTag);
                            if (calloutText.getString().startsWith(" ")) calloutText = QuestDescHelper.stripPrefix(calloutText, " ");
                            calloutText = QuestDescHelper.processInlineCode(calloutText);
                            if (!firstEntry && !suppressNextSpacing) panelText.add(new VerticalSpaceWidget(panelText, 4));
                            linggango$addCallout(canEdit, i, calloutText, type, font);
                            firstEntry = false;
                            suppressNextSpacing = false;
                            continue;
                        }
                    }
                }

                // A line that matches the bullet pattern is never tested as numbered.
                java.util.regex.Matcher bulletMatcher = QuestDescHelper.LIST_BULLET_PATTERN.matcher(currentStr);
                java.util.regex.Matcher numberMatcher = QuestDescHelper.LIST_NUMBER_PATTERN.matcher(currentStr);
                boolean isBullet = bulletMatcher.matches();
                boolean isNumbered = !isBullet && numberMatcher.matches();

                if (isBullet || isNumbered) {
                    // 5a. Lists
                    String lead = isBullet ? bulletMatcher.group(1) : numberMatcher.group(1);
                    String marker = isBullet ? null : (numberMatcher.group(2) + ".");
                    
                    // The strip text is rebuilt from the captured groups. Example: lead "  " and
                    // number 3 give "  3. ", and the marker drawn is "3.".
                    String listStrip = isBullet ? (lead + "- ") : (lead + numberMatcher.group(2) + ". ");
                    Component listText = QuestDescHelper.stripPrefix(textToProcess, listStrip);
                    listText = QuestDescHelper.processInlineCode(listText);
                    
                    // Indent is level-dependent and scales with the nesting depth.
                    int indentPx = (lead.length() / 2) * 8;
                    // Consecutive list items get a 1 px gap instead of 4. This checks the last
                    // widget already added to panelText.
                    boolean prevWasList = !panelText.getWidgets().isEmpty() && 
                                         panelText.getWidgets().get(panelText.getWidgets().size() - 1) instanceof QuestDescHelper.ListItemPanel;

                    if (!firstEntry && !suppressNextSpacing) {
                        panelText.add(new VerticalSpaceWidget(panelText, prevWasList ? 1 : 4));
                    }
                    linggango$addListItem(canEdit, i, listText, marker, indentPx, font);
                    firstEntry = false;
                    suppressNextSpacing = false;
                } else {
                    // 5b. Blockquotes or Spoilers or Normal Text
                    boolean isBlockquote = false;
                    boolean quoteLeft = false;
                    boolean quoteRight = false;
                    String quoteStrip = "";
                    
                    // "><" or "<>" draws bars on both sides, ">" on the left and "<" on the right.
                    // One following space is stripped along with the marker.
                    if (currentStr.startsWith("><") || currentStr.startsWith("<>")) {
                        isBlockquote = true;
                        quoteLeft = true;
                        quoteRight = true;
                        String base = currentStr.substring(0, 2);
                        quoteStrip = (currentStr.length() > 2 && currentStr.charAt(2) == ' ') ? (base + " ") : base;
                    } else if (currentStr.startsWith(">")) {
                        isBlockquote = true;
                        quoteLeft = true;
                        quoteStrip = currentStr.startsWith("> ") ? "> " : ">";
                    } else if (currentStr.startsWith("<")) {
                        // A "<" line counts as a tag, and stays plain text, when its second
                        // character isn't a space and its first '>' comes after index 1, e.g.
                        // "<b>hi". Otherwise it also stays text if the part up to the first '>'
                        // passes isWhitelistedTag with the configured list. Only the rest become
                        // right-bar quotes, e.g. "< note".
                        boolean isTag = false;
                        if (currentStr.length() > 2 && currentStr.charAt(1) != ' ' && currentStr.contains(">")) {
                            // Basic check to see if it could be a tag
                            int closingIndex = currentStr.indexOf('>');
                            if (closingIndex > 1) isTag = true;
                        }

                        if (!isTag) {
                            boolean isWhitelisted = false;
                            if (currentStr.contains(">")) {
                                String tag = currentStr.substring(0, currentStr.indexOf('>') + 1);
                                if (QuestDescHelper.isWhitelistedTag(tag, Config.SNOWEE_WHITELIST.get())) {
                                    isWhitelisted = true;
                                }
                            }
                            if (!isWhitelisted) {
                                isBlockquote = true;
                                quoteRight = true;
                                quoteStrip = currentStr.startsWith("< ") ? "< " : "<";
                            }
                        }
                    }

                    if (isBlockquote) {
                        // Strip prefix from the component tree and update currentStr
                        textToProcess = QuestDescHelper.stripPrefix(textToProcess, quoteStrip);
                        currentStr = textToProcess.getString();
                    }

                    // Check for [spoiler] tag
                    boolean isSpoiler = currentStr.startsWith("[spoiler]");
                    if (isSpoiler) {
                        textToProcess = QuestDescHelper.stripPrefix(textToProcess, "[spoiler]");
                    }

                    textToProcess = QuestDescHelper.processInlineCode(textToProcess);
                    // Bold text gets a 10 px gap above instead of 4, and a thicker quote bar.
                    boolean isBold = QuestDescHelper.hasBold(textToProcess);

                    if (!firstEntry && !suppressNextSpacing) {
                        panelText.add(new VerticalSpaceWidget(panelText, isBold ? 10 : 4));
                    }
                    suppressNextSpacing = false;
                    firstEntry = false;

                    if (isBlockquote) {
                        linggango$addBlockquote(canEdit, i, textToProcess, effectiveCenter, quoteLeft, quoteRight, isBold, font);
                    } else if (isSpoiler) {
                        linggango$addSpoiler(canEdit, i, textToProcess, effectiveCenter, font);
                    } else {
                        linggango$addNormal(canEdit, i, textToProcess, effectiveCenter, font);
                    }
                }
            }
        }
        // A closing 3 px gap matches the 3 px gap added before the first entry.
        panelText.add(new VerticalSpaceWidget(panelText, 3));
    }

    /**
     * Filters only adds into panelText, and only while subtitles are disabled in config. The field
     * is matched by its simple class name, and every other add passes through unchanged.
     */
    @Redirect(method = "addWidgets", at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftblibrary/ui/BlankPanel;add(Ldev/ftb/mods/ftblibrary/ui/Widget;)V"), remap = false)
    private void linggango$onAddWidgetsToBlankPanel(BlankPanel panel, Widget widget) {
        if (Config.DISABLE_QUEST_SUBTITLE.get() && panel == panelText) {
            String widgetClassName = widget.getClass().getSimpleName();
            if ("QuestDescriptionField".equals(widgetClassName)) {
                return; // Skip adding vanilla field
            }
            // Any 7 px VerticalSpaceWidget added to panelText is dropped here, not only the one
            // after the subtitle.
            if (widget instanceof VerticalSpaceWidget && widget.height == 7) {
                return; // Skip vanilla gap after subtitle
            }
        }
        panel.add(widget);
    }

    @Redirect(method = "addWidgets", at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftblibrary/ui/BlankPanel;align(Ldev/ftb/mods/ftblibrary/ui/WidgetLayout;)I"), remap = false)
    private int linggango$onAlignBlankPanel(BlankPanel panel, WidgetLayout layout) {
        // panelText is laid out by QuestDescHelper, which ignores the given layout. Its result
        // replaces the value align would have returned.
        if (panel == panelText) {
            return QuestDescHelper.linggango$alignPanelText(panelText);
        }
        return panel.align(layout);
    }

    @Unique
    private dev.ftb.mods.ftbquests.client.gui.ImageComponentWidget linggango$createImageWidget(int index, ImageComponent img) {
        // innerW leaves 3 px on each side. Example with innerW 194: a fitted 100×50 image scales
        // by 1.94 to 194×97 at x 3. A centered 100-wide image sits at x 3 + 47 = 50, and a
        // right-aligned one at x 97.
        int innerW = panelText.width - 6;
        var cw = new dev.ftb.mods.ftbquests.client.gui.ImageComponentWidget((dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel)(Object) this, panelText, img, index);
        if (img.fit) {
            double sc = (double) innerW / cw.width;
            cw.setSize((int)(cw.width * sc), (int)(cw.height * sc));
            cw.setX(3);
        } else if (img.align == ImageComponent.ImageAlign.CENTER) {
            cw.setX(3 + (innerW - cw.width) / 2);
        } else if (img.align == ImageComponent.ImageAlign.RIGHT) {
            cw.setX(3 + innerW - cw.width);
        } else {
            cw.setX(3);
        }
        return cw;
    }

    @Unique
    private void linggango$addNormal(boolean canEdit, int line, Component text, boolean center, Font font) {
        // Each wrapped line becomes its own text field at x 3. All of them carry the same
        // description index, so editing any of them edits that line.
        int usableWidth = panelText.width - 6;
        for (FormattedText fl : font.m_92865_().m_92414_(text, usableWidth, Style.f_131099_)) {
            Component lc = QuestDescHelper.formattedTextToComponent(fl);
            List<QuestDescHelper.CodeBox> boxes = QuestDescHelper.precomputeCodeBoxes(font, lc);
            int centeringWidth = QuestDescHelper.getCenteringWidth(font, lc);
            int prefixWidth = QuestDescHelper.getPrefixIgnoredWidth(font, lc);
            
            panelText.add(new QuestDescHelper.QuestDescTextField(
                panelText, this, line, lc, center, centeringWidth, prefixWidth, boxes, font, canEdit,
                usableWidth, 3, 0, true
            ));
        }
    }

    @Unique
    private void linggango$addBlockquote(boolean canEdit, int line, Component text, boolean center, boolean quoteLeft, boolean quoteRight, boolean isBold, Font font) {
        // Example for an unbolded left-only quote: the bar is 2, leftPad is 2+5+3 = 10 and
        // rightPad is 2+3 = 5, so a 200 px panel wraps text at 185 px.
        int barThick = isBold ? 3 : 2;
        int leftPad = (quoteLeft ? barThick + 5 : 2) + 3;
        int rightPad = (quoteRight ? barThick + 5 : 2) + 3;
        int innerW = panelText.width - leftPad - rightPad;
        
        int barColor = isBold ? QuestDescHelper.COL_QUOTE_BAR_BOLD : QuestDescHelper.COL_QUOTE_BAR;
        QuestDescHelper.BlockquotePanel panel = new QuestDescHelper.BlockquotePanel(panelText, quoteLeft, quoteRight, barThick, barColor);
        panel.setSize(panelText.width, 0);

        // Height starts with 3 px of top padding and adds each field's height plus 1. Two 9 px
        // lines give 3+10+10 = 23, then 26 with the bottom padding.
        int totalH = 3;
        for (FormattedText fl : font.m_92865_().m_92414_(text, innerW, Style.f_131099_)) {
            var lc = Component.m_237119_();
            fl.m_7451_((style, s) -> {
                // Quote text is forced italic, and falls back to gray only where a segment has no
                // colour of its own.
                var applied = style.m_131155_(true); // italicize
                if (applied.m_131135_() == null) {
                    applied = applied.m_131148_(TextColor.m_131266_(0xAAAAAA)); // gray
                }
                lc.m_7220_(Component.m_237113_(s).m_130948_(applied));
                return java.util.Optional.empty();
            }, Style.f_131099_);

            // Fields are placed inside the quote panel, not panelText: x is leftPad and y is the
            // running height.
            int yOff = totalH;
            List<QuestDescHelper.CodeBox> boxes = QuestDescHelper.precomputeCodeBoxes(font, lc);
            int centeringWidth = QuestDescHelper.getCenteringWidth(font, lc);
            int prefixWidth = QuestDescHelper.getPrefixIgnoredWidth(font, lc);

            var tf = new QuestDescHelper.QuestDescTextField(
                panel, this, line, lc, center, centeringWidth, prefixWidth, boxes, font, canEdit,
                innerW, leftPad, yOff, true
            );
            panel.add(tf);
            totalH += tf.height + 1;
        }
        panel.setHeight(totalH + 3);
        panelText.add(panel);
    }

    @Unique
    private void linggango$addCallout(boolean canEdit, int line, Component text, QuestDescHelper.CalloutStyle type, Font font) {
        int barThick = 2;
        int iconSize = 8; // Reserved space for icon
        int gap = 3;

        // leftPad is 3 + 2 + 3 + 8 + 4 = 20, so text clears the bar and the icon. With the 7 px
        // right pad, a 200 px panel wraps at 173 px.
        int leftPad = 3 + barThick + gap + iconSize + 4;
        int rightPad = 7;
        int innerW = panelText.width - leftPad - rightPad;
        
        QuestDescHelper.CalloutPanel panel = new QuestDescHelper.CalloutPanel(panelText, type.color(), type.icon(), barThick, iconSize);
        panel.setSize(panelText.width, 0);
        int totalH = 3;
        for (FormattedText fl : font.m_92865_().m_92414_(text, innerW, Style.f_131099_)) {
            Component lc = QuestDescHelper.formattedTextToComponent(fl);
            List<QuestDescHelper.CodeBox> boxes = QuestDescHelper.precomputeCodeBoxes(font, lc);
            
            // Callout lines are never centered, so both centering widths are passed as 0.
            var tf = new QuestDescHelper.QuestDescTextField(
                panel, this, line, lc, false, 0, 0, boxes, font, canEdit,
                innerW, leftPad, totalH, true
            );
            panel.add(tf);
            totalH += tf.height + 1;
        }
        panel.setHeight(totalH + 3);
        panelText.add(panel);
    }

    @Unique
    private void linggango$addListItem(boolean canEdit, int line, Component text, String marker, int indentPx, Font font) {
        // Marker occupies space left of the text; total leftPad pushes the text box right.
        int markerW = marker == null ? 7 : (font.m_92895_(marker) + 4);
        int markerX = 3 + indentPx;
        int leftPad = markerX + markerW;
        int innerW = panelText.width - leftPad - 3; // 3px right margin
        QuestDescHelper.ListItemPanel panel = new QuestDescHelper.ListItemPanel(panelText, marker, markerX, font);
        panel.setSize(panelText.width, 0);
        // List panels have no vertical padding, so items joined by the 1 px gap sit close
        // together.
        int totalH = 0;
        for (FormattedText fl : font.m_92865_().m_92414_(text, innerW, Style.f_131099_)) {
            Component lc = QuestDescHelper.formattedTextToComponent(fl);
            List<QuestDescHelper.CodeBox> boxes = QuestDescHelper.precomputeCodeBoxes(font, lc);
            var tf = new QuestDescHelper.QuestDescTextField(
                panel, this, line, lc, false, 0, 0, boxes, font, canEdit,
                innerW, leftPad, totalH, true
            );
            panel.add(tf);
            totalH += tf.height + 1;
        }
        panel.setHeight(totalH);
        panelText.add(panel);
    }

    @Unique
    private void linggango$addSpoiler(boolean canEdit, int line, Component text, boolean center, Font font) {
        int innerW = panelText.width - 6;
        List<FormattedText> lines = font.m_92865_().m_92414_(text, innerW, Style.f_131099_);

        QuestDescHelper.SpoilerPanel panel = new QuestDescHelper.SpoilerPanel(panelText);
        panel.setSize(panelText.width, 0);

        // 2 px of padding above and 1 px below. The last constructor argument is false here,
        // unlike every other text field built in this class.
        int totalH = 2;
        for (FormattedText fl : lines) {
            Component lc = QuestDescHelper.formattedTextToComponent(fl);
            List<QuestDescHelper.CodeBox> boxes = QuestDescHelper.precomputeCodeBoxes(font, lc);
            int centeringWidth = QuestDescHelper.getCenteringWidth(font, lc);
            int prefixWidth = QuestDescHelper.getPrefixIgnoredWidth(font, lc);

            var tf = new QuestDescHelper.QuestDescTextField(
                panel, this, line, lc, center, centeringWidth, prefixWidth, boxes, font, canEdit,
                innerW, 3, totalH, false
            );
            panel.add(tf);
            totalH += tf.height + 1;
        }
        panel.setHeight(totalH + 1);
        panelText.add(panel);
    }

    @Unique
    private void linggango$addHeading(boolean canEdit, int line, Component text, boolean center, Font font, int level) {
        int innerW = panelText.width - 6;
        float scale = level == 1 ? QuestDescHelper.HEADING_1_SCALE : (level == 2 ? QuestDescHelper.HEADING_2_SCALE : QuestDescHelper.HEADING_3_SCALE);
        int textColor = level == 1 ? QuestDescHelper.COL_HEADING_1 : (level == 2 ? QuestDescHelper.COL_HEADING_2 : QuestDescHelper.COL_HEADING_3);
        
        // Text is wrapped at innerW / scale so each line fits innerW once scaled. Example: at a
        // scale of 1.5, a 194 px area wraps at 129 px.
        int scaledW = (int) (innerW / scale);
        // Row height is the 9 px line scaled, plus 6 px for level 1 (which also gets a line) or 3
        // px otherwise. At scale 1.5, level 1 is 13 + 6 = 19 px.
        int widgetH = (int)(9 * scale) + (level == 1 ? 6 : 3);
        boolean addLine = level == 1;
        // The line colour keeps the heading colour's RGB with alpha 0x44.
        int lineColor = 0x44000000 | (textColor & 0x00FFFFFF);
        int panelW = panelText.width;

        for (FormattedText fl : font.m_92865_().m_92414_(text, scaledW, Style.f_131099_)) {
            var boldText = Component.m_237119_();
            // Every segment is forced bold before widths are measured, so centering and code boxes
            // use bold glyph widths.
            QuestDescHelper.formattedTextToComponent(fl).m_7451_((style, s) -> {
                boldText.m_7220_(Component.m_237113_(s).m_130948_(style.m_131136_(true)));
                return java.util.Optional.empty();
            }, Style.f_131099_);

            int centeringWidth = QuestDescHelper.getCenteringWidth(font, boldText);
            int prefixWidth = QuestDescHelper.getPrefixIgnoredWidth(font, boldText);
            List<QuestDescHelper.CodeBox> boxes = QuestDescHelper.precomputeCodeBoxes(font, boldText);

            // Headings go straight into panelText, one HeadingPanel per wrapped line, each tagged
            // with the same description index.
            panelText.add(new QuestDescHelper.HeadingPanel(
                panelText, this, line,
                level, scale, textColor, innerW, center, centeringWidth, prefixWidth, boxes, boldText,
                addLine, lineColor, canEdit, widgetH, panelW
            ));
        }
    }
}
