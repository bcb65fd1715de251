// Stand-in for Minecraft's (Blaze3D) ProgramManager: only the members this project calls.
package com.mojang.blaze3d.shaders;

public class ProgramManager {
    public static void m_85578_(int i) {
    }
    public static void glUseProgram(int i) {
    }
}
