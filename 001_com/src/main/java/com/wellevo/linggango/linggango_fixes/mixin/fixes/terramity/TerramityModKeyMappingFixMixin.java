/*
 * Guards the client-side key update for key mappings whose classes are in Terramity's package, and
 * leaves every other key mapping handled as before.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.terramity;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(KeyMapping.class)
public class TerramityModKeyMappingFixMixin {
    @Redirect(method = "set(Lcom/mojang/blaze3d/platform/InputConstants$Key;Z)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/KeyMapping;setDown(Z)V"))
    private static void linggango_fixes$skipUnsafeTerramityKeybind(KeyMapping mapping, boolean isDown) {
        // Terramity key mappings are only updated while a connection and a local player exist.
        if (mapping.getClass().getName().startsWith("net.mcreator.terramity.")) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.m_91403_() == null || minecraft.f_91074_ == null) {
                // Returning here leaves the mapping's pressed state as it was. Mappings outside
                // that package never reach this check because of the package-name test above.
                return;
            }
        }
        mapping.m_7249_(isDown);
    }
}
