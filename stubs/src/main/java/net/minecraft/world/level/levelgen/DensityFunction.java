// Stand-in for Minecraft's DensityFunction: a density at a block position, and its range.
package net.minecraft.world.level.levelgen;

public interface DensityFunction {
    double m_207386_(FunctionContext context);

    double m_207402_();

    double m_207401_();

    interface FunctionContext {
        int m_207115_();

        int m_207114_();

        int m_207113_();
    }
}
