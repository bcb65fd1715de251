// Stand-in for ModLauncher's LaunchPluginHandler: the launch plugins by name.
package cpw.mods.modlauncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import cpw.mods.modlauncher.serviceapi.ILaunchPluginService;

public class LaunchPluginHandler {
    private final Map<String, ILaunchPluginService> plugins = new HashMap<>();

    /** Stand-in control: a plugin the service loader found. */
    public void add(ILaunchPluginService plugin) { plugins.put(plugin.name(), plugin); }

    public Optional<ILaunchPluginService> get(String name) { return Optional.ofNullable(plugins.get(name)); }
}
