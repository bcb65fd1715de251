// Stand-in for FTB Library's BlankPanel: a panel with an id and no widgets of its own.
package dev.ftb.mods.ftblibrary.ui;

public class BlankPanel extends Panel {
    private final String id;

    public BlankPanel(Panel parent) { this(parent, ""); }

    public BlankPanel(Panel parent, String id) {
        super(parent);
        this.id = id;
    }

    @Override
    public void addWidgets() {
    }

    @Override
    public void alignWidgets() {
    }
}
