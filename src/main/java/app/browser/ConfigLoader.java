/*
 * Reads a packaged asset and checks that its first 32 characters equal a case-insensitive hex
 * digest of the rest. It then decrypts the rest with a key built from the package name and copies
 * values from the resulting JSON into public fields. The constructor drives the whole path:
 * loadVerifiedConfig returns the decrypted text or null, md5Hex and decryptAes do the digest and
 * cipher work, and the static one-line helpers wrap library calls. configValid records the
 * outcome, and a toast is shown on failure. Fields assigned before a failing lookup keep their
 * values.
 */
package app.browser;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import app.util.WindowUtil;

import app.codec.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class ConfigLoader {
    public boolean cacheEnabled;
    public String channel;
    public Date expiryDate;
    public String appKey;
    public String region;
    /**
     * Boxed flag that is set true only after every lookup in the constructor succeeds, and false
     * after the failure toast.
     */
    public Boolean configValid;
    public boolean debugMode;
    public boolean proxyEnabled;
    public boolean sslPinning;
    public boolean logUploads;
    public String serverUrl;
    public boolean maintenance;
    public String signature;
    public boolean vipEnabled;
    public boolean fullscreen;
    public boolean autoUpdate;
    public boolean trackingEnabled;
    public boolean forceHttps;
    public boolean landscape;
    public boolean rateLimited;
    public boolean offlineMode;
    public Boolean progressBarEnabled;
    public Boolean betaEnabled;

    public ConfigLoader(Context context) {
        // Every lookup below uses getBoolean or getString, so a missing key or a value of the
        // wrong type throws JSONException and jumps to the catch, leaving the fields read so far
        // set.
        String configJson = loadVerifiedConfig(context);
        String toastMsg;

        if (configJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(configJson);
                this.fullscreen = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.serverUrl = jsonObject.getString(StringDecoder.decodeXorBase64(""));
                // The decoded prefix is put in front only when the value does not already begin
                // with it, so a URL that has it is kept unchanged.
                if (!this.serverUrl.startsWith(StringDecoder.decodeXorBase64(""))) {
                    this.serverUrl = StringDecoder.decodeXorBase64("") + this.serverUrl;
                }
                this.debugMode = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.landscape = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.trackingEnabled = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.cacheEnabled = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.proxyEnabled = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.appKey = jsonObject.getString(StringDecoder.decodeXorBase64(""));

                this.progressBarEnabled = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                Date date;

                // These results are discarded, but the calls still throw when the keys are absent,
                // so those keys are required for the config to be accepted.
                jsonObject.getString(StringDecoder.decodeXorBase64(""));
                jsonObject.getString(StringDecoder.decodeXorBase64(""));

                this.betaEnabled = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.channel = jsonObject.getString(StringDecoder.decodeXorBase64(""));
                this.autoUpdate = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.offlineMode = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.region = jsonObject.getString(StringDecoder.decodeXorBase64(""));
                this.rateLimited = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));

                this.maintenance = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                // Locale.ENGLISH makes parsing of any month or day names in the pattern
                // independent of the device locale; text that does not match throws
                // ParseException, which is caught below.
                date = new SimpleDateFormat(StringDecoder.decodeXorBase64(""), Locale.ENGLISH)
                        .parse(jsonObject.getString(StringDecoder.decodeXorBase64("")));
                this.expiryDate = date;

                this.vipEnabled = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.logUploads = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.signature = jsonObject.getString(decodeTextD(""));
                this.forceHttps = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.sslPinning = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));

                // Reached only after every field has been read; the early return skips the failure
                // toast.
                this.configValid = true;
                return;
            } catch (Exception exception) {
                toastMsg = StringDecoder.decodeXorBase64("");
            }
        } else {
            toastMsg = StringDecoder.decodeXorBase64("");
        }

        // Shown both for a null config and for a parse failure, before configValid is set false.
        makeToast(context, toastMsg, Toast.LENGTH_SHORT).show();
        this.configValid = false;
    }

    /**
     * Returns the decrypted JSON text or null; a short file, a digest mismatch or a cipher error
     * all end in the outer catch or the final return null.
     */
    public final String loadVerifiedConfig(Context context) {
        String rawConfig = null;
        try {
            try {
                // The asset is read with one read call into a buffer sized by available(). If
                // opening or reading throws IOException, rawConfig stays null, the startsWith
                // below throws, and the outer catch turns that into null.
                InputStream inputStream = context.getAssets().open(WindowUtil.resolveAssetName(context, ""));
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                closeStream(inputStream);
                rawConfig = new String(buffer, StringDecoder.decodeXorBase64(""));
            } catch (IOException e) {
            }
            // Drops one leading character when the text starts with the decoded prefix, so that
            // the 32-character split below lines up.
            if (rawConfig.startsWith(StringDecoder.decodeXorBase64(""))) {
                rawConfig = substringFrom(rawConfig, 1);
            }

            // the first 32 characters hold the hex digest of the encrypted rest
            String receivedSignature = rawConfig.substring(0, 32);
            String configData = rawConfig.substring(32);
            // The comparison ignores case, so an uppercase hex signature also matches. Text
            // shorter than 32 characters has already made substring throw, which gives null.
            if (sameIgnoringCase(md5Hex(context, configData), receivedSignature)) {
                return decryptWith(this, context.getPackageName(), configData);
            }
        } catch (Exception e2) {
        }
        return null;
    }

    /**
     * Digests the input's platform-default-charset bytes with the algorithm named by the decoded
     * string and returns lowercase hex, two characters per byte. On any exception it shows a toast
     * and returns null, which makes sameIgnoringCase throw in the caller and so yields a null
     * config.
     */
    public String md5Hex(Context context, String input) {
        try {
            byte[] digestResult = digestBytes(MessageDigest.getInstance(decodeTextB("")), input.getBytes());
            StringBuffer hexBuffer = new StringBuffer();

            for (int i = 0; i < digestResult.length; i++) {
                // OR-ing 256 forces a three-digit hex string, so substring(1, 3) keeps a leading
                // zero: byte 0x0a becomes 0x10a, "10a", then "0a"; byte -1 becomes 0x1ff, then
                // "ff".
                hexBuffer.append(Integer.toHexString(digestResult[i] & 255 | 256).substring(1, 3));
            }
            return hexBuffer.toString();
        } catch (Exception e) {
            Toast.makeText(context, StringDecoder.decodeXorBase64(""), 0).show();
            return null;
        }
    }

    /**
     * Decrypts Base64 text with a key normalized to 16 characters, whose bytes in the decoded
     * charset serve as both the key spec and the IV; any exception leaves the result null.
     */
    public final String decryptAes(String key, String encryptedData) {
        // the key is padded with '$' or cut to 16 characters
        while (stringLength(key) < 16) {
            StringBuilder keyBuilder = new StringBuilder();
            appendTo(keyBuilder, key).append('$');
            key = keyBuilder.toString();
        }

        // For the package name "com.ex" the loop appends ten '$' to reach 16 characters; a
        // 20-character name is cut to its first 16.
        if (keyLength(key) > 16) {
            key = key.substring(0, 16);
        }

        String charsetUtf8 = StringDecoder.decodeXorBase64("");
        String decryptedData = null;
        try {
            byte[] ivBytes = toBytes(key, charsetUtf8);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            byte[] aesKeyBytes = key.getBytes(charsetUtf8);
            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKeyBytes, StringDecoder.decodeXorBase64(""));
            Cipher cipher = getCipher(StringDecoder.decodeXorBase64(""));
            initCipher(cipher, Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            // The input is Base64-decoded with NO_WRAP, and the plaintext bytes are turned into a
            // String in the platform default charset.
            byte[] decryptedBytes =
                    cipher.doFinal(Base64.decode(encryptedData.getBytes(), Base64.NO_WRAP));
            decryptedData =
                    new String(decryptedBytes);

            return decryptedData;
        } catch (Exception ignored) {
        }
        return decryptedData;
    }

    public static String substringFrom(String text, int beginIndex) {
        return text.substring(beginIndex);
    }

    public static String decryptWith(ConfigLoader loader, String key, String data) {
        return loader.decryptAes(key, data);
    }

    public static String decodeTextB(String encoded) {
        return StringDecoder.decodeXorBase64(encoded);
    }

    public static String decodeTextD(String encoded) {
        return StringDecoder.decodeXorBase64(encoded);
    }

    public static Cipher getCipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(transformation);
    }

    public static void initCipher(Cipher cipher, int opmode, Key key, AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        cipher.init(opmode, key, params);
    }

    public static byte[] digestBytes(MessageDigest md, byte[] input) {
        return md.digest(input);
    }

    public static void closeStream(InputStream is) throws IOException {
        is.close();
    }

    public static boolean sameIgnoringCase(String a, String b) {
        return a.equalsIgnoreCase(b);
    }

    public static byte[] toBytes(String s, String charsetName) throws UnsupportedEncodingException {
        return s.getBytes(charsetName);
    }

    public static int stringLength(String s) {
        return s.length();
    }

    public static int keyLength(String s) {
        return s.length();
    }

    public static StringBuilder appendTo(StringBuilder sb, String value) {
        return sb.append(value);
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
