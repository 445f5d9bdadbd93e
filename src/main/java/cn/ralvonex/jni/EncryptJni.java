/*
 * Declares native entry points of the library loaded when the class initializes. A load failure is
 * only printed, so the class still loads and the native calls throw later.
 */
package cn.ralvonex.jni;

public class EncryptJni {
    static final String RALVONEX_TEXT = "ralvonex";

    static {
        try {
            System.loadLibrary(RALVONEX_TEXT);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 如果发生 java.lang.UnsatisfiedLinkError 异常
    // 检查本类的 native 方法名与原生代码导出的虚拟机函数名是否一致
    // 包括大小写
    static native byte[] encryptData(byte[] data);

    static native String getLoginkey();

    static native String getMapKey();

    static native String getUserkey();

}
