/*
 * Mutable holder for a proxy string and a mobile-connect flag; the flag starts false, and the
 * proxy stays null unless it is passed to the one-argument constructor or set later.
 */
package cn.ralvonex.bo;

public final class ConnectionSetting {
    private String proxy;
    private boolean mobileConnect;

    public ConnectionSetting() {
    }

    public ConnectionSetting(String proxy) {
        this.proxy = proxy;
    }

    public String getProxy() {
        return proxy;
    }

    public boolean isMobileConnect() {
        return mobileConnect;
    }

    public void setMobileConnect(boolean mobileConnect) {
        this.mobileConnect = mobileConnect;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }
}
