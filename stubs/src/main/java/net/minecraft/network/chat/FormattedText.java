// Stand-in for Minecraft's FormattedText: text that can be walked piece by piece with its style.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** visit: hands each piece of text with its resolved style to the consumer until it returns a value. */
    <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style style);

    /** The plain text of every piece. */
    default String getString() {
        StringBuilder out = new StringBuilder();
        m_7451_((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, Style.f_131099_);
        return out.toString();
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
