// Stand-in for FTB Library's VerticalSpaceWidget: an empty gap of a given height.
package dev.ftb.mods.ftblibrary.ui;

public class VerticalSpaceWidget extends Widget {
    public VerticalSpaceWidget(Panel parent, int height) {
        super(parent);
        setHeight(height);
    }
}
