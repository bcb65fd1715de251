// Stand-in for Minecraft's (Blaze3D) FogShape: the shape of the fog.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE, CYLINDER
}
