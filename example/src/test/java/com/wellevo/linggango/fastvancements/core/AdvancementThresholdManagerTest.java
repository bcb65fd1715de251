/*
 * Checks AdvancementThresholdManager.passesThreshold against count thresholds gathered from the
 * test data pack's inventory_changed criteria. Each stack is built with the mixin applied and is
 * stamped with a previous size through the duck interface. The test then writes a new criterion
 * file, reloads data and expects its threshold to count. Finally it deletes the file and reloads
 * again, so later tests see the original thresholds.
 */
package com.wellevo.linggango.fastvancements.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.wellevo.linggango.fastvancements.duck.FastDuck;
import com.wellevo.linggango.fastvancements.mixin.Applied;

import example.Host;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

class AdvancementThresholdManagerTest {
    /**
     * `before` is stamped as the previous size after the stack is created with `after` as its
     * count.
     */
    private static boolean passes(int before, int after) {
        ItemStack stack = Applied.stack(new Item(), after);
        ((FastDuck.ItemStackDuck) stack).fastvancements$setPrevSize(before);
        return AdvancementThresholdManager.passesThreshold(stack);
    }

    @Test
    void dataReloadKeepsTheCountThresholdsOfInventoryChangedCriteria() throws Exception {
        Host host = Host.get();
        assertTrue(passes(10, 20), "crosses 16 (a plain count)");
        assertTrue(passes(63, 64), "crosses 64 (a min)");
        assertFalse(passes(20, 30), "crosses nothing");
        assertFalse(passes(3, 6), "5 belongs to a location criterion");
        // -1 stands for an unrecorded previous size.
        assertTrue(passes(-1, 30) && passes(30, 20), "unknown sizes and decreases pass");

        // Resolves the resource folder on disk so that a file written there is picked up by
        // reloadData; this requires the resources to be a directory.
        Path folder = Path.of(getClass().getResource("/data/fastvancements_test/advancement").toURI());
        Path added = folder.resolve("more.json");
        // A min of 25 lies between 20 and 30, so the same change that crossed nothing before now
        // passes.
        Files.writeString(added, "{\"criteria\":{\"c\":{\"trigger\":\"minecraft:inventory_changed\",\"conditions\":{\"items\":[{\"count\":{\"min\":25}}]}}}}");
        try {
            host.reloadData();
            assertTrue(passes(20, 30));
        } finally {
            // Deletes and reloads even if the assertion fails, so the extra threshold does not
            // outlive the test.
            Files.delete(added);
            host.reloadData();
        }
        assertFalse(passes(20, 30));
    }
}
