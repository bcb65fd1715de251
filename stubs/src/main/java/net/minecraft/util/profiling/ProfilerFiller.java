// Stand-in for Minecraft's ProfilerFiller: profiling is not modelled.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
