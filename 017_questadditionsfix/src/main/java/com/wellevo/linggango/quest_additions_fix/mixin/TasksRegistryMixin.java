package com.wellevo.linggango.quest_additions_fix.mixin;

import java.lang.reflect.Method;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Skips questsadditions.tasks.TasksRegistry#interactEntity() when the
 * interacting player is {@code null} or a fake player (e.g. ModularRouters).
 *
 * <p>{@code dev.architectury.event.EventResult} is only reached through
 * reflection at runtime, so this class has no compile-time dependency on it.
 */
@Pseudo
@Mixin(targets = "questsadditions.tasks.TasksRegistry", remap = false)
public abstract class TasksRegistryMixin {

    @Inject(
            method = "interactEntity",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onInteractEntity(
            Player player,
            Entity entity,
            InteractionHand hand,
            CallbackInfoReturnable<Object> cir
    ) {
        // Checked first, because the class-name test below would throw on a null player.
        if (player == null) {
            cancelWithArchitecturyPass(cir);
            return;
        }

        // The full name includes the package, and lower-casing makes the match case-insensitive.
        String className = player.getClass().getName().toLowerCase();

        if (className.contains("fakeplayer") || className.contains("modularrouters")) {
            cancelWithArchitecturyPass(cir);
        }
    }

    /**
     * Looks up an {@code EventResult} via reflection and sets it as the return
     * value of the injection callback.  Falls back to {@code cir.cancel()} if
     * the Architectury class or {@code interruptDefault()} is unavailable.
     */
    private void cancelWithArchitecturyPass(CallbackInfoReturnable<Object> cir) {
        try {
            Class<?> eventResultClass = Class.forName("dev.architectury.event.EventResult");

            // Prefer pass(); interruptDefault() is used if invoking pass() fails.
            Method passMethod = eventResultClass.getDeclaredMethod("interruptDefault");
            Object passResult;

            try {
                Method pass = eventResultClass.getDeclaredMethod("pass");
                passResult = pass.invoke(null);
            } catch (Exception e) {
                passResult = passMethod.invoke(null);
            }

            // Setting a return value also cancels, so the original method body never runs.
            cir.setReturnValue(passResult);

        } catch (Exception e) {
            // Reached when EventResult is absent or any lookup or invocation throws.
            cir.cancel();
        }
    }
}
