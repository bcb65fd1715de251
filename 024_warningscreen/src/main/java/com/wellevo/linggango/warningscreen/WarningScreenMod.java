package com.wellevo.linggango.warningscreen;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(WarningScreenMod.MOD_ID)
public class WarningScreenMod {
    public static final String MOD_ID = "warningscreen";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Set once at construction. The title screen mixin reads it.
     */
    public static WarningConfig CONFIG;
    /**
     * Set once the warnings have had their turn. Both mixins read it, so they show at most once per run.
     */
    public static boolean warningsShown = false;

    public WarningScreenMod() {
        LOGGER.info("Initializing Warning Screen Mod...");
        CONFIG = WarningConfig.load();
    }
}
