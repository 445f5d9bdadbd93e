/* Stand-in for the Tencent GDT (YLH) ad SDK (com.qq.e), which no registry serves: it loads no ad. */
package com.qq.e.comm.managers.plugin;

import com.qq.e.comm.pi.POFactory;

public class PM {
    private final POFactory factory = new POFactory();

    public POFactory getPOFactory() {
        return factory;
    }
}
