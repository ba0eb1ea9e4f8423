/*
 * RC4-style stream transform on strings, with hex as the transport form. encryptToHex XORs each
 * char with the keystream and hex-encodes the resulting bytes in the platform charset; decryptHex
 * hex-decodes back to a string and applies the same XOR. The key lives in a static field changed
 * by setKey and read on every call, so every thread shares it; StringCodec restores DEFAULT_KEY
 * after each keyed call.
 */
package com.weltatra.android.sdk.helper;

/**
 * RC4算法，加解密
 */
public class RC4HexCipher {
    /**
     * 算法因子
     */
    public static final String DEFAULT_KEY = "RC4_KEY_PLACEHOLDER";
    public static String key = DEFAULT_KEY;

    /**
     * RC4算法实现
     */
    public static String rc4(String data) {
        int i;
        int j;
        int k;
        int t;
        int temp;
        int a;
        i = 0;
        j = 0;
        int[] sbox = new int[256];
        byte[] key = new byte[256];
        for (i = 0; i < 256; i++) {
            // The key string repeats cyclically to fill 256 slots, so a key "abc" gives a, b, c,
            // a, b, c and so on.
            key[i] = (byte) RC4HexCipher.key.charAt(i % RC4HexCipher.key.length());
            sbox[i] = i;
        }
        for (i = 0; i < 255; i++) {
            j = (j + sbox[i] + (int) key[i]) % 256;
            temp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = temp;
        }
        char[] pwd = data.toCharArray();
        char[] putbox = new char[pwd.length];
        i = j = 0;
        // The keystream is rebuilt from a fresh sbox on every call, so applying rc4 twice with the
        // same key returns the input. Each keystream value lies in 0..255, so only the low 8 bits
        // of a char change.
        for (a = 0; a < pwd.length; a++) {
            i++;
            i %= 256;
            j = (j + sbox[i]) % 256;
            temp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = temp;
            t = (sbox[i] + sbox[j] % 256) % 256;
            k = sbox[t];
            char cip = (char) k;
            putbox[a] = (char) (pwd[a] ^ cip);
        }
        return new String(putbox);

    }

    /**
     * 将rc4加密结果的字节转换为16进制字符
     *
     * @param s 字符串
     * @return 16进制字符串
     */
    public static String toHex(String s) {
        char[] hexCHar = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F'};
        StringBuffer sb = new StringBuffer("");
        // getBytes uses the platform default charset, so a char above 0x7F can become several
        // bytes, and the round trip depends on hexToByte's new String using the same charset.
        byte[] bs = s.getBytes();
        int i;
        for (i = 0; i < bs.length; i++) {
            // Each byte becomes two uppercase hex digits, high nibble first, so 0x3C becomes "3C".
            sb.append(hexCHar[(bs[i] & 0xf0) >> 4]);
            sb.append(hexCHar[(bs[i] & 0x0f) >> 0]);
        }

        return sb.toString();
    }

    /**
     * 16进制字符 转换为 字节数组
     *
     * @param s 16进制字符串
     */
    public static String hexToByte(String s) {
        String hexChars = "0123456789ABCDEF";
        char[] bytes = s.toCharArray();
        byte[] putbox = new byte[s.length() / 2];
        int n = 0;
        for (int i = 0; i < putbox.length; i++) {
            // Only uppercase digits are recognised, so "3C" gives 3*16+12 = 60. An odd trailing
            // character is ignored because the length is halved.
            n = hexChars.indexOf(bytes[i * 2]) * 16;
            n += hexChars.indexOf(bytes[i * 2 + 1]);
            n = (n & 0xff);
            putbox[i] = (byte) (n);
        }

        return new String(putbox);
    }

    /**
     * 解密
     * 当字符是高字节的时候需要两个16进制的字符表示
     *
     * @param data 16进制字符串
     */
    public static String decryptHex(String data) {
        return rc4(hexToByte(data));//处理高字节的情况
    }

    /**
     * 加密
     */
    public static String encryptToHex(String data) {
        return toHex(rc4(data));
    }

    /**
     * 设置算法因子
     */
    public static void setKey(String _key) {
        key = _key;
    }
}
