package com.wellevo.linggango.linggango_tweaks.foliage;

import com.wellevo.linggango.linggango_tweaks.config.FoliageClientConfig;
import com.wellevo.linggango.linggango_tweaks.foliage.block.DirtModel;
import com.wellevo.linggango.linggango_tweaks.foliage.block.GrassModel;
import com.wellevo.linggango.linggango_tweaks.foliage.block.LeafModel;
import com.wellevo.linggango.linggango_tweaks.foliage.block.LilypadModel;
import com.wellevo.linggango.linggango_tweaks.foliage.block.MyceliumModel;
import com.wellevo.linggango.linggango_tweaks.foliage.block.NetherrackModel;
import com.wellevo.linggango.linggango_tweaks.foliage.block.PackedIceModel;
import com.wellevo.linggango.linggango_tweaks.foliage.block.SandModel;
import com.wellevo.linggango.linggango_tweaks.foliage.model.Hsb;
import com.wellevo.linggango.linggango_tweaks.foliage.model.Rgba;
import com.wellevo.linggango.linggango_tweaks.foliage.texture.GeneratedLeafPack;
import com.wellevo.linggango.linggango_tweaks.foliage.texture.LeafSprites;
import com.wellevo.linggango.linggango_tweaks.foliage.texture.ModdedLeaves;
import com.wellevo.linggango.linggango_tweaks.foliage.util.Atlases;
import com.wellevo.linggango.linggango_tweaks.foliage.util.Caches;
import com.wellevo.linggango.linggango_tweaks.foliage.util.Geo;
import com.wellevo.linggango.linggango_tweaks.foliage.util.Sprites;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Client-side entry point for the foliage overlays: wraps block models at bake time,
 * registers the generated leaf pack and keeps the settings current.
 */
