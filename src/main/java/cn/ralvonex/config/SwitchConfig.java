/*
 * Stores client switches that do not depend on the user in the MMKV store "switchConfig", reached
 * through a lazily created singleton. The instance holds no fields, so each getter reads the store
 * on every call and sees a write at once. setConfig copies five feature flags from a Diamond
 * object at once, while the splash advert rate is set only on its own through setSplashAdvRate.
 * When nothing is stored, the flags read false and the rate reads 0.
 */
package cn.ralvonex.config;

import cn.ralvonex.light.bo.Diamond;
import cn.ralvonex.light.util.MMKVStoreUtils;

import com.tencent.mmkv.MMKV;

/**
 * 非用户相关的客户端开关配置
 */
public class SwitchConfig {

    private static final String FEN_AVAILABLE = "config_fen_available";

    private static final String FEN_SHANG_ENABLED = "config_fen_shang_enabled";

    private static final String MOYOU_SHIJIE_ENABLED = "config_moyou_shijie_enabled";

    private static final String WALLET_BABYBOX_ENABLED = "config_wallet_babybox_enabled";

    private static final String SHANG_ZUAN_ENABLED = "config_shang_zuan_enabled";

    private static final String SPLASH_ADV_RATE = "config_splash_adv_rate";
    /**
     * volatile lets the unsynchronized first check in get() see a fully built instance.
     */
    private static volatile SwitchConfig configuration;
    /**
     * Opened when the class loads, so MMKV has to be initialized before this class is first used.
     */
    private static final MMKV kv = MMKV.mmkvWithID("switchConfig");

    private SwitchConfig() {

    }

    public static SwitchConfig get() {
        if (configuration != null) {
            return configuration;
        }
        // The second null check stops two threads that both passed the first check from each
        // creating an instance.
        synchronized (SwitchConfig.class) {
            if (configuration != null) {
                return configuration;
            }
            configuration = new SwitchConfig();
            return configuration;
        }
    }

    public int getSplashAdvRate() {
        return MMKVStoreUtils.getInt(kv, SPLASH_ADV_RATE, 0);
    }

    public boolean isFenAvailable() {
        return MMKVStoreUtils.getBoolean(kv, FEN_AVAILABLE, false);
    }

    public boolean isFenShang() {
        return MMKVStoreUtils.getBoolean(kv, FEN_SHANG_ENABLED, false);
    }

    public boolean isMoyouShiJieEnabled() {
        return MMKVStoreUtils.getBoolean(kv, MOYOU_SHIJIE_ENABLED, false);
    }

    public boolean isMyWalletBabyBoxEnabled() {
        return MMKVStoreUtils.getBoolean(kv, WALLET_BABYBOX_ENABLED, false);
    }

    public boolean isShangZuan() {
        return MMKVStoreUtils.getBoolean(kv, SHANG_ZUAN_ENABLED, false);
    }

    /**
     * A null config throws NullPointerException at the first store; the fen-available flag comes
     * from isTYFSwitchOn, and the splash rate is not touched here.
     */
    public void setConfig(Diamond config) {

        MMKVStoreUtils.store(kv, FEN_AVAILABLE, config.isTYFSwitchOn());

        MMKVStoreUtils.store(kv, SHANG_ZUAN_ENABLED, config.isShangZuan());

        MMKVStoreUtils.store(kv, FEN_SHANG_ENABLED, config.isShangFen());

        MMKVStoreUtils.store(kv, MOYOU_SHIJIE_ENABLED, config.isMoyouShiJieEnabled());

        MMKVStoreUtils.store(kv, WALLET_BABYBOX_ENABLED, config.isMyWalletBabyBoxEnabled());
    }

    public void setFenAvailable(boolean fenAvailable) {
        MMKVStoreUtils.store(kv, FEN_AVAILABLE, fenAvailable);
    }

    public void setFenShang(boolean enabled) {
        MMKVStoreUtils.store(kv, FEN_SHANG_ENABLED, enabled);
    }

    public void setMoyouShiJieEnabled(boolean enabled) {
        MMKVStoreUtils.store(kv, MOYOU_SHIJIE_ENABLED, enabled);
    }

    public void setMyWalletBabyBoxEnabled(boolean enabled) {
        MMKVStoreUtils.store(kv, WALLET_BABYBOX_ENABLED, enabled);
    }

    public void setShangZuan(boolean enabled) {
        MMKVStoreUtils.store(kv, SHANG_ZUAN_ENABLED, enabled);
    }

    public void setSplashAdvRate(int num) {
        MMKVStoreUtils.store(kv, SPLASH_ADV_RATE, num);
    }

}
