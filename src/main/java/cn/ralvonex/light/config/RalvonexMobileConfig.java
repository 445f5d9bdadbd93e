/*
 * Lazily created singleton that keeps one flag, whether the permission dialog was shown, in its
 * own MMKV store. The store opens when the class loads, and every read or write goes straight to
 * it.
 */
package cn.ralvonex.light.config;

import cn.ralvonex.light.util.MMKVStoreUtils;

import com.tencent.mmkv.MMKV;

public class RalvonexMobileConfig {

    private static final String CONFIG_PERMISSION_DIALOG_SHOWN = "config_permission_dialog_shown";

    private static volatile RalvonexMobileConfig configuration;

    private static final MMKV kv = MMKV.mmkvWithID("tianyamobile");

    private RalvonexMobileConfig() {

    }

    public static RalvonexMobileConfig get() {
        if (configuration != null) {
            return configuration;
        }
        // Locks on SwitchConfig.class rather than this class, so it shares one monitor with
        // SwitchConfig.get. The volatile field lets the unlocked first read see a fully built
        // object.
        synchronized (SwitchConfig.class) {
            if (configuration != null) {
                return configuration;
            }
            configuration = new RalvonexMobileConfig();
            return configuration;
        }
    }

    public boolean isPermissionDialogShown() {
        // False is passed as the fallback for when no value has been stored yet.
        return MMKVStoreUtils.getBoolean(kv, CONFIG_PERMISSION_DIALOG_SHOWN, false);
    }

    public void setPermissionDialogShown(boolean isShown) {
        MMKVStoreUtils.store(kv, CONFIG_PERMISSION_DIALOG_SHOWN, isShown);
    }

}
