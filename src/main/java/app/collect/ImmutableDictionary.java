/*
 * Read-only map over a flat array of keys and values with an optional index table for lookups.
 * Pair i keeps its key at position 2i and its value at 2i+1, and entry iteration walks the first
 * size pairs in that order. Without a table, get checks only the first pair, which covers maps of
 * zero or one entry. With a table, get probes linearly from the spread hash of the key until it
 * finds the key or an empty slot.
 */
package app.collect;

import app.codec.StringDecoder;
import app.util.WindowUtil;

import java.lang.reflect.Array;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class ImmutableDictionary<K, V> extends AbstractMap<K, V> implements Dictionary<K, V> {
    /**
     * No table and size 0, so get returns null for every key and iteration yields nothing.
     */
    public static final ImmutableDictionary<Object, Object> EMPTY = new ImmutableDictionary<>(null, new Object[0], 0);

    // null, or the byte[], short[] or int[] open-addressing table: a slot holds a key's index, all bits set is empty
    public final Object table;
    public final Object[] keysAndValues;
    public final int size;

    public ImmutableDictionary(Object table, Object[] keysAndValues, int size) {
        this.table = table;
        this.keysAndValues = keysAndValues;
        this.size = size;
    }

    /**
     * Builds the message from the new pair and the pair stored at otherIndex, which must be a key
     * position so that otherIndex ^ 1 lands on its value. For example, 4 gives 5.
     */
    public static IllegalArgumentException duplicate(Object key, Object value, Object[] keysAndValues, int otherIndex) {
        return new IllegalArgumentException(StringDecoder.decodeXorBase64("") + key + '=' + value
                + StringDecoder.decodeXorBase64("") + keysAndValues[otherIndex] + '=' + keysAndValues[otherIndex ^ 1]);
    }

    @Override
    @SuppressWarnings("unchecked")
    public V get(Object key) {
        // A null key is answered before hashCode could be called on it.
        if (key == null) {
            return null;
        }
        if (table == null) {
            // Size 0 falls through to null without touching the array.
            return size == 1 && keysAndValues[0].equals(key) ? (V) keysAndValues[1] : null;
        }
        // The mask wraps positions in a power-of-two table: with length 8, the mask is 7, so a
        // probe at position 8 returns to slot 0.
        int mask = Array.getLength(table) - 1;
        // Byte and short slots are read unsigned below, so their empty markers are the unsigned
        // maxima; int slots are read as they are.
        int empty = table instanceof byte[] ? 0xff : table instanceof short[] ? 0xffff : -1;
        // The loop has no bound and ends only on a matching key or an empty slot, so the table
        // must keep at least one empty slot.
        for (int pos = WindowUtil.spread(key.hashCode()); ; pos++) {
            pos &= mask;
            // Masking undoes sign extension: a stored byte of -2 reads as 254 and a short of -2 as
            // 65534. The value found is the key's position in keysAndValues.
            int index = table instanceof byte[] ? 0xff & ((byte[]) table)[pos]
                    : table instanceof short[] ? 0xffff & ((short[]) table)[pos] : ((int[]) table)[pos];
            if (index == empty) {
                return null;
            }
            if (key.equals(keysAndValues[index])) {
                // XOR with 1 moves from a key at an even position to its value, for example 6 to
                // 7.
                return (V) keysAndValues[index ^ 1];
            }
        }
    }

    @Override
    public boolean containsKey(Object key) {
        // Present exactly when get finds a non-null value, so no second lookup is needed.
        return get(key) != null;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // A view over the same arrays: AbstractMap builds keySet, values, equals and hashCode from
        // this set and its size.
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new Iterator<Map.Entry<K, V>>() {
                    int index;

                    @Override
                    public boolean hasNext() {
                        return index < size;
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public Map.Entry<K, V> next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        // Pair 2 reads its key from position 4 and its value from position 5; each
                        // call returns a new immutable entry.
                        int keyIndex = 2 * index++;
                        return new SimpleImmutableEntry<>((K) keysAndValues[keyIndex], (V) keysAndValues[keyIndex + 1]);
                    }
                };
            }

            @Override
            public int size() {
                return size;
            }
        };
    }
}
