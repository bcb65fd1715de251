/*
 * Mixin accessor interface over SinglePoolElement that exposes its private template lookup and its
 * processor list, so the blending code can read a pool element's blocks and the processors applied
 * to them.
 */
package com.wellevo.linggango.linggango_fixes.mixin.structure;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** A single pool element's template and processors. */
@Mixin(SinglePoolElement.class)
public interface BlendElementAccessor {
    /**
     * Calls the element's own template lookup with the given manager, so the template is the one
     * the element itself would load.
     */
    @Invoker("getTemplate")
    StructureTemplate lf$template(StructureTemplateManager manager);

    @Accessor("processors")
    Holder<StructureProcessorList> lf$processors();
}
