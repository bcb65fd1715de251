/*
 * Holds a fixed set of core shader programs as static constants, each built from a resource name,
 * a sampler list whose order fixes texture units, and a uniform list whose order fixes the indices
 * callers pass to uniform and transform. Construction only records these arrays and appends the
 * instance to a shared list. The nested mod-bus subscriber walks that list when shaders are
 * registered and hands each new ShaderInstance the bind callback, which caches uniform locations,
 * wires samplers to units and only then stores the shader. Drawing code checks ready, then calls
 * begin, binds textures, uploads uniforms, issues draw or drawRange calls and finishes with end.
 * The vertex array object and the matrix scratch objects are static and shared by every program.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.ProgramManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

/**
 * The shader registry. Each entry names its core shader resource, its sampler names in
 * texture-unit order and the uniforms whose locations are cached once after the shader loads.
 * A program that fails to load stays unready and is logged through {@link Diagnostics}.
 *
 * <p>Usage pattern, once per draw: {@code begin()}, any texture binds, {@code transform(...)}
 * and {@code draw(...)} calls, then {@code end()}, which unbinds the samplers, the program
 * and the shared VAO.
 */
public final class SkyProgram {
    /** Every program in this file, registered by the mod-bus event below. */
    private static final List<SkyProgram> ALL = new ArrayList<>();

