// Stand-in for Minecraft's Options: the client options this project reads or sets.
package net.minecraft.client;

public class Options {
    /**
     * Defaults to Fast here; Minecraft's default is Fancy.
     */
    private final OptionInstance<GraphicsStatus> graphicsMode = new OptionInstance<>(GraphicsStatus.FAST);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> biomeBlendRadius = new OptionInstance<>(2);
    private final OptionInstance<Boolean> hideLightningFlash = new OptionInstance<>(false);
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(true);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>(CloudStatus.FANCY);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    public boolean f_92062_;
    public boolean hideGui;
    public boolean f_92063_;

    public OptionInstance<GraphicsStatus> m_232060_() { return graphicsMode; }

    public OptionInstance<Integer> renderDistance() { return renderDistance; }

    /**
     * Always the option's own value here; Minecraft caps it at the server's view distance when the
     * server sends one.
     */
    public int m_193772_() { return renderDistance.m_231551_(); }

    public int getEffectiveRenderDistance() { return m_193772_(); }

    public OptionInstance<Integer> m_231984_() { return biomeBlendRadius; }

    public OptionInstance<Boolean> m_231935_() { return hideLightningFlash; }

    public OptionInstance<Boolean> enableVsync() { return enableVsync; }

    public OptionInstance<Integer> framerateLimit() { return framerateLimit; }

    public OptionInstance<CloudStatus> cloudStatus() { return cloudStatus; }

    public CloudStatus m_92174_() { return cloudStatus.m_231551_(); }

    public CameraType m_92176_() { return cameraType; }

    public CameraType getCameraType() { return m_92176_(); }

    public void m_92157_(CameraType type) { this.cameraType = type; }
}
