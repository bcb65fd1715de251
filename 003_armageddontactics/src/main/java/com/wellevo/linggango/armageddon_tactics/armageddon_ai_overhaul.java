/*
 * Mod entry point: the constructor registers this instance on Forge's event bus, and the boss
 * behaviour is installed by the mixin.
 */
package com.wellevo.linggango.armageddon_tactics;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

@Mod("armageddon_ai_overhaul")
public class armageddon_ai_overhaul {
    public static final String MODID = "armageddon_ai_overhaul";

    public armageddon_ai_overhaul() {
        MinecraftForge.EVENT_BUS.register(this);
    }
}