    /**
     * The constants are created in declaration order during class initialization, and each
     * constructor appends to ALL, so ALL must stay declared above them; placed below, it would
     * still be null when these run. In each constant the string array lists samplers by texture
     * unit and the trailing names are uniforms by index, so for AURORA uniform(0) is Transform and
     * uniform(8) is Glow.
     */
    static final SkyProgram AURORA = new SkyProgram("sky_aurora",
            new String[]{"Noise"},
            "Transform", "Shape", "Layout", "TopColor", "MidColor", "LowColor",
            "Band", "Phase", "Glow");
    static final SkyProgram COMETS = new SkyProgram("sky_comets",
            new String[]{"TailSampler", "HeadSampler"},
            "Transform", "Visible", "Path", "Axis", "Look", "HeadColor", "TrailColor",
            "Pixel");
    static final SkyProgram HAZE = new SkyProgram("sky_haze",
            new String[0],
            "Transform", "Ring", "Fade", "Tint");
    static final SkyProgram GLOW = new SkyProgram("sky_glow",
            new String[]{"Sampler0"},
            "Transform", "Center", "Size", "Tint", "Mode", "AxisU", "AxisV");
    static final SkyProgram RAINBOW = new SkyProgram("sky_rainbow",
            new String[0],
            "Transform", "Sun");
    /**
     * Seven samplers, so DepthSampler reads unit 0 and SolidSampler reads unit 6; a caller must
     * bind its textures with texture(unit, id) at those same unit numbers or the shader samples
     * the wrong images.
     */
    static final SkyProgram SUN_MASK = new SkyProgram("sun_mask",
            new String[]{"DepthSampler", "CloudSampler", "NoiseSampler", "HeightSampler",
                    "CoverSampler", "TerrainSampler", "SolidSampler"},
            "InverseTransform", "Cloud", "Sun", "Ray", "Mist", "MistDrift", "Ground",
            "GroundOrigin", "Puddle", "HeightCenter", "CloudGrid", "Cover", "Wet", "Occlusion",
            "ViewProjection", "SunShadow", "Style", "Scale");
    static final SkyProgram SUN_REPROJECT = new SkyProgram("sun_reproject",
            new String[]{"DepthSampler", "MaskSampler"},
            "InverseTransform", "Reproject", "Delta");
    static final SkyProgram CAVE_MOTES = new SkyProgram("cave_motes",
            new String[]{"Sampler0", "Sampler1", "DataSampler"},
            "Transform", "Right", "Up", "Offset", "Clock", "MoteFog", "Sprites");
    static final SkyProgram LITTER = new SkyProgram("litter",
            new String[]{"Sampler0", "Sampler1", "DataSampler"},
            "Transform", "Offset", "Clock", "LitterFog");
    static final SkyProgram BLADES = new SkyProgram("grass_blades",
            new String[]{"Sampler0", "Sampler1", "DataSampler"},
            "Transform", "Offset", "Clock", "BladeFog", "Wind", "Player", "Push1",
            "Push2", "Push3");
    static final SkyProgram LITTER_SOLID = new SkyProgram("litter_solid",
            new String[]{"Sampler0", "Sampler1", "DataSampler", "ModelSampler", "ListSampler", "AtlasSampler"},
            "Transform", "Offset", "Clock", "LitterFog", "Shape");
    static final SkyProgram TUMBLEWEED = new SkyProgram("tumbleweed",
            new String[]{"Sampler0", "Sampler1", "DataSampler"},
            "Transform", "Offset", "Clock", "TumbleFog");
    static final SkyProgram WIND_BITS = new SkyProgram("wind_bits",
            new String[]{"Sampler1", "DataSampler"},
            "Transform", "Right", "Up", "Offset", "Clock", "BitFog");
    static final SkyProgram BUTTERFLY = new SkyProgram("butterfly",
            new String[]{"Sampler0", "Sampler1", "DataSampler"},
            "Transform", "Offset", "Clock", "BugFog");
    static final SkyProgram FISH = new SkyProgram("fish",
            new String[]{"Sampler0", "Sampler1", "DataSampler"},
            "Transform", "Offset", "Clock", "FishFog");
    static final SkyProgram AIR_MIST = new SkyProgram("air_mist",
            new String[]{"Sampler0"},
            "Transform", "Right", "Up", "Clock", "MistFog", "Wisps");
    static final SkyProgram PUFFS = new SkyProgram("puffs",
            new String[]{"Sampler0"},
            "Transform", "Right", "Up", "Clock", "PuffFog", "Puffs");
    static final SkyProgram BIRDS = new SkyProgram("birds",
            new String[]{"Sampler0", "Sampler1", "DataSampler"},
            "Transform", "Offset", "Clock", "BirdFog");
    static final SkyProgram BATS = new SkyProgram("bats",
            new String[]{"Sampler0", "DataSampler"},
            "Transform", "Offset", "Clock", "Right", "Up", "BatFog");
    static final SkyProgram WAKE = new SkyProgram("water_wake",
            new String[]{"Sampler1", "DataSampler"},
            "Transform", "Offset", "Clock", "WakeFog", "Right", "Up");
    static final SkyProgram RIPPLES = new SkyProgram("water_ripples",
            new String[]{"Sampler1", "DataSampler", "HeightSampler"},
            "Transform", "Offset", "Clock", "RippleFog");
    static final SkyProgram SHORE = new SkyProgram("water_edge",
            new String[]{"Sampler0", "Sampler1", "DataSampler", "FoamSampler"},
            "Transform", "Offset", "Clock", "ShoreFog", "Origin");
    static final SkyProgram WATERFALL = new SkyProgram("waterfall_foam",
            new String[]{"Sampler1", "DataSampler", "FoamSampler"},
            "Transform", "Offset", "Clock", "FoamFog", "Right", "Up");
    static final SkyProgram WATER_GLINT = new SkyProgram("water_glint",
            new String[]{"Sampler0", "DataSampler"},
            "Transform", "Offset", "Clock", "Sun", "Screen");
    static final SkyProgram WATER_SHEEN = new SkyProgram("water_sheen",
            new String[]{"DepthSampler"},
            "InverseTransform", "Surface", "Horizon", "Zenith");
    static final SkyProgram WATER_REFLECT = new SkyProgram("water_reflect",
            new String[]{"SceneSampler", "DepthSampler", "SolidSampler", "NoiseSampler", "NearSampler", "MaskSampler", "TileSampler", "TerrainSampler", "GroundSampler"},
            "InverseTransform", "ViewProjection", "Surface", "Waves", "Horizon", "Zenith", "Tiles", "Pixel", "Detail");
    static final SkyProgram WATER_REFLECT_MIX = new SkyProgram("water_reflect_mix",
            new String[]{"ReflectSampler", "SceneSampler", "BaseSampler", "DepthSampler", "SolidSampler", "MaskSampler", "TileSampler"},
            "InverseTransform", "Spread", "ReflectReproject", "Reused", "Tiles");
    static final SkyProgram WATER_COPY = new SkyProgram("water_copy",
            new String[]{"SceneSampler", "MaskSampler", "TileSampler"},
            "Tiles");
    /**
     * With no uniform names the locations array is empty, so any uniform or transform call on this
     * program would throw an index exception; only samplers, begin, draw and end apply.
     */
    static final SkyProgram WATER_TILES = new SkyProgram("water_tiles",
            new String[]{"MaskSampler"});
    static final SkyProgram WATER_REFLECT_NEAR = new SkyProgram("water_reflect_near",
            new String[]{"SolidSampler", "DepthSampler"}
    );
    static final SkyProgram WATER_REFLECT_DEPTH = new SkyProgram("water_reflect_depth",
            new String[]{"TerrainSampler"}
    );
    static final SkyProgram CAUSTICS_TILE = new SkyProgram("caustics_tile",
            new String[0],
            "Clock");
    static final SkyProgram CAUSTICS = new SkyProgram("water_caustics",
            new String[]{"DepthSampler", "NoiseSampler", "TileSampler"},
            "InverseTransform", "Surface", "Light", "Pixel");
    static final SkyProgram WATER_RAYS = new SkyProgram("water_rays",
            new String[]{"DepthSampler", "NoiseSampler"},
            "InverseTransform", "Surface", "Light", "Pixel");
    static final SkyProgram WATER_SOFTEN = new SkyProgram("water_soften",
            new String[]{"MaskSampler"}
    );
    static final SkyProgram RAYS_BLUR = new SkyProgram("rays_blur",
            new String[]{"MaskSampler"},
            "Ray", "Fall");
    static final SkyProgram SUNBEAM_LIT = new SkyProgram("sunbeam_lit",
            new String[]{"OccSampler", "HeightSampler"},
            "Slope");
    static final SkyProgram SUNBEAM_AIR = new SkyProgram("sunbeam_air",
            new String[]{"DepthSampler", "LitSampler", "HeightSampler"},
            "InverseTransform", "Slope", "Camera", "Sun");
    static final SkyProgram SUNBEAM_MIX = new SkyProgram("sunbeam_mix",
            new String[]{"BeamSampler", "DepthSampler", "LitSampler", "HeightSampler"},
            "InverseTransform", "Slope", "Camera", "Tint", "Patch", "BeamReproject", "BeamReused");
    static final SkyProgram SUNBEAM_DUST = new SkyProgram("sunbeam_dust",
            new String[]{"LitSampler", "HeightSampler"},
            "Transform", "Slope", "Camera", "Anchor", "Right", "Up", "Tint");
    /**
     * These indices are the ones StarSky uses: 0 Transform, 1 Field, 2 Screen and 3 Band, so
     * reordering the names here would silently send its values to the wrong uniforms.
     */
    static final SkyProgram STARS = new SkyProgram("sky_stars",
            new String[]{"NoiseSampler"},
            "Transform", "Field", "Screen", "Band");
    static final SkyProgram TOON_OUTLINE = new SkyProgram("toon_outline",
            new String[]{"TerrainSampler", "PlantSampler", "EntitySampler"},
            "Params", "Fade", "Ink");
    static final SkyProgram CLOUD_BLUR = new SkyProgram("cloud_blur",
            new String[]{"LayerSampler"},
            "Step");
    static final SkyProgram CLOUD_SOFT = new SkyProgram("cloud_soft",
            new String[]{"BlurSampler", "DepthSampler"},
            "InverseTransform", "Layers");
    static final SkyProgram NETHER_AIR = new SkyProgram("nether_air",
            new String[]{"DepthSampler", "NoiseSampler"},
            "InverseTransform", "Shafts", "ShaftShape", "Mist", "MistShape", "Drift",
            "Storm", "StormShape");
    static final SkyProgram NETHER_GLOW = new SkyProgram("nether_glow",
            new String[]{"GlowSampler"},
            "ShaftColor", "MistColor", "StormColor");
    static final SkyProgram NETHER_SOFTEN = new SkyProgram("nether_soften",
            new String[]{"GlowSampler"}
    );
    static final SkyProgram LAVA_CRUST = new SkyProgram("lava_crust",
            new String[]{"DepthSampler"},
            "InverseTransform", "Crust", "Plates", "CrustFog", "Anchor");
    static final SkyProgram NETHER_STORM = new SkyProgram("nether_storm",
            new String[]{"Sampler0", "DepthSampler"},
            "Transform", "Eye", "Boxes", "Cams", "Winds", "Ember", "Ash", "Fume", "Murk",
            "Right", "Up", "Clock", "FogColor", "Range", "Depth");
    static final SkyProgram STORM_DEPTH = new SkyProgram("storm_depth",
            new String[]{"DepthSampler"});
    static final SkyProgram STORM_MIX = new SkyProgram("storm_mix",
            new String[]{"LayerSampler", "LowDepthSampler", "DepthSampler"},
            "Depth");
    static final SkyProgram NETHER_FX = new SkyProgram("nether_fx",
            new String[]{"Sampler0", "Sampler1", "DataSampler"},
            "Transform", "Eye", "Right", "Up", "Clock", "FogColor", "Gain");
    static final SkyProgram NETHER_PORTAL = new SkyProgram("nether_portal",
            new String[]{"DataSampler"},
            "Transform", "Offset", "Clock", "Right", "Up");

