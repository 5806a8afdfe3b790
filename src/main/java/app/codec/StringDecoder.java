package app.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Utility class for decoding strings using XOR and Base64 operations.
 */
public class StringDecoder {

    /**
     * Decodes a URL-safe Base64-encoded string using XOR with a hardcoded key.
     *
     * @param encoded The Base64-encoded string (in UTF-8) to decode.
     * @return The decoded string in UTF-8 format.
     */
    public static String decodeXorBase64(String encoded) {
        // XOR key used for decoding
        final byte xorKey = 0x71; // 113

        // Decode the Base64 string into bytes
        byte[] data = Base64.decode(encoded.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE);

        // Apply XOR to decode each byte
        for (int i = 0; i < data.length; i++) {
            data[i] ^= xorKey;
        }

        // Convert decoded bytes back to a UTF-8 string
        return new String(data, StandardCharsets.UTF_8);
    }
}
