/*
 * Wraps the rendering of Iron's Spellbooks TraceParticle so that an exception thrown while the
 * particle writes vertices cannot leave a half-written vertex in the shared BufferBuilder. Before
 * rendering, the wrapper reads four private BufferBuilder cursor fields through the nested
 * accessor interface. On any Throwable it writes those values back and removes the particle. A
 * static flag makes sure only the first failure is logged.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.irons;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import io.redspace.ironsspellbooks.particle.TraceParticle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = TraceParticle.class, remap = false)
public abstract class TraceParticleRenderGuardMixin extends TextureSheetParticle {

    @Unique
    private static final Logger linggango_fixes$LOGGER = LogManager.getLogger("linggango_fixes");

    /**
     * Static, so one flag is shared by every TraceParticle; once set to true it stays true, and
     * later failures are still rewound but not logged.
     */
    @Unique
    private static boolean linggango_fixes$reported = false;

    /**
     * Only needed so the class compiles against TextureSheetParticle, which has no no-argument
     * constructor.
     */
    protected TraceParticleRenderGuardMixin(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /**
     * Renders the particle; if rendering throws, rewinds the buffer to its state before the
     * call and removes the particle. The first failure is logged once.
     */
    @WrapMethod(method = {"render", "m_5744_"})
    private void linggango_fixes$surviveBrokenTraceParticle(VertexConsumer vertexConsumer, Camera camera, float partialTick, Operation<Void> original) {
        // Only a BufferBuilder can be rewound; anything else renders unguarded.
        if (!(vertexConsumer instanceof BufferBuilder)) {
            original.call(vertexConsumer, camera, partialTick);
            return;
        }
        // This cast succeeds because the BufferBuilderCursor mixin adds that interface to
        // BufferBuilder, and the instanceof check above has already ruled out every other
        // consumer.
        BufferBuilderCursor builder = (BufferBuilderCursor) vertexConsumer;
        // Snapshot the write cursor before the particle appends anything.
        int nextElementByteSnapshot = builder.linggango_fixes$getNextElementByte();
        int verticesSnapshot = builder.linggango_fixes$getVertices();
        int elementIndexSnapshot = builder.linggango_fixes$getElementIndex();
        VertexFormatElement currentElementSnapshot = builder.linggango_fixes$getCurrentElement();
        // Catches Throwable, not just Exception, so Errors raised during rendering are also
        // swallowed after the rewind and are never rethrown.
        try {
            original.call(vertexConsumer, camera, partialTick);
        } catch (Throwable throwable) {
            // Drop the partly written vertices, then remove the particle.
            builder.linggango_fixes$setNextElementByte(nextElementByteSnapshot);
            builder.linggango_fixes$setVertices(verticesSnapshot);
            builder.linggango_fixes$setElementIndex(elementIndexSnapshot);
            builder.linggango_fixes$setCurrentElement(currentElementSnapshot);
            this.m_107274_();
            if (!linggango_fixes$reported) {
                linggango_fixes$reported = true;
                linggango_fixes$LOGGER.error("Iron's TraceParticle failed to render; rewound the particle buffer and killed the particle. "
                        + "Further failures are silent. Add -XX:-OmitStackTraceInFastThrow to the JVM args to get a real stack trace for this.", throwable);
            }
        }
    }

    /**
     * The BufferBuilder cursor fields the rewind restores.
     */
    @Mixin(BufferBuilder.class)
    public interface BufferBuilderCursor {

        /**
         * Each field gets a getter and setter pair; the string must match BufferBuilder's private
         * field name exactly, or the accessor fails to apply.
         */
        @Accessor("nextElementByte")
        int linggango_fixes$getNextElementByte();

        @Accessor("nextElementByte")
        void linggango_fixes$setNextElementByte(int value);

        @Accessor("vertices")
        int linggango_fixes$getVertices();

        @Accessor("vertices")
        void linggango_fixes$setVertices(int value);

        @Accessor("elementIndex")
        int linggango_fixes$getElementIndex();

        @Accessor("elementIndex")
        void linggango_fixes$setElementIndex(int value);

        @Accessor("currentElement")
        VertexFormatElement linggango_fixes$getCurrentElement();

        @Accessor("currentElement")
        void linggango_fixes$setCurrentElement(VertexFormatElement value);
    }
}
