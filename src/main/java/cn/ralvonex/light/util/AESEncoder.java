/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding and returns the result as uppercase
 * hex. AES turns the string key into 16 bytes with initSecretKey, wraps it with toKey, encrypts,
 * and hex-encodes the output; on any exception it returns the input unchanged. The byte and hex
 * helpers convert in both directions, and decrypt mirrors encrypt with the same default
 * transformation.
 */
package cn.ralvonex.light.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncoder {
    /**
     * 加密算法
     */
    private static final String KEY_ALGORITHM = "AES";
    /**
     * 定义 AES算法填充方案
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * Callers cannot tell failure from success by type, because a failure returns the original
     * plaintext instead of hex.
     */
    public static String AES(String key, String str) {
        try {
            Key k = toKey(initSecretKey(key));
            return parseByte2HexStr(encrypt(str.getBytes(), k));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 解密
     *
     * @param data 加密的数据
     * @param key  密钥
     * @return 解密的字节数组
     * @throws Exception 异常
     */
    public static byte[] decrypt(byte[] data, Key key) throws Exception {
        // Uses the same transformation as encrypt, so data from AES decrypts here once
        // parseHexStr2Byte turns the hex back into bytes.
        return decrypt(data, key, DEFAULT_CIPHER_ALGORITHM);
    }

    /**
     * 把密钥转换为可用的密钥
     *
     * @param key 自定义密钥
     * @return Key  可用的密钥
     */
    private static Key toKey(byte[] key) {
        return new SecretKeySpec(key, KEY_ALGORITHM);
    }

    /**
     * 用密钥加密
     *
     * @param data 待加密的数据
     * @param key  密钥
     * @return 加密后的字节数组
     * @throws Exception 异常
     */
    public static byte[] encrypt(byte[] data, Key key) throws Exception {
        return encrypt(data, key, DEFAULT_CIPHER_ALGORITHM);
    }

    /**
     * 解密
     *
     * @param data   待解密的数据
     * @param key    密钥
     * @param cipher 加密算法/填充方案
     * @return 解密后的字节数组
     * @throws Exception 异常
     */
    public static byte[] decrypt(byte[] data, Key key, String cipher) throws Exception {
        Cipher cp = Cipher.getInstance(cipher);
        cp.init(Cipher.DECRYPT_MODE, key);
        return cp.doFinal(data);
    }

    /**
     * 加密
     *
     * @param data   待加密的数据
     * @param key    密钥
     * @param cipher 加密算法/填充方案
     * @return 加密后的字节数组
     * @throws Exception 异常
     */
    public static byte[] encrypt(byte[] data, Key key, String cipher) throws Exception {
        Cipher cp = Cipher.getInstance(cipher);
        cp.init(Cipher.ENCRYPT_MODE, key);
        return cp.doFinal(data);
    }


    public static byte[] initSecretKey(String key) {
        if (key == null || key.isEmpty()) {
            return new byte[24]; //  初始码为 空
        }
        // The key doubles until it has at least 16 characters and is then cut to 16; for example
        // "abc" becomes 12 and then 24 characters, and is cut to "abcabcabcabcabca".
        while (key.length() < 16) {
            key += key;
        }
        if (key.length() > 16) { // 超过16字节  需要截取 为16
            key = key.substring(0, 16);
        }
        return key.getBytes();
    }


    /**
     * 字节数组 转十六进制字符串
     *
     * @param buf 字节数组
     * @return 大写十六进制字符串
     */
    public static String parseByte2HexStr(byte[] buf) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < buf.length; i++) {
            String hex = null;

            // Masking with 0xFF makes the byte unsigned, and one-digit results are padded; for
            // example byte -1 gives "FF" and byte 10 gives "a", which becomes "0A".
            hex = Integer.toHexString(buf[i] & 0xFF);

            if (hex.length() == 1) {

                hex = '0' + hex;

            }

            sb.append(hex.toUpperCase());

        }

        return sb.toString();

    }

    /**
     * 十六进制字符串 转  字节数组
     *
     * @param hexStr 十六进制字符串
     * @return 字节数组，空字符串时为 null
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        // Empty input returns null; with odd length the last character is ignored, because the
        // loop runs length / 2 times.
        if (hexStr.length() < 1) {

            return null;
        }

        byte[] result = new byte[hexStr.length() / 2];

        for (int i = 0; i < hexStr.length() / 2; i++) {

            int high;

            high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);

            int low;

            low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);

            // Each pair becomes one byte from its high and low digits; for example "3F" gives
            // 3*16+15 = 63, and "FF" gives 255, stored as byte -1.
            result[i] = (byte) (high * 16 + low);

        }

        return result;

    }


}
