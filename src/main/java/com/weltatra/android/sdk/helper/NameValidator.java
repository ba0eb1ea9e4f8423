/*
 * Accepts names made only of CJK ideographs, or two such runs joined by one · or • separator.
 */
package com.weltatra.android.sdk.helper;

/**
 *  姓名合法性判断
 */
public class NameValidator {

    public static boolean isChineseName(String name) {
        if (name.contains("·")  || name.contains("•")) {
            return name.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$");
        } else {
            return name.matches("^[\\u4e00-\\u9fa5]+$");
        }
    }
}
