// Stand-in for Minecraft's ServerLevel: its server, saved data, players and entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer m_7654_() { return server; }

    @Override
    public ServerLevel m_6018_() { return this; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    /**
     * Built afresh from the entities on each call, so, unlike Minecraft, changes to the returned
     * list do not reach the level.
     */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    public List<Entity> entities() { return entities; }

    /** addFreshEntity: Forge's EntityJoinLevelEvent may cancel the join. */
    public boolean m_7967_(Entity entity) {
        entity.m_284535_(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    private final List<String> particles = new ArrayList<>();

    public Entity m_8791_(UUID id) {
        for (Entity e : entities) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /** sendParticles: recorded as "type x y z count" for whoever watches; returns the count sent. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Only records the burst and returns count, where Minecraft returns how many players the
        // particles were sent to.
        particles.add(type + " " + x + " " + y + " " + z + " " + count);
        return count;
    }

    /** The particle bursts sent so far, oldest first. */
    public List<String> particles() { return particles; }
}
