// Stand-in for Minecraft's Attributes: the attributes this project reads.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0);
    public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor", 0.0);
}
