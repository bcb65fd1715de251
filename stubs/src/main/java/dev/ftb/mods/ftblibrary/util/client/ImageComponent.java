// Stand-in for FTB Library's ImageComponent: an image line in a text, with its fit and alignment.
package dev.ftb.mods.ftblibrary.util.client;

public class ImageComponent {
    public boolean fit;
    public ImageAlign align = ImageAlign.LEFT;

    public enum ImageAlign { LEFT, CENTER, RIGHT }
}
