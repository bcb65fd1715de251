// Stand-in for FTB Library's SNBTCompoundTag: a CompoundTag written as SNBT text.
package dev.ftb.mods.ftblibrary.snbt;

import net.minecraft.nbt.CompoundTag;

public class SNBTCompoundTag extends CompoundTag {
}
