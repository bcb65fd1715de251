// Stand-in for Minecraft's Property: a named block-state property and its values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String m_61708_() { return name; }

    public Collection<T> m_6908_() { return values; }

    public String m_6940_(T value) { return String.valueOf(value).toLowerCase(); }
}
