// Stand-in for FTB Quests' QuestPanel: the scrollable quest map of the selected chapter.
package dev.ftb.mods.ftbquests.client.gui.quests;

import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Widget;

public class QuestPanel extends Panel {
    private final QuestScreen questScreen;
    private double questMinX;
    private double questMinY;
    private double questMaxX;
    private double questMaxY;

    public QuestPanel(Panel parent) {
        super(parent);
        this.questScreen = (QuestScreen) parent;
    }

    /** Centres the map on a quest position. */
    public void scrollTo(double x, double y) {
    }

    public void updateMinMax() {
    }

    public void resetScroll() {
    }

    /**
     * Only runs the action here; FTB Quests' QuestPanel keeps the map's view position across the
     * action.
     */
    public void withPreservedPos(Consumer<QuestPanel> action) { action.accept(this); }

    public void renderConnection(Widget widget, QuestButton button, PoseStack poseStack, BufferBuilder buffer, float halfWidth,
            int r, int g, int b, int alphaStart, int alphaEnd, float uOffset, Tesselator tesselator) {
    }

    @Override
    public void addWidgets() {
    }

    @Override
    public void alignWidgets() {
    }
}
