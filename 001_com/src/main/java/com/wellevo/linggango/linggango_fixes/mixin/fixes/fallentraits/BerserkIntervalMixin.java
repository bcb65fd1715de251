package com.wellevo.linggango.linggango_fixes.mixin.fixes.fallentraits;

import net.kayn.fallen_traits.content.traits.legendary.BerserkTrait;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Replaces Berserk's attack-interval table: levels are clamped to 1..3 and mapped to the intervals below. */
@Mixin(value = BerserkTrait.class, remap = false)
public abstract class BerserkIntervalMixin {

	/** Attack interval in ticks, indexed by level - 1. */
	@Unique
	private static final int[] linggango$INTERVALS = {14, 10, 7};

	/**
	 * Cancelling at HEAD means upstream's own interval table is never read.
	 */
	@Inject(method = "getIntervalTicks", at = @At("HEAD"), cancellable = true)
	private static void linggango$attackFloor(int level, CallbackInfoReturnable<Integer> cir) {
		// Levels of 0 or less give 14 ticks and levels above 3 give 7. For example, level 2 reads
		// index 1, which is 10 ticks.
		cir.setReturnValue(linggango$INTERVALS[Math.min(Math.max(level, 1), linggango$INTERVALS.length) - 1]);
	}
}
