// Stand-in for Forge's FMLPaths: the game folder is the working directory.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""), MODSDIR("mods"), CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** The folder, created on first use as Forge creates it at start. */
    public Path get() {
        Path path = Paths.get(relative).toAbsolutePath().normalize();
        path.toFile().mkdirs();
        return path;
    }
}
