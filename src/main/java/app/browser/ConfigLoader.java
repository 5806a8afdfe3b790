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

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
    public boolean cacheEnabled;
    public String channel;
    public Date expiryDate;
    public String appKey;
    public String region;
    public Boolean configValid;
    public boolean debugMode;
    public boolean proxyEnabled;
    public boolean sslPinning;
    public boolean logUploads;
    public String serverUrl;
    public boolean maintenance;
    public String signature;
    public boolean vipEnabled;
    public boolean enabled;
    public boolean autoUpdate;
    public boolean trackingEnabled;
    public boolean forceHttps;
    public boolean verboseLogging;
    public boolean rateLimited;
    public boolean offlineMode;
    public Boolean adsEnabled;
    public Boolean betaEnabled;

    public ConfigLoader(Context context) {
        boolean flag = false;
        String configJson = loadVerifiedConfig(context);
        String toastMsg;

        if (configJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(configJson);
                this.enabled = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.serverUrl = readJsonString(jsonObject, StringDecoder.decodeXorBase64(""));
                if (!this.serverUrl.startsWith(StringDecoder.decodeXorBase64(""))) {
                    this.serverUrl = StringDecoder.decodeXorBase64("") + this.serverUrl;
                }
                this.debugMode = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.verboseLogging = readFlagAlpha(jsonObject, decodeTextF(""));
                this.trackingEnabled = jsonObject.getBoolean(decodeTextI(""));
                this.cacheEnabled = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.proxyEnabled = readFlagEta(jsonObject, StringDecoder.decodeXorBase64(""));
                this.appKey = jsonObject.getString(decodeTextH(""));

                this.adsEnabled = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                Date date;
                Boolean flag2;

                jsonObject.getString(decodeTextG(""));
                jsonObject.getString(StringDecoder.decodeXorBase64(""));

                this.betaEnabled = readFlagBeta(jsonObject, StringDecoder.decodeXorBase64(""));
                this.channel = jsonObject.getString(decodeTextC(""));
                this.autoUpdate = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.offlineMode = readFlagDelta(jsonObject, decodeTextA(""));
                this.region = jsonObject.getString(decodeTextE(""));
                this.rateLimited = readFlagEpsilon(jsonObject, StringDecoder.decodeXorBase64(""));

                this.maintenance = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                date = new SimpleDateFormat(StringDecoder.decodeXorBase64(""), Locale.ENGLISH)
                        .parse(jsonObject.getString(StringDecoder.decodeXorBase64("")));
                this.expiryDate = date;

                this.vipEnabled = readFlagZeta(jsonObject, StringDecoder.decodeXorBase64(""));
                this.logUploads = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.signature = jsonObject.getString(decodeTextD(""));
                this.forceHttps = jsonObject.getBoolean(StringDecoder.decodeXorBase64(""));
                this.sslPinning = readFlagGamma(jsonObject, StringDecoder.decodeXorBase64(""));

                flag2 = true;
                this.configValid = flag2;
                return;
            } catch (Exception exception) {
                toastMsg = StringDecoder.decodeXorBase64("");
            }
        } else {
            toastMsg = StringDecoder.decodeXorBase64("");
        }

        makeToast(context, toastMsg, Toast.LENGTH_SHORT).show();
        this.configValid = Boolean.valueOf(flag);
    }

    public final String loadVerifiedConfig(Context context) {
        String rawConfig = null;
        try {
            try {
                InputStream inputStream = context.getAssets().open(WindowUtil.resolveAssetName(context, ""));
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                closeStream(inputStream);
                rawConfig = new String(buffer, StringDecoder.decodeXorBase64(""));
            } catch (IOException e) {
            }
            if (rawConfig.startsWith(StringDecoder.decodeXorBase64(""))) {
                rawConfig = substringFrom(rawConfig, 1);
            }

            // the first 32 characters hold the hex digest of the encrypted rest
            String receivedSignature = rawConfig.substring(0, 32);
            String configData = rawConfig.substring(32);
            if (sameIgnoringCase(md5Hex(context, configData), receivedSignature)) {
                return decryptWith(this, context.getPackageName(), configData);
            }
        } catch (Exception e2) {
        }
        return null;
    }

    public String md5Hex(Context context, String input) {
        try {
            byte[] digestResult = digestBytes(MessageDigest.getInstance(decodeTextB("")), input.getBytes());
            StringBuffer hexBuffer = new StringBuffer();

            for (int i = 0; i < digestResult.length; i++) {
                hexBuffer.append(Integer.toHexString(digestResult[i] & 255 | 256).substring(1, 3));
            }
            return hexBuffer.toString();
        } catch (Exception e) {
            Toast.makeText(context, StringDecoder.decodeXorBase64(""), 0).show();
            return null;
        }
    }

    public final String decryptAes(String key, String encryptedData) {
        // the key is padded with '$' or cut to 16 characters
        while (stringLength(key) < 16) {
            StringBuilder keyBuilder = new StringBuilder();
            appendTo(keyBuilder, key).append('$');
            key = keyBuilder.toString();
        }

        if (keyLength(key) > 16) {
            key = key.substring(0, 16);
        }

        String charsetUtf8 = StringDecoder.decodeXorBase64("");
        String decryptedData = null;
        try {
            byte[] ivBytes;
            ivBytes = toBytes(key, charsetUtf8);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            byte[] aesKeyBytes = key.getBytes(charsetUtf8);
            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKeyBytes, StringDecoder.decodeXorBase64(""));
            Cipher cipher = getCipher(StringDecoder.decodeXorBase64(""));
            initCipher(cipher, 2, secretKeySpec, ivParameterSpec);
            byte[] encryptedBytes =
                    cipher.doFinal(Base64.decode(encryptedData.getBytes(), 2));
            decryptedData =
                    new String(encryptedBytes);

            return decryptedData;
        } catch (Exception ignored) {
        }
        return decryptedData;
    }

    public static String readJsonString(JSONObject obj, String key) throws JSONException {
        return obj.getString(key);
    }

    public static boolean readFlagAlpha(JSONObject obj, String key) throws JSONException {
        return obj.getBoolean(key);
    }

    public static boolean readFlagGamma(JSONObject obj, String key) throws JSONException {
        return obj.getBoolean(key);
    }

    public static boolean readFlagEta(JSONObject obj, String key) throws JSONException {
        return obj.getBoolean(key);
    }

    public static boolean readFlagBeta(JSONObject obj, String key) throws JSONException {
        return obj.getBoolean(key);
    }

    public static boolean readFlagDelta(JSONObject obj, String key) throws JSONException {
        return obj.getBoolean(key);
    }

    public static boolean readFlagEpsilon(JSONObject obj, String key) throws JSONException {
        return obj.getBoolean(key);
    }

    public static boolean readFlagZeta(JSONObject obj, String key) throws JSONException {
        return obj.getBoolean(key);
    }

    public static String substringFrom(String text, int beginIndex) {
        return text.substring(beginIndex);
    }

    public static String decryptWith(ConfigLoader loader, String key, String data) {
        return loader.decryptAes(key, data);
    }

    public static String decodeTextA(String encoded) {
        return StringDecoder.decodeXorBase64(encoded);
    }

    public static String decodeTextB(String encoded) {
        return StringDecoder.decodeXorBase64(encoded);
    }

    public static String decodeTextC(String encoded) {
        return StringDecoder.decodeXorBase64(encoded);
    }

    public static String decodeTextD(String encoded) {
        return StringDecoder.decodeXorBase64(encoded);
    }

    public static String decodeTextE(String encoded) {
        return StringDecoder.decodeXorBase64(encoded);
    }

    public static String decodeTextF(String encoded) {
        return StringDecoder.decodeXorBase64(encoded);
    }

    public static String decodeTextG(String encoded) {
        return StringDecoder.decodeXorBase64(encoded);
    }

    public static String decodeTextH(String encoded) {
        return StringDecoder.decodeXorBase64(encoded);
    }

    public static String decodeTextI(String encoded) {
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
