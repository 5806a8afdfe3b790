/*
 * Turns a compact pattern string into an immutable dictionary from keys to Separator constants.
 * parseSegment walks the pattern recursively, keeping a stack of reversed segments for the current
 * nesting and appending key/value pairs to a shared DictionaryBuilder. parseMappings calls it once
 * per top-level segment with a fresh stack, then packs the collected pairs into an
 * ImmutableDictionary backed by an open-addressing index table. Duplicate keys raise the exception
 * from ImmutableDictionary.duplicate, and a delimiter matching neither of the first two Separator
 * constants raises IllegalArgumentException.
 */
package app.parser;

import app.util.WindowUtil;

import app.base.Joiner;
import app.collect.CapacityMath;
import app.collect.Dictionary;
import app.collect.DictionaryBuilder;
import app.collect.ImmutableDictionary;

import app.codec.StringDecoder;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public abstract class PatternParser {
    public static final Joiner EMPTY = new Joiner("");

    /**
     * Each parseSegment call returns how many characters it consumed, and that count advances
     * index until the whole pattern has been read.
     */
    public static Dictionary<String, Separator> parseMappings(CharSequence pattern) {
        DictionaryBuilder<String, Separator> builder = new DictionaryBuilder<>();
        for (int index = 0, length = lengthOf(pattern); index < length;
             index += parseSegment(new LinkedList<CharSequence>(), pattern, index, builder)) {
            /* empty */
        }

        // Marks the entries array as handed to the dictionary; parseSegment clears the flag only
        // after copying the entries into a new array.
        builder.entriesUsedDirectly = true;
        int entryCount = builder.size;
        Object[] keysAndValues = builder.entries;
        Dictionary<String, Separator> result;
        switch (entryCount) {
            case 0:
                // With no entries the shared EMPTY instance is used; a single entry needs no hash
                // table, so a null table is passed.
                result = (ImmutableDictionary) ImmutableDictionary.EMPTY;
                break;
            case 1:
                WindowUtil.checkKeyValue(keysAndValues[0], keysAndValues[1]);
                result = new ImmutableDictionary<>(null, keysAndValues, 1);
                break;
            default:
                WindowUtil.checkPairCount(entryCount, keysAndValues.length >> 1);
                // smallest power of two that keeps the load factor under 0.7
                int minSize = Math.max(entryCount, 2);
                int tableSize;
                // 751619276 is 0.7 times 2^30, rounded down. Above it the table is fixed at 2^30
                // slots, and 2^30 or more entries are rejected. Example: 5 entries give
                // highestOneBit(4) << 1 = 8, and 8 * 0.7 = 5.6 is not below 5, so the size stays
                // 8. With 6 entries, 5.6 < 6, so the size doubles to 16.
                if (minSize < 751619276) {
                    for (tableSize = highestOneBit(minSize - 1) << 1; tableSize * 0.7 < minSize; tableSize <<= 1) {
                        /* empty */
                    }
                } else {
                    tableSize = 1073741824;
                    if (minSize >= 1073741824) {
                        throw new IllegalArgumentException(StringDecoder.decodeXorBase64(""));
                    }
                }
                Object table = null;

                if (entryCount != 1) {
                    // open addressing; each slot holds the key index, all bits set marks an empty slot
                    int mask = tableSize - 1;
                    // Slot width follows table size. At 128 slots the load limit allows at most 89
                    // entries, so even key indices up to 176 fit an unsigned byte below the 0xff
                    // marker. At 32768 slots at most 22937 entries fit, with indices up to 45872,
                    // below 0xffff.
                    if (tableSize <= 128) {
                        byte[] hashTable = new byte[tableSize];
                        table = hashTable;
                        Arrays.fill(hashTable, (byte) -1);

                        for (int i = 0; i < entryCount; i++) {
                            int keyIndex = 2 * i;
                            int valueIndex = keyIndex + 1;
                            var key = keysAndValues[keyIndex];
                            var value = keysAndValues[valueIndex];
                            WindowUtil.checkKeyValue(key, value);
                            int pos = WindowUtil.spread(key.hashCode());
                            while (true) {
                                pos &= mask;
                                // Masking reads the byte as unsigned, so the -1 fill becomes 0xff
                                // and stored indices above 127 stay positive.
                                int other = 0xff & hashTable[pos];
                                if (0xff == other) {
                                    break;
                                }
                                // In an occupied slot an equal key is a duplicate; otherwise
                                // linear probing moves to the next slot, wrapping through the
                                // mask.
                                if (keysAndValues[other].equals(key)) {
                                    throw ImmutableDictionary.duplicate(key, value, keysAndValues, other);
                                }
                                pos++;
                            }

                            // Stores the key's even index into keysAndValues; its value sits at
                            // the next index.
                            hashTable[pos] = (byte) keyIndex;
                        }
                    } else if (tableSize <= 32768) {
                        short[] hashTable = new short[tableSize];
                        table = hashTable;
                        Arrays.fill(hashTable, (short) -1);

                        for (int i = 0; i < entryCount; i++) {
                            int keyIndex = 2 * i;
                            int valueIndex = keyIndex + 1;
                            var key = keysAndValues[keyIndex];
                            var value = keysAndValues[valueIndex];
                            WindowUtil.checkKeyValue(key, value);
                            int pos = WindowUtil.spread(key.hashCode());
                            while (true) {
                                pos &= mask;
                                int other = 0xffff & hashTable[pos];
                                if (0xffff == other) {
                                    break;
                                }
                                if (keysAndValues[other].equals(key)) {
                                    throw ImmutableDictionary.duplicate(key, value, keysAndValues, other);
                                }
                                pos++;
                            }

                            hashTable[pos] = (short) keyIndex;
                        }
                    } else {
                        int[] hashTable = new int[tableSize];
                        table = hashTable;
                        Arrays.fill(hashTable, -1);

                        for (int i = 0; i < entryCount; i++) {
                            int keyIndex = 2 * i;
                            int valueIndex = keyIndex + 1;
                            var key = keysAndValues[keyIndex];
                            var value = keysAndValues[valueIndex];
                            WindowUtil.checkKeyValue(key, value);
                            int pos = WindowUtil.spread(key.hashCode());
                            while (true) {
                                pos &= mask;
                                int other = hashTable[pos];
                                if (-1 == other) {
                                    break;
                                }
                                if (keysAndValues[other].equals(key)) {
                                    throw ImmutableDictionary.duplicate(key, value, keysAndValues, other);
                                }
                                pos++;
                            }

                            hashTable[pos] = keyIndex;
                        }
                    }
                } else {
                    WindowUtil.checkKeyValue(keysAndValues[0], keysAndValues[1]);
                }

                return new ImmutableDictionary<>(table, keysAndValues, entryCount);
        }

        return result;
    }

    /**
     * Reads one segment from index up to the next '&', '?', '!', ':' or ',' (or the end) and
     * records an entry when the delimiter is '!', '?', ':' or ','. It recurses into children after
     * '&', '!', ':' or at the end, and returns the number of characters consumed. The stack is
     * shared with callers: this call pushes one item at the front and removes it before returning.
     */
    public static int parseSegment(List<CharSequence> stack, CharSequence pattern,
                                   int index, DictionaryBuilder<String, Separator> builder) {
        int start = index;
        char changeChar;
        {
            int end = lengthOf(pattern);
            changeChar = '\0';

            for (; index < end; index++) {
                char c = charAt(pattern, index);
                if (c == '&' || c == '?' || c == '!' || c == ':' || c == ',') {
                    changeChar = c;
                    break;
                }
            }
        }

        // segments are stored reversed; the key is the joined stack of all enclosing segments
        var segment = pattern.subSequence(start, index);
        stack.add(0, (new StringBuilder(segment)).reverse());
        if (changeChar == '!' || changeChar == '?' || changeChar == ':' || changeChar == ',') {
            // With nested segments "ab" then "cd", the stack is ["dc", "ba"] at this point,
            // innermost first.
            var key = EMPTY.join(stack);
            // An empty joined key adds no entry, but the delimiter is still consumed and the
            // nesting is still followed.
            if (key.length() > 0) {
                Separator[] separators = Separator.values();
                for (int i = 0; ; i++) {
                    // Only the first two Separator constants are checked; a delimiter matching
                    // neither primary nor alternate ends in IllegalArgumentException naming the
                    // character.
                    if (i >= 2) {
                        throw new IllegalArgumentException(StringDecoder.decodeXorBase64("") + changeChar);
                    }
                    Separator separator = separators[i];
                    if (separator.primary == changeChar || separator.alternate == changeChar) {
                        // Each entry takes two cells, key then value, so room for size + 1 entries
                        // needs this many cells. After a copy the array is no longer one a
                        // dictionary may hold, so the flag is cleared.
                        int minCapacity = (builder.size + 1) * 2;
                        if (minCapacity > builder.entries.length) {
                            builder.entries = Arrays.copyOf(builder.entries,
                                    grownCapacity(builder.entries.length, minCapacity));
                            builder.entriesUsedDirectly = false;
                        }

                        WindowUtil.checkKeyValue(key, separator);
                        var entries = builder.entries;
                        int position = 2 * builder.size;
                        entries[position] = key;
                        entries[position + 1] = separator;
                        builder.size++;
                        break;
                    }
                }
            }
        }

        // Skips the delimiter; at the end of the pattern this moves index one past the length,
        // which the loop below treats as done.
        index++;

        // After '?' or ',' the segment has no children. Otherwise children are parsed in turn
        // until the character after a child is '?' or ',', which closes this level and is
        // consumed; reaching the end first also returns.
        if (changeChar != '?' && changeChar != ',') {
            do {
                if (index >= lengthOf(pattern)) {
                    removeAt(stack, 0);
                    return index - start;
                }

                index += parseSegment(stack, pattern, index, builder);
            } while (charAt(pattern, index) != '?' && charAt(pattern, index) != ',');

            ++index;
        }

        // Pops this level's segment so the caller's stack is as it was before the call.
        removeAt(stack, 0);
        return index - start;
    }

    public static int highestOneBit(int i) {
        return Integer.highestOneBit(i);
    }

    public static int lengthOf(CharSequence charSequence) {
        return charSequence.length();
    }

    public static char charAt(CharSequence charSequence, int n) {
        return charSequence.charAt(n);
    }

    public static Object removeAt(List list, int n) {
        return list.remove(n);
    }

    public static int grownCapacity(int oldLength, int minCapacity) {
        return CapacityMath.grow(oldLength, minCapacity);
    }
}
