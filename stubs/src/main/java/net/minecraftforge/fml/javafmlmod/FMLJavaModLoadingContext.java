// Stand-in for Forge's FMLJavaModLoadingContext: hands the loading mod its mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    public IEventBus getModEventBus() { return ModLoadingContext.get().getActiveContainer().getEventBus(); }

    public ModContainer getContainer() { return ModLoadingContext.get().getActiveContainer(); }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) { ModLoadingContext.get().registerConfig(type, spec); }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) { ModLoadingContext.get().registerConfig(type, spec, fileName); }
}
