package com.wellevo.linggango.world_corruption_fixer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the blocks of removed mods as a vanilla stand-in instead of air, chosen by the suffix
 * of the block's path.
 *
 * <p>Anything that looks like a container or a machine is left alone. Only ids missing from
 * the block registry are replaced, so reinstalling the mod always wins.
 */
public final class MaterialSubstitutions
{
	// Suffix rules, checked in insertion order against the path of the missing block.
	private static final Map<String, String> STRIPPED_WOOD = new LinkedHashMap<>();
	private static final Map<String, String> TERRAIN = new LinkedHashMap<>();

	// A path containing any of these is never substituted: an empty-looking container or
	// machine would hide the loss instead of showing it.
	private static final List<String> NEVER = List.of(
		"chest", "furnace", "barrel", "tank", "machine", "generator",
		"crafter", "crafting", "altar", "pedestal", "spawner", "shelf", "hopper",
		"brewing", "infuser", "smelter", "cauldron", "workbench", "container", "vault",
		"battery", "capacitor", "pipe", "conduit"
	);

	// Missing id -> replacement id, for the report.
	private static final Map<String, String> APPLIED = new ConcurrentHashMap<>();

	static
	{
		STRIPPED_WOOD.put("_log", "minecraft:stripped_oak_log");
		STRIPPED_WOOD.put("_stem", "minecraft:stripped_oak_log");
		STRIPPED_WOOD.put("_wood", "minecraft:stripped_oak_wood");
		STRIPPED_WOOD.put("_hyphae", "minecraft:stripped_oak_wood");

		// Order matters: the first matching suffix wins, so longer ends come before the
		// shorter ones they also end with.
		TERRAIN.put("_log", "minecraft:oak_log");
		TERRAIN.put("_stem", "minecraft:oak_log");
		TERRAIN.put("_wood", "minecraft:oak_wood");
		TERRAIN.put("_hyphae", "minecraft:oak_wood");
		TERRAIN.put("_leaves", "minecraft:oak_leaves");
		TERRAIN.put("_sapling", "minecraft:oak_sapling");
		TERRAIN.put("_planks", "minecraft:oak_planks");
		TERRAIN.put("_grass_block", "minecraft:grass_block");
		TERRAIN.put("_tall_grass", "minecraft:tall_grass");
		TERRAIN.put("_grass", "minecraft:short_grass");
		TERRAIN.put("_podzol", "minecraft:podzol");
		TERRAIN.put("_dirt", "minecraft:dirt");
		TERRAIN.put("_mud", "minecraft:mud");
		TERRAIN.put("_moss", "minecraft:moss_block");
		TERRAIN.put("_sandstone", "minecraft:sandstone");
		TERRAIN.put("_sand", "minecraft:sand");
		TERRAIN.put("_gravel", "minecraft:gravel");
		TERRAIN.put("_clay", "minecraft:clay");
		TERRAIN.put("_cobblestone", "minecraft:cobblestone");
		TERRAIN.put("_stone", "minecraft:stone");
		TERRAIN.put("_ice", "minecraft:ice");
		TERRAIN.put("_snow", "minecraft:snow_block");
		TERRAIN.put("_vines", "minecraft:vine");
		TERRAIN.put("_vine", "minecraft:vine");

		TERRAIN.put("_mushroom", "minecraft:brown_mushroom");
		TERRAIN.put("_fungus", "minecraft:crimson_fungus");
		TERRAIN.put("_roots", "minecraft:crimson_roots");

		TERRAIN.put("_tulip", "minecraft:red_tulip");
		TERRAIN.put("_daisy", "minecraft:oxeye_daisy");
		TERRAIN.put("_orchid", "minecraft:blue_orchid");
		TERRAIN.put("_lily", "minecraft:lily_of_the_valley");
		TERRAIN.put("_rose", "minecraft:poppy");
		TERRAIN.put("_flower", "minecraft:poppy");
	}

	private MaterialSubstitutions() {}

	/** What was replaced and with what, sorted by the missing id. */
	public static Map<String, String> lastApplied()
	{
		// A sorted copy taken at call time. Substitutions made later do not appear in it.
		return Collections.unmodifiableMap(new TreeMap<>(APPLIED));
	}

	private static void record(class_2960 missing, class_2960 replacement)
	{
		// put returns null only the first time an id is seen, so each missing id is logged once.
		// Later chunks overwrite it with the same replacement, because substituteFor depends only
		// on the id.
		if (APPLIED.put(missing.toString(), replacement.toString()) == null)
		{
			WorldFixer.LOGGER.warn("[World Corruption Fixer] '{}' is missing, so it will read as '{}' instead of disappearing. Reinstalling the mod that owns it restores the original.", missing, replacement);
		}
	}

	public static void substituteInChunk(class_2487 chunk)
	{
		// Read for every chunk, so changing the setting affects chunks loaded afterwards.
		if (!WorldFixerConfig.replaceMissingTerrainBlocks()) return;

		class_2499 sections = chunk.method_68569("sections");

		for (int i = 0; i < sections.size(); i++)
		{
			class_2499 palette = sections.method_68582(i).method_68568("block_states").method_68569("palette");

			for (int j = 0; j < palette.size(); j++)
			{
				class_2487 state = palette.method_68582(j);
				class_2960 missing = class_2960.method_12829(state.method_68564("Name", ""));

				// A name that does not parse as an id is skipped, and so is any id still in the
				// registry.
				if (missing == null || class_7923.field_41175.method_10250(missing)) continue;

				class_2960 replacement = substituteFor(missing);

				// A rule whose target is not registered leaves the block missing instead of
				// writing another unknown name.
				if (replacement == null || !class_7923.field_41175.method_10250(replacement)) continue;

				// Only the name changes; any properties stay as they were.
				state.method_10582("Name", replacement.toString());
				record(missing, replacement);
			}
		}
	}

	// The vanilla stand-in for a missing block, or null if it should stay missing.
	@Nullable
	static class_2960 substituteFor(class_2960 missing)
	{
		String path = missing.method_12832();

		// Vetoes match anywhere in the path, not just the end, so maple_barrel_log is refused even
		// though it ends in _log.
		for (String veto : NEVER)
		{
			if (path.contains(veto)) return null;
		}

		// Stripped paths use only the wood rules. A stripped block with another suffix, such as
		// stripped_cherry_planks, gets no substitute rather than falling through to TERRAIN.
		Map<String, String> rules = path.startsWith("stripped_") ? STRIPPED_WOOD : TERRAIN;

		for (Map.Entry<String, String> rule : rules.entrySet())
		{
			// The first rule in insertion order wins. For example, rich_grass_block matches
			// _grass_block and becomes grass_block, never short_grass.
			if (path.endsWith(rule.getKey())) return class_2960.method_12829(rule.getValue());
		}

		return null;
	}
}
