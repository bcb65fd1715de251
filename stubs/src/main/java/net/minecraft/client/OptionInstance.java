// Stand-in for Minecraft's OptionInstance: one video or game option's current value.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T m_231551_() { return value; }

    public T get() { return m_231551_(); }

    public void m_231514_(T value) { this.value = value; }

    public void set(T value) { m_231514_(value); }
}
