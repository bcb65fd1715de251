// Stand-in for the Create mod's EjectorPlacementPacket: only the members this project calls.
package com.simibubi.create.content.logistics.depot;

import net.minecraft.core.BlockPos;

public class EjectorPlacementPacket {

    private BlockPos pos;
}
