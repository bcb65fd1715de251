// Stand-in for Forge's ModList: the mod ids the host loaded, plus any it was told are present.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }

    public int size() { return mods.size(); }

    /** Used by the host: a mod it loaded, or a patched mod that a world declares present. */
    public void add(ModContainer container) { mods.put(container.getModId(), container); }

    public void remove(String modId) { mods.remove(modId); }
}
