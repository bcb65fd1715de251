// Stand-in for Minecraft's Style: the formats applied to a component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class Style {
    public static final Style f_131099_ = new Style();
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    public Set<ChatFormatting> formats() { return formats; }

    public Style m_131157_(ChatFormatting format) {
        Style s = new Style();
        s.formats.addAll(formats);
        s.formats.add(format);
        return s;
    }
}
