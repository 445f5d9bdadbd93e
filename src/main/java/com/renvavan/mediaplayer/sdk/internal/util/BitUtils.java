package com.renvavan.mediaplayer.sdk.internal.util;

/**
 * 位操作工具类
 * 
 * 提供位操作和位运算的通用工具方法
 * 
 */
public class BitUtils {
    
    /**
     * 组合位值并取负
     * 
     * 将多个值按字节位置组合后取负
     * 
     * @param bit0 放在第0字节的值
     * @param bit1 左移8位的值
     * @param bit2 左移16位的值
     * @param bits 左移24位的值
     * @return 取负后的组合值
     */
    public static int packNegative(int bit0, int bit1, int bit2, long bits) {
        // Negates the long, then keeps the low 32 bits. Example: pack(1, 2, 3, 4) gives -67305985.
        return (int) (-pack(bit0, bit1, bit2, bits));
    }
    
    /**
     * 组合位值
     * 
     * 将多个值按字节位置组合成一个长整型值
     * 
     * @param bit0 放在第0字节的值
     * @param bit1 左移8位的值
     * @param bit2 左移16位的值
     * @param bits 左移24位的值
     * @return 组合后的值
     */
    public static long pack(int bit0, int bit1, int bit2, long bits) {
        // bit0 to bit2 are shifted as int before widening, so a value wider than 8 bits spills
        // into the next byte. Example: pack(1, 2, 3, 4) = 0x04030201 = 67305985.
        return bit0 | (bit1 << 8) | (bit2 << 16) | (bits << 24);
    }
}
