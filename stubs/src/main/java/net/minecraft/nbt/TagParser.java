// Stand-in for Minecraft's TagParser: reads a flat SNBT compound of numbers, quoted strings and words.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.StringReader;

public class TagParser {
    /** parseTag. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        StringReader reader = new StringReader(text.trim());
        CompoundTag tag = new CompoundTag();
        if (!reader.canRead() || reader.peek() != '{') throw CommandSyntaxException.error("Expected '{'", reader);
        reader.skip();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            String key = reader.readString();
            reader.skipWhitespace();
            expect(reader, ':');
            reader.skipWhitespace();
            String value = reader.readString();
            try {
                // Only plain ints become numbers; 2.5, 1b or true stay strings, where the game's
                // parser makes double and byte tags.
                tag.m_128405_(key, Integer.parseInt(value));
            } catch (NumberFormatException e) {
                tag.m_128359_(key, value);
            }
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') reader.skip();
            reader.skipWhitespace();
        }
        expect(reader, '}');
        return tag;
    }

    private static void expect(StringReader reader, char c) throws CommandSyntaxException {
        if (!reader.canRead() || reader.read() != c) throw CommandSyntaxException.error("Expected '" + c + "'", reader);
    }
}
