/* Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: there is no location service, so no location is ever delivered. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
