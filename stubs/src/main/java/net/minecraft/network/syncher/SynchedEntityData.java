// Stand-in for Minecraft's SynchedEntityData: an entity's synced values by accessor.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

    /**
     * Redefining overwrites; the game throws on a duplicate id.
     */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) { values.put(key, value); }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) { return (T) values.get(key); }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { values.put(key, value); }
}
