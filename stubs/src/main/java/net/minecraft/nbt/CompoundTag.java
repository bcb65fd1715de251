// Stand-in for Minecraft's CompoundTag: named values kept in insertion order.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps plain Java numbers, strings and arrays rather than the game's tag objects, so get returns
 * a private wrapper for them, not an IntTag or StringTag.
 */
public class CompoundTag implements Tag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public Set<String> m_128431_() { return tags.keySet(); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean contains(String key) { return m_128441_(key); }

    public void m_128473_(String key) { tags.remove(key); }

    public boolean m_128456_() { return tags.isEmpty(); }

    /**
     * Returns the value passed in, whereas the game's put returns the tag the key held before.
     */
    public Tag m_128365_(String key, Tag value) {
        tags.put(key, value instanceof Value v ? v.value : value);
        return value;
    }

    /** get: any entry as a tag; a number, string or array comes wrapped and is unwrapped when put back. */
    public Tag m_128423_(String key) {
        Object value = tags.get(key);
        return value == null || value instanceof Tag ? (Tag) value : new Value(value);
    }

    private record Value(Object value) implements Tag {
        @Override
        public Tag m_6426_() { return this; }
    }

    /** The raw entries, for NbtIo. */
    Map<String, Object> entries() { return tags; }
    public Tag put(String key, Tag value) { return m_128365_(key, value); }

    public void m_128347_(String key, double value) { tags.put(key, value); }

    public double m_128459_(String key) { return tags.get(key) instanceof Number n ? n.doubleValue() : 0.0; }

    public void m_128350_(String key, float value) { tags.put(key, value); }

    public float m_128457_(String key) { return tags.get(key) instanceof Number n ? n.floatValue() : 0f; }

    public void m_128405_(String key, int value) { tags.put(key, value); }

    public int m_128451_(String key) { return tags.get(key) instanceof Number n ? n.intValue() : 0; }

    public void putInt(String key, int value) { m_128405_(key, value); }

    public int getInt(String key) { return m_128451_(key); }

    public void m_128356_(String key, long value) { tags.put(key, value); }

    public long m_128454_(String key) { return tags.get(key) instanceof Number n ? n.longValue() : 0L; }

    public void m_128379_(String key, boolean value) { tags.put(key, value ? (byte) 1 : (byte) 0); }

    public boolean m_128471_(String key) { return tags.get(key) instanceof Number n && n.byteValue() != 0; }

    public void m_128359_(String key, String value) { tags.put(key, value); }

    public String m_128461_(String key) { return tags.get(key) instanceof String s ? s : ""; }

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public CompoundTag getCompound(String key) { return m_128469_(key); }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v instanceof Tag t ? t.m_6426_() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    /**
     * Prints Java map text such as {a=1}, not SNBT.
     */
    @Override
    public String toString() { return tags.toString(); }


    public boolean getBoolean(String key) { return m_128471_(key); }
}
