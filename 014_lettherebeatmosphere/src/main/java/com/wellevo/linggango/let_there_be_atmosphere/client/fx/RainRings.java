/*
 * Adds expanding rain rings to water in Sodium's terrain shaders by editing the shader source
 * text, and each frame fills the two float arrays that feed the added uniforms. patchVertex passes
 * each vertex's position and sky-light coordinate to the fragment stage. patchFragment inserts the
 * ring function and a call to it just before fog, but only when Sodium's opaque vertex shader can
 * take its half of the patch, so both halves agree. update copies the camera and clock from
 * WindSway into RAIN. It then sets the strength in RAIN[3] only after every gate passes; a
 * strength of zero makes the shader return the colour unchanged.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;

import me.jellysquid.mods.sodium.client.gl.shader.ShaderLoader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

/**
 * Circles on rain-hit water, drawn by patching Sodium's terrain shaders.
 */
public final class RainRings
{
	private RainRings() {}

	/**
	 * live() needs this to be true, along with the config switch and a positive amount; it is
	 * volatile so a write is seen across threads.
	 */
	public static volatile boolean bound;

	/** xy = camera position in x and z, z = animation clock, w = strength. */
	public static final float[] RAIN = new float[4];

	/** minU, minV, maxU, maxV of the water still sprite. */
	public static final float[] SPRITE = new float[4];

	private static final ResourceLocation STILL = new ResourceLocation("block/water_still");
	private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

	public static boolean live()
	{
		return bound && FxConfig.rainRings && FxConfig.rainRingsAmount > 0.0D;
	}

	/**
	 * Each anchor must match Sodium's source exactly, because the patch appends text after it; if
	 * an anchor is absent, nothing is patched.
	 */
	static final String V_DECL = "out float v_MaterialMipBias;";
	static final String V_HOOK = "v_MaterialMipBias = _material_mip_bias(_material_params);";
	static final String F_DECL = "in float v_MaterialMipBias;";
	static final String F_HOOK = "fragColor = _linearFog(";

	/**
	 * Ring size follows radius = floor(0.5 + 4(1 - (1 - age)²)); at age 0.5 that is floor(3.5) = 3
	 * texels. Centres sit 4.5 to 11.5 texels into a 16-texel cell, so a ring of at most 4 texels
	 * stays inside its cell. The period runs from 1.1 to 2.0, and age reaches 1 after 0.9 of it,
	 * so each cycle ends with a gap.
	 */
	static final String FUNCTION =
		"\n"
		+ "in vec4 v_LinggangoRainPos;\n"
		+ "uniform vec4 u_LinggangoRain;\n"
		+ "uniform vec4 u_LinggangoRainTex;\n"
		+ "\n"
		// Deterministic per position, so every fragment of a drop agrees.
		+ "uint linggango_rainHash(uvec3 v) {\n"
		+ "    v = v * 1664525u + 1013904223u;\n"
		+ "    v.x += v.y * v.z;\n"
		+ "    v.y += v.z * v.x;\n"
		+ "    v.z += v.x * v.y;\n"
		+ "    v ^= v >> 16u;\n"
		+ "    v.x += v.y * v.z;\n"
		+ "    v.y += v.z * v.x;\n"
		+ "    v.z += v.x * v.y;\n"
		+ "    return v.x ^ v.y ^ v.z;\n"
		+ "}\n"
		+ "\n"
		+ "vec4 linggango_rain(vec4 color) {\n"
		+ "    if (u_LinggangoRain.w <= 0.0) return color;\n"
		// World blocks to texels, sixteen to a block.
		+ "    vec2 world = (v_LinggangoRainPos.xz + u_LinggangoRain.xy) * 16.0;\n"
		+ "    float blur = max(fwidth(world.x), fwidth(world.y));\n"
		+ "    vec2 uv = v_TexCoord;\n"
		+ "    vec4 tex = u_LinggangoRainTex;\n"
		+ "    if (v_LinggangoRainPos.y > -0.05 || uv.x < tex.x || uv.y < tex.y || uv.x > tex.z || uv.y > tex.w) return color;\n"
		+ "    float fade = smoothstep(196.0, 212.0, v_LinggangoRainPos.w) * (1.0 - smoothstep(0.45, 0.9, blur))\n"
		+ "               * (1.0 - smoothstep(40.0, 64.0, length(v_LinggangoRainPos.xyz)));\n"
		+ "    if (fade <= 0.0) return color;\n"
		+ "    vec2 texel = floor(world);\n"
		+ "    vec2 cell = floor(texel / 16.0);\n"
		+ "    uvec2 id = uvec2(ivec2(cell));\n"
		+ "    uint seed = linggango_rainHash(uvec3(id, 977u));\n"
		// Each cell ticks at its own rate, so nothing hits together.
		+ "    float period = 1.1 + 0.9 * float(seed & 255u) / 255.0;\n"
		+ "    float cycle = u_LinggangoRain.z / period + float((seed >> 8u) & 255u) / 255.0;\n"
		+ "    float age = fract(cycle) * period / 0.9;\n"
		+ "    if (age >= 1.0) return color;\n"
		+ "    uint drop = linggango_rainHash(uvec3(id, uint(int(floor(cycle)))));\n"
		+ "    if (float(drop & 1023u) / 1023.0 > u_LinggangoRain.w) return color;\n"
		+ "    vec2 centre = cell * 16.0 + vec2(4.5) + vec2(float((drop >> 10u) & 7u), float((drop >> 13u) & 7u));\n"
		// Rounded to whole texels, growing fast at first and then slowing.
		+ "    float radius = floor(0.5 + 4.0 * (1.0 - (1.0 - age) * (1.0 - age)));\n"
		// One texel wide.
		+ "    float ring = step(abs(length(texel + 0.5 - centre) - radius), 0.5);\n"
		// The first, single-texel frame is dimmer.
		+ "    float a = ring * fade * (1.0 - age) * (radius < 0.5 ? 0.7 : 1.0);\n"
		+ "    if (a <= 0.0) return color;\n"
		// Pulled toward grey and brightened.
		+ "    float hi = max(color.r, max(color.g, color.b));\n"
		+ "    vec3 lit = mix(color.rgb, vec3(hi), 0.6) * 1.45 + 0.04 * hi;\n"
		+ "    return vec4(mix(color.rgb, lit, 0.75 * a), mix(color.a, max(color.a, 0.9), 0.6 * a));\n"
		+ "}\n";

