// Stand-in for the Powah mod's SetChannelPacket: only the members this project calls.
package owmii.powah.network.packet;

import net.minecraft.core.BlockPos;

public class SetChannelPacket {

    private BlockPos pos;

    private int channel;
}
