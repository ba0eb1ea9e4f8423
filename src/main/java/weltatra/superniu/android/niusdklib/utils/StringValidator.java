/*
 * Null-tolerant emptiness checks: isEmpty treats null and "" as empty, while isBlank also treats
 * whitespace-only text such as " " as empty.
 */
package weltatra.superniu.android.niusdklib.utils;

public class StringValidator {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * 为空或只含空白字符
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
