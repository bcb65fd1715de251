// Stand-in for the Hexerei mod's UpdateOwlCourierDepotNamePacket: only the members this project calls.
package net.joefoxe.hexerei.util.message;

import net.minecraft.core.GlobalPos;

public class UpdateOwlCourierDepotNamePacket {

    GlobalPos pos;
}
