// Stand-in for Minecraft's HitResult: whether a ray met something.
package net.minecraft.world.phys;

public class HitResult {
    private final Type type;

    protected HitResult(Type type) { this.type = type; }

    public HitResult.Type m_6662_() { return type; }

    public static enum Type {
        MISS, BLOCK, ENTITY
    }
}
