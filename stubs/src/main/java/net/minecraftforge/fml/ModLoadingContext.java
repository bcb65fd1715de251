// Stand-in for Forge's ModLoadingContext: the mod being loaded, and where its configs register.
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    /**
     * This stub keeps one context shared by every thread, while Forge keeps a separate one per
     * thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer active;

    public static ModLoadingContext get() { return INSTANCE; }

    public ModContainer getActiveContainer() { return active; }

    public String getActiveNamespace() { return active == null ? "minecraft" : active.getModId(); }

    public void setActiveContainer(ModContainer container) { this.active = container; }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        active.addConfig(new ModConfig(type, spec, active));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        active.addConfig(new ModConfig(type, spec, active, fileName));
    }
}
