/*
 * Skips Rhino's activation-function entry when the script context is missing or has no top call
 * scope. A static HEAD inject on ScriptRuntime checks the context, logs at debug level and
 * cancels.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.rhino;

import dev.latvian.mods.rhino.Context;
import dev.latvian.mods.rhino.ScriptRuntime;
import dev.latvian.mods.rhino.Scriptable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ScriptRuntime.class, remap = false)
public class ScriptSafety
{
  @Unique private static final Logger linggango_fixes$LOGGER = LoggerFactory.getLogger("linggango_fixes");

  @Inject(
    method = "enterActivationFunction",
    at = @At("HEAD"),
    cancellable = true
  )
  private static void guardActivationScope(Context cx, Scriptable scope, CallbackInfo ci)
  {
    // Cancelling returns before any of the original method body runs. A valid context with a top
    // call scope falls through unchanged.
    if (cx == null || !cx.hasTopCallScope())
    {
      linggango_fixes$LOGGER.debug("Skipping (Context: {}) because its tryna crash.", cx);
      ci.cancel();
    }
  }
}
