/*
 * Declares the Forge mod entry class, which holds only its id.
 */
package com.wellevo.linggango.subtle_gui_tweaks;

import net.minecraftforge.fml.common.Mod;

@Mod(Subtle_gui_tweaks.MODID)
public class Subtle_gui_tweaks {

    public static final String MODID = "subtle_gui_tweaks";

}
