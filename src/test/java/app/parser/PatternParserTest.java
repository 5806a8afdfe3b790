/*
 * Tests PatternParser.parseMappings through the Dictionary it returns. Nested segments yield keys
 * spelled in reverse, each mapped to a Separator. The tests also cover empty and one-entry
 * patterns, and patterns large enough for wider lookup tables. A repeated key is rejected.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.collect.Dictionary;

import java.util.Map;

import org.junit.Test;

public class PatternParserTest {

    @Test
    public void nestedSegmentsGiveReversedPathKeysWithTheirSeparator() {
        // Each key in the expected map ends up spelled in reverse. "?" ends an EXCLAMATION key and
        // "," ends a COLON key.
        Dictionary<String, Separator> parsed = PatternParser.parseMappings("a&b!c?d:e,??f,?");
        assertEquals(Map.of("ba", Separator.EXCLAMATION, "cba", Separator.EXCLAMATION,
                "dba", Separator.COLON, "edba", Separator.COLON, "fa", Separator.COLON), parsed);
        assertEquals(Separator.COLON, parsed.get("edba"));
        // "a" alone gets no entry, and "abc" is a path written forwards, so neither is found.
        assertNull(parsed.get("a"));
        assertNull(parsed.get("abc"));
    }

    @Test
    public void emptyAndSingleEntryPatterns() {
        // The empty pattern gives a dictionary with no pairs, and lookups on it return null.
        assertEquals(0, PatternParser.parseMappings("").size());
        assertNull(PatternParser.parseMappings("").get("a"));
        Dictionary<String, Separator> single = PatternParser.parseMappings("ab:");
        assertEquals(Map.of("ba", Separator.COLON), single);
        // Only the reversed spelling "ba" is stored.
        assertNull(single.get("ab"));
    }

    @Test
    public void largerTablesFindEveryKey() {
        // 100 entries need a short[] table, 30000 an int[] one
        for (int count : new int[]{100, 30000}) {
            StringBuilder pattern = new StringBuilder();
            for (int i = 0; i < count; i++) {
                // Entry i is "k", then i, then "?" for even i or "," for odd i. For example,
                // "k12," is looked up as "21k" with COLON.
                pattern.append('k').append(i).append(i % 2 == 0 ? '?' : ',');
            }
            Dictionary<String, Separator> parsed = PatternParser.parseMappings(pattern);
            assertEquals(count, parsed.size());
            for (int i = 0; i < count; i++) {
                String key = new StringBuilder("k" + i).reverse().toString();
                assertEquals(i % 2 == 0 ? Separator.EXCLAMATION : Separator.COLON, parsed.get(key));
            }
            // The unreversed spelling is never a key.
            assertNull(parsed.get("k0"));
        }
    }

    @Test
    public void repeatedKeyIsRefused() {
        // "a" appears twice, with different separators, and parsing still throws.
        assertThrows(IllegalArgumentException.class, () -> PatternParser.parseMappings("a?b?a,"));
    }
}
