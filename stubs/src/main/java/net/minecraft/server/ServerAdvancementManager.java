// Stand-in for Minecraft's ServerAdvancementManager: the advancements the server's data packs hold.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    /** getAdvancement */
    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }

    /** Stand-in control: an advancement a data pack would load. */
    public void add(Advancement advancement) { advancements.put(advancement.m_138327_(), advancement); }
}
