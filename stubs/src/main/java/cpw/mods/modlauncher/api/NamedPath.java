// Stand-in for ModLauncher's NamedPath: named class path roots.
package cpw.mods.modlauncher.api;

import java.nio.file.Path;

public record NamedPath(String name, Path... paths) {
}
