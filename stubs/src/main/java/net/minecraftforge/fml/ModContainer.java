// Stand-in for Forge's ModContainer: one loaded mod, its event bus and its configs.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus = BusBuilder.builder().build();
    private final List<ModConfig> configs = new ArrayList<>();
    private Object mod;
    private String displayName;

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    public String getNamespace() { return modId; }

    /**
     * Unlike the info Forge reads from mods.toml, this gives only a display name, or the mod id
     * when none was set.
     */
    public IModInfo getModInfo() { return () -> displayName == null ? modId : displayName; }

    /** Stand-in control: the display name that mods.toml gives the mod. */
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public IEventBus getEventBus() { return eventBus; }

    public Object getMod() { return mod; }

    public void setMod(Object mod) { this.mod = mod; }

    public void addConfig(ModConfig config) { configs.add(config); }

    public List<ModConfig> getConfigs() { return configs; }

}
