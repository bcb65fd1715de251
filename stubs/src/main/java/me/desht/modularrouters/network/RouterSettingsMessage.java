// Stand-in for the Modular Routers mod's RouterSettingsMessage: only the members this project calls.
package me.desht.modularrouters.network;

import net.minecraft.core.BlockPos;

public class RouterSettingsMessage {

    private BlockPos pos;
}
