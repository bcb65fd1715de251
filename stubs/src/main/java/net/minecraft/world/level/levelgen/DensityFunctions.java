// Stand-in for Minecraft's DensityFunctions: the beardifier slot and its no-structure marker.
package net.minecraft.world.level.levelgen;

public final class DensityFunctions {
    private DensityFunctions() {
    }

    public interface BeardifierOrMarker extends DensityFunction {
    }

    enum BeardifierMarker implements BeardifierOrMarker {
        INSTANCE;

        @Override
        public double m_207386_(FunctionContext context) { return 0.0; }

        @Override
        public double m_207402_() { return 0.0; }

        @Override
        public double m_207401_() { return 0.0; }
    }
}
