package com.wellevo.linggango.linggango_fixes.mixin.structure;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;
import net.minecraft.world.level.levelgen.Beardifier;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The Beardifier's piece and junction iterators, so that Blend can drop the pieces whose terrain it
 * blends itself.
 */
@Mixin(Beardifier.class)
public interface BlendBeardAccessor {
    @Accessor("pieceIterator")
    ObjectListIterator<Beardifier.Rigid> lf$pieces();

    @Accessor("junctionIterator")
    ObjectListIterator<JigsawJunction> lf$junctions();
}
