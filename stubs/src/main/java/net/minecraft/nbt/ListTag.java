// Stand-in for Minecraft's ListTag: the values of an NBT list, kept as NbtIo reads them.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    final List<Object> items = new ArrayList<>();
    byte elementType;

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        copy.elementType = elementType;
        for (Object item : items) copy.items.add(item instanceof Tag t ? t.m_6426_() : item);
        return copy;
    }
}
