/*
 * Static facade combining Base64Util, AesCipher, RC4HexCipher and Md5Util into string helpers:
 * Base64, AES with URL encoding, RC4 hex with an optional per-call key, lowercase MD5 hex, and AES
 * keyed by the current user id.
 */
package com.weltatra.android.sdk.helper;

import com.weltatra.android.sdk.model.UserSession;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringCodec {

    public static String decodeBytes(String str) {
        return new String(Base64Util.decode(str));
    }

    public static String decodeUrlWithKey(String str, String key) {
        String result = "";
        try {
            // URL-decodes, then AES-decrypts; any failure returns null rather than "".
            result = AesCipher.decrypt(URLDecoder.decode(str), key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public static String encodeUrlWithKey(String input, String key, int a) {
        String sret;
        try {
            // Steps run in order: AES encrypt, Base64, then URL-encode as UTF-8. Any exception
            // gives null.
            sret = URLEncoder.encode(encodeBytes(AesCipher.encrypt(input, key)), "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            sret = null;
        }
        return sret;
    }

    public static String decryptHex(String str) {
        return RC4HexCipher.decryptHex(str);
    }

    public static String decryptHexWithKey(String str, String key) {
        // A null or empty key keeps whatever key is currently set; afterwards the key is always
        // reset to DEFAULT_KEY, so a key set earlier through RC4HexCipher.setKey is lost.
        if (CommonUtils.isNotEmpty(key)) {
            RC4HexCipher.setKey(key);
        }
        String result = RC4HexCipher.decryptHex(str);
        RC4HexCipher.setKey(RC4HexCipher.DEFAULT_KEY); // a custom key serves this call only
        return result;
    }

    public static String encryptToHex(String str) {
        return RC4HexCipher.encryptToHex(str);
    }

    public static String decryptHexDefaultKey(String str) {
        // With "" the current key is used, and the reset that follows restores DEFAULT_KEY.
        return decryptHexWithKey(str, "");
    }

    public static String encryptHexWithKey(String str, String key) {
        if (CommonUtils.isNotEmpty(key)) {
            RC4HexCipher.setKey(key);
        }
        String result = RC4HexCipher.encryptToHex(str);
        RC4HexCipher.setKey(RC4HexCipher.DEFAULT_KEY); // a custom key serves this call only
        return result;
    }

    public static String encryptHexDefaultKey(String str) {
        return encryptHexWithKey(str, "");
    }

    public static String encodeBytes(byte[] bytes) {
        return Base64Util.encode(bytes);
    }

    public static String md5Hex(String str) {
        // Lowercase hex; FileDownloadThread uses it to name cache files.
        return Md5Util.md5(str).toLowerCase();
    }

    public static String encodeIfPresent(String raw) {
        // Null or empty input comes back unchanged; otherwise the platform-charset bytes are
        // Base64-encoded.
        if (CommonUtils.isNotEmpty(raw)) {
            return encodeBytes(raw.getBytes());
        }
        return raw;
    }

    /**
     * 以UserSession提供的值作为密钥加密
     */
    public final static String encryptWithDeviceKey(String str) {
        // The current user id serves as the AES key, so the result changes with the logged-in
        // user.
        String key = UserSession.getInstance().getUserId() ;
        return StringCodec.encodeUrlWithKey(str, key, 8);
    }
}
