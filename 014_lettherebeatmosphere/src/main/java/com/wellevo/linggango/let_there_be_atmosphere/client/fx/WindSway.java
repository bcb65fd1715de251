package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.mixin.atmosphere.GrowingPlantAccessor;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WaterlilyBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

/**
 * Vertex-shader wind for plants in the terrain.
 * <p>
 * Plants are marked at meshing time: each vertex packs a sway kind and a bend
 * weight into its material params, and the patched terrain shader bends them.
 * <p>
 * The weather reaches the shader as uniforms, refreshed every render frame:
 * <ul>
 *   <li>{@code u_LinggangoWind}: x seconds, yz wind, w sway strength</li>
 *   <li>{@code u_LinggangoCamera}: camera position (xz mod 4096), w storm 0..1</li>
 *   <li>{@code u_LinggangoGust}: x cluster, y altitude, z shelter, w pulse</li>
 *   <li>{@code u_LinggangoFlow}: xy accumulated gust drift</li>
 *   <li>{@code u_LinggangoPush0..3}: nearby entities pushing plants aside</li>
 * </ul>
 */
public final class WindSway {

    private WindSway() {}

    // -- sway kinds -----------------------------------------------------------

    /** Does not sway */
    public static final int NONE = 0;
    /** Leaves: rustle in place */
    public static final int LEAVES = 1;
    /** Grounded plants: bend weight goes in bits 5-7 */
    public static final int PLANT = 2;
    /** Vines: billow off their wall, bits 5-7 carry the wall */
    public static final int VINE = 3;
    /** Tufts: only the part standing above the block sways */
    public static final int TUFTS = 4;
    /** Column result for plants under a roof */
    public static final int STILL = -1;

    // -- column layout: [0,5) height, [5,10) position in column ------------

    private static final int HANGS = 1024;
    /**
     * Flag bits sit above both 5-bit fields, so they never collide with the counts.
     */
    private static final int GROWS = 2048;
    private static final int ROOF_REACH = 10;
    /**
     * Capped at 15 each way so a full column, 15 + 15 + 1 = 31, still fits the 5-bit height field,
     * and either count fits the 5-bit position field.
     */
    private static final int COLUMN_REACH = 15;
    /** Growing plant columns bend less than their height suggests */
    private static final float GROWING_SCALE = 0.56F;

    // -- uniform values -----------------------------------------------------

    /** x seconds (1h period), y/z wind xz, w sway strength */
    public static final float[] WIND = new float[4];
    /** xyz camera position (x and z mod 4096), w storm 0..1 */
    public static final float[] CAMERA = new float[4];
    /** x cluster 0..1, y altitude sway, z sky exposure, w storm pulse 0..1 */
    public static final float[] GUST = new float[4];
    /** xy accumulated drift of the gust field, wrapped at {@link #FLOW_WRAP} */
    public static final float[] FLOW = new float[4];

    /**
     * Drift wrap period: the gust noise repeats every 1024 blocks in both of
     * its octaves, so the wrap leaves no seam.
     */
    private static final float FLOW_WRAP = 1024.0F;

    /** Seconds at the last FLOW update, NaN before the first */
    private static float flowAt = Float.NaN;

    // -- terrain shader patch -------------------------------------------------

    private static final String HEAD = "uniform vec3 u_RegionOffset;";
    private static final String HOOK = "vec3 position = _vert_position + translation;";

