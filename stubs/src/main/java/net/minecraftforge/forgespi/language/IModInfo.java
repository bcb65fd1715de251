// Stand-in for Forge's IModInfo: a mod's entry in mods.toml.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getDisplayName();

    default String getVersion() { return ""; }
}
