package com.wellevo.linggango.let_there_be_atmosphere.config;

/** Builds the text of a commented key=value config file from header,
 *  section, note and value pieces. */
public final class ConfigText {

    private final StringBuilder out = new StringBuilder();

    /** Title lines, drawn with no leading blank so they sit flush at the top of the file. */
    public ConfigText header(String... lines) {
        for (String l : lines) out.append("# ").append(l).append('\n');
        return this;
    }

    /** A titled group of settings. */
    public ConfigText section(String title) {
        // The blank line before each section keeps groups apart. header() has none, so the file
        // starts flush.
        out.append('\n').append("# ").append(title).append('\n');
        return this;
    }

    /** Reads as a sentence, not a spec: only the first sentence is kept
     *  (plus anything carrying an allowed value or default, i.e. a number),
     *  then the text wraps to a tight column so it stays scannable in an
     *  editor. */
    public ConfigText note(String... lines) {
        out.append('\n');
        StringBuilder row = new StringBuilder();
        for (String word : brief(String.join(" ", lines)).split(" ")) {
            // Break when the next word would pass 72. The joining space isn't counted, so a row
            // can reach 73 characters. A word longer than 72 gets a row of its own.
            if (row.length() > 0 && row.length() + word.length() > 72) {
                out.append("# ").append(row).append('\n');
                row.setLength(0);
            }
            if (row.length() > 0) row.append(' ');
            row.append(word);
        }
        if (row.length() > 0) out.append("# ").append(row).append('\n');
        return this;
    }

    static String brief(String text) {
        // Splits after . ! or ? followed by whitespace: "Fog start. Default 5. Higher is hazier."
        // keeps "Fog start. Default 5." Abbreviations like "e.g." also end a sentence here.
        String[] sentences = text.trim().split("(?<=[.!?])\\s+");
        StringBuilder kept = new StringBuilder(sentences[0]);
        for (int i = 1; i < sentences.length; i++) {
            // Any digit keeps a later sentence. The first sentence is always kept.
            if (sentences[i].matches(".*\\d.*")) kept.append(' ').append(sentences[i]);
        }
        return kept.toString();
    }

    public ConfigText put(String key, Object value) {
        // The value is appended as its string form, so a null value writes the text "null".
        out.append(key).append('=').append(value).append('\n');
        return this;
    }

    /** Writes a color as key=RRGGBB. */
    public ConfigText putHex(String key, int rgb) {
        // The top byte is dropped: 0xFF88BFEA writes "88BFEA", with no '#', unlike biomes.json.
        return put(key, String.format("%06X", rgb & 0xFFFFFF));
    }

    @Override public String toString() { return out.toString(); }
}
