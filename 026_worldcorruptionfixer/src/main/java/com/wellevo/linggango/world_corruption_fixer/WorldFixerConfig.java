/*
 * Declares the mod's common settings as a NeoForge ModConfigSpec: three boolean repair switches
 * and two string lists of aliases. All five are defined on one builder in the static initializer
 * and sealed into SPEC, which a platform entry point registers. Each getter reads the live value
 * and treats any RuntimeException from get() as the config not being loaded yet. The two alias
 * lists are checked by regex when the config is read, then matched again by their getters, which
 * turn them into old-to-new maps. Only the biome map is cached between calls.
 */
package com.wellevo.linggango.world_corruption_fixer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common configuration.
 *
 * <p>Every repair switch is on by default. Each getter falls back to the default while the
 * config has not been loaded yet.
 */
public final class WorldFixerConfig
{
	/**
	 * Assigned last in the static initializer, after every define call, so the built spec holds
	 * all five values; the Fabric entry point registers it as a COMMON config.
	 */
	public static final ModConfigSpec SPEC;

	// namespace = namespace. The first is what the world references, the second what is
	// installed.
	private static final Pattern ALIAS = Pattern.compile("([a-z0-9_.-]+)=([a-z0-9_.-]+)");

	// namespace:path = namespace:path, the old biome first and the new one second.
	private static final Pattern BIOME_ALIAS = Pattern.compile("([a-z0-9_.-]+:[a-z0-9_./-]+)=([a-z0-9_.-]+:[a-z0-9_./-]+)");

	private static final ModConfigSpec.BooleanValue RESTORE_MISSING_VANILLA_DIMENSIONS;
	private static final ModConfigSpec.BooleanValue REPLACE_MISSING_TERRAIN_BLOCKS;
	/**
	 * Entries look like "oldid=newid", and both sides may use only lowercase letters, digits, '_',
	 * '.' and '-', so "OldMod=newmod" or an entry with spaces fails the validator.
	 */
	private static final ModConfigSpec.ConfigValue<List<? extends String>> NAMESPACE_ALIASES;
	private static final ModConfigSpec.BooleanValue PRESERVE_WORLD_HEIGHT;
	/**
	 * Entries look like "oldmod:old_biome=newmod:new_biome"; the path, unlike the namespace, may
	 * also contain '/', so "oldmod:forest/dense=minecraft:forest" matches.
	 */
	private static final ModConfigSpec.ConfigValue<List<? extends String>> BIOME_ALIASES;

	// The parsed biome aliases, kept until the config hands out a different list. They are
	// read for every chunk that loads.
	private static List<? extends String> biomeAliasSource;
	/**
	 * Starts empty with biomeAliasSource null, so the first list read from a loaded config is
	 * parsed rather than served from the cache.
	 */
	private static Map<String, String> biomeAliases = Map.of();

	static
	{
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

		RESTORE_MISSING_VANILLA_DIMENSIONS = builder
			.comment(
				"Put minecraft:the_nether and minecraft:the_end back into level.dat when they are missing or unreadable.",
				"Minecraft ships no built-in definition for either dimension, so a world whose level.dat has lost them",
				"genuinely has no Nether and no End until they are restored.",
				"A dimension supplied by a datapack always wins over the copy in level.dat, so restoring is a no-op there.",
				"Turn this off if your pack deliberately runs without one of them."
			)
			.define("restoreMissingVanillaDimensions", true);

		REPLACE_MISSING_TERRAIN_BLOCKS = builder
			.comment(
				"When a mod is removed, Minecraft reads every one of its blocks as air, with no warning at all.",
				"Forests become holes and the lighting around them stays baked for solid blocks.",
				"With this on, terrain blocks are read as their closest vanilla equivalent instead:",
				"logs and leaves become oak, stone variants become stone, and so on.",
				"Only terrain and plant blocks are substituted. Anything that looks like a container or a",
				"machine is left alone, because an intact-looking but empty chest hides the loss instead of",
				"showing it. Reinstalling the mod always wins over a substitution.",
				"On Forge, items of the same names are substituted too. NeoForge and Fabric have no hook for",
				"that, so there only the blocks in loaded chunks are."
			)
			.define("replaceMissingTerrainBlocks", true);

		// The validator accepts a value only if it is a String that the ALIAS pattern matches in
		// full; defineListAllowEmpty lets the list itself be empty, which is also the default.
		NAMESPACE_ALIASES = builder
			.comment(
				"For a mod that was renamed rather than removed. One \"oldid=newid\" per entry, for example",
				"[\"larionforgeport=lithoform\"]. Every reference in a world's generator settings whose namespace is",
				"oldid is read as newid instead, so the world loads against the renamed mod.",
				"Declare a rename only when you know it is the same mod. This repair can change terrain shape:",
				"if the renamed mod rewrote its density functions between the two versions, chunks",
				"generated from now on will not line up with the chunks already on disk and you will see walls",
				"where old meets new. Removing the alias afterwards does not undo chunks written in the meantime.",
				"Chunks are never edited, and level.dat is copied aside before anything changes."
			)
			.defineListAllowEmpty("namespaceAliases", List.of(), entry -> entry instanceof String text && ALIAS.matcher(text).matches());

		PRESERVE_WORLD_HEIGHT = builder
			.comment(
				"Keep a world as tall as it was built. A mod that raises or lowers the overworld does it by",
				"shipping its own minecraft:overworld dimension type, so removing or downgrading that mod",
				"silently shrinks every existing chunk: Minecraft skips the sections that fall outside the new",
				"height when it reads a chunk, and never writes them back, so the first save deletes them.",
				"There is no warning and no log line for this in vanilla.",
				"With this on, the stored height wins: the dimension is widened back to fit the chunks on disk.",
				"It only ever widens, never shrinks, so a world that already fits is left alone.",
				"Turn this off only if you want the new, shorter height and accept that everything above and",
				"below it is deleted from every chunk you load."
			)
			.define("preserveWorldHeight", true);

		BIOME_ALIASES = builder
			.comment(
				"For biomes a mod removed or renamed. One \"oldmod:old_biome=newmod:new_biome\" per entry.",
				"Minecraft reads a biome it no longer knows as plains, so every chunk that was built in a",
				"removed biome turns into plains: wrong grass colour, wrong mob spawns, wrong music.",
				"With an alias the chunk is read as the new biome instead, and the next save writes the new id,",
				"so nothing of the old biome is left behind. Chunks generated from now on are not affected.",
				"Only biome entries are touched. Blocks, entities and structures in the chunk stay as they are."
			)
			.defineListAllowEmpty("biomeAliases", List.of(), entry -> entry instanceof String text && BIOME_ALIAS.matcher(text).matches());

		SPEC = builder.build();
	}

