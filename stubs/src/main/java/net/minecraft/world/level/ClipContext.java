// Stand-in for Minecraft's ClipContext: only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    public static enum Block {
        COLLIDER
    }

    public static enum Fluid {
        NONE
    }

    public ClipContext(Vec3 vec3, Vec3 vec31, ClipContext.Block block, ClipContext.Fluid fluid, Entity entity) {
    }
}
