// Stand-in for the Powah mod's SwitchGenModePacket: only the members this project calls.
package owmii.powah.network.packet;

import net.minecraft.core.BlockPos;

public class SwitchGenModePacket {

    private BlockPos pos;
}