    /**
     * The shader reads the sway kind from two bits at bit 3 and the bend weight from three bits at
     * bit 5, scaled as weight / 7. Kind 0 or a sway strength of zero leaves the vertex in place.
     */
    private static final String FUNCTION = """

            uniform vec4 u_LinggangoWind;
            uniform vec4 u_LinggangoCamera;
            uniform vec4 u_LinggangoGust;
            uniform vec4 u_LinggangoFlow;
            uniform vec4 u_LinggangoPush0;
            uniform vec4 u_LinggangoPush1;
            uniform vec4 u_LinggangoPush2;
            uniform vec4 u_LinggangoPush3;

            vec2 linggango_push(vec4 who, vec3 position, float height) {
                if (who.w <= 0.0) return vec2(0.0);
                vec3 rel = position - who.xyz;
                float d = length(rel.xz);
                if (d > 1.6 || rel.y < -0.6 || rel.y > 2.2) return vec2(0.0);
                return (d > 0.001 ? rel.xz / d : vec2(0.0)) * (1.0 - smoothstep(0.25, 1.4, d)) * 0.55 * height * who.w;
            }

            float linggango_hash(vec2 c) {
                return fract(sin(dot(c, vec2(127.1, 311.7))) * 43758.5453);
            }

            float linggango_noise(vec2 p, float period) {
                vec2 i = floor(p);
                vec2 f = fract(p);
                f = f * f * (3.0 - 2.0 * f);
                vec2 j = i + 1.0;
                if (period > 0.0) {
                    i = mod(i, period);
                    j = mod(j, period);
                }
                return mix(mix(linggango_hash(i), linggango_hash(vec2(j.x, i.y)), f.x),
                           mix(linggango_hash(vec2(i.x, j.y)), linggango_hash(j), f.x), f.y);
            }

            vec3 linggango_sway(vec3 position) {
                uint kind = (_material_params >> 3u) & 3u;
                if (kind == 0u || u_LinggangoWind.w <= 0.0) return vec3(0.0);
                float height = float((_material_params >> 5u) & 7u) / 7.0;
                vec3 world = position + u_LinggangoCamera.xyz;
                float t = u_LinggangoWind.x;
                vec2 dir = u_LinggangoWind.yz;
                float force = length(dir);
                vec2 along = force > 0.001 ? dir / force : vec2(1.0, 0.0);
                vec2 side = vec2(-along.y, along.x);
                float cluster = u_LinggangoGust.x;
                float cover = mix(1.0, mix(0.2, 1.0, smoothstep(0.2, 0.8, float(_vert_tex_light_coord.y) / 240.0)), u_LinggangoGust.z);
                float lift = mix(1.0, 0.75 + 0.85 * smoothstep(40.0, 190.0, world.y), u_LinggangoGust.y);
                float blow = force * lift * cover;
                float bend = blow / (1.0 + 0.3 * blow);
                float calm = 1.0 - smoothstep(0.4, 1.4, blow);
                vec2 drift = world.xz - u_LinggangoFlow.xy;
                float n = linggango_noise(drift / 32.0, 32.0) * 0.65 + linggango_noise(drift / 16.0 + 5.3, 64.0) * 0.35;
                float crest = smoothstep(0.42, 0.8, n);
                float gust = (crest * (0.5 + 0.5 * cluster) + 0.25 * n * (0.2 + 0.8 * cluster)) * (0.8 + 0.4 * u_LinggangoGust.w);
                float phase = dot(world.xz, vec2(0.37, 0.29));
                if (kind == 1u) {
                    vec3 rustle = vec3(sin(t * 2.3 + world.x * 1.3 + world.y * 0.7),
                                       sin(t * 2.9 + world.z * 1.1 + world.x * 0.5) * 0.45,
                                       cos(t * 2.0 + world.z * 1.3 + world.y * 0.5));
                    float quiver = sin(t * 9.0 + world.x * 2.3 + world.z * 1.9 + world.y * 1.1);
                    float amp = (0.008 + 0.02 * bend + 0.025 * bend * gust) * (0.4 + 0.6 * calm);
                    vec3 lean = vec3(along.x, 0.0, along.y) * bend * (0.03 + 0.06 * gust);
                    return (rustle * amp + vec3(quiver, quiver * 0.3, -quiver) * (0.003 + 0.01 * bend * gust) + lean) * u_LinggangoWind.w;
                }
                if (kind == 3u) {
                    uint wall = (_material_params >> 5u) & 7u;
                    vec2 n = wall == 1u ? vec2(0.0, 1.0) : wall == 2u ? vec2(0.0, -1.0) : wall == 3u ? vec2(1.0, 0.0) : wall == 4u ? vec2(-1.0, 0.0) : vec2(0.0);
                    vec2 across = wall == 0u ? side : vec2(-n.y, n.x);
                    float ripple = sin(t * 1.9 + phase * 2.3 + world.y * 1.1) * 0.5 + 0.5;
                    float flutter = sin(t * 3.1 + phase * 3.3 + world.y * 0.8) * 0.7 + sin(t * 7.0 + phase * 5.1 + world.y * 1.7) * 0.3;
                    float billow = min((0.012 + 0.05 * bend * (0.5 + gust)) * (0.35 + 0.65 * ripple) * (0.7 + 0.3 * dot(along, n)) * u_LinggangoWind.w, 0.12);
                    vec2 off = n * billow + across * flutter * (0.01 + 0.025 * bend) * u_LinggangoWind.w;
                    if (wall == 0u) off += along * bend * (0.03 + 0.04 * gust) * u_LinggangoWind.w;
                    return vec3(off.x, -dot(off, off) * 0.7, off.y);
                }
                float sway = sin(t * 1.7 + phase * 2.1 + world.y * 0.7) * 0.6 + sin(t * 2.9 + phase * 3.7) * 0.4;
                float quiver = sin(t * 11.0 + phase * 7.3) * 0.6 + sin(t * 17.0 + phase * 4.1) * 0.4;
                float amp = 0.38 * pow(height, 1.5);
                float push = bend * (0.55 + 0.9 * gust);
                vec2 lean = along * (push + sway * 0.35 * calm * (0.3 + bend) + quiver * 0.06 * bend)
                          + side * (sway * 0.12 * calm + quiver * 0.035 * bend);
                lean *= u_LinggangoWind.w;
                // cap the push before the height curve, or tall stems go rigid above the cap
                float reach = length(lean);
                if (reach > 1.6) lean *= 1.6 / reach;
                vec2 off = lean * amp;
                off += linggango_push(u_LinggangoPush0, position, height) + linggango_push(u_LinggangoPush1, position, height)
                     + linggango_push(u_LinggangoPush2, position, height) + linggango_push(u_LinggangoPush3, position, height);
                float len = length(off);
                if (len > 0.6) off *= 0.6 / len;
                return vec3(off.x, -dot(off, off) * 0.7, off.y);
            }
            """;