    static final SkyProgram END_NEBULA = new SkyProgram("end_nebula",
            new String[]{"NebulaSampler"},
            "Face");
    static final SkyProgram END_SKY = new SkyProgram("end_sky",
            new String[]{"CubeSampler"},
            "InverseTransform", "Spin", "Sky", "Horizon");
    static final SkyProgram END_AIR = new SkyProgram("end_air",
            new String[]{"DepthSampler", "NoiseSampler"},
            "InverseTransform", "Cam", "Mist", "Shadow", "Drift", "Haze");

    static final SkyProgram STORM_RAIN = new SkyProgram("storm_rain",
            new String[]{"Sampler0", "Sampler1", "HeightSampler"},
            "Transform", "Origin", "Eye", "Fall", "Shape", "HeightCenter", "Right",
            "RainFog", "FogRange", "Range", "Reach", "Lag");
    static final SkyProgram STORM_AIR = new SkyProgram("storm_air",
            new String[]{"Sampler0", "Sampler1", "HeightSampler"},
            "Transform", "Origin", "Eye", "Wind", "Look", "Counts", "Tint",
            "Right", "Up", "AirFog", "FogRange", "Origin2", "Anchor", "Reach", "HeightCenter",
            "Drift0", "Drift1", "Drift2");
    static final SkyProgram STORM_SKY = new SkyProgram("storm_sky",
            new String[]{"NoiseSampler"},
            "InverseTransform", "Deck", "Scud", "DarkColor", "LightColor",
            "HorizonColor", "Flash");

