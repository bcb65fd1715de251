// Stand-in for Minecraft's KeyMapping: a named key binding that counts its presses.
package net.minecraft.client;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.KeyConflictContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final int key;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        this.category = category;
        ALL.add(this);
    }

    /** getTranslatedKeyMessage: the bound key's name (printable keys by their character). */
    public Component m_90863_() {
        if (key == -1) return Component.m_237115_("key.keyboard.unknown");
        return Component.m_237113_(key >= 32 && key < 127 ? String.valueOf((char) key) : "key." + key);
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Stand-in control: a press of the key, as the keyboard handler reports it to every mapping bound to it. */
    public static void click(int keyCode) {
        for (KeyMapping k : ALL) if (k.key == keyCode) k.clickCount++;
    }

    private boolean down;

    /** isDown */
    public boolean m_90857_() { return down; }

    /** setDown */
    public void m_7249_(boolean down) { this.down = down; }


    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }
}
