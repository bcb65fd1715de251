// Stand-in for Minecraft's Beardifier: the rigid pieces and junctions whose terrain it adapts.
package net.minecraft.world.level.levelgen;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectListIterator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;

public class Beardifier implements DensityFunctions.BeardifierOrMarker {
    private final ObjectListIterator<Rigid> pieceIterator;
    private final ObjectListIterator<JigsawJunction> junctionIterator;

    public Beardifier(ObjectArrayList<Rigid> pieces, ObjectArrayList<JigsawJunction> junctions) {
        this.pieceIterator = pieces.iterator();
        this.junctionIterator = junctions.iterator();
    }

    /**
     * Always 0 here, so structure pieces and junctions never reshape terrain; Minecraft's sums
     * their contributions near the point.
     */
    @Override
    public double m_207386_(DensityFunction.FunctionContext context) { return 0.0; }

    @Override
    public double m_207402_() { return Double.NEGATIVE_INFINITY; }

    @Override
    public double m_207401_() { return Double.POSITIVE_INFINITY; }

    public record Rigid(BoundingBox f_223944_, TerrainAdjustment f_223945_, int f_223946_) {
    }
}
