// Stand-in for NeoForge's ModContainer: one loaded NeoForge mod, its own mod bus (the real
// net.neoforged bus) and its configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus = BusBuilder.builder().build();
    private final List<ModConfig> configs = new ArrayList<>();
    private Object mod;

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    public IEventBus getEventBus() { return eventBus; }

    public Object getMod() { return mod; }

    public void setMod(Object mod) { this.mod = mod; }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, String.format(Locale.ROOT, "%s-%s.toml", modId, type.name().toLowerCase(Locale.ROOT)));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        // Only adds the config to this container's list; NeoForge also hands it to its config
        // tracker, which loads the file.
        configs.add(new ModConfig(type, spec, this, fileName));
    }

    public List<ModConfig> getConfigs() { return configs; }
}
