// Stand-in for the Powah mod's NextEnergyConfigPacket: only the members this project calls.
package owmii.powah.network.packet;

import net.minecraft.core.BlockPos;

public class NextEnergyConfigPacket {

    private BlockPos pos;
}
