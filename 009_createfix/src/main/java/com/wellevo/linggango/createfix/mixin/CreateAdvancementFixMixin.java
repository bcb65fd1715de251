/*
 * Guards the constructor of a Create advancement class: an exception from its builder-configuring
 * operator is logged, and the builder is returned instead of aborting construction, after trying
 * by reflection to give it an icon.
 */
package com.wellevo.linggango.createfix.mixin;

import java.util.function.UnaryOperator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "com.simibubi.create.foundation.advancement.CreateAdvancement", remap = false)
public abstract class CreateAdvancementFixMixin {

    @Shadow private String id;

    /**
     * Replaces only the UnaryOperator.apply call in the two-argument constructor; the constructor
     * carries on with whatever object this method returns.
     */
    @Redirect(method = "<init>(Ljava/lang/String;Ljava/util/function/UnaryOperator;)V",
              at = @At(value = "INVOKE", target = "Ljava/util/function/UnaryOperator;apply(Ljava/lang/Object;)Ljava/lang/Object;"))
    private Object safeApply(UnaryOperator<Object> op, Object builder) {
        try {
            return op.apply(builder);
        } catch (Throwable t) {
            System.err.println("[CreateFix] Handled registry-loading crash for advancement '" + id + "': " + t.getMessage());
            // Give the builder a fallback icon so the advancement can still be built
            try {
                // getDeclaredField searches only the builder's own runtime class, not its
                // superclasses; if no such field is found, the failure is only logged.
                java.lang.reflect.Field iconField = builder.getClass().getDeclaredField("icon");
                iconField.setAccessible(true);
                iconField.set(builder, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42127_));
            } catch (Throwable ex) {
                System.err.println("[CreateFix] Failed to assign fallback icon for '" + id + "': " + ex.getMessage());
            }
            // Returned even when the icon could not be set.
            return builder;
        }
    }
}
