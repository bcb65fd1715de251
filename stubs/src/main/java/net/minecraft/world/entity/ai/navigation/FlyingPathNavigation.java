// Stand-in for Minecraft's FlyingPathNavigation: the mob it steers.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;

    public FlyingPathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }
}