    /**
     * Adds the sway to the terrain vertex shader. Idempotent: a source that
     * already has the sway is returned untouched.
     */
    public static String patch(String source) {
        // Checked first so patching twice never inserts the uniforms twice.
        if (source.contains("linggango_sway(")) return source;
        // Both anchors are needed: the declarations go after HEAD, and the call goes after HOOK,
        // where position already exists.
        if (!source.contains(HEAD) || !source.contains(HOOK)) {
            Diagnostics.once("wind sway could not find its place in the"
                    + " terrain shader, so plants stay still.. oopsies!");
            return source;
        }
        Diagnostics.once("wind sway patched into the terrain shader");
        return source
                .replace(HEAD, HEAD + FUNCTION)
                .replace(HOOK, HOOK + "\n    position += linggango_sway(position);");
    }

    // -- meshing hook ---------------------------------------------------------

    /** The sway kind for a block state, NONE if it stays still */
    public static int kind(BlockState state) {
        // Leaves are tested first, so a leaf block that is also a plant class rustles as leaves.
        if (state.m_204336_(BlockTags.f_13035_)) return LEAVES;
        Block block = state.m_60734_();
        // Lily pads are a kind of BushBlock, so they must be excluded before the bush test.
        if (block instanceof WaterlilyBlock) return NONE;
        if (block instanceof VineBlock) return VINE;
        if (block instanceof BushBlock
                || block instanceof SugarCaneBlock
                || block instanceof GrowingPlantBlock) return PLANT;
        if (state.m_204336_(BlockTags.f_144274_) || state.m_204336_(BlockTags.f_13029_)) return TUFTS;
        return NONE;
    }

    /**
     * Column layout for stacked plants, {@link #STILL} for anything under a
     * roof, {@link #NONE} otherwise.
     */
    public static int column(BlockGetter level, BlockPos pos, BlockState state, int kind) {
        if (kind == NONE) return NONE;
        if (roofed(level, pos)) return STILL;

        Block block = state.m_60734_();
        boolean growing = block instanceof GrowingPlantBlock;
        // Only stacking plants get a column layout. Other plants return NONE and take their height
        // from their own block shape in bits.
        if (kind == PLANT && (growing
                || block instanceof SugarCaneBlock
                || stems(block))) {
            int down = run(level, pos, Direction.DOWN, block);
            int up = run(level, pos, Direction.UP, block);
            // A hanging plant is rooted above, so its position counts the blocks above, and bits
            // flips the in-block height to match.
            boolean hangs = growing && growth(block) == Direction.DOWN;
            // layout: [0,5) column height . [5,10) blocks below the tip's root . 10 hangs . 11 grows
            return down + up + 1
                 | (hangs ? up : down) << 5
                 | (hangs ? HANGS : 0)
                 | (growing ? GROWS : 0);
        }
        return NONE;
    }

