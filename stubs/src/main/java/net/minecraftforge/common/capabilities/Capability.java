// Stand-in for Forge's Capability: a named capability type.
// Stand-in for Forge's Capability: a named capability key.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
    private final String name;

    public Capability(String name) { this.name = name; }

    public String getName() { return name; }
}