    private final ResourceLocation id;
    private final String[] samplers;
    private final String[] uniforms;
    /**
     * One GL location per uniform name at the same index, filled by bind; a name the linked
     * program has no active uniform for gets -1, which glUniform calls ignore. Until bind runs
     * every entry is 0, so values are only meaningful once ready returns true.
     */
    private final int[] locations;
    /**
     * Set only at the end of bind and cleared when a load throws, so a program whose later reload
     * fails also becomes unready.
     */
    private ShaderInstance shader; // non-null once loaded and bound

    /**
     * Package-private and called only by the constants above; the arrays are kept as passed rather
     * than copied, and locations is sized to the uniform count.
     */
    SkyProgram(final String name, final String[] samplers, final String... uniforms) {
        this.id = new ResourceLocation("let_there_be_atmosphere", name);
        this.samplers = samplers;
        this.uniforms = uniforms;
        this.locations = new int[uniforms.length];
        ALL.add(this);
    }

    boolean ready() {
        return shader != null;
    }

    /**
     * The index is the position in the constructor's uniform list, for example 1 for Field on
     * STARS; an index past the list throws ArrayIndexOutOfBoundsException.
     */
    int uniform(final int index) {
        return this.locations[index];
    }

    /** Binds the shared attributeless VAO and the program. */
    void begin() {
        // The VAO is generated on first use and reused by every program; no vertex buffers are
        // attached, so what the shaders draw comes from the vertex index, uniforms and textures
        // alone.
        if (vao == 0) vao = GlStateManager._glGenVertexArrays();
        GlStateManager._glBindVertexArray(vao);
        // Dereferences shader, so calling begin on an unready program throws NullPointerException;
        // callers check ready first.
        ProgramManager.m_85578_(this.shader.m_108943_());
    }

