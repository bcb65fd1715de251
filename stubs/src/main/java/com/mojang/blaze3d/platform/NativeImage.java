// Stand-in for Minecraft's (Blaze3D) NativeImage: only the members this project calls.
package com.mojang.blaze3d.platform;

import java.io.InputStream;

public class NativeImage implements AutoCloseable {
    public static NativeImage m_85058_(InputStream inputStream) { return null; }
    public int m_84982_() { return 0; }
    public int m_85084_() { return 0; }
    public int m_84985_(int i, int i1) { return 0; }
    public void m_85040_(int i, int i1, int i2, boolean flag) {
    }
    public void m_84988_(int i, int i1, int i2) {
    }

    @Override
    public void close() {
    }
}
