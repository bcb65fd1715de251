// Stand-in for Minecraft's ComponentContents: what a component holds besides its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents f_237124_ = new ComponentContents() { };
}
