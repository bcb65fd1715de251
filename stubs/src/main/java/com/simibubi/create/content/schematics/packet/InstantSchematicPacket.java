// Stand-in for the Create mod's InstantSchematicPacket: only the members this project calls.
package com.simibubi.create.content.schematics.packet;

import net.minecraft.core.BlockPos;

public class InstantSchematicPacket {

    private BlockPos origin;

    private BlockPos bounds;
}