    /** Blocks with a "stem" state property stack into columns */
    private static boolean stems(Block block) {
        return block.m_49965_().m_61081_("stem") != null;
    }

    private static Direction growth(Block block) {
        // Callers only pass GrowingPlantBlock instances. The cast relies on the accessor being
        // mixed into that class.
        return ((GrowingPlantAccessor) block).linggango$growthDirection();
    }

    /** A solid block within {@link #ROOF_REACH} overhead shelters the plant; leaves don't. */
    private static boolean roofed(BlockGetter level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.m_122032_();
        for (int i = 0; i < ROOF_REACH; i++) {
            BlockState up = level.m_8055_(cursor.m_122173_(Direction.UP));
            // Leaves do not count as a roof, so plants under a tree canopy keep swaying. The
            // search starts one block above the plant.
            if (up.m_280555_() && !up.m_204336_(BlockTags.f_13035_) && !up.m_204336_(BlockTags.f_13106_)) {
                return true;
            }
        }
        return false;
    }

    /** Same-column blocks in a direction, capped at {@link #COLUMN_REACH} */
    private static int run(BlockGetter level, BlockPos pos, Direction direction, Block block) {
        BlockPos.MutableBlockPos cursor = pos.m_122032_();
        int count = 0;
        while (count < COLUMN_REACH
                && sameColumn(level.m_8055_(cursor.m_122173_(direction)).m_60734_(), block)) {
            count++;
        }
        return count;
    }

    /** Same block, or growing plants that grow the same way */
    private static boolean sameColumn(Block other, Block block) {
        // Head and body of a growing plant are different blocks. Matching on growth direction
        // joins them into one column.
        if (other == block) return true;
        return block instanceof GrowingPlantBlock
                && other instanceof GrowingPlantBlock
                && growth(other) == growth(block);
    }

    /** Vine bits for a quad: the wall it hugs, found from its flat extent */
    public static int vineBits(float minX, float maxX, float minZ, float maxZ) {
        int wall = 0;
        // A quad flat in z and within 0.2 of a face hugs that wall. The shader turns walls 1 to 4
        // into outward normals (+z, -z, +x, -x), so the vine billows away from the face it hugs.
        // Wall 0 means no flat quad was found, and the shader leans it with the wind instead.
        if (maxZ - minZ < 0.01F && maxZ < 0.2F) {
            wall = 1;
        } else if (maxZ - minZ < 0.01F && minZ > 0.8F) {
            wall = 2;
        } else if (maxX - minX < 0.01F && maxX < 0.2F) {
            wall = 3;
        } else if (maxX - minX < 0.01F && minX > 0.8F) {
            wall = 4;
        }
        return VINE << 3 | wall << 5;
    }

