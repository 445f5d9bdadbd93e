/*
 * Reverses the order of bytes in an array.
 */
package cn.ralvonex.util;

/**
 * Byte array helpers.
 */
public class ByteUtils {

    /**
     * The bytes in reverse order (a new array); applied twice it gives the input back.
     */
    public static byte[] deOrderBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        // Writes into a new array, so the input is never changed. For example, {1, 2, 3} gives {3,
        // 2, 1}, and an empty array gives an empty array.
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = data[data.length - 1 - i];
        }
        return out;
    }
}
