// Stand-in for FTB Quests' ImageComponentWidget: an image line of a quest description.
package dev.ftb.mods.ftbquests.client.gui;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.util.client.ImageComponent;
import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;

public class ImageComponentWidget extends Widget {
    private final ImageComponent component;
    private final int index;

    public ImageComponentWidget(ViewQuestPanel view, Panel panel, ImageComponent component, int index) {
        super(panel);
        this.component = component;
        this.index = index;
    }
}
