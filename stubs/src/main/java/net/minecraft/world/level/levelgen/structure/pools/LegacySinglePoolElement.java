// Stand-in for Minecraft's LegacySinglePoolElement.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;

/**
 * Unlike the game's class, overrides no placement settings of its parent.
 */
public class LegacySinglePoolElement extends SinglePoolElement {
    public LegacySinglePoolElement(ResourceLocation template, Holder<StructureProcessorList> processors, StructureTemplatePool.Projection projection) {
        super(template, processors, projection);
    }
}
