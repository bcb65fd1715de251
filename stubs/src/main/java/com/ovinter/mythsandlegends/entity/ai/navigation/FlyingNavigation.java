// Stand-in for the Myths & Legends mod's FlyingNavigation: its escape direction scoring.
package com.ovinter.mythsandlegends.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FlyingNavigation extends FlyingPathNavigation {
    public FlyingNavigation(Mob mob, Level level) { super(mob, level); }

    private double evaluateEscapeDirection(Vec3 entityPos, Vec3 direction, BlockPos obstacle) { return 0.0; }

    private Vec3 calculateEscapeVector(Vec3 entityPos, BlockPos obstacle) { return null; }
}
