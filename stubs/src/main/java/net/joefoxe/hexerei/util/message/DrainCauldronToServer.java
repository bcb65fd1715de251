// Stand-in for the Hexerei mod's DrainCauldronToServer: only the members this project calls.
package net.joefoxe.hexerei.util.message;

import net.minecraft.core.BlockPos;

public class DrainCauldronToServer {

    BlockPos cauldronPos;
}
