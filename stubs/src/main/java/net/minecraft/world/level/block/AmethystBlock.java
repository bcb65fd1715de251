// Stand-in for Minecraft's AmethystBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class AmethystBlock extends Block {
}