	public static String patchVertex(String src)
	{
		// An already-patched source comes back unchanged, so a second load cannot declare the
		// output twice.
		if (src.contains("v_LinggangoRainPos")) return src;
		if (!vertexAnchors(src)) {
			Diagnostics.once("rain rings could not find their place in the terrain vertex shader, so they stay off");
			return src;
		}
		return src
			.replace(V_DECL, V_DECL + "\nout vec4 v_LinggangoRainPos;")
			.replace(V_HOOK, V_HOOK + "\n    v_LinggangoRainPos = vec4(position, float(_vert_tex_light_coord.y));");
	}

	public static String patchFragment(String src)
	{
		// Same guard as the vertex side, keyed on the inserted call.
		if (src.contains("linggango_rain(")) return src;
		// Only patched when the vertex side can be, or v_LinggangoRainPos would be undeclared.
		if (!src.contains(F_DECL) || !src.contains(F_HOOK) || !src.contains("v_TexCoord") || !vertexReady())
		{
			Diagnostics.once("rain rings could not find their place in the terrain fragment shader, so they stay off");
			return src;
		}
		Diagnostics.once("rain rings patched into the terrain shader");
		// The call goes before the fog line, so rings are fogged like the water under them.
		return src
			.replace(F_DECL, F_DECL + FUNCTION)
			.replace(F_HOOK, "diffuseColor = linggango_rain(diffuseColor);\n    " + F_HOOK);
	}

	static boolean vertexReady()
	{
		try
		{
			// An exception while loading the source counts as not ready, which leaves the fragment
			// shader unpatched.
			return vertexAnchors(ShaderLoader.getShaderSource(new ResourceLocation("sodium", "blocks/block_layer_opaque.vsh")));
		}
		catch (RuntimeException ignored)
		{
			return false;
		}
	}

	private static boolean vertexAnchors(String src)
	{
		return src.contains(V_DECL) && src.contains(V_HOOK);
	}

	public static void update()
	{
		// Runs first so WindSway.CAMERA and WindSway.WIND are current before they are copied.
		WindSway.update();

		RAIN[0] = WindSway.CAMERA[0];
		RAIN[1] = WindSway.CAMERA[2];
		// The clock stops while the rain is held.
		if (!Tempo.rainHeld()) RAIN[2] = WindSway.WIND[0];

		// Cleared on every call, so each early return below leaves the rings off for this frame.
		RAIN[3] = 0.0F;

		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		if (level == null || !live()) return;
		if (!level.m_6042_().f_223549_()) return;

		float partial = mc.m_91296_();
		float rain = level.m_46722_(partial);
		// Light rain below 0.02 shows no rings.
		if (rain < 0.02F) return;

		Vec3 eye = mc.f_91063_.m_109153_().m_90583_();
		CURSOR.m_122169_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
		if (level.m_204166_(CURSOR).m_203334_().m_264600_(CURSOR) != Biome.Precipitation.RAIN) return;

		// The shader draws rings only on fragments whose UV lies inside these sprite bounds, which
		// keeps them on still water.
		TextureAtlasSprite still = mc.m_91304_()
				.m_119428_(InventoryMenu.f_39692_).m_118316_(STILL);
		SPRITE[0] = still.m_118409_();
		SPRITE[1] = still.m_118411_();
		SPRITE[2] = still.m_118410_();
		// Strength is rain × (0.6 + 0.3 × thunder) × amount: full rain with no thunder at amount 1
		// gives 0.6, and full thunder gives 0.9. An amount of 2 would clamp to 0.95. A cell rings
		// in a cycle when its hash fraction is at most this value.
		SPRITE[3] = still.m_118412_();

		// Thunder makes it heavier.
		float strength = rain * (0.6F + 0.3F * level.m_46661_(partial)) * (float) FxConfig.rainRingsAmount;
		// Capped short of full strength.
		RAIN[3] = Mth.m_14036_(strength, 0.0F, 0.95F);
	}
}
