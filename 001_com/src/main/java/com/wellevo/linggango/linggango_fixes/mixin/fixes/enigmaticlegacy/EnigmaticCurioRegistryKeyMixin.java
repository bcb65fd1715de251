package com.wellevo.linggango.linggango_fixes.mixin.fixes.enigmaticlegacy;

import com.wellevo.linggango.linggango_fixes.fixes.enigmaticlegacy.EnigmaticRegistryKeyNpeFix;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Defensive registry-key lookup for Enigmatic Legacy: {@code VoidPearl} / {@code EnigmaticItem} look up a
 *  registry key in {@code curioTick}; the lookup is routed through a fallback so a missing key doesn't crash. */
@Mixin(targets = {"com.aizistral.enigmaticlegacy.items.VoidPearl", "com.aizistral.enigmaticlegacy.items.EnigmaticItem"}, remap = false)
class EnigmaticCurioRegistryKeyMixin {

	// require = 0: the target call may be absent from either class.
	@Redirect(method = "curioTick", at = @At(value = "INVOKE",
			target = "Lnet/minecraftforge/registries/IForgeRegistry;getKey(Ljava/lang/Object;)Lnet/minecraft/resources/ResourceLocation;", remap = false), require = 0)
	private ResourceLocation linggango$effectKeyOrFallback(IForgeRegistry<Object> registry, Object effect) {
		// The handler receives the registry and argument that getKey would have been given, and
		// its result is used wherever getKey's result was. Typing the registry as
		// IForgeRegistry<Object> lets one handler fit both target classes.
		return EnigmaticRegistryKeyNpeFix.keyOrFallback(registry, effect);
	}
}