@Mod.EventBusSubscriber(modid = "linggango_tweaks", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class Foliage {

    /** Namespace for the generated leaf textures. */
    public static final String ASSET_NAMESPACE = "betterfoliage";

    /**
     * Added as a client resource pack in onAddPackFinders and invalidated after every block atlas
     * stitch, so its textures are regenerated against the newly stitched sprites.
     */
    private static final GeneratedLeafPack GENERATED_PACK =
            new GeneratedLeafPack(ASSET_NAMESPACE, "Linggango generated leaf overlays");

    /**
     * Membership here makes a block wrappable as a leaf and also counts it as leaf-like for burial
     * checks, even before any bake has filled LEAF_KEYS.
     */
    private static final Set<Block> VANILLA_LEAVES = Set.of(
            Blocks.f_50050_, Blocks.f_50051_, Blocks.f_50052_, Blocks.f_50053_,
            Blocks.f_50054_, Blocks.f_50055_, Blocks.f_220838_,
            Blocks.f_152470_, Blocks.f_152471_, Blocks.f_271115_);

    /** Leaf key of every wrapped leaf block, filled during model baking. */
    private static final java.util.Map<Block, LeafModel.LeafKey> LEAF_KEYS = new java.util.concurrent.ConcurrentHashMap<>();

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Leaf textures whose generated round overlay came out as the missing texture at the last
     * block atlas stitch. Those trees keep their flat leaves.
     */
    private static final Set<ResourceLocation> MISSING_OVERLAYS = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Set once the single resource reload for missing overlays has been attempted. */
    private static volatile boolean retriedMissing;

    /** Bumped whenever cached foliage state has to be re-derived. */
    private static volatile int generation;

    /** Cached settings, re-read when {@link #generation} changes. */
    private static volatile FoliageSettings settings = FoliageSettings.OFF;

    /** Whether {@link #onModifyBaking} has run at least once this session. */
    private static volatile boolean hasBaked;

    /** The master switch as it was at the last bake. */
    private static volatile boolean lastBakeWrapped;

    /** Already queued, so that a barrage of config events reloads once. */
    private static volatile boolean reloadQueued;

    /** The modded leaves list as it was at the last bake. */
    private static volatile List<String> lastBakeModdedLeaves = List.of();

    private Foliage() {
    }

    /** The leaf key of every wrapped leaf block. */
    public static @NonNull Map<Block, LeafModel.LeafKey> leafKeys() {
        // This is the live map, not a copy; every bake clears and refills it.
        return LEAF_KEYS;
    }

    /** The textures named after the vanilla leaf blocks that actually exist. */
    public static @NonNull List<ResourceLocation> vanillaLeafOverlayTextures() {
        List<ResourceLocation> out = new ArrayList<>(VANILLA_LEAVES.size());
        for (Block block : VANILLA_LEAVES) {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            if (key == null) { continue; }
            ResourceLocation texture = new ResourceLocation("minecraft", "block/" + key.m_135815_());
            if (LeafSprites.textureExists(texture)) { out.add(texture); }
        }
        return out;
    }

    /** The settings generation and the graphics mode packed into one key. */
    public static int settingsKey() {
        // Low bit is the graphics mode, the rest is the generation; e.g. generation 5 gives 11 on
        // Fast and 10 on Fancy, so a graphics toggle alone also changes the key.
        return generation << 1 | (isFastGraphics() ? 1 : 0);
    }

    /** Whether graphics are set to Fast. */
    public static boolean isFastGraphics() {
        return Minecraft.m_91087_().f_91066_.m_232060_().m_231551_() == GraphicsStatus.FAST;
    }

    /** The current settings, re-read only when the generation changed. */
    public static @NonNull FoliageSettings settings() {
        // Settings are read before the generation; each FoliageSettings carries the generation it
        // was read for, so a stale one is replaced on the next call.
        final var current = settings;
        final var gen = generation;
        if (current.generation == gen) { return current; }
        // Two threads may both read on a miss; either result is valid for this generation.
        final var fresh = FoliageSettings.read(gen);
        settings = fresh;
        return fresh;
    }

    /** Whether overlays should not be drawn. */
    public static boolean disabled() {
        // Fast graphics disables overlays even when the master switch is on.
        return !settings().enabled || isFastGraphics();
    }

    /** The master switch as the bake sees it; false until the config is loaded. */
    private static boolean enabledForBaking() {
        // Reading ENABLED before the config has loaded is avoided by the loaded() check, so early
        // bakes wrap nothing.
        return FoliageClientConfig.loaded() && FoliageClientConfig.ENABLED.get();
    }

    /** Whether this block counts as a leaf when checking if an overlay is buried. */
    public static boolean isLeafLike(@NonNull BlockState state) {
        Block block = state.m_60734_();
        // Modded leaves count only after a bake has put them into LEAF_KEYS; vanilla ones count
        // always.
        return VANILLA_LEAVES.contains(block) || LEAF_KEYS.containsKey(block);
    }

    public static boolean isGrassLike(@NonNull BlockState state) {
        return state.m_60734_() instanceof GrassBlock || state.m_60734_() == Blocks.f_50599_;
    }

    /** The block immediately above {@code pos}, reusing {@code cursor} instead of allocating. */
    public static @NonNull BlockState above(@NonNull BlockAndTintGetter level, @NonNull BlockPos pos, BlockPos.@NonNull MutableBlockPos cursor) {
        // The cursor is overwritten, so callers must not rely on its previous value after this
        // call.
        cursor.m_122178_(pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_());
        return level.m_8055_(cursor);
    }

    public static boolean isSnow(@NonNull BlockState state) {
        return state.m_204336_(BlockTags.f_144279_);
    }

    public static boolean isSnowAbove(@NonNull BlockAndTintGetter level, @NonNull BlockPos pos, BlockPos.@NonNull MutableBlockPos cursor) {
        return isSnow(above(level, pos, cursor));
    }

    /** Whether the block one step towards {@code dir} is a solid full block. */
    public static boolean isOpaqueTowards(@NonNull BlockAndTintGetter level, @NonNull BlockPos pos, @NonNull Direction dir, BlockPos.@NonNull MutableBlockPos cursor) {
        cursor.m_122178_(pos.m_123341_() + dir.m_122429_(),
                pos.m_123342_() + dir.m_122430_(),
                pos.m_123343_() + dir.m_122431_());
        return level.m_8055_(cursor).m_60804_(level, cursor);
    }

    /** The sides checked for burial, top first. */
    private static final Direction[] BURIAL_ORDER = {
            Direction.UP, Direction.NORTH, Direction.SOUTH,
            Direction.WEST, Direction.EAST, Direction.DOWN
    };

    /** Whether the leaf is buried on all six sides, so its overlay can be skipped. */
    public static boolean leafOverlayHidden(@NonNull BlockAndTintGetter level, @NonNull BlockPos pos,
                                            @NonNull BlockState state, BlockPos.@NonNull MutableBlockPos cursor,
                                            @NonNull FoliageSettings settings) {
        final int keptLayers = LeafShell.keptLayers(settings.leavesShellOnly);
        final Block self = state.m_60734_();
        // Checking stops at the first side that is not buried, so the order only changes how soon
        // that happens, not the result.
        for (Direction dir : BURIAL_ORDER) {
            if (!buriedAlong(level, pos, self, dir, keptLayers, cursor)) { return false; }
        }
        return true;
    }

    /**
     * Whether the side towards {@code dir} is buried, judged from a solid direct neighbour
     * or the run of leaves in that direction.
     */
    private static boolean buriedAlong(@NonNull BlockAndTintGetter level, @NonNull BlockPos pos,
                                       @NonNull Block self, @NonNull Direction dir,
                                       int keptLayers, BlockPos.@NonNull MutableBlockPos cursor) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        int leafRun = 0;
        // Walks at most keptLayers blocks outward; with keptLayers of zero or less the loop never
        // runs and a leaf run of 0 is reported.
        for (int i = 1; i <= keptLayers; i++) {
            cursor.m_122178_(x + dir.m_122429_() * i, y + dir.m_122430_() * i, z + dir.m_122431_() * i);
            BlockState neighbour = level.m_8055_(cursor);
            // Solidity counts only for the direct neighbour; a solid block further out simply ends
            // the leaf run.
            if (i == 1 && neighbour.m_60804_(level, cursor)) {
                return LeafShell.sideBuried(keptLayers, true, 0);
            }
            // The same block or any leaf-like block extends the run; the first other block stops
            // counting.
            if (neighbour.m_60734_() != self && !isLeafLike(neighbour)) { break; }
            leafRun++;
        }
        return LeafShell.sideBuried(keptLayers, false, leafRun);
    }

    @SubscribeEvent
    static void onAddPackFinders(@NonNull AddPackFindersEvent event) {
        // Only client resources get the generated pack; server data packs are left alone.
        if (event.getPackType() == PackType.CLIENT_RESOURCES) {
            event.addRepositorySource(GENERATED_PACK.repositorySource());
        }
    }

    @SubscribeEvent
    static void onTextureStitchPost(TextureStitchEvent.@NonNull Post event) {
        // Other atlases are ignored; the round overlays live only in the block atlas.
        if (!event.getAtlas().m_118330_().equals(Atlases.BLOCKS.atlasId())) { return; }

        // Mark leaf textures whose generated round overlay did not make it into the atlas.
        MISSING_OVERLAYS.clear();
        for (LeafModel.LeafKey key : LEAF_KEYS.values()) {
            ResourceLocation generated = LeafSprites.generatedId(key.texture());
            // A sprite whose name is the missing-texture location means the generated overlay was
            // not stitched.
            if (event.getAtlas().m_118316_(generated).m_245424_().m_246162_().equals(MissingTextureAtlasSprite.m_118071_())) {
                MISSING_OVERLAYS.add(key.texture());
            }
        }
        if (!MISSING_OVERLAYS.isEmpty()) {
            LOGGER.warn("Foliage: no round leaf texture for {} leaf textures, those trees stay flat: {}",
                    MISSING_OVERLAYS.size(), MISSING_OVERLAYS);
            // One queued resource reload per session as a retry.
            if (!retriedMissing && !reloadQueued) {
                retriedMissing = true;
                reloadQueued = true;
                Minecraft minecraft = Minecraft.m_91087_();
                // Deferred through execute so the reload runs as a separate task, not inside the
                // stitch.
                minecraft.execute(minecraft::m_91391_);
            }
        }

        // Runs on every block atlas stitch, missing overlays or not.
        GENERATED_PACK.invalidate();
        // Everything cached against texture colours is now stale.
        Caches.invalidateAll();
        // Bumping the generation makes settings() re-read and changes settingsKey, so anything
        // keyed on it is rebuilt.
        generation++;
    }

    /** Whether no generated round overlay exists for this leaf texture. */
    public static boolean overlayMissing(@NonNull ResourceLocation leafTexture) {
        return MISSING_OVERLAYS.contains(leafTexture);
    }

    /** Whether the block may get a wrapped model at all. */
    private static boolean couldWrap(@NonNull Block block) {
        // Cheap filter before walking every state; a block handled in wrapIfMatch but missing here
        // never gets wrapped.
        return VANILLA_LEAVES.contains(block)
                || isModdedLeafCandidate(block)
                || block instanceof GrassBlock
                || block == Blocks.f_50599_
                || block == Blocks.f_50493_
                || block == Blocks.f_49992_ || block == Blocks.f_49993_
                || block == Blocks.f_50195_ || block == Blocks.f_50134_
                || block == Blocks.f_50354_ || block == Blocks.f_50196_;
    }

    /** Whether the block is on the configured modded leaves list. */
    private static boolean isModdedLeafCandidate(@NonNull Block block) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        return key != null && ModdedLeaves.isAllowed(key);
    }

    /** Replaces the baked models of matching block states with their foliage wrappers. */
    @SubscribeEvent
    static void onModifyBaking(ModelEvent.@NonNull ModifyBakingResult event) {
        // Both maps are rebuilt from this bake's models and textures, so nothing from the previous
        // resource set survives.
        LEAF_KEYS.clear();
        AVERAGE_COLORS.clear();
        hasBaked = true;
        // A bake means any queued reload has happened, so a new one may be queued again.
        reloadQueued = false;
        // Recorded for settingsChanged, which compares against these to decide whether only a new
        // bake can apply a change.
        lastBakeWrapped = enabledForBaking();
        lastBakeModdedLeaves = ModdedLeaves.configuredEntries();
        // With the switch off, LEAF_KEYS stays empty and every model stays unwrapped.
        if (!lastBakeWrapped) { return; }

        final var models = event.getModels();
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {
            if (!couldWrap(block)) { continue; }
            for (BlockState state : block.m_49965_().m_61056_()) {
                final var loc = BlockModelShaper.m_110895_(state);
                final var model = models.get(loc);
                // States without a baked model are left as they are.
                if (model == null) { continue; }

                final var replacement = wrapIfMatch(state, model);
                if (replacement != null) { models.put(loc, replacement); }
            }
        }
        logModdedLeaves();
    }

    /** Logs the modded leaf blocks that were wrapped and the texture each was sampled from. */
    private static void logModdedLeaves() {
        final List<String> lines = new ArrayList<>();
        for (var entry : LEAF_KEYS.entrySet()) {
            final var key = ForgeRegistries.BLOCKS.getKey(entry.getKey());
            // Vanilla leaves are skipped so the log lists only blocks added through the modded
            // list.
            if (key == null || key.m_135827_().equals("minecraft")) { continue; }
            lines.add("  " + key + "  from  " + entry.getValue().texture());
        }
        if (lines.isEmpty()) {
            LOGGER.info("Foliage: round leaves on vanilla trees only."
                    + " Add modded ones with the moddedLeaves list in linggango-foliage.toml.");
            return;
        }
        // Natural order keeps the log stable between bakes.
        lines.sort(null);
        LOGGER.info("Foliage: round leaves on {} modded trees:\n{}", lines.size(), String.join("\n", lines));
    }

    /** The wrapper model for this state, or null if it gets none. */
    private static @Nullable BakedModel wrapIfMatch(@NonNull BlockState state, @NonNull BakedModel model) {
        Block block = state.m_60734_();
        if (VANILLA_LEAVES.contains(block) || isModdedLeafCandidate(block)) {
            // The first sampled state of a block fixes the leaf key for all its states, so every
            // state shares one texture and colour.
            LeafModel.LeafKey knownLeaf = LEAF_KEYS.get(block);
            if (knownLeaf != null) {
                return new LeafModel(model, knownLeaf);
            }

            final var texture = sampleTextureAndTint(model, state);
            // No quads means no wrapper, and nothing is stored, so the next state of this block
            // samples again.
            if (texture == null) { return null; }

            final var leafKey = new LeafModel.LeafKey(texture.texture(), texture.tintIndex(),
                    LeafModel.colorFor(texture.texture()), LeafModel.particleColorFor(texture.texture()));
            LEAF_KEYS.put(block, leafKey);
            return new LeafModel(model, leafKey);
        }
        if (isGrassLike(state)) {
            final var sample = sampleTextureAndTint(model, state);
            if (sample == null) { return null; }
            // Grass keys are built per state and not cached, unlike leaf keys.
            return new GrassModel(model, new GrassModel.GrassKey(
                    sample.texture(), sample.tintIndex(), GrassModel.colorFor(sample.texture())));
        }
        if (block == Blocks.f_49992_ || block == Blocks.f_49993_) { return new SandModel(model); }
        if (block == Blocks.f_50493_) { return new DirtModel(model); }
        if (block == Blocks.f_50195_) { return new MyceliumModel(model); }
        if (block == Blocks.f_50134_) { return new NetherrackModel(model); }
        if (block == Blocks.f_50354_) { return new PackedIceModel(model); }
        if (block == Blocks.f_50196_) { return new LilypadModel(model); }
        return null;
    }

    /** The texture and tint index of a sampled quad. */
    public record Sample(@NonNull ResourceLocation texture, int tintIndex) {}

    /**
     * Samples the first up-facing quad, else the first tinted quad on any side,
     * else any quad at all; null if the model has no quads.
     */
    public static @Nullable Sample sampleTextureAndTint(@NonNull BakedModel model, @NonNull BlockState state) {
        // Fixed seed so models with random variants give the same sample on every bake.
        RandomSource random = RandomSource.m_216335_(42L);

        BakedQuad chosen = firstQuad(model, state, random, Direction.UP);
        if (chosen == null) {
            BakedQuad anyQuad = null;
            search:
            for (Direction side : Geo.AND_NULL) {
                for (BakedQuad quad : model.getQuads(state, side, random, ModelData.EMPTY, null)) {
                    // The first quad seen is kept as the fallback when no tinted quad exists.
                    if (anyQuad == null) { anyQuad = quad; }
                    // A tint index of -1 marks an untinted quad here.
                    if (quad.m_111305_() != -1) { chosen = quad; break search; }
                }
            }
            if (chosen == null) { chosen = anyQuad; }
        }

        if (chosen == null) { return null; }

        ResourceLocation texture = chosen.m_173410_().m_245424_().m_246162_();
        // The tint index can be -1 when the fallback quad was taken.
        return new Sample(texture, chosen.m_111305_());
    }

    private static @Nullable BakedQuad firstQuad(@NonNull BakedModel model, @NonNull BlockState state, @NonNull RandomSource random, @Nullable Direction side) {
        List<BakedQuad> quads = model.getQuads(state, side, random, ModelData.EMPTY, null);
        return quads.isEmpty() ? null : quads.get(0);
    }

    // Average colour per texture, cleared on every bake.
    private static final java.util.Map<ResourceLocation, Hsb> AVERAGE_COLORS = new java.util.concurrent.ConcurrentHashMap<>();

    /** The cached average {@link Hsb} of the texture, so averaging happens once. */
    private static @NonNull Hsb averageHsb(@NonNull ResourceLocation texture) {
        // Averaged once per texture until the next bake clears the cache.
        return AVERAGE_COLORS.computeIfAbsent(texture, t -> Sprites.averageHsb(Atlases.BLOCKS.file(t)));
    }

    /** The texture's average colour, brightened. */
    public static @NonNull Rgba brightenedAverage(@NonNull ResourceLocation texture) {
        return averageHsb(texture).brighten().asColor();
    }

    /** The texture's average colour. */
    public static @NonNull Rgba average(@NonNull ResourceLocation texture) {
        return averageHsb(texture).asColor();
    }

    @SubscribeEvent
    static void onConfigLoad(ModConfigEvent.@NonNull Loading event) {
        refreshFrom(event);
    }

    @SubscribeEvent
    static void onConfigReload(ModConfigEvent.@NonNull Reloading event) {
        refreshFrom(event);
    }

    private static void refreshFrom(@NonNull ModConfigEvent event) {
        // Events for other config files are ignored.
        if (event.getConfig().getSpec() != FoliageClientConfig.SPEC) { return; }
        settingsChanged();
    }

    /**
     * Applies a settings change: reloads resources when the set of wrapped blocks changed,
     * otherwise rebuilds the loaded chunks.
     */
    public static void settingsChanged() {
        // Caches are invalidated and the generation bumped before deciding between a reload and a
        // rebuild, so both paths see fresh settings.
        Caches.invalidateAll();
        generation++;

        final var minecraft = Minecraft.m_91087_();
        // Before the first bake nothing is reloaded; that bake reads the current values itself.
        if (hasBaked
                // The master switch and the modded leaves list decide which models are wrapped at all,
                // which only a new bake can change.
                && (enabledForBaking() != lastBakeWrapped
                || !ModdedLeaves.configuredEntries().equals(lastBakeModdedLeaves))) {
            // Several config events before the reload runs queue it only once; the flag is cleared
            // by the next bake.
            if (!reloadQueued) {
                reloadQueued = true;
                minecraft.execute(minecraft::m_91391_);
            }
            return;
        }

        // Chunks can only be rebuilt while a level is loaded.
        if (minecraft.f_91073_ != null) {
            // Deferred through execute so the rebuild runs as a separate task.
            minecraft.execute(minecraft.f_91060_::m_109818_);
        }
    }

}
