/*
 * Event object carrying a bind type as a public int set at construction.
 */
package cn.ralvonex.light.live.event;

public class BingMobileSuccessEvent {
    public int bindType;

    public BingMobileSuccessEvent(int aBindType) {
        bindType = aBindType;
    }
}
