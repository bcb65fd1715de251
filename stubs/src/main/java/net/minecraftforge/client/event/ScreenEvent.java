// Stand-in for Forge's ScreenEvent: posted around a screen's init and render.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        private final Consumer<GuiEventListener> add;

        protected Init(Screen screen, Consumer<GuiEventListener> add) {
            super(screen);
            this.add = add;
        }

        public void addListener(GuiEventListener listener) { add.accept(listener); }

        public static class Post extends Init {
            public Post(Screen screen, Consumer<GuiEventListener> add) { super(screen, add); }
        }
    }

    public abstract static class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;
        private final int mouseX;
        private final int mouseY;
        private final float partialTick;

        protected Render(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super(screen);
            this.guiGraphics = guiGraphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.partialTick = partialTick;
        }

        public GuiGraphics getGuiGraphics() { return guiGraphics; }

        public int getMouseX() { return mouseX; }

        public int getMouseY() { return mouseY; }

        public float getPartialTick() { return partialTick; }

        public static class Post extends Render {
            public Post(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                super(screen, guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }

    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) { super(screen); }
    }

    public abstract static class MouseInput extends ScreenEvent {
        private final double mouseX;
        private final double mouseY;

        protected MouseInput(Screen screen, double mouseX, double mouseY) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getMouseX() { return mouseX; }

        public double getMouseY() { return mouseY; }
    }

    public abstract static class MouseButtonPressed extends MouseInput {
        protected MouseButtonPressed(Screen screen, double mouseX, double mouseY) { super(screen, mouseX, mouseY); }

        @Cancelable
        public static class Pre extends MouseButtonPressed {
            /**
             * The button argument is dropped, so unlike Forge's event there is no getButton.
             */
            public Pre(Screen screen, double mouseX, double mouseY, int button) { super(screen, mouseX, mouseY); }
        }
    }

    public abstract static class MouseButtonReleased extends MouseInput {
        protected MouseButtonReleased(Screen screen, double mouseX, double mouseY) { super(screen, mouseX, mouseY); }

        @Cancelable
        public static class Pre extends MouseButtonReleased {
            /**
             * The button argument is dropped here too, unlike Forge's event.
             */
            public Pre(Screen screen, double mouseX, double mouseY, int button) { super(screen, mouseX, mouseY); }
        }
    }

    public abstract static class MouseDragged extends MouseInput {
        protected MouseDragged(Screen screen, double mouseX, double mouseY) { super(screen, mouseX, mouseY); }

        @Cancelable
        public static class Pre extends MouseDragged {
            /**
             * Forge's drag event also carries the mouse button and the drag deltas, while this one
             * holds only the position.
             */
            public Pre(Screen screen, double mouseX, double mouseY) { super(screen, mouseX, mouseY); }
        }
    }

    public abstract static class MouseScrolled extends MouseInput {
        protected MouseScrolled(Screen screen, double mouseX, double mouseY) { super(screen, mouseX, mouseY); }

        @Cancelable
        public static class Pre extends MouseScrolled {
            /**
             * Forge's scroll event also carries the scroll delta, which this one lacks.
             */
            public Pre(Screen screen, double mouseX, double mouseY) { super(screen, mouseX, mouseY); }
        }
    }

    public abstract static class KeyPressed extends ScreenEvent {
        private final int keyCode;

        protected KeyPressed(Screen screen, int keyCode) {
            super(screen);
            this.keyCode = keyCode;
        }

        public int getKeyCode() { return keyCode; }

        @Cancelable
        public static class Pre extends KeyPressed {
            /**
             * Scan code and modifiers are dropped, unlike Forge's event, which exposes both.
             */
            public Pre(Screen screen, int keyCode, int scanCode, int modifiers) { super(screen, keyCode); }
        }
    }

    /** A screen about to open, which a listener may swap. */
    @Cancelable
    public static class Opening extends ScreenEvent {
        private Screen newScreen;

        public Opening(Screen currentScreen, Screen newScreen) {
            super(currentScreen);
            this.newScreen = newScreen;
        }

        public Screen getNewScreen() { return newScreen; }

        public void setNewScreen(Screen screen) { this.newScreen = screen; }
    }
}
