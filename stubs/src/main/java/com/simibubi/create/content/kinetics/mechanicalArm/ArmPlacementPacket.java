// Stand-in for the Create mod's ArmPlacementPacket: only the members this project calls.
package com.simibubi.create.content.kinetics.mechanicalArm;

import net.minecraft.core.BlockPos;

public class ArmPlacementPacket {

    private BlockPos pos;
}
