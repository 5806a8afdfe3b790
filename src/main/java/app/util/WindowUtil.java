/*
 * Static helpers. Null checks reject a missing key or value and report the other half of the pair.
 * A bounds check limits a pair count. The hash spreader gives the starting slot for
 * ImmutableDictionary's probes, and the asset-name resolver returns the name unchanged.
 */
package app.util;

import android.content.Context;

import app.codec.StringDecoder;

public class WindowUtil {

    public static void checkKeyValue(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException(StringDecoder.decodeXorBase64("") + value);
        }
        if (value == null) {
            throw new NullPointerException(StringDecoder.decodeXorBase64("") + key);
        }
    }

    public static void checkPairCount(int count, int pairs) {
        // Accepts 0 through pairs inclusive: with pairs 3, counts 0 to 3 pass and -1 or 4 throw.
        if (count < 0 || count > pairs) {
            throw new IndexOutOfBoundsException(StringDecoder.decodeXorBase64("") + count);
        }
    }

    // murmur3 mixing constants: neighbouring hash codes land apart in a power-of-two table
    public static int spread(int hash) {
        return 0x1b873593 * Integer.rotateLeft(hash * 0xcc9e2d51, 15);
    }

    public static String resolveAssetName(Context context, String name) {
        return name;
    }
}