    /** Material bits for a vertex at height {@code y} within its block */
    public static int bits(int kind, BlockState state, float y, int column) {
        switch (kind) {
            case LEAVES:
                return kind << 3 | 7 << 5;
            case PLANT: {
                // Clamping keeps every path below at drop <= 1, so round(drop * 7) never exceeds
                // the 3-bit maximum of 7.
                float drop = Mth.m_14036_(y, 0.0F, 1.0F);
                // STILL (-1) and NONE (0) both fail this test and fall back to the block's own
                // shape.
                if (column > 0) {
                    float along = (column & HANGS) != 0 ? 1.0F - drop : drop;
                    // Position in the column over its height. The low field is at least 1, so this
                    // never divides by zero. Example: the top of the middle of three cane blocks
                    // has 1 block below, so (1 + 1) / 3 = 0.67 and the weight is round(4.67) = 5.
                    drop = ((column >> 5 & 31) + along) / (column & 31);
                    if ((column & GROWS) != 0) {
                        drop *= GROWING_SCALE;
                    }
                } else if (state.m_61138_(BlockStateProperties.f_61401_)) {
                    // a two-block plant bends through both halves as one body
                    drop = (drop
                            + (state.m_61143_(BlockStateProperties.f_61401_)
                                    == DoubleBlockHalf.UPPER ? 1.0F : 0.0F)) * 0.5F;
                } else {
                    Property<?> part = state.m_60734_().m_49965_().m_61081_("part");
                    if (part != null) drop = stacked(state, part, drop);
                }
                return kind << 3 | Math.round(drop * 7.0F) << 5;
            }
            case TUFTS:
                // only the part standing above the block sways, tagged as a plant for the shader
                if (y <= 1.01F) return 0;
                // The shader has only two kind bits, so TUFTS (4) cannot be stored and is sent as
                // PLANT. Example: y = 1.375 gives 0.375 / 0.75 = 0.5, and round(3.5) = 4 as the
                // weight.
                return PLANT << 3
                        | Math.round(Mth.m_14036_((y - 1.0F) / 0.75F, 0.0F, 1.0F) * 7.0F) << 5;
            default:
                return 0;
        }
    }

    /** Spreads a multi-part plant's height over its parts, bottom to top */
    private static <T extends Comparable<T>> float stacked(BlockState state, Property<T> part, float height) {
        int n = part.m_6908_().size();
        if (n < 2) {
            return height;
        }
        T value = state.m_61143_(part);
        int index;
        // Named ends are pinned to the bottom and top whatever order the property lists its values
        // in. Any other value takes its place in that order.
        switch (part.m_6940_(value)) {
            case "lower":
            case "bottom":
                index = 0;
                break;
            case "upper":
            case "top":
                index = n - 1;
                break;
            default: {
                int i = 0;
                for (T candidate : part.m_6908_()) {
                    if (candidate.equals(value)) {
                        break;
                    }
                    i++;
                }
                index = i;
                break;
            }
        }
        // Example: the middle of three parts at height 0.5 gives (0.5 + 1) / 3 = 0.5. The top part
        // always lands in the upper third.
        return (height + index) / n;
    }

    /** Pushing entities: xyz camera-relative feet, w push strength (0 = none) */
    public static final float[][] PUSH = new float[4][4];

    /** Diagnostics counters */
    public static volatile int tagged;
    public static int uploads;

    /** Stops the uniforms from updating */
    public static boolean frozen;

    /**
     * Reused every frame instead of building a new list.
     */
    private static final List<Entity> NEAR = new ArrayList<>();
    /**
     * Game time and partial tick of the last refresh.
     */
    private static long frameKey = Long.MIN_VALUE;

