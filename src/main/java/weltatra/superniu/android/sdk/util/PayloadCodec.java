/*
 * Wraps text as prefix, optional random salt and Base64Codec output, and reverses that wrapping,
 * optionally parsing the result as JSON. Empty input, a wrong prefix or an empty decoded string
 * all give null.
 */
package weltatra.superniu.android.sdk.util;

import org.json.JSONObject;

public class PayloadCodec {
    public PayloadCodec() {
    }

    public static String encode(String textValue) {
        // The output is "0" followed by the encoded text, so decodeWithPrefix("0", 0, ...) can
        // read it back.
        return encodeWithSaltAndPrefix("0", 0, textValue);
    }

    public static String encodeWithSaltAndPrefix(String prefixString, int saltlen, String textValue) {
        if (CommonUtil.isNotEmpty(textValue)) {
            String msg = String.format("%s%s%s",
                    new Object[]{prefixString, saltlen > 0 ? CommonUtil.randomAlphanumeric(saltlen) : "", Base64Codec.encode(textValue)});
            return msg;
        } else {
            return null;
        }
    }

    public static String decodeWithPrefix(String prefixString, int saltlen, String encodeValue) {
        if (CommonUtil.isNotEmpty(encodeValue) && saltlen >= 0 && encodeValue.length() > saltlen) {
            String decodeValue;
            String payload;
            if (CommonUtil.isNotEmpty(prefixString)) {
                if (!encodeValue.startsWith(prefixString)) {
                    return null;
                }

                // Prefix and salt are skipped without checking the salt characters. With prefix
                // "0" and saltlen 4, "0abcdXYZ=" leaves "XYZ=".
                payload = encodeValue.substring(saltlen + prefixString.length());
            } else {
                // With no prefix nothing is matched, and only saltlen leading characters are
                // dropped.
                payload = encodeValue.substring(saltlen);
            }

            decodeValue = Base64Codec.decode(payload);
            return decodeValue;
        } else {
            return null;
        }
    }

    public static JSONObject decodeJson(String prefixString, int saltlen, String encodeValue) {
        String decoded = decodeWithPrefix(prefixString, saltlen, encodeValue);
        if (CommonUtil.isNotEmpty(decoded)) {
            try {
                // Parse failures are printed and fall through to return null.
                JSONObject json = new JSONObject(decoded);
                return json;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }
}
