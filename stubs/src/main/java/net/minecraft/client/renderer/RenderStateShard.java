// Stand-in for Minecraft's RenderStateShard: named pieces of render state (nothing is set up here).
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard("position_color");
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    protected static final ShaderStateShard f_173091_ = new ShaderStateShard("rendertype_lightning");
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard("color_depth_write");
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency");
    protected static final OutputStateShard f_110127_ = new OutputStateShard("weather_target");

    protected final String f_110133_;

    /**
     * The setup and clear arguments are dropped, so no shard changes GL state; Minecraft keeps
     * them and runs them around drawing.
     */
    public RenderStateShard(String name, Runnable setup, Runnable clear) { this.f_110133_ = name; }

    protected static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String shader) { super(shader, () -> { }, () -> { }); }
    }

    protected static class CullStateShard extends RenderStateShard {
        /**
         * The cull flag is ignored.
         */
        public CullStateShard(boolean cull) { super("cull", () -> { }, () -> { }); }
    }

    protected static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(String name) { super(name, () -> { }, () -> { }); }
    }

    protected static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) { super(name, () -> { }, () -> { }); }
    }

    protected static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name) { super(name, () -> { }, () -> { }); }
    }

    public static class TexturingStateShard extends RenderStateShard {
        public TexturingStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }
}
