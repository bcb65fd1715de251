/*
 * Exposes GameRenderer's private reloadShaders method to other code, which casts a GameRenderer
 * instance to this interface and calls invokeReloadShaders with a resource provider.
 */
package com.wellevo.linggango.shading_begone.mixin;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(GameRenderer.class)
public interface GameRendererInvoker {

    @Invoker("reloadShaders")
    void invokeReloadShaders(final ResourceProvider resourceManager);
}
