/*
 * Converts push frames to and from bytes using a fixed 20-byte header followed by a UTF-8 body.
 * The header holds an 8-byte meta string, one byte each for priority, version, state and type,
 * then room id and body length as 4-byte little-endian integers. bytesToPushVo reads that layout
 * into an MTPPushVo and the MTPPushVo overload of getBytes writes it. The MTPPushRoom overload
 * writes a separate 16-byte request of four little-endian ints.
 */
package cn.ralvonex.light.live.mtp;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class MTPMessenger {
    private static String TAG = "MTPMessenger";

    /**
     * Signum 1 treats the bytes as an unsigned magnitude, so leading zero bytes do not appear in
     * the result.
     */
    public static String binary(byte[] bytes, int radix) {
        return new BigInteger(1, bytes).toString(radix);
    }

    /**
     * Little-endian: b[0] is the lowest byte, e.g. {0x01,0x02,0x00,0x00} gives 513; needs at least
     * four bytes.
     */
    public static int byteToInt(byte[] b) {
        return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
    }

    /**
     * Returns null for an empty array, and also when any exception is thrown, such as an array
     * shorter than 20 bytes failing in subBytes.
     */
    public static MTPPushVo bytesToPushVo(byte[] aBytes) {
        MTPPushVo result = null;
        try {
            int length = 0;
            if (aBytes.length > 0) {
                // Decoded with the platform default charset, so any zero padding bytes stay in the
                // string as characters.
                String meta = new String(subBytes(aBytes, 0, 8));
                int priority = oneByte2Int(aBytes[8]);
                int version = oneByte2Int(aBytes[9]);
                int state = oneByte2Int(aBytes[10]);
                int type = oneByte2Int(aBytes[11]);
                int roomId = byteToInt(subBytes(aBytes, 12, 4));
                length = byteToInt(subBytes(aBytes, 16, 4));
                // The body is everything after byte 20; the header length field is stored but not
                // used to cut it.
                String msg = new String(subBytes(aBytes, 20, (aBytes.length - 20)), "UTF-8");
                result = new MTPPushVo(priority, state, roomId, msg);
                result.version = version;
                result.type = type;
                result.meta = meta;
                result.length = length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] getBytes(MTPPushVo msg) throws UnsupportedEncodingException {
        byte[] mes = msg.msg.getBytes("UTF-8");

        // Overwrites the caller's length with the body's byte count, so the header field matches
        // the body written below.
        msg.length = mes.length;
        byte[] bytes = new byte[20 + mes.length];
        // A null meta falls back to META_DATA; "prolive" is seven bytes, leaving one zero pad
        // byte.
        stringToBytes(bytes, 0, 8, msg.meta == null ? msg.META_DATA : msg.meta);
        longToBytes(bytes, 8, 1, msg.priority);
        longToBytes(bytes, 9, 1, msg.version);
        longToBytes(bytes, 10, 1, msg.state);
        longToBytes(bytes, 11, 1, msg.type);
        longToBytes(bytes, 12, 4, msg.roomId);
        longToBytes(bytes, 16, 4, msg.length);
        System.arraycopy(mes, 0, bytes, 20, msg.length);
        // Prints a hex dump of the frame and then the decoded body to standard output before
        // returning.
        System.out.println("16进制：" + binary(bytes, 16));

        byte[] c = new byte[msg.length];
        System.arraycopy(bytes, 20, c, 0, c.length);
        String msgBody = new String(c);
        System.out.println(msgBody);
        System.out.println();
        return bytes;
    }

    /**
     * Writes the lowest byte first and keeps only length bytes, e.g. 513 into 4 bytes gives 01 02
     * 00 00 and into 1 byte gives 01.
     */
    private static void longToBytes(byte[] b, int pos, int length, long l) {
        for (int i = 0; i < length; i++) {
            b[pos++] = (byte) (l & 0xFF);
            l >>= 8;
        }
    }

    /**
     * Copies the UTF-8 bytes, then zero-fills the rest of the field up to length bytes.
     */
    private static void stringToBytes(byte[] b, int pos, int length, String src) throws UnsupportedEncodingException {
        byte[] bmeta = src.getBytes("UTF-8");
        int i = 0;
        for (; i < bmeta.length; i++) {
            b[pos + i] = bmeta[i];
        }
        for (; i < length; i++) {
            b[pos + i] = 0;
        }
    }

    /**
     * Throws if begin + count runs past the end of src.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++) {
            bs[i - begin] = src[i];
        }
        return bs;
    }

    /**
     * Lays out type, length, roomId and userId as four little-endian ints; length is always set to
     * 4 first.
     */
    public static byte[] getBytes(MTPPushRoom msg) throws UnsupportedEncodingException {
        byte[] bytes = new byte[4 + 4 + 4 + 4];
        msg.length = 4;
        longToBytes(bytes, 0, 4, msg.type);
        longToBytes(bytes, 4, 4, msg.length);
        longToBytes(bytes, 8, 4, msg.roomId);
        longToBytes(bytes, 12, 4, msg.userId);
        return bytes;
    }

    /**
     * Masks to 0..255, so (byte) 0xFF gives 255 rather than -1.
     */
    public static int oneByte2Int(byte b) {
        return b & 0xFF;
    }
}
