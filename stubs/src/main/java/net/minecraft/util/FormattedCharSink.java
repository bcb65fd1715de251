// Stand-in for Minecraft's FormattedCharSink: receives the code points of a laid-out line.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
