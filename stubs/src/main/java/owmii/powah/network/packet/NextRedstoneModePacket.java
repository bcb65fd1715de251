// Stand-in for the Powah mod's NextRedstoneModePacket: only the members this project calls.
package owmii.powah.network.packet;

import net.minecraft.core.BlockPos;

public class NextRedstoneModePacket {

    private BlockPos pos;
}
