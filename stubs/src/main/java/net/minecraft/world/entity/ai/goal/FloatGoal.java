// Stand-in for Minecraft's FloatGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    public FloatGoal(Mob mob) {
    }

    /**
     * Always false, unlike Minecraft's swim goal.
     */
    @Override
    public boolean m_8036_() { return false; }
}
