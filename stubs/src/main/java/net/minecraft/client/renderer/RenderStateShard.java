// Stand-in for Minecraft's RenderStateShard: named pieces of render state (nothing is set up here).
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard("position_color");
    protected static final CullStateShard f_110110_ = new CullStateShard(false);

    protected final String f_110133_;

    public RenderStateShard(String name, Runnable setup, Runnable clear) { this.f_110133_ = name; }

    protected static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String shader) { super(shader, () -> { }, () -> { }); }
    }

    protected static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) { super("cull", () -> { }, () -> { }); }
    }
}
