// Stand-in for Minecraft's Level: its side, its dimension and which chunks are loaded.
package net.minecraft.world.level;
import net.minecraft.world.level.biome.BiomeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

/**
 * Blocks and block entities live in maps on the level instead of in chunks, so block changes cause
 * no neighbour updates, drops or packets.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final List<SoundEvent> playedSounds = new ArrayList<>();
    public final RandomSource f_46441_ = RandomSource.m_216337_();
    public final boolean f_46443_;
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.f_46443_ = clientSide;
    }

    @Override
    public boolean m_5776_() { return clientSide; }

    public boolean isClientSide() { return clientSide; }

    public ResourceKey<Level> m_46472_() { return dimension; }

    public long m_46467_() { return gameTime; }

    /** Stand-in control: the game time, as the level's tick advances it. */
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    /** playSound: the sound is recorded, not heard. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
    }

    public List<SoundEvent> playedSounds() { return playedSounds; }

    /** playSound: nothing is heard in the stand-in world. */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public boolean m_46805_(BlockPos pos) {
        // Any chunk not marked unloaded counts as loaded at any y, while the game also rejects
        // positions outside build height.
        return !unloadedChunks.contains(chunkKey(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
    }

    /** Stand-in control: marks a chunk loaded or not, as the chunk source would. */
    public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
        if (loaded) unloadedChunks.remove(chunkKey(chunkX, chunkZ));
        else unloadedChunks.add(chunkKey(chunkX, chunkZ));
    }

    private static long chunkKey(int x, int z) { return (long) x & 0xffffffffL | ((long) z & 0xffffffffL) << 32; }

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /**
     * Each level has its own scoreboard, while the game's server levels share the server's one.
     */
    private final Scoreboard scoreboard = new Scoreboard();

    /** The entities in this level; a server level keeps them, a client level shows none here. */
    public List<Entity> entities() { return List.of(); }

    public boolean m_7967_(Entity entity) { return false; }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof Player p) players.add(p);
        return players;
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities()) if (e.m_19879_() == id) return e;
        return null;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    /**
     * Unset positions give that block's default state at any height, while the game gives void air
     * outside build height.
     */
    @Override
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }

    private final Map<Long, Set<BlockPos>> bySection = new HashMap<>();

    /** Stand-in control: the positions a block was set at in one 16-block section, for the chunk views to scan. */
    public Set<BlockPos> setPositions(int sectionX, int sectionY, int sectionZ) { return bySection.getOrDefault(sectionKey(sectionX, sectionY, sectionZ), Set.of()); }

    private static long sectionKey(int x, int y, int z) { return ((long) x & 0x3fffffL) << 42 | ((long) z & 0x3fffffL) << 20 | (long) y & 0xfffffL; }

    private Set<BlockPos> section(BlockPos pos) {
        return bySection.computeIfAbsent(sectionKey(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4), k -> new HashSet<>());
    }

    /** destroyBlock: leaves air; true when something was there. */
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        // dropBlock is ignored, so nothing drops and no break effect plays.
        section(pos).remove(pos);
        return blocks.remove(pos) != null;
    }

    /**
     * Always true, while the game returns false when the state is unchanged.
     */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        section(pos).add(pos);
        return true;
    }

    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    public void m_151523_(BlockEntity blockEntity) { blockEntities.put(blockEntity.m_58899_(), blockEntity); }

    public Scoreboard m_6188_() { return scoreboard; }

    public static final ResourceKey<Level> OVERWORLD = f_46428_;
    private long dayTime;

    public long m_46468_() { return dayTime; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    /** getTimeOfDay: 0 at noon, 0.5 at midnight. */
    public float m_46942_(float partialTick) {
        // The dimension's fixed time is ignored, so the nether and end cycle as the overworld
        // does, unlike the game.
        double d = (((dayTime % 24000L) + partialTick) / 24000.0 - 0.25) % 1.0;
        if (d < 0) d += 1;
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0f;
    }

    public float m_46490_(float partialTick) { return m_46942_(partialTick) * (float) (Math.PI * 2); }

    /**
     * Every cell's biome here is null, not a biome holder.
     */
    public BiomeManager m_7062_() { return new BiomeManager((x, y, z) -> null); }
}
