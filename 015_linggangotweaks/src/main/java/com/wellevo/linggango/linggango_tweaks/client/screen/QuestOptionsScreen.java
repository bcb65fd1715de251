/*
 * A client options screen for the quest notice cards, the reminder interval and the tutorial
 * guides. It supplies a fixed subtitle and builds its rows through the inherited header, toggle
 * and slider helpers, each bound to a DisplayClientConfig value. Closing the screen first saves
 * the whole display config spec, then switches back to the screen that opened it.
 */
package com.wellevo.linggango.linggango_tweaks.client.screen;

import com.wellevo.linggango.linggango_tweaks.config.DisplayClientConfig;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jspecify.annotations.NonNull;

/**
 * Options for the quest notice cards and the tutorial guides; saves the
 * display config when closed.
 */
@OnlyIn(Dist.CLIENT)
public class QuestOptionsScreen extends OptionListScreen {
    private static final Component SUBTITLE = Component.m_237113_(
            "The small cards at the right edge of the screen when quests move along.");

    /**
     * The screen passed in by the caller, shown again on close; it may be null, in which case
     * switching to it leaves no screen open.
     */
    private final Screen lastScreen;

    public QuestOptionsScreen(Screen lastScreen) {
        super(Component.m_237113_("Quests"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected @NonNull Component subtitle() {
        return SUBTITLE;
    }

    @Override
    protected void buildRows() {
        header("Cards");
        toggle("Quest completed", DisplayClientConfig.QUEST_NOTICE_COMPLETED,
                "Shows a card with the quest's name when you or a teammate finish it. " +
                        "Cards wait while a menu is open and come one at a time.");
        toggle("Reward ready to claim", DisplayClientConfig.QUEST_NOTICE_REWARD,
                "Says on the card when the quest has loot waiting for you in the quest book. " +
                        "Rewards that claim themselves are left out.");
        toggle("New quests unlocked", DisplayClientConfig.QUEST_NOTICE_UNLOCKED,
                "Says on the card how many new quests the one you finished opened up.");
        toggle("Chapter completed", DisplayClientConfig.QUEST_NOTICE_CHAPTER,
                "Shows a gold card when you finish a whole chapter.");

        header("Sound");
        toggle("Soft chime", DisplayClientConfig.QUEST_NOTICE_SOUND,
                "Plays a quiet chime with a card, at most once every ten seconds however many come in. " +
                        "Gold cards always chime, a teammate's quests never do.");

        header("Reminder");
        // The slider runs from 0 to 30, and the formatter turns the value into its label: 0 shows
        // "Off", and 5 shows "every 5 min".
        slider("Unclaimed reward reminder", DisplayClientConfig.QUEST_NOTICE_NUDGE_MINUTES, 0, 30,
                "Every so often, a silent card tells you how many rewards you still have not claimed. " +
                        "Claiming anything starts the wait over.",
                value -> value == 0 ? "Off" : "every " + value + " min");

        header("Tutorials");
        toggle("Guides", DisplayClientConfig.TUTORIALS,
                "A tour the first time you open your inventory, icon guides in the tooltips of " +
                        "items like boss souls, and a card when the world gets harder after Arion and the Ender Dragon.");
    }

    @Override
    public void m_7379_() {
        // Saving happens before the switch, so edits made here are written out whichever screen
        // comes next.
        DisplayClientConfig.SPEC.save();
        // The assert only states that the field is expected to be set; with assertions off, a null
        // would fail at the next call instead.
        assert f_96541_ != null;
        f_96541_.m_91152_(lastScreen);
    }
}
