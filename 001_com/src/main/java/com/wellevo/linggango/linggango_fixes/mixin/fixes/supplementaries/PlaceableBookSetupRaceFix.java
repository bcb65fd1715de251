package com.wellevo.linggango.linggango_fixes.mixin.fixes.supplementaries;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;

import net.mehvahdjukaar.supplementaries.common.block.placeable_book.BookType;
import net.mehvahdjukaar.supplementaries.common.block.placeable_book.PlaceableBookManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Serializes {@code setup()} and {@code getAll()} behind one lock so callers on
 * other threads never see the static book list while it is being filled.
 * {@code setup()} runs only once, and {@code getAll()} runs it first if needed.
 */
@Mixin(value = PlaceableBookManager.class, remap = false)
public abstract class PlaceableBookSetupRaceFix {

    @Unique
    private static final Object lf$LOCK = new Object();

    @Unique
    private static boolean lf$setupDone;

    @WrapMethod(method = "setup")
    private static void lf$setupOnce(Operation<Void> original) {
        synchronized (lf$LOCK) {
            if (lf$setupDone) {
                return;
            }
            // The flag is set only after original.call() returns, so if setup throws, the next
            // caller runs it again.
            original.call();
            lf$setupDone = true;
        }
    }

    @WrapMethod(method = "getAll")
    private static ArrayList<BookType> lf$getAllAfterSetup(Operation<ArrayList<BookType>> original) {
        synchronized (lf$LOCK) {
            if (!lf$setupDone) {
                // This call goes through lf$setupOnce, which takes lf$LOCK again while it is
                // already held. Java monitors are reentrant, so this does not deadlock.
                PlaceableBookManager.setup();
            }
            return original.call();
        }
    }
}
