/*
 * Marks a blaze3d Uniform as closed by nulling its int and float buffer fields after close()
 * returns. It also answers ClosedUniform's query by testing both fields.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.mahoutsukai;

import com.wellevo.linggango.linggango_fixes.fixes.render.ClosedUniform;
import com.mojang.blaze3d.shaders.Uniform;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears a Uniform's buffers once it has been closed, so a closed Uniform can be recognised
 * through {@link ClosedUniform}.
 */
@Mixin(Uniform.class)
public class UniformDoubleCloseFixMixin implements ClosedUniform {

    @Shadow
    @Final
    @Mutable
    private IntBuffer f_85588_;

    @Shadow
    @Final
    @Mutable
    private FloatBuffer f_85589_;

    /**
     * Runs at RETURN, so the fields are cleared only after close() has finished; if close()
     * throws, they keep their values.
     */
    @Inject(method = "close", at = @At("RETURN"))
    private void linggango$forgetFreedBuffers(CallbackInfo ci) {
        this.f_85588_ = null;
        this.f_85589_ = null;
    }

    @Override
    public boolean linggango$isClosed() {
        // Reports closed only when both buffers are null, which the close() injection guarantees
        // by clearing both of them together.
        return this.f_85588_ == null && this.f_85589_ == null;
    }
}
