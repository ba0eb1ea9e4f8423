/*
 * Encodes request parameters. encode gives Base64 on a single line, decode turns Base64 back into
 * UTF-8 text, and md5 gives 32 lowercase hex characters. scramble and encrypt both pass the text
 * to Rc4HexCipher.encrypt, so they return the same result.
 */
package weltatra.superniu.android.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 请求参数编码：Base64、MD5（小写十六进制），encrypt/scramble 用本包的 Rc4HexCipher。
 */
public class Base64Codec {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 digest bytes becomes two hex digits, 32 in all; masking with 0xff
                // turns a negative byte such as -1 into 255, which prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String scramble(String text) {
        return Rc4HexCipher.encrypt(text);
    }

    public static String encrypt(String text) {
        return Rc4HexCipher.encrypt(text);
    }
}
