// Stand-in for FTB Library's Icons: the built-in icons this project names.
package dev.ftb.mods.ftblibrary.icon;

public class Icons {
    public static final Icon INFO = new Icon();
    public static final Icon ACCEPT = new Icon();
    public static final Icon BELL = new Icon();
    public static final Icon CANCEL = new Icon();
}
