package com.wellevo.linggango.linggango_fixes.mixin.fixes.mowzies;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The target is named by string, so this mixin compiles without the mod's classes on the
 * classpath.
 */
@Mixin(targets = "com.bobmowzie.mowziesmobs.server.entity.MowzieEntity", remap = false)
public class MowzieSpawnCrashFixMixin {

	/**
	 * Replaces a {@link ServerLevelAccessor} passed to the spawn predicate with its underlying
	 * server level, so the predicate always works on a real level. Other accessors pass through
	 * unchanged.
	 */
	@ModifyVariable(method = "spawnPredicate", at = @At("HEAD"), argsOnly = true, remap = false)
	private static LevelAccessor linggango$modifyWorld(LevelAccessor world) {
		// The instanceof test also fails for null, which falls through and is returned as passed.
		if (world instanceof ServerLevelAccessor accessor) {
			return accessor.m_6018_();
		}
		return world;
	}
}
