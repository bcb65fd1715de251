// Stand-in for Minecraft's NonNullList: a list that refuses nulls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Objects;

public class NonNullList<E> extends ArrayList<E> {
    public static <E> NonNullList<E> m_122779_() { return new NonNullList<>(); }

    /** of(defaultValue, elements) */
    @SafeVarargs
    public static <E> NonNullList<E> m_122783_(E defaultValue, E... elements) {
        NonNullList<E> list = new NonNullList<>();
        for (E e : elements) list.add(e);
        return list;
    }

    /** withSize */
    public static <E> NonNullList<E> m_122780_(int size, E fill) {
        NonNullList<E> list = new NonNullList<>();
        for (int i = 0; i < size; i++) list.add(fill);
        return list;
    }

    /**
     * Only this add checks for null; set and indexed add still take null, unlike Minecraft's.
     */
    @Override
    public boolean add(E e) { return super.add(Objects.requireNonNull(e)); }
}
