/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e), which no registry serves: it loads no ad. */
package com.qq.e.ads.cfg;

public class GDTAD {
    public static String APP_NAME = "";
    public static String PKG_NAME = "";
}
