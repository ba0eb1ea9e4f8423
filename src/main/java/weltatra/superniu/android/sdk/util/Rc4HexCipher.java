/*
 * Encrypts text with an RC4-style keystream keyed by rc4Key and outputs uppercase hex. Decrypting
 * turns the hex back into a string and applies the same XOR. The keystream state is rebuilt from
 * the key on every call, so calls share no state.
 */
package weltatra.superniu.android.sdk.util;

public class Rc4HexCipher {
    private static String rc4Key = "RC4_KEY_PLACEHOLDER";

    public Rc4HexCipher() {
    }

    public static String encrypt(String src) {
        String result = rc4Transform(src);
        return toHex(result);
    }

    public static String decrypt(String src) {
        String result = fromHex(src);
        result = rc4Transform(result);
        return result;
    }

    private static String rc4Transform(String src) {
        String strKey = rc4Key;
        int[] s = new int[256];
        byte[] b = new byte[256];

        int i;
        for(i = 0; i < 256; ++i) {
            s[i] = i;
        }

        for(short j = 0; j < 256; j = (short)(j + 1)) {
            // The key is repeated cyclically to fill 256 bytes. With a 3-character key, b[3]
            // equals the key's first character.
            b[j] = (byte)strKey.charAt(j % strKey.length());
        }

        int x = 0;

        // key scheduling over the first 255 entries
        int b2;
        for(b2 = 0; b2 < 255; ++b2) {
            x = (x + s[b2] + b[b2]) % 256;
            int tmp = s[b2];
            s[b2] = s[x];
            s[x] = tmp;
        }

        i = 0;
        x = 0;
        char[] input = src.toCharArray();
        char[] output = new char[input.length];

        // Each step swaps two table entries and XORs one selected entry into one input char. XOR
        // is its own inverse, which is why decrypt reuses this method.
        for(short k = 0; k < input.length; k = (short)(k + 1)) {
            i = (i + 1) % 256;
            x = (x + s[i]) % 256;
            int tmp = s[i];
            s[i] = s[x];
            s[x] = tmp;
            b2 = s[(s[i] + s[x]) % 256];
            output[k] = (char)((char)b2 ^ input[k]);
        }

        return new String(output);
    }

    private static String toHex(String text) {
        char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
        StringBuffer sb = new StringBuffer("");
        byte[] bs = text.getBytes();

        for(int i = 0; i < bs.length; ++i) {
            // The high nibble is written first, then the low one. A byte of -1 masks to 0xFF and
            // gives "FF".
            sb.append(HEX_CHARS[(bs[i] & 240) >> 4]);
            sb.append(HEX_CHARS[bs[i] & 15]);
        }

        return sb.toString();
    }

    private static String fromHex(String hexString) {
        char[] array = hexString.toCharArray();
        // Each pair of characters from the uppercase table becomes one byte, so "3C" gives 3*16+12
        // = 60. A trailing odd character is ignored.
        byte[] buffer = new byte[hexString.length() / 2];

        for(int i = 0; i < buffer.length; ++i) {
            int p = 2 * i;
            buffer[i] = (byte)((byte)("0123456789ABCDEF".indexOf(array[p]) * 16 + "0123456789ABCDEF".indexOf(array[p + 1])) & 255);
        }

        return new String(buffer);
    }
}
