/*
 * Declares only a log tag, a lock object and a configuration field, with no methods.
 */
package cn.ralvonex.light.receiver;

import cn.ralvonex.config.ConfigurationEx;

public class XgReceiver {

    private static final String TAG = "XgPush";
    private final static Object mutuxObject = new Object();
    private ConfigurationEx configurationex;

}
