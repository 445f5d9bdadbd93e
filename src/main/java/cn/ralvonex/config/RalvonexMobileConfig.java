/*
 * Keeps one app-wide flag, whether the permission dialog has been shown, in the MMKV store
 * "tianyamobile", and reaches it through a lazily created singleton. The instance holds no state,
 * so each read and write goes straight to the store.
 */
package cn.ralvonex.config;

import cn.ralvonex.light.util.MMKVStoreUtils;

import com.tencent.mmkv.MMKV;

/**
 * 应用配置
 */
public class RalvonexMobileConfig {

    private static final String CONFIG_PERMISSION_DIALOG_SHOWN = "config_permission_dialog_shown";
    private static volatile RalvonexMobileConfig configuration;
    /**
     * Opened when the class is first loaded, so MMKV has to be initialized before anything touches
     * this class.
     */
    private static final MMKV kv = MMKV.mmkvWithID("tianyamobile");

    private RalvonexMobileConfig() {

    }

    public static RalvonexMobileConfig get() {
        if (configuration != null) {
            return configuration;
        }
        // Locks on SwitchConfig.class, the same monitor SwitchConfig.get() uses.
        synchronized (SwitchConfig.class) {
            if (configuration != null) {
                return configuration;
            }
            configuration = new RalvonexMobileConfig();
            return configuration;
        }
    }

    public boolean isPermissionDialogShown() {
        return MMKVStoreUtils.getBoolean(kv, CONFIG_PERMISSION_DIALOG_SHOWN, false);
    }

    public void setPermissionDialogShown(boolean shown) {
        MMKVStoreUtils.store(kv, CONFIG_PERMISSION_DIALOG_SHOWN, shown);
    }
}
