/*
 * Wraps StringCodec with a framing format: a prefix, then randomLength random alphanumeric
 * characters, then the encoded text. encodeString builds that frame, decodeString checks the
 * prefix and strips the prefix and padding, and paramToObject parses the decoded text as a JSON
 * object.
 */
package com.weltatra.android.sdk.helper;

import org.json.JSONObject;

/**
 * 网络参数编码
 */
public class ParamCodec {
    public static JSONObject decodeJsonDefault(String data) {
        return paramToObject("0", 3, data);
    }

    /** 去掉前缀及随机填充后解码 */
    public static String decodeString(String part, int randomLength, String data) {
        // Null is returned for empty data, a negative randomLength, data no longer than the
        // padding, or a missing prefix.
        if (CommonUtils.isNotEmpty(data) && randomLength >= 0 && data.length() > randomLength) {
            String content;
            if (CommonUtils.isNotEmpty(part)) {
                if (!data.startsWith(part)) {
                    return null;
                }
                // With prefix "0" and randomLength 3, the first four characters are skipped before
                // decoding.
                content = data.substring(part.length() + randomLength);
            } else {
                content = data.substring(randomLength);
            }
            return StringCodec.decodeBytes(content);
        }

        return null;
    }

    public static String encodeDefault(String param) {
        return encodeString("0", 0, param);
    }

    /** 编码结果前加前缀及指定长度的随机填充 */
    public static String encodeString(String part, int randomLength, String param){
        if (CommonUtils.isNotEmpty(param)) {
            return String.format("%s%s%s", part, randomLength > 0 ? CommonUtils.randomString(randomLength) : "",
                    StringCodec.encodeIfPresent(param));
        }

        return null;
    }

    public static JSONObject paramToObject(String prefix, int randomLength, String param) {
        param = decodeString(prefix, randomLength, param);
        JSONObject result = null;
        if (CommonUtils.isNotEmpty(param)) {
            try {
                // Malformed JSON is printed and yields null, as does empty decoded text.
                result = new JSONObject(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
