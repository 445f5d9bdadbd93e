/*
 * Offers GZIP compress and unzip over byte arrays and UTF-8 text, plus a reversible string
 * encoding. That encoding XORs the UTF-8 bytes with a repeating 8-byte key and writes the result
 * as lowercase hex. Because XOR with the same key undoes itself, decrypthexstring only has to
 * parse the hex and run the same xor again.
 */
package cn.ralvonex.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of cached data, and the reversible hex encoding of stored and sent secrets
 * (passwords, the saved user): encrypthexstring and decrypthexstring undo each other.
 */
public class CompressEncrypt {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Used by xor only, cycling by byte index; changing it makes every string stored with the old
     * bytes decode to different text.
     */
    private static final byte[] KEY = {0x3e, 0x13, 0x1b, 0x19, 0x3F, 0x62, 0x57, 0x12};

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Text is encoded as UTF-8 before compressing, which matches the UTF-8 decoding in uncompress.
     */
    public static byte[] compress(String text) throws IOException {
        if (text == null) {
            return null;
        }
        return compress(text.getBytes(UTF8));
    }

    public static byte[] compress(byte[] data) throws IOException {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(data);
        // Closing writes the GZIP trailer; reading bos before close would give incomplete data.
        gzip.close();
        return bos.toByteArray();
    }

    /**
     * Compressed bytes back to the bytes given to compress; null when they are no GZIP data.
     */
    public static byte[] unzip(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the data; 0 is still a valid read, so the loop checks
            // >= 0.
            while ((n = gzip.read(buffer)) >= 0) {
                bos.write(buffer, 0, n);
            }
            gzip.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static String uncompress(byte[] data) {
        byte[] bytes = unzip(data);
        // Null input or undecodable data gives null rather than an empty string.
        return bytes == null ? null : new String(bytes, UTF8);
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Byte i is combined with key byte i mod 8, so running xor twice over the same bytes
            // gives the input back.
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    public static String encrypthexstring(String text) {
        if (text == null) {
            return null;
        }
        byte[] bytes = xor(text.getBytes(UTF8));
        // Each byte becomes two characters, so the output length is twice the UTF-8 byte count.
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0x0f drops the sign bits that >> spreads into negative bytes. Byte 0xA5 shifts
            // to 0xFA, then masks to 0xA, giving 'a', and its low digit gives '5'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Undoes encrypthexstring; text that is no such hex string comes back unchanged.
     */
    public static String decrypthexstring(String hex) {
        // An odd length cannot be pairs of hex digits, so the text is returned as it came in.
        if (hex == null || hex.length() % 2 != 0) {
            return hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit also accepts uppercase A-F, and it returns -1 for anything that is
            // not a hex digit.
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            // A single non-hex character makes the whole input count as not encoded, and it comes
            // back unchanged.
            if (hi < 0 || lo < 0) {
                return hex;
            }
            // Rebuilds each byte from its two digits, for example "4a" gives (4 << 4) | 10 = 0x4a.
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return new String(xor(bytes), UTF8);
    }
}
