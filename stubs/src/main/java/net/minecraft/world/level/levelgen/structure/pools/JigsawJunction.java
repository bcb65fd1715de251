// Stand-in for Minecraft's JigsawJunction: where two jigsaw pieces meet.
package net.minecraft.world.level.levelgen.structure.pools;

public class JigsawJunction {
}
