package com.wellevo.linggango.linggango_tweaks;

import com.wellevo.linggango.linggango_tweaks.config.DisplayClientConfig;
import com.wellevo.linggango.linggango_tweaks.config.TweaksConfig;
import com.wellevo.linggango.linggango_tweaks.network.NetworkHandler;
import com.wellevo.linggango.linggango_tweaks.shrimple.registry.ShrimpleRecipes;
import com.wellevo.linggango.linggango_tweaks.skill.SkillManager;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's entry point: registers the config files, the axe-plank recipe serializer and the
 * network channel that the tutorial, guide and walkthrough classes send through, and at common
 * setup the class skills and passives with class_api. Everything else subscribes itself.
 */
@Mod(Linggango_tweaks.MODID)
public class Linggango_tweaks {
    public static final String MODID = "linggango_tweaks";

    public Linggango_tweaks() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, DisplayClientConfig.SPEC, "linggango_tweaks-display.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, TweaksConfig.SPEC, "linggango_tweaks.toml");
        ShrimpleRecipes.SERIALIZERS.register(modBus);
        NetworkHandler.register();
        modBus.addListener(this::commonSetup);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        SkillManager.register();
    }
}
