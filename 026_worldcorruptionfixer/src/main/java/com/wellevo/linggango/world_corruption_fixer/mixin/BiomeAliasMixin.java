/*
 * Hooks the start of SerializableChunkData.parse and passes the incoming chunk tag through
 * BiomeAliases.remapChunk, so biome names are rewritten before vanilla reads them. Setting require
 * to 0 lets the game start even if the injection point is not found.
 */
package com.wellevo.linggango.world_corruption_fixer.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(SerializableChunkData.class)
public class BiomeAliasMixin {

    @ModifyVariable(
            method = "parse",
            at = @At("HEAD"),
            argsOnly = true,
            require = 0
    )
    private static CompoundTag worldfixer$aliasBiomes(CompoundTag chunk) {
        com.wellevo.linggango.world_corruption_fixer.BiomeAliases.remapChunk(chunk);
        return chunk;
    }
}
