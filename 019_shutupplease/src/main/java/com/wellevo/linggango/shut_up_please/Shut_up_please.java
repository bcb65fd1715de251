/*
 * Marks this class as the Forge mod entry point, identified by MODID, with no other behavior.
 */
package com.wellevo.linggango.shut_up_please;

import net.minecraftforge.fml.common.Mod;

@Mod(Shut_up_please.MODID)
public class Shut_up_please {
    public static final String MODID = "shut_up_please";
}
