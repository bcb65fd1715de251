// Stand-in for the Industrial Foregoing mod's ConveyorButtonInteractMessage: only the members this project calls.
package com.buuz135.industrial.proxy.network;

import net.minecraft.core.BlockPos;

public class ConveyorButtonInteractMessage {

    private BlockPos pos;
}
