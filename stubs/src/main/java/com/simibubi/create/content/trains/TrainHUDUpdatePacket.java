// Stand-in for the Create mod's TrainHUDUpdatePacket: only the members this project calls.
package com.simibubi.create.content.trains;

import java.util.UUID;

public class TrainHUDUpdatePacket {

    UUID trainId;

    Double throttle;
}
