// Stand-in for Minecraft's BlockHitResult: what a ray met.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    public static final BlockHitResult MISS = new BlockHitResult(HitResult.Type.MISS);

    public BlockHitResult(HitResult.Type type) { super(type); }
}
