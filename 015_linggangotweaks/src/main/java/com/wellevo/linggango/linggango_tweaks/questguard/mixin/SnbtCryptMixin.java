package com.wellevo.linggango.linggango_tweaks.questguard.mixin;

import com.wellevo.linggango.linggango_tweaks.questguard.QuestGuard;

import dev.ftb.mods.ftblibrary.FTBLibrary;
import dev.ftb.mods.ftblibrary.snbt.SNBT;
import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;
import dev.ftb.mods.ftblibrary.snbt.SNBTSyntaxException;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes quest file I/O through {@link QuestGuard}.
 *
 * <p>Quest files are read and written through {@code SNBT.read(Path)} / {@code SNBT.write(Path, CompoundTag)},
 * so patching these two methods covers both load and save.
 */
@Mixin(value = SNBT.class, remap = false)
public abstract class SnbtCryptMixin {

    /**
     * Opens a sealed quest file into ordinary SNBT before FTB Quests reads it. An unsealed quest file is
     * parsed as is; any other path falls through to the normal read.
     */
    @Inject(method = "read", at = @At("HEAD"), cancellable = true)
    private static void linggango$unseal(Path path, CallbackInfoReturnable<SNBTCompoundTag> cir) {
        List<String> lines = QuestGuard.unseal(path);
        // null means "not ours or unopenable", and the original SNBT.read then runs on the raw
        // file.
        if (lines == null) return;
        try {
            // Setting a return value cancels the original read. On any failure below, the caller
            // gets null instead.
            cir.setReturnValue(SNBT.readLines(lines));
        } catch (SNBTSyntaxException e) {
            FTBLibrary.LOGGER.error("Failed to read " + path + ": " + e.getMessage());
            cir.setReturnValue(null);
        } catch (Exception e) {
            FTBLibrary.LOGGER.error("Failed to read " + path + ": " + e);
            e.printStackTrace();
            cir.setReturnValue(null);
        }
    }

    /**
     * Replaces the plain write with a sealed one when this process is dealing in sealed quest data. The
     * SNBT text still comes from {@code SNBT.writeLines}.
     */
    @Inject(method = "write", at = @At("HEAD"), cancellable = true)
    private static void linggango$seal(Path path, CompoundTag nbt, CallbackInfoReturnable<Boolean> cir) {
        if (QuestGuard.shouldSeal(path)) {
            // Whether the sealed write succeeded becomes write's result. When shouldSeal is false,
            // the original plain write runs.
            cir.setReturnValue(QuestGuard.seal(path, SNBT.writeLines(nbt)));
        }
    }
}
