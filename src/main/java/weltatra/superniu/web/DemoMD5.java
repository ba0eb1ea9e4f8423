/*
 * Hashes text as UTF-8 with MD5 and returns 32 lowercase hex characters.
 */
package weltatra.superniu.web;

import java.security.MessageDigest;

public class DemoMD5 {

    /**
     * 32位小写MD5
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // On any failure the caller receives "" instead of an exception.
            e.printStackTrace();
            return "";
        }
    }
}
