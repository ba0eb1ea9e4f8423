/*
 * Pretty-prints a JSON string in one character scan: commas and opening brackets end a line,
 * closing brackets start one, and each new line gets one tab per open nesting level. Characters
 * inside quoted values are handled the same way as structural ones.
 */
package com.weltatra.android.sdk.format;

/**
 * Json格式化
 */
public class JsonFormatter {
    public static String indent(int indent) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < indent; i++) {
            sb.append("\t");
        }
        return sb.toString();
    }

    public static String format(String s) {
        StringBuffer sb = new StringBuffer();
        int indent = 0;

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            // 上一个字符是换行时，补上当前的缩进
            if (indent > 0 && '\n' == sb.charAt(sb.length() - 1)) {
                sb.append(indent(indent));
            }

            switch (c) {
                case ',':
                    sb.append(c + "\n");
                    break;
                case '{':
                case '[':
                    sb.append(c + "\n");
                    indent++;
                    break;
                // Depth drops before the closing bracket's indent is written, e.g. {"a":1} becomes
                // "{", newline, tab plus "a":1, newline, "}".
                case '}':
                case ']':
                    sb.append("\n");
                    indent--;
                    sb.append(indent(indent));
                    sb.append(c);
                    break;
                default:
                    sb.append(c);
                    break;
            }

        }

        return sb.toString();
    }
}
