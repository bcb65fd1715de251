// Stand-in for FTB Library's ModalPanel: a panel shown above the screen.
package dev.ftb.mods.ftblibrary.ui;

public abstract class ModalPanel extends Panel {
    public ModalPanel(Panel parent) { super(parent); }
}
