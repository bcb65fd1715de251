/*
 * Declares interfaces that other objects are cast to: Slot gets and sets one untyped value, Blocks
 * adds template palette and entity lists, and Fluids gives the aquifer fluid picker that scan
 * reads from the generator.
 */
package com.wellevo.linggango.linggango_fixes.fixes.blend;

import java.util.List;

import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class Ducks
{
    public interface Slot
    {
        Object lf$slot();

        void lf$slot(Object value);
    }

    public interface Blocks extends Slot
    {
        List<StructureTemplate.Palette> lf$palettes();

        List<StructureTemplate.StructureEntityInfo> lf$entities();
    }

    public interface Fluids
    {
        Aquifer.FluidPicker lf$fluids();
    }

    private Ducks()
    {
    }
}
