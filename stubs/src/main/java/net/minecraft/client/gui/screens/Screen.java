// Stand-in for Minecraft's Screen: title, size, widgets, and closing back to no screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * A click goes to the first child that takes it but leaves focus where it was, while Minecraft
 * focuses that child; releases go to the focused listener, not the one under the pointer.
 */
public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component m_96636_() { return f_96539_; }

    /** init(Minecraft, width, height): sizes the screen and rebuilds its widgets. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
        // Only Init.Post is posted; Forge's Screen also posts Init.Pre before init runs.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addFromEvent));
    }

    private void addFromEvent(GuiEventListener listener) {
        if (listener instanceof Renderable r) renderables.add(r);
        children.add(listener);
    }

    /** clearWidgets. */
    protected void m_169413_() {
        children.clear();
        renderables.clear();
    }

    /** tick. */
    public void m_86600_() {
    }

    protected void m_7856_() {
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> m_6702_() { return children; }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : renderables) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * No background is drawn, where Minecraft dims the screen behind.
     */
    public void m_280273_(GuiGraphics graphics) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children) if (child.m_6375_(mouseX, mouseY, button)) return true;
        return false;
    }

    /** keyPressed: Esc closes the screen when it allows that. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Keys never reach the focused widget and Tab does not move focus, unlike Minecraft.
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return false;
    }

    public boolean m_6913_() { return true; }

    /** handleComponentClicked: no click action is run here. */
    public boolean m_5561_(Style style) { return false; }

    private static boolean shiftDown;

    /** hasShiftDown: the keyboard state the host last set. */
    public static boolean m_96638_() { return shiftDown; }

    /** Stand-in control: the host presses or releases Shift. */
    public static void setShiftDown(boolean down) { shiftDown = down; }

    public void m_7379_() { f_96541_.m_91152_(null); }

    public void m_7861_() {
    }

    public boolean m_7043_() { return true; }

    private GuiEventListener focused;

    public void m_7522_(GuiEventListener listener) {
        if (focused != null) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }

    public GuiEventListener m_7222_() { return focused; }

    /**
     * Always false here; Minecraft reads Control from the keyboard.
     */
    public static boolean m_96637_() { return false; }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : children) if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        return false;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.m_5534_(c, modifiers);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) { return m_6375_(mouseX, mouseY, button); }

    public boolean mouseReleased(double mouseX, double mouseY, int button) { return m_6348_(mouseX, mouseY, button); }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return m_7979_(mouseX, mouseY, button, dragX, dragY); }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) { return m_6050_(mouseX, mouseY, delta); }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return m_7933_(keyCode, scanCode, modifiers); }

    public boolean charTyped(char c, int modifiers) { return m_5534_(c, modifiers); }
}
