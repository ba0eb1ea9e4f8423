/*
 * Encrypts and decrypts strings with AES in CBC mode, using the caller's key bytes and a fixed IV,
 * and pads with zero bytes by hand because the cipher is set to no padding. encrypt returns raw
 * ciphertext bytes while decrypt takes Base64 text, so a round trip needs a Base64 encoding step
 * between them. Both methods print any failure and return null.
 */
package com.weltatra.android.sdk.helper;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String decrypt(String cipherText, String key) {
        try {
            byte[] data = Base64Util.decode(cipherText);
            String algorithm = "AES/CBC/NoPadding";
            Cipher cipher = Cipher.getInstance(algorithm);
            // key.getBytes() uses the platform charset, and its length must be a valid AES key
            // size of 16, 24 or 32 bytes, otherwise init throws and the method returns null.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(),"AES");//根据密钥，对AES算法的一个访问
            //固定的偏移量
            IvParameterSpec iv = new IvParameterSpec("1236547887654123".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv); //进行真正的初始化
            byte[] resultBytes = cipher.doFinal(data);  //解密操作
            if (resultBytes != null) {
                int length = resultBytes.length;
                // Trailing zero bytes are stripped to undo encrypt's padding, so a plaintext that
                // itself ends in zero bytes loses them as well.
                while (length > 0 && resultBytes[length - 1] == 0) {
                    length--; // encrypt pads with zero bytes to the block length
                }
                String results = new String(resultBytes, 0, length);
                return  results;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密
     */
    public static byte[] encrypt(String content, String key) {
        try {
            //"AES/CBC/NoPadding"不会自动补位，所以需要手工补齐到块长度
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");   //获得Cipher实例。"算法/模式/补码方式"
            int blockSize = cipher.getBlockSize(); //获取加密块长度
            byte[] dataBytes = content.getBytes();  //需要加密的内容
            int plaintextLength = dataBytes.length;
            // Example: 20 bytes with a 16-byte block round up to 32, leaving 12 zero bytes after
            // the copied content; an exact multiple, including empty input, gets no padding.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");//根据密钥，对AES算法的一个访问
            //固定的偏移量
            IvParameterSpec iv = new IvParameterSpec("1236547887654123".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, iv);   //进行真正的初始化
            byte[] encrypted = cipher.doFinal(plaintext);//加密操作
            return  encrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
