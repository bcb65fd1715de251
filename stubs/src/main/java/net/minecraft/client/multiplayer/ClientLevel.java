// Stand-in for Minecraft's ClientLevel.
package net.minecraft.client.multiplayer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * One biome covers every position and heights run from -64 to 320 in every dimension, where
 * Minecraft gives the Nether and End 0 to 256; light, weather and entities are only what the
 * controls set.
 */
public class ClientLevel extends Level implements BlockGetter {
    public final RandomSource random = f_46441_;
    private final DimensionType dimensionType;
    private final DimensionSpecialEffects effects;
    private final ClientChunkCache chunkSource = new ClientChunkCache();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private final Map<BlockPos, Integer> skyLight = new HashMap<>();
    private final Map<BlockPos, Integer> blockLight = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ParticleOptions> particles = new ArrayList<>();
    private final Set<Holder.Reference<Biome>> biomes = new LinkedHashSet<>();
    private Holder.Reference<Biome> biome = Holder.Reference.of(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains")), new Biome(0.8f, 0.4f, true));
    private float rain;
    private float thunder;
    private Vec3 skyColor = Vec3.f_82478_;
    private Vec3 cloudColor = Vec3.f_82478_;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
        biomes.add(biome);
        boolean nether = dimension.equals(Level.f_46429_), end = dimension.equals(Level.f_46430_);
        this.dimensionType = new DimensionType(!nether && !end, nether, nether, new ResourceLocation(dimension.m_135782_().m_135815_()), 384);
        this.effects = new DimensionSpecialEffects(nether || end ? Float.NaN : 192f,
                end ? DimensionSpecialEffects.SkyType.END : nether ? DimensionSpecialEffects.SkyType.NONE : DimensionSpecialEffects.SkyType.NORMAL);
    }

    // ---- stand-in controls: what the world holds ----

