/*
 * Mixin on StructureTemplate implementing Ducks.Blocks: one added slot field that starts null,
 * plus getters over the template's own palette and entity lists.
 */
package com.wellevo.linggango.linggango_fixes.mixin.structure;

import java.util.List;

import com.wellevo.linggango.linggango_fixes.fixes.blend.Ducks;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/** Gives each template the slot Shapes caches its analysis in, and its palettes and entities. */
@Mixin(StructureTemplate.class)
public abstract class BlendTemplateMixin implements Ducks.Blocks {
    /**
     * The getters return these shadowed lists themselves, not copies, so anything changed through
     * them changes the template.
     */
    @Shadow
    @Final
    private List<StructureTemplate.Palette> palettes;

    @Shadow
    @Final
    private List<StructureTemplate.StructureEntityInfo> entityInfoList;

    /**
     * volatile for cross-thread visibility only; stores are not locked, so two threads may each
     * store a value and the last write stays.
     */
    @Unique
    private volatile Object lf$slot;

    @Override
    public Object lf$slot() {
        return this.lf$slot;
    }

    @Override
    public void lf$slot(Object value) {
        this.lf$slot = value;
    }

    @Override
    public List<StructureTemplate.Palette> lf$palettes() {
        return this.palettes;
    }

    @Override
    public List<StructureTemplate.StructureEntityInfo> lf$entities() {
        return this.entityInfoList;
    }
}
