/*
 * Collects the distinct count thresholds of inventory_changed criteria across all loaded
 * advancement JSON and answers whether a stack's growth crosses one of them. On each data reload,
 * prepare walks every advancement resource into a fresh sorted set, and apply swaps that set into
 * the shared static field, which passesThreshold reads on each inventory trigger. passesThreshold
 * relies on a previous size stamped on the stack through FastDuck.ItemStackDuck; an unstamped
 * stack reads as unknown and is always let through.
 */
package com.wellevo.linggango.fastvancements.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellevo.linggango.fastvancements.duck.FastDuck;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * Scans advancement JSON and extracts inventory thresholds.
 */
public final class AdvancementThresholdManager extends SimplePreparableReloadListener<TreeSet<Integer>> {

    /**
     * Criteria whose trigger string differs from this exact value contribute no thresholds.
     */
    private static final String INVENTORY_CHANGED_ID = "minecraft:inventory_changed";
    private static final String ADVANCEMENT_FOLDER = "advancement";

    // Replaced wholesale on each reload; volatile for cross-thread visibility.
    private static volatile TreeSet<Integer> thresholds = new TreeSet<>();

    @Override
    protected TreeSet<Integer> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        // Built into a local set so readers keep seeing the old thresholds until apply runs.
        TreeSet<Integer> collected = new TreeSet<>();

        Map<ResourceLocation, Resource> resources =
            resourceManager.listResources(ADVANCEMENT_FOLDER, loc -> loc.getPath().endsWith(".json"));

        for (Resource resource : resources.values()) {
            // A file that fails to open or parse, or whose count value throws on getAsInt, is
            // abandoned from that point; thresholds added from it before the failure stay in the
            // set.
            try (InputStreamReader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                JsonObject root = GsonHelper.parse(reader);
                collectThresholds(root, collected);
            } catch (IOException | RuntimeException ignored) {
                // Ignore parse errors and keep scanning.
            }
        }

        return collected;
    }

    /**
     * Only criteria, then conditions, then each entry of the items array, then its count is read.
     * A count object contributes only its min and a plain number contributes itself; e.g. counts
     * {"min":16} and 64 add 16 and 64, while an item with no count adds nothing.
     */
    private static void collectThresholds(JsonObject root, TreeSet<Integer> collected) {
        if (!root.has("criteria") || !root.get("criteria").isJsonObject()) return;
        JsonObject criteria = root.getAsJsonObject("criteria");
        for (Map.Entry<String, JsonElement> entry : criteria.entrySet()) {
            if (!entry.getValue().isJsonObject()) continue;
            JsonObject criterion = entry.getValue().getAsJsonObject();

            JsonElement triggerElem = criterion.get("trigger");
            if (triggerElem == null || !triggerElem.isJsonPrimitive()) continue;
            if (!INVENTORY_CHANGED_ID.equals(triggerElem.getAsString())) continue;

            JsonElement conditionsElem = criterion.get("conditions");
            if (conditionsElem == null || !conditionsElem.isJsonObject()) continue;
            JsonObject conditions = conditionsElem.getAsJsonObject();

            if (!conditions.has("items") || !conditions.get("items").isJsonArray()) continue;
            for (JsonElement itemElem : conditions.getAsJsonArray("items")) {
                if (!itemElem.isJsonObject()) continue;
                JsonObject itemObj = itemElem.getAsJsonObject();
                if (!itemObj.has("count")) continue;

                JsonElement countElem = itemObj.get("count");
                if (countElem.isJsonObject()) {
                    JsonElement minElem = countElem.getAsJsonObject().get("min");
                    if (minElem != null && minElem.isJsonPrimitive()) {
                        collected.add(minElem.getAsInt());
                    }
                } else if (countElem.isJsonPrimitive()) {
                    collected.add(countElem.getAsInt());
                }
            }
        }
    }

    @Override
    protected void apply(TreeSet<Integer> collected, @NotNull ResourceManager resourceManager, ProfilerFiller profiler) {
        // The whole set is published in one volatile write, so readers see either the old set or
        // the new one, never a partly filled one.
        thresholds = collected;
    }

    /**
     * Returns "true" when the delta should be allowed through.
     */
    public static boolean passesThreshold(ItemStack stack) {
        int prev = ((FastDuck.ItemStackDuck) (Object) stack).fastvancements$getPrevSize();
        int cur  = stack.getCount();

        // Example with thresholds {16, 64}: prev 10 to cur 20 crosses 16 and passes; prev 20 to
        // cur 30 crosses none and is filtered; prev 30 to cur 5 is a decrease and passes.
        if (prev < 0 || cur <= prev) return true; // unknown previous size or no increase: let it through

        // A crossing means the old size was below the threshold and the new size reaches it; with
        // an empty set, no growth of a stamped stack passes.
        for (int threshold : thresholds) {
            if (prev < threshold && cur >= threshold) return true; // crossing => allow
        }

        return false; // no threshold crossed
    }
}
