// Stand-in for Minecraft's MemoryAccessor: only the members this project calls.
package net.minecraft.world.entity.ai.behavior.declarative;

public class MemoryAccessor {
}
