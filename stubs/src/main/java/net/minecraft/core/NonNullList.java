// Stand-in for Minecraft's NonNullList: a list that refuses nulls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Objects;

public class NonNullList<E> extends ArrayList<E> {
    public static <E> NonNullList<E> m_122779_() { return new NonNullList<>(); }

    /** withSize */
    public static <E> NonNullList<E> m_122780_(int size, E fill) {
        NonNullList<E> list = new NonNullList<>();
        for (int i = 0; i < size; i++) list.add(fill);
        return list;
    }

    @Override
    public boolean add(E e) { return super.add(Objects.requireNonNull(e)); }
}
