// Stand-in for Minecraft's Frustum: only the members this project calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean m_113029_(AABB aABB) { return false; }
}
