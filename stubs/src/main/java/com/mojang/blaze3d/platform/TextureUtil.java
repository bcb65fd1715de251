// Stand-in for Minecraft's (Blaze3D) TextureUtil: only the members this project calls.
package com.mojang.blaze3d.platform;

public class TextureUtil {
    public static int generateTextureId() { return 0; }
    public static void prepareImage(int i, int i1, int i2, int i3) {
    }
}