    /** One GL_TRIANGLES draw of {@code vertices} vertices from the start. */
    void draw(final int vertices) {
        // Six vertices make one quad as two triangles, so StarSky passes quadCount * 6; a zero or
        // negative count skips the GL call entirely.
        if (vertices > 0) GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, vertices);
    }

    /** One GL_TRIANGLES draw of {@code vertices} vertices starting at {@code first}. */
    void drawRange(final int first, final int vertices) {
        // first is a vertex offset, letting a caller draw one slice of the vertex range, for
        // example first 12 with 6 vertices draws only the third quad.
        if (vertices > 0) GL11.glDrawArrays(GL11.GL_TRIANGLES, first, vertices);
    }

    /** Unbinds the samplers, the program and the VAO. */
    void end() {
        // Walks units from the highest down to 0 so the last unit made active is GL_TEXTURE0,
        // leaving unit 0 active for whatever renders next; each unit has texture 0 bound.
        for (int unit = this.samplers.length - 1; unit >= 0; unit--) {
            texture(unit, 0);
        }
        this.shader.m_173362_();
        BufferUploader.m_231208_();
        // Unbinding the shared VAO last restores the default vertex array binding so later
        // rendering does not change state recorded in it.
        GlStateManager._glBindVertexArray(0);
    }

    /** Uploads {@code projection * modelview * view} to a matrix uniform. */
    void transform(final int index, final org.joml.Matrix4f view) {
        // JOML mul post-multiplies, so the result is projection * modelview * view and the view
        // matrix applies to vertices first. COMBINED and MATRIX are static scratch objects shared
        // by all programs, so calls must not overlap.
        COMBINED.set(RenderSystem.getProjectionMatrix()).mul(RenderSystem.getModelViewMatrix()).mul(view);
        // Writes the 16 floats column-major at the buffer's current position without moving it,
        // which is why the upload below passes transpose false and needs no flip.
        COMBINED.get(MATRIX);
        // begin must already have made this program current, since glUniform writes into the
        // current program.
        GL20.glUniformMatrix4fv(this.locations[index], false, MATRIX);
    }

    /** Binds a raw GL texture id to a texture unit. */
    static void texture(final int unit, final int id) {
        // unit is an offset from GL_TEXTURE0, for example unit 2 selects GL_TEXTURE2; that unit
        // remains active after the call.
        GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
        GlStateManager._bindTexture(id);
    }

    /** Returns the raw GL texture id of the texture registered under {@code location}. */
    static int texture(final ResourceLocation location) {
        final Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.m_91097_().m_118506_(location).m_117963_();
    }

    /** Caches the uniform locations and assigns sampler units by array order. */
    private void bind(final ShaderInstance loaded) {
        // Runs as the load callback; each uniform is looked up by name in the linked program and
        // stored at its list index.
        final int program = loaded.m_108943_();
        for (int i = 0; i < this.uniforms.length; i++) {
            this.locations[i] = GlStateManager._glGetUniformLocation(program, this.uniforms[i]);
        }
        // The program is made current before the sampler loop because glUniform1i writes into the
        // current program; sampler i is pointed at unit i, and a sampler name the shader does not
        // use gives -1 and is ignored.
        ProgramManager.m_85578_(program);
        for (int i = 0; i < this.samplers.length; i++) {
            GlStateManager._glUniform1i(GlStateManager._glGetUniformLocation(program, this.samplers[i]), i);
        }
        loaded.m_173362_();
        // Stored last, so ready turns true only after every location is cached and the samplers
        // are wired.
        this.shader = loaded;
    }

    /**
     * Static scratch state shared by all programs: the combined matrix, its 16-float upload buffer
     * and the VAO name, which stays 0 until the first begin. These are declared after the
     * constants but not touched during their construction, so that order is harmless.
     */
    private static final Matrix4f COMBINED = new Matrix4f();
    private static final FloatBuffer MATRIX = BufferUtils.createFloatBuffer(16);
    private static int vao;

    @Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class SkyProgramShaders {
        private SkyProgramShaders() {
        }

        @SubscribeEvent
        public static void onRegisterSkyProgramShaders(final RegisterShadersEvent event) throws IOException {
            // Each program is loaded in isolation: an IOException or runtime failure for one is
            // logged and leaves it unready, and the loop continues with the rest.
            for (SkyProgram program : ALL) {
                try {
                    // The ShaderInstance is constructed here, so a missing or broken resource
                    // throws before registration; bind is passed as the callback for the loaded
                    // instance.
                    event.registerShader(
                            new ShaderInstance(event.getResourceProvider(), program.id, DefaultVertexFormat.f_85814_),
                            program::bind);
                } catch (final IOException | RuntimeException e) {
                    program.shader = null; // a failed program must not be drawn with
                    Diagnostics.LOG.error("[atmosphere] sky shader {} failed to load", program.id, e);
                }
            }
        }
    }

}
