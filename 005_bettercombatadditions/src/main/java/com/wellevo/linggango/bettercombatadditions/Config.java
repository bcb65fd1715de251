/*
 * Keeps the mod's settings as a Gson-mapped JSON file in the Forge config directory. load reads
 * the file, or starts from the field defaults when it is missing or unreadable, then cleans the
 * lists, rebuilds the exclusion set and writes the result back. The file on disk therefore always
 * ends up holding every field. A file that fails to parse is overwritten with defaults.
 */
package com.wellevo.linggango.bettercombatadditions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

public class Config {

	public boolean enableDamageModifiers = true;
	public boolean enableSpeedModifiers = true;
	public boolean enablePoseSwap = true;
	public boolean enableAnimationSwap = true;
	public boolean enableAttributeModifiers = true;

	public boolean enableJumpCrit = true;
	public boolean requireFullAttackStrength = true;
	public double jumpCritDamageMultiplier = 1.5;
	public boolean playCritSound = true;

	public List<String> excludedItems = new ArrayList<>();
	/**
	 * Transient so Gson neither writes nor reads it; it is rebuilt from excludedItems by sanitize,
	 * and until then isItemExcluded returns false.
	 */
	private transient Set<String> excludedItemsSet;

	public double oneHandedTwoHandWeaponDamageMultiplier = 0.5;
	public double twoHandedOneHandWeaponDamageMultiplier = 1.1;

	public double oneHandedTwoHandWeaponSpeedMultiplier = 0.6;
	public double twoHandedOneHandWeaponSpeedMultiplier = 1.25;

	public List<AttributeEntry> oneHandedTwoHandModifiers = defaultOneHandedTwoHandModifiers();
	public List<AttributeEntry> twoHandedOneHandModifiers = defaultTwoHandedOneHandModifiers();

	/**
	 * The no-arg constructor lets Gson build entries, and an entry whose JSON omits "operation"
	 * keeps "addition".
	 */
	public static class AttributeEntry {
		public String attribute;
		public String operation = "addition";
		public double amount;

		public AttributeEntry() {}

		public AttributeEntry(String attribute, String operation, double amount) {
			this.attribute = attribute;
			this.operation = operation;
			this.amount = amount;
		}
	}

	private static List<AttributeEntry> defaultOneHandedTwoHandModifiers() {
		List<AttributeEntry> list = new ArrayList<>();
		// The multiply_total amount -0.1 scales movement speed by 0.9 while a two-handed weapon is
		// held one-handed.
		list.add(new AttributeEntry("minecraft:generic.movement_speed", "multiply_total", -0.1));
		list.add(new AttributeEntry("minecraft:generic.attack_knockback", "addition", -1));
		return list;
	}

	private static List<AttributeEntry> defaultTwoHandedOneHandModifiers() {
		List<AttributeEntry> list = new ArrayList<>();
		list.add(new AttributeEntry("minecraft:generic.attack_knockback", "addition", 1));
		return list;
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final File CONFIG_FILE = new File(
			FMLPaths.CONFIGDIR.get().toFile(), BetterCombatAdditions.MODID + ".json");

	public static Config load() {
		Config config = null;
		if (CONFIG_FILE.exists()) {
			try (FileReader reader = new FileReader(CONFIG_FILE)) {
				config = GSON.fromJson(reader, Config.class);
			} catch (Exception e) {
				BetterCombatAdditions.LOGGER.error("Failed to read config, using defaults", e);
			}
		}
		// Gson returns null for an empty file, so that case also falls back to defaults.
		if (config == null) config = new Config();
		config.sanitize();
		// Writing back right after loading normalises the file, adding any fields it was missing
		// and dropping entries that sanitize removed.
		config.save();
		return config;
	}

	private void sanitize() {
		if (excludedItems == null) excludedItems = new ArrayList<>();
		if (oneHandedTwoHandModifiers == null) oneHandedTwoHandModifiers = new ArrayList<>();
		if (twoHandedOneHandModifiers == null) twoHandedOneHandModifiers = new ArrayList<>();
		// Entries without an attribute would be skipped later anyway, so they are removed here and
		// are not written back.
		oneHandedTwoHandModifiers.removeIf(e -> e == null || e.attribute == null);
		twoHandedOneHandModifiers.removeIf(e -> e == null || e.attribute == null);
		excludedItemsSet = new HashSet<>(excludedItems);
	}

	public void save() {
		try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
			GSON.toJson(this, writer);
		} catch (Exception e) {
			BetterCombatAdditions.LOGGER.error("Failed to write config", e);
		}
	}

	public boolean isItemExcluded(String itemId) {
		// Matching is exact and case-sensitive against full ids such as "minecraft:iron_sword".
		return excludedItemsSet != null && excludedItemsSet.contains(itemId);
	}
}
