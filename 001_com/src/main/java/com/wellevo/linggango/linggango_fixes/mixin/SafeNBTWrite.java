/*
 * Wraps CompoundTag's write so that a ConcurrentModificationException thrown during serialization
 * is caught and logged rather than propagated to the caller.
 */
package com.wellevo.linggango.linggango_fixes.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ConcurrentModificationException;

import net.minecraft.nbt.CompoundTag;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(CompoundTag.class)
public class SafeNBTWrite {
    @Unique private static final Logger linggango_fixes$LOGGER = LogManager.getLogger("linggango_fixes");

    @WrapMethod(method = "write(Ljava/io/DataOutput;)V")
    private void linggangofixes$surviveConcurrentModification(DataOutput pOutput, Operation<Void> original) throws IOException {
        try {
            original.call(pOutput);
        } catch (ConcurrentModificationException e) {
            // A zero byte is NBT's end tag, so it closes the compound after the entries already
            // written and leaves the stream parseable.
            pOutput.writeByte(0);
            linggango_fixes$LOGGER.warn("NBT compound was modified while being written; truncated it instead of crashing.", e);
        }
    }
}
