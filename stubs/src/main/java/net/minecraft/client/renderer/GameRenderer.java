// Stand-in for Minecraft's GameRenderer: the core shaders this project selects.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance();
    private static final ShaderInstance POSITION_TEX = new ShaderInstance();
    private final Camera mainCamera = new Camera();

    /**
     * Fixed placeholder shaders; Minecraft's getters give loaded shaders, null before loading.
     */
    public static ShaderInstance m_172811_() { return POSITION_COLOR; }

    public static ShaderInstance m_172814_() { return POSITION_TEX_COLOR; }

    public static ShaderInstance m_172817_() { return POSITION_TEX; }

    public Camera m_109153_() { return mainCamera; }

    public Camera getMainCamera() { return m_109153_(); }
}