    /** Refreshes the uniform values, at most once per frame */
    public static void update() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Zero strength makes the shader skip all sway. This runs before the frozen check, so
        // leaving a world always stops the sway.
        if (level == null) {
            WIND[3] = 0.0F;
            return;
        }
        if (frozen) {
            return;
        }
        float partialTick = mc.m_91296_();
        // partialTick * 999 stays below 1000, so keys from different ticks never collide. Example:
        // tick 500 at partial 0.5 gives 500499. A second call in the same frame hits the same key
        // and is skipped.
        long key = level.m_46467_() * 1000L + (long) (partialTick * 999.0F);
        if (key == frameKey) {
            return;
        }
        frameKey = key;
        float seconds = Wind.seconds(level, partialTick);
        float force = Wind.force(seconds);
        float rain = level.m_46722_(partialTick);
        float thunder = level.m_46661_(partialTick);
        // Wrapping at an hour keeps t small enough for float precision in the fast sin(t * 17)
        // terms of the shader.
        WIND[0] = seconds % 3600.0F;
        WIND[1] = Wind.x(seconds) * force;
        WIND[2] = Wind.z(seconds) * force;
        Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
        // The shader adds this to camera-relative vertices to get world positions. 4096 is a
        // multiple of the 1024-block gust period, so the wrap leaves the gusts unchanged while
        // keeping the float small.
        CAMERA[0] = (float) (camera.f_82479_ % 4096.0);
        CAMERA[1] = (float) camera.f_82480_;
        CAMERA[2] = (float) (camera.f_82481_ % 4096.0);
        // With living wind, the wind's own storm counts at 0.7, capped at 1. Otherwise rain counts
        // half. Thunder wins whenever it is larger.
        CAMERA[3] = FxConfig.livingWind ? Math.min(1.0F, Math.max(Wind.storm * 0.7F, thunder))
                : Math.max(rain * 0.5F, thunder);
        GUST[0] = Wind.cluster(seconds);
        GUST[1] = FxConfig.windAltitude ? 1.0F : 0.0F;
        GUST[2] = FxConfig.windShelter ? 1.0F : 0.0F;
        GUST[3] = Wind.pulse(seconds);
        // dt is 0 on the first update and when seconds run backward, and at most 0.25 s after a
        // stall, so the gust field never jumps.
        float dt = Float.isNaN(flowAt) ? 0.0F : Mth.m_14036_(seconds - flowAt, 0.0F, 0.25F);
        flowAt = seconds;
        // Example: force 1, no storm, dt 0.05 gives 0.05 * 6.5 = 0.325 blocks of drift. Force
        // above 2.5 adds no speed.
        float travel = dt * (3.0F + 3.5F * Math.min(force, 2.5F) + 3.0F * CAMERA[3]);
        // Java's % keeps the sign, so FLOW stays within (-1024, 1024). The noise repeats every
        // 1024 blocks either way.
        FLOW[0] = (FLOW[0] + Wind.x(seconds) * travel) % FLOW_WRAP;
        FLOW[1] = (FLOW[1] + Wind.z(seconds) * travel) % FLOW_WRAP;
        pushers(mc, level, camera, partialTick);
        if (FxConfig.windSway && !(FxConfig.windSwayStrength <= 0.0) && DynamicFogHandler.active()) {
            WIND[3] = (float) (FxConfig.windSwayStrength * FxConfig.windStrength);
            Diagnostics.mark(Diagnostics.SWAY,
                    Diagnostics.detail()
                            ? String.format("%s force %.2f, %d tagged", Wind.mood(seconds), force, tagged)
                            : null);
            if (tagged > 0) {
                Diagnostics.once("wind sway is tagging plant vertices in chunk meshes");
            }
            return;
        }
        WIND[3] = 0.0F;
        Diagnostics.skip(Diagnostics.SWAY, "disabled");
    }

    /** Fills {@link #PUSH} with the entities nearest the player */
    private static void pushers(Minecraft mc, ClientLevel level, Vec3 camera, float partialTick) {
        // Cleared first so slots not refilled this frame carry w = 0, which the shader skips.
        for (float[] push : PUSH) {
            push[3] = 0.0F;
        }
        if (mc.f_91074_ == null) {
            return;
        }
        NEAR.clear();
        // The entity search below excludes the player, so the player is added here unless
        // spectating.
        if (!mc.f_91074_.m_5833_()) {
            NEAR.add(mc.f_91074_);
        }
        for (Entity entity : level.m_45933_(mc.f_91074_, mc.f_91074_.m_20191_().m_82400_(12.0))) {
            // Boats push as well as living entities. Spectators never push.
            if (!(entity instanceof LivingEntity) && !(entity instanceof Boat) || entity.m_5833_()) {
                continue;
            }
            NEAR.add(entity);
        }
        Vec3 feet = mc.f_91074_.m_20182_();
        NEAR.sort(Comparator.comparingDouble(entity -> entity.m_20238_(feet)));
        // Only the four nearest to the player's feet fit the uniforms.
        for (int i = 0; i < PUSH.length && i < NEAR.size(); i++) {
            Entity entity = NEAR.get(i);
            // Interpolated like the rendered entity and made camera-relative to match the vertex
            // positions the shader compares against.
            PUSH[i][0] = (float) (Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()) - camera.f_82479_);
            PUSH[i][1] = (float) (Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) - camera.f_82480_);
            PUSH[i][2] = (float) (Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()) - camera.f_82481_);
            // Strength scales with width: a 0.6-wide player gives 1.0, clamped to 0.6..1.8.
            PUSH[i][3] = Mth.m_14036_(entity.m_20205_() / 0.6F, 0.6F, 1.8F);
        }
    }
}
