/*
 * Drives the attribute limit fix through its load-complete event. The config file it writes holds
 * an enabled max-health entry with a raised limit. An edited file changes only the enabled
 * attributes, and a file that is already complete is left as written. The original file and limits
 * are put back at the end.
 */
package com.wellevo.linggango.linggango_fixes.attributefix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import example.Host;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.loading.FMLPaths;

class AttributeFixTest {
    @Test
    void writesDefaultsAtLoadCompleteAndAppliesOnlyEnabledEntries() throws Exception {
        Host host = Host.get();
        Path file = FMLPaths.CONFIGDIR.get().resolve("attributefix.json");
        // Other tests register attributes after the host's load: bring the file up to date with them first.
        host.postOnModBus(host.mod("attributefix"), new FMLLoadCompleteEvent());
        String original = Files.readString(file);
        JsonObject attributes = JsonParser.parseString(original).getAsJsonObject().getAsJsonObject("attributes");
        JsonObject health = attributes.getAsJsonObject("minecraft:generic.max_health");
        assertTrue(health.get("enabled").getAsBoolean());
        assertEquals(1.0E6, health.getAsJsonObject("max").get("value").getAsDouble());
        assertEquals(1024.0, health.getAsJsonObject("max").get("default").getAsDouble());
        RangedAttribute maxHealth = (RangedAttribute) Attributes.f_22276_;
        RangedAttribute armor = (RangedAttribute) Attributes.f_22284_;
        assertEquals(1.0E6, maxHealth.m_147362_());
        assertEquals(1.0E6, armor.m_147362_());

        // Max health is lowered to 500 while armor is disabled with its limit at 77, so the reload
        // shows an enabled entry applied and a disabled one ignored.
        attributes.getAsJsonObject("minecraft:generic.max_health").getAsJsonObject("max").addProperty("value", 500);
        JsonObject armorEntry = attributes.getAsJsonObject("minecraft:generic.armor");
        armorEntry.addProperty("enabled", false);
        armorEntry.getAsJsonObject("max").addProperty("value", 77);
        JsonObject root = new JsonObject();
        // Only the attributes object is written, as one compact line from toString, so any line
        // break found later means the file was written again.
        root.add("attributes", attributes);
        try {
            Files.writeString(file, root.toString());
            host.postOnModBus(host.mod("attributefix"), new FMLLoadCompleteEvent());
            assertEquals(500.0, maxHealth.m_147362_());
            // The disabled armor entry's 77 is not applied, so its bound stays at 1.0E6.
            assertEquals(1.0E6, armor.m_147362_());
            assertFalse(Files.readString(file).contains("\n"), "a complete file is not rewritten");
        } finally {
            // Restoring the file and posting load-complete again puts max health back to 1.0E6 for
            // the other tests, as the last assertion checks.
            Files.writeString(file, original);
            host.postOnModBus(host.mod("attributefix"), new FMLLoadCompleteEvent());
        }
        assertEquals(1.0E6, maxHealth.m_147362_());
    }
}
