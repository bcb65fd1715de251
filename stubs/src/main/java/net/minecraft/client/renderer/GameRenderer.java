// Stand-in for Minecraft's GameRenderer: the core shaders this project selects.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance();

    public static ShaderInstance m_172811_() { return POSITION_COLOR; }

    public static ShaderInstance m_172814_() { return POSITION_TEX_COLOR; }
}
