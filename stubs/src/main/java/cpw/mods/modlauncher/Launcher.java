// Stand-in for ModLauncher's Launcher: the running launcher and its launch plugins.
package cpw.mods.modlauncher;

public class Launcher {
    public static Launcher INSTANCE;
    private final LaunchPluginHandler launchPlugins = new LaunchPluginHandler();

    public Launcher() { INSTANCE = this; }
}
