// Stand-in for FTB Essentials' ToggleableConfig: a command's config entry, by the command's name.
package dev.ftb.mods.ftbessentials.config;

public class ToggleableConfig {
    public final String name;

    public ToggleableConfig(String name) { this.name = name; }
}