	private WorldFixerConfig() {}

	public static boolean restoreMissingVanillaDimensions()
	{
		return read(RESTORE_MISSING_VANILLA_DIMENSIONS);
	}

	public static boolean replaceMissingTerrainBlocks()
	{
		return read(REPLACE_MISSING_TERRAIN_BLOCKS);
	}

	public static boolean preserveWorldHeight()
	{
		return read(PRESERVE_WORLD_HEIGHT);
	}

	/** {@code oldid -> newid}. Malformed entries are left out, and an alias to itself is
	 *  ignored. */
	public static Map<String, String> namespaceAliases()
	{
		List<? extends String> entries;

		try
		{
			entries = NAMESPACE_ALIASES.get();
		}
		catch (RuntimeException notLoadedYet)
		{
			// Before loading, the default is the empty list, so the result is an empty map.
			entries = NAMESPACE_ALIASES.getDefault();
		}

		Map<String, String> aliases = new LinkedHashMap<>();

		for (String entry : entries)
		{
			Matcher matcher = ALIAS.matcher(entry);

			// Skips a self alias such as "abc=abc"; for a repeated old id the later entry's target
			// replaces the earlier one, while the key keeps its first position in the
			// LinkedHashMap.
			if (matcher.matches() && !matcher.group(1).equals(matcher.group(2)))
			{
				aliases.put(matcher.group(1), matcher.group(2));
			}
		}

		// A new mutable map is built and returned on every call; nothing here is cached.
		return aliases;
	}

	/** {@code old -> new} by resource location. Parsed once per edit rather than once per
	 *  chunk; empty while the config is not loaded. */
	public static Map<String, String> biomeAliases()
	{
		List<? extends String> entries;

		try
		{
			entries = BIOME_ALIASES.get();
		}
		catch (RuntimeException notLoadedYet)
		{
			// Unlike namespaceAliases this does not read the default, and it leaves the cache
			// untouched, so the first call after loading still parses.
			return Map.of();
		}

		// Compares by reference, not by contents: the same list instance returns the cached map,
		// and any other instance is reparsed even if it holds equal entries.
		if (entries == biomeAliasSource) return biomeAliases;

		Map<String, String> aliases = new LinkedHashMap<>();

		for (String entry : entries)
		{
			Matcher matcher = BIOME_ALIAS.matcher(entry);
			if (matcher.matches() && !matcher.group(1).equals(matcher.group(2)))
			{
				aliases.put(matcher.group(1), matcher.group(2));
			}
		}

		// Map.copyOf makes the cached map unmodifiable, so callers cannot alter it between chunks;
		// its iteration order is unspecified, so the order of the list is not kept.
		biomeAliases = Map.copyOf(aliases);
		biomeAliasSource = entries;

		return biomeAliases;
	}

	/**
	 * Shared by the three boolean getters: returns the loaded value, or the value passed to define
	 * (true for all three) when get() throws.
	 */
	private static boolean read(ModConfigSpec.BooleanValue value)
	{
		try
		{
			return value.get();
		}
		catch (RuntimeException notLoadedYet)
		{
			// Not loaded yet: use the default.
			return value.getDefault();
		}
	}
}
