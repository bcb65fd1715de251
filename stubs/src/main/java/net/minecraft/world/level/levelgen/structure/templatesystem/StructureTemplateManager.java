// Stand-in for Minecraft's StructureTemplateManager: templates by id.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    /** Stand-in control: a template file the manager would load under this id. */
    public void put(ResourceLocation id, StructureTemplate template) { templates.put(id, template); }

    public StructureTemplate m_230359_(ResourceLocation id) { return templates.get(id); }
}
