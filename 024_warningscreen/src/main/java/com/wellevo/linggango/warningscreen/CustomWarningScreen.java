/*
 * Shows warnings one at a time, each fading in, holding and fading out over a black background,
 * then hands control to nextScreen. Every frame the render method measures the time since
 * currentStartTime to pick the phase and alpha, and moves on once an entry's total time is spent;
 * a click or key press moves on early. advanceToNextScreen restarts the timer so each entry begins
 * its fade-in from zero.
 */
package com.wellevo.linggango.warningscreen;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CustomWarningScreen extends Screen {

    private final List<WarningConfig.WarningEntry> warnings;
    private final Screen nextScreen;

    private int currentIndex = 0;
    private long currentStartTime;

    public CustomWarningScreen(List<WarningConfig.WarningEntry> warnings, Screen nextScreen) {
        super(Component.m_237113_("Warning Screen"));
        this.warnings = warnings;
        this.nextScreen = nextScreen;
    }

    @Override
    protected void m_7856_() {
        this.currentStartTime = Util.m_137550_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // Checked every frame, so a null or empty list goes straight to nextScreen without drawing
        // anything.
        if (warnings == null || warnings.isEmpty() || currentIndex >= warnings.size()) {
            this.f_96541_.m_91152_(nextScreen);
            return;
        }

        WarningConfig.WarningEntry current = warnings.get(currentIndex);
        long elapsedTime = Util.m_137550_() - currentStartTime;
        long totalTime = current.fadeInMs + current.displayMs + current.fadeOutMs;

        if (elapsedTime >= totalTime) {
            advanceToNextScreen();
            return;
        }

        float alpha = 1.0F;
        // With the defaults 1500/3500/1500 an entry lasts 6500 ms: alpha is 0.5 at 750 ms, 1 from
        // 1500 to 5000 ms, and 1 - 750/1500 = 0.5 at 5750 ms.
        if (elapsedTime < current.fadeInMs) {
            alpha = (float) elapsedTime / current.fadeInMs;
        } else if (elapsedTime > current.fadeInMs + current.displayMs) {
            alpha = 1.0F - (float) (elapsedTime - (current.fadeInMs + current.displayMs)) / current.fadeOutMs;
        }

        alpha = Math.max(0.0F, Math.min(1.0F, alpha));
        int alphaInt = (int) (alpha * 255.0F);

        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF000000);

        // Near-transparent frames draw only the black fill; at alphaInt 127 the title colour works
        // out to 0x7FFF5555.
        if (alphaInt > 5) {
            int titleColor = (alphaInt << 24) | 0xFF5555;
            int warningColor = (alphaInt << 24) | 0xFFFFFF;
            int smallTextColor = (alphaInt << 24) | 0xAAAAAA;

            int centerY = this.f_96544_ / 2;
            
            graphics.m_280168_().m_85836_();
            // The pose is scaled by 2, so coordinates are halved to land at the intended point,
            // centred horizontally and 60 pixels above the middle.
            graphics.m_280168_().m_85841_(2.0F, 2.0F, 2.0F);
            graphics.m_280137_(this.f_96547_, current.title, (int)((this.f_96543_ / 2) / 2.0F), (int)((centerY - 60) / 2.0F), titleColor);
            graphics.m_280168_().m_85849_();

            graphics.m_280137_(this.f_96547_, current.warning, this.f_96543_ / 2, centerY, warningColor);

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(0.8F, 0.8F, 0.8F);
            graphics.m_280137_(this.f_96547_, current.smallText, (int)((this.f_96543_ / 2) / 0.8F), (int)((this.f_96544_ - 30) / 0.8F), smallTextColor);
            graphics.m_280168_().m_85849_();
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A click skips the rest of the current entry and starts the next one's timer.
        advanceToNextScreen();
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        advanceToNextScreen();
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void advanceToNextScreen() {
        currentIndex++;
        currentStartTime = Util.m_137550_();

        if (currentIndex >= warnings.size()) {
            this.f_96541_.m_91152_(nextScreen);
        }
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}
