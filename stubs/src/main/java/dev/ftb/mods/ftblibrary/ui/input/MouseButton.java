// Stand-in for FTB Library's MouseButton.
package dev.ftb.mods.ftblibrary.ui.input;

public enum MouseButton {
    LEFT, RIGHT, MIDDLE;

    public boolean isLeft() { return this == LEFT; }

    public boolean isRight() { return this == RIGHT; }
}