    public void setSkyLight(BlockPos pos, int light) { skyLight.put(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), light); }

    public void setBlockLight(BlockPos pos, int light) { blockLight.put(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), light); }

    /** Holds the chunk at these chunk coordinates loaded, a view of this level's blocks. */
    public void loadChunk(int chunkX, int chunkZ) { chunkSource.hold(chunkX, chunkZ, new LevelChunk(this, chunkX, chunkZ)); }

    public void setBiome(Holder.Reference<Biome> biome) {
        this.biome = biome;
        biomes.add(biome);
    }

    public void setWeather(float rain, float thunder) {
        this.rain = rain;
        this.thunder = thunder;
    }

    public void addEntity(Entity entity) { entities.add(entity); }

    public List<ParticleOptions> particles() { return particles; }

    // ---- blocks, fluids, light ----

    public BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }

    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    public FluidState getFluidState(BlockPos pos) { return m_6425_(pos); }

    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    public int m_45517_(LightLayer layer, BlockPos pos) {
        // Unset positions get full sky light 15 in a dimension with skylight and block light 0,
        // instead of values from a light engine.
        return layer == LightLayer.SKY ? (dimensionType.f_223549_() ? skyLight.getOrDefault(pos, 15) : 0) : blockLight.getOrDefault(pos, 0);
    }

    public int getBrightness(LightLayer layer, BlockPos pos) { return m_45517_(layer, pos); }

    public boolean m_45527_(BlockPos pos) { return m_45517_(LightLayer.SKY, pos) >= 15; }

    /**
     * The heightmap type is ignored: each call scans the column down for the first non-air block,
     * so water counts even for OCEAN_FLOOR.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
        }
        return m_141937_();
    }

    /**
     * Every ray misses; nothing is traced through the blocks.
     */
    public BlockHitResult m_45547_(ClipContext context) { return BlockHitResult.MISS; }

    public LevelLightEngine m_5518_() { return lightEngine; }

    public LevelLightEngine getLightEngine() { return m_5518_(); }

    public ClientChunkCache m_7726_() { return chunkSource; }

    public ClientChunkCache getChunkSource() { return m_7726_(); }

    public LevelChunk m_6325_(int chunkX, int chunkZ) { return chunkSource.m_62227_(chunkX, chunkZ, false); }

    /** hasChunk: only chunks the chunk source holds (it holds none here). */
    public boolean m_7232_(int chunkX, int chunkZ) { return m_6325_(chunkX, chunkZ) != null; }

    public boolean m_46749_(BlockPos pos) { return m_46805_(pos); }

    // ---- height ----

    public int m_141937_() { return -64; }

    public int getMinBuildHeight() { return m_141937_(); }

    public int getHeight() { return 384; }

    public int m_151558_() { return m_141937_() + getHeight(); }

    public int getMinSection() { return m_141937_() >> 4; }

    public int m_151566_(int sectionY) { return sectionY - getMinSection(); }

    public float m_5736_() { return 63f; }

    // ---- dimension, biome ----

    public DimensionType m_6042_() { return dimensionType; }

    public DimensionType dimensionType() { return m_6042_(); }

    public ResourceKey<Level> dimension() { return m_46472_(); }

    public DimensionSpecialEffects m_104583_() { return effects; }

    public Holder<Biome> m_204166_(BlockPos pos) { return biome; }

    @Override
    public BiomeManager m_7062_() { return new BiomeManager((x, y, z) -> biome); }

    /**
     * One biome colours every position, with no blending between neighbouring biomes as Minecraft
     * does.
     */
    public int m_6171_(BlockPos pos, ColorResolver resolver) {
        return biome == null ? 0 : resolver.m_130045_(biome.m_203334_(), pos.m_123341_(), pos.m_123343_());
    }

    public RegistryAccess m_9598_() {
        return new RegistryAccess().with(Registries.f_256952_, new Registry<Biome>() {
            @Override
            public Biome m_7745_(ResourceLocation id) {
                for (Holder.Reference<Biome> h : biomes) if (h.m_205785_().m_135782_().equals(id)) return h.m_203334_();
                return null;
            }

            @Override
            public ResourceLocation m_7981_(Biome value) {
                for (Holder.Reference<Biome> h : biomes) if (h.m_203334_() == value) return h.m_205785_().m_135782_();
                return null;
            }

            @Override
            public Set<ResourceLocation> m_6566_() {
                Set<ResourceLocation> ids = new LinkedHashSet<>();
                for (Holder.Reference<Biome> h : biomes) ids.add(h.m_205785_().m_135782_());
                return ids;
            }
        });
    }

    // ---- weather and time ----

    public float m_46722_(float partialTick) { return rain; }

    public float getRainLevel(float partialTick) { return m_46722_(partialTick); }

    public float m_46661_(float partialTick) { return thunder * rain; }

    public float getThunderLevel(float partialTick) { return m_46661_(partialTick); }

    public boolean m_46471_() { return rain > 0.2f; }

    /**
     * Biome temperature and precipitation are not checked, so rain falls at any sky-lit position
     * even in desert or snowy biomes.
     */
    public boolean m_46758_(BlockPos pos) { return m_46471_() && m_45527_(pos); }

    public float m_46940_() { return 1f; }

    /** getSkyDarken: 1 at noon down to 0.2 at night, dimmed by rain and thunder. */
    public float m_104805_(float partialTick) {
        float g = 1f - ((float) Math.cos(m_46942_(partialTick) * (float) (Math.PI * 2)) * 2f + 0.2f);
        g = 1f - Math.max(0f, Math.min(1f, g));
        g *= 1f - rain * 5f / 16f;
        g *= 1f - m_46661_(partialTick) * 5f / 16f;
        return g * 0.8f + 0.2f;
    }

    public float getSkyDarken(float partialTick) { return m_104805_(partialTick); }

    /**
     * A fixed colour; the camera, time and biome are ignored.
     */
    public Vec3 m_171660_(Vec3 camera, float partialTick) { return skyColor; }

    public Vec3 m_104808_(float partialTick) { return cloudColor; }

    // ---- entities, particles, sounds ----

    public Iterable<Entity> m_104735_() { return entities; }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    /**
     * The box is ignored: every held entity other than except that passes the filter is returned,
     * however far away.
     */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && filter.test(e)) out.add(e);
        return out;
    }

    public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) { particles.add(particle); }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playedSounds().add(sound);
    }
}
