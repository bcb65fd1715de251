// Stand-in for the Create mod's Create: its railway manager.
package com.simibubi.create;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.simibubi.create.content.trains.entity.Train;

import net.minecraft.world.level.LevelAccessor;

/**
 * sided ignores the level and gives this manager here; Create gives the client's own railway
 * manager when called on the client side.
 */
public class Create {
    public static final GlobalRailwayManager RAILWAYS = new GlobalRailwayManager();

    public static class GlobalRailwayManager {
        public final Map<UUID, Train> trains = new HashMap<>();

        public GlobalRailwayManager sided(LevelAccessor level) { return this; }
    }
}
