// Stand-in for FTB Library's SNBT: writes a tag to a text file.
package dev.ftb.mods.ftblibrary.snbt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;

public class SNBT {
    public static boolean write(Path path, CompoundTag tag) {
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            Files.writeString(path, tag.toString());
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
