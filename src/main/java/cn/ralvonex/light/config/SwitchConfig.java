/*
 * Holds feature switches and the splash ad rate in a dedicated MMKV store behind a lazily created
 * singleton. Each getter reads the store afresh, with false or 0 when nothing was saved, and each
 * setter writes one key. setConfig refreshes all five switches at once from a Diamond but leaves
 * the splash rate alone, so that value changes only through setSplashAdvRate.
 */
package cn.ralvonex.light.config;

import cn.ralvonex.light.bo.Diamond;
import cn.ralvonex.light.util.MMKVStoreUtils;

import com.tencent.mmkv.MMKV;

public class SwitchConfig {

    private static final String FEN_AVAILABLE = "config_fen_available";
    private static final String FEN_SHANG_ENABLED = "config_fen_shang_enabled";
    private static final String SHANG_ZUAN_ENABLED = "config_shang_zuan_enabled";
    private static final String MOYOU_SHIJIE_ENABLED = "config_moyou_shijie_enabled";
    private static final String WALLET_BABYBOX_ENABLED = "config_wallet_babybox_enabled";
    /**
     * 闪屏频率
     */
    private static final String SPLASH_ADV_RATE = "config_splash_adv_rate";

    /**
     * volatile so the unlocked read in get sees a fully constructed instance.
     */
    private static volatile SwitchConfig configuration;

    /**
     * Opened once when the class loads. Every instance method goes through this store, so the
     * singleton itself holds no state.
     */
    private static final MMKV kv = MMKV.mmkvWithID("switchConfig");

    private SwitchConfig() {

    }

    public static SwitchConfig get() {
        if (configuration != null) {
            return configuration;
        }
        // The null check is repeated inside the lock so two racing callers create only one
        // instance.
        synchronized (SwitchConfig.class) {
            if (configuration != null) {
                return configuration;
            }
            configuration = new SwitchConfig();
            return configuration;
        }
    }

    public void setFenAvailable(boolean isOn) {
        MMKVStoreUtils.store(kv, FEN_AVAILABLE, isOn);
    }

    public void setFenShang(boolean isOn) {
        MMKVStoreUtils.store(kv, FEN_SHANG_ENABLED, isOn);
    }

    public void setShangZuan(boolean isOn) {
        MMKVStoreUtils.store(kv, SHANG_ZUAN_ENABLED, isOn);
    }

    public void setMoyouShiJieEnabled(boolean isMoyouShiJieEnabled) {
        MMKVStoreUtils.store(kv, MOYOU_SHIJIE_ENABLED, isMoyouShiJieEnabled);
    }

    public void setMyWalletBabyBoxEnabled(boolean isMyWalletBabyBoxEnabled) {
        MMKVStoreUtils.store(kv, WALLET_BABYBOX_ENABLED, isMyWalletBabyBoxEnabled);
    }

    public int getSplashAdvRate() {
        // Falls back to 0 when the rate was never stored.
        return MMKVStoreUtils.getInt(kv, SPLASH_ADV_RATE, 0);
    }

    public void setSplashAdvRate(int advRate) {
        MMKVStoreUtils.store(kv, SPLASH_ADV_RATE, advRate);
    }

    public boolean isFenAvailable() {
        return MMKVStoreUtils.getBoolean(kv, FEN_AVAILABLE, false);
    }

    public boolean isFenShang() {
        return MMKVStoreUtils.getBoolean(kv, FEN_SHANG_ENABLED, false);
    }

    public boolean isShangZuan() {
        return MMKVStoreUtils.getBoolean(kv, SHANG_ZUAN_ENABLED, false);
    }

    public boolean isMoyouShiJieEnabled() {
        return MMKVStoreUtils.getBoolean(kv, MOYOU_SHIJIE_ENABLED, false);
    }

    public boolean isMyWalletBabyBoxEnabled() {
        return MMKVStoreUtils.getBoolean(kv, WALLET_BABYBOX_ENABLED, false);
    }

    /**
     * The Diamond getter names differ from the key names: isTYFSwitchOn fills FEN_AVAILABLE, and
     * isShangFen fills FEN_SHANG_ENABLED. A null diamond throws before anything is written. Writes
     * happen one at a time, so a getter that throws midway leaves the earlier keys updated.
     */
    public void setConfig(Diamond diamond) {
        // This local is the same object as the static store; it only shortens the lines below.
        MMKV kv = SwitchConfig.kv;
        MMKVStoreUtils.store(kv, FEN_AVAILABLE, diamond.isTYFSwitchOn());
        MMKVStoreUtils.store(kv, SHANG_ZUAN_ENABLED, diamond.isShangZuan());
        MMKVStoreUtils.store(kv, FEN_SHANG_ENABLED, diamond.isShangFen());
        MMKVStoreUtils.store(kv, MOYOU_SHIJIE_ENABLED, diamond.isMoyouShiJieEnabled());
        MMKVStoreUtils.store(kv, WALLET_BABYBOX_ENABLED, diamond.isMyWalletBabyBoxEnabled());
    }

}
