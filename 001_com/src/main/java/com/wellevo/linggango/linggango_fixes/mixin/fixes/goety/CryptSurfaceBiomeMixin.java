package com.wellevo.linggango.linggango_fixes.mixin.fixes.goety;

import com.Polarice3.Goety.common.world.structures.CryptStructure;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the generation point lookup of Goety's {@code CryptStructure}: the
 * candidate from {@code _findGenerationPoint} is kept only if it lies at or
 * below Y=79 and the biome at the terrain surface above it passes the
 * structure's biome filter.
 *
 * <p>
 * Only the concrete crypt class is affected; every other structure type
 * passes through untouched.
 */
@Mixin(Structure.class)
public abstract class CryptSurfaceBiomeMixin {

    @Inject(method = "findValidGenerationPoint", at = @At("HEAD"), cancellable = true)
    private void linggango$cryptPlacement(
            Structure.GenerationContext context,
            CallbackInfoReturnable<Optional<Structure.GenerationStub>> cir) {
        // The match is on the exact runtime class name, so subclasses of the crypt keep the normal
        // lookup. Every other structure returns here and leaves cir untouched.
        if (!getClass().getName().equals("com.Polarice3.Goety.common.world.structures.CryptStructure"))
            return;

        // Setting the return value cancels the original method. An empty result from
        // _findGenerationPoint, or a rejected stub, means no crypt at this spot.
        cir.setReturnValue(((CryptStructure) (Object) this)
                ._findGenerationPoint(context)
                .filter(stub -> {
                    BlockPos pos = stub.f_226669_();
                    if (!(pos.m_123342_() <= 79))
                        return false;
                    // The biome filter is checked at this surface height rather than at the stub's
                    // own Y, so a buried crypt is judged by the biome above it.
                    int y = context.f_226622_().m_214096_(pos.m_123341_(), pos.m_123343_(),
                            Heightmap.Types.WORLD_SURFACE_WG, context.f_226629_(), context.f_226624_());
                    boolean overrideConditionBetterBeHigherThanActualY = context.f_226630_()
                            .test(context.f_226623_().m_203407_(QuartPos.m_175400_(pos.m_123341_()),
                                    QuartPos.m_175400_(y), QuartPos.m_175400_(pos.m_123343_()),
                                    context.f_226624_().m_224579_()));

                    return overrideConditionBetterBeHigherThanActualY;
                }));
    }

}
