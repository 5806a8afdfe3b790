package app.parser;

// the characters that end a key in a pattern: the first of each pair opens nested segments, the second closes
public enum Separator {
    /**
     * In "a&b!c?", key "ba" ends at '!' and "cba" at '?', both EXCLAMATION.
     */
    EXCLAMATION('!', '?'),
    COLON(':', ',');

    public final char primary;
    public final char alternate;

    Separator(char primary, char alternate) {
        this.primary = primary;
        this.alternate = alternate;
    }
}
