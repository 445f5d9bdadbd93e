/*
 * Computes MD5 digests of strings or bytes as lowercase hex, so a 16-byte digest becomes 32
 * characters. Strings are encoded to bytes first, and every failure path returns null.
 */
package cn.ralvonex.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5Util {

    public static final String MD5(String message) {
        return MD5(message, null);
    }

    /**
     * @return 小写十六进制字串, 输入为空时返回 null
     */
    public static final String toHexString(byte[] hash) {
        if (hash == null || hash.length == 0) {
            return null;
        }
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            // Masking turns a signed byte such as -1 into 255, giving "ff"; values below 16 get a
            // leading zero, e.g. 10 becomes "0a".
            int j = hash[i] & 0xFF;
            if (j < 16)
                hex.append("0");
            hex.append(Integer.toHexString(j));
        }
        return hex.toString();
    }

    /**
     * @param charset 为 null 时使用平台默认编码
     */
    public static final String MD5(String message, String charset) {
        byte[] bytes;
        if (charset == null) {
            // Uses the platform default encoding, so non-ASCII text can hash differently where
            // defaults differ.
            bytes = message.getBytes();
        } else {
            try {
                bytes = message.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
        return MD5(bytes);
    }

    public static final String MD5(byte[] bytes) {
        try {
            // Any exception here is swallowed and ends in null.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            byte[] hash = digest.digest();
            return toHexString(hash);
        } catch (Exception e) {
        }
        return null;
    }
}
