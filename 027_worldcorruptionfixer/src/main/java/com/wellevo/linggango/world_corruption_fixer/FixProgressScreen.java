/*
 * Shows the progress of a world repair in three states: loading, success and failure. It starts in
 * LOADING, and ClientEvents later calls setSuccess or setFailure. Each setter stores the detail
 * text, calls m_169413_ and reruns m_7856_, so the buttons follow the new state. Only the failure
 * state adds buttons: a failed basic repair offers a way back and a deep repair attempt, while a
 * failed deep repair offers only the way back. A tick counter animates trailing dots while
 * loading, and m_6913_ returns false until the state leaves LOADING.
 */
package com.wellevo.linggango.world_corruption_fixer;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.DatapackLoadFailureScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.NotNull;

public class FixProgressScreen extends Screen {
    /**
     * The screen the repair was started from; "Back to Menu" returns to it, and "Try Deep Fix"
     * casts it back to DatapackLoadFailureScreen.
     */
    private final Screen parentScreen;
    private final boolean isDeepFix;
    /**
     * Only setSuccess and setFailure change this value.
     */
    private FixState state = FixState.LOADING;
    /**
     * Stays empty until a setter runs; on failure an empty message is drawn as "Unknown error
     * occurred".
     */
    private String detailsMessage = "";
    private int tickCount = 0;
    private int dotCount = 0;

    private enum FixState {
        LOADING, SUCCESS, FAILURE
    }

    public FixProgressScreen(Screen parent, boolean isDeepFix) {
        super(Component.m_237113_("World Corruption Fix"));
        this.parentScreen = parent;
        this.isDeepFix = isDeepFix;
    }

    @Override
    protected void m_7856_() {
        // LOADING and SUCCESS add no buttons here.
        if (this.state == FixState.FAILURE) {
            // After a failed basic repair, two 150-wide buttons sit 5 pixels either side of
            // centre, with left edges at centre minus 155 and centre plus 5. After a failed deep
            // repair, one 200-wide button is centred instead.
            if (!this.isDeepFix) {
                this.m_142416_(Button.m_253074_(Component.m_237113_("Back to Menu"), (button) -> {
                    assert this.f_96541_ != null;
                    this.f_96541_.m_91152_(this.parentScreen);
                }).m_252987_(this.f_96543_ / 2 - 155, this.f_96544_ / 2 + 80, 150, 20).m_253136_());

                this.m_142416_(Button.m_253074_(Component.m_237113_("Try Deep Fix"), (button) -> {
                    // Starts a new run in deep mode, which builds a new FixProgressScreen with the
                    // same parent, so a later failure still leads back to the original screen.
                    ClientEvents.startFixProcess((DatapackLoadFailureScreen) this.parentScreen, true);
                }).m_252987_(this.f_96543_ / 2 + 5, this.f_96544_ / 2 + 80, 150, 20).m_253136_());
            } else {
                this.m_142416_(Button.m_253074_(Component.m_237113_("Back to Menu"), (button) -> {
                    assert this.f_96541_ != null;
                    this.f_96541_.m_91152_(this.parentScreen);
                }).m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ / 2 + 80, 200, 20).m_253136_());
            }
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        this.tickCount++;
        // Every 10th tick moves dotCount through 0, 1, 2, 3 and back to 0. Ticks 10, 20 and 30
        // give one, two and three dots, and tick 40 returns to none.
        if (this.tickCount % 10 == 0) this.dotCount = (this.dotCount + 1) % 4;
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        int centerX = this.f_96543_ / 2;
        int textBaseY = this.f_96544_ / 2 - 50;

        switch (this.state) {
            case LOADING -> {
                String dots = ".".repeat(this.dotCount);
                // With dotCount at 2 this reads "Attempting Basic Fix..".
                String mode = this.isDeepFix ? "Deep Fix (Wiping Entities/Configs)" : "Basic Fix";
                Component loadingText = Component.m_237113_("Attempting " + mode + dots);
                graphics.m_280653_(this.f_96547_, loadingText, centerX, textBaseY - 10, 0xAAAAAA);
                graphics.m_280653_(this.f_96547_, Component.m_237113_("Please wait..."), centerX, textBaseY + 10, 0x707070);
            }
            case SUCCESS -> {
                Component successText = Component.m_237113_("World corruption fixed successfully!");
                graphics.m_280653_(this.f_96547_, successText, centerX, textBaseY - 20, 0xAAAAAA);
                graphics.m_280653_(this.f_96547_, Component.m_237113_("Your world is loading, this may take some time..."), centerX, textBaseY + 30, 0x55FF55);
                // The details wrap to 400 pixels, or to the width minus 40 if that is smaller.
                // Each wrapped line goes 12 pixels below the last, starting at textBaseY.
                List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(this.detailsMessage), Math.min(this.f_96543_ - 40, 400));
                int lineY = textBaseY;
                for (FormattedCharSequence line : lines) {
                    graphics.m_280364_(this.f_96547_, line, centerX, lineY, 0x707070);
                    lineY += 12;
                }
            }
            case FAILURE -> {
                Component failureText = Component.m_237113_("Failed to repair world corruption");
                graphics.m_280653_(this.f_96547_, failureText, centerX, textBaseY - 30, 0xAAAAAA);
                String reason = this.detailsMessage.isEmpty() ? "Unknown error occurred" : this.detailsMessage;
                // Failure text wraps narrower, to the width minus 100 capped at 400, and starts 10
                // pixels above textBaseY.
                List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(reason), Math.min(this.f_96543_ - 100, 400));
                int lineY = textBaseY - 10;
                for (FormattedCharSequence line : lines) {
                    graphics.m_280364_(this.f_96547_, line, centerX, lineY, 0x707070);
                    lineY += 12;
                }

                // The warning appears only while a deep repair is still on offer, matching the
                // "Try Deep Fix" button that m_7856_ adds in the same case.
                if (!this.isDeepFix) {
                    graphics.m_280653_(this.f_96547_, Component.m_237113_("Warning: Deep Fix will wipe entities & serverconfig!"), centerX, this.f_96544_ / 2 + 40, 0xFF5555);
                    graphics.m_280653_(this.f_96547_, Component.m_237113_("It is highly recommended to contact the modpack author or support team before proceeding."), centerX, this.f_96544_ / 2 + 55, 0xFFAA00);
                }
            }
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public void setSuccess(String details) {
        this.state = FixState.SUCCESS;
        this.detailsMessage = details;
        // m_7856_ is called here directly because the buttons it adds depend on the state that was
        // just set.
        this.m_169413_(); this.m_7856_();
    }

    public void setFailure(String reason) {
        this.state = FixState.FAILURE;
        this.detailsMessage = reason;
        this.m_169413_(); this.m_7856_();
    }

    @Override
    public boolean m_6913_() { return this.state != FixState.LOADING; }
}
