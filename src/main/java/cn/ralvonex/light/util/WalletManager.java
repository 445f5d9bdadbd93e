/*
 * Remembers the wallet page state in static volatile fields, so every instance and every caller
 * sees the same values. updateWallet stores the latest wallet and binding together, then calls the
 * listener directly on the calling thread. The auto-withdraw flag is set separately.
 */
package cn.ralvonex.light.util;

import cn.ralvonex.light.data.WalletInfo;

/**
 * 钱包首页的钱包状态：最近一次查询到的钱包、是否绑定了手机、是否勾选了自动提现。
 * 支付密码和小额免密仍由 {@link WalletHelper} 保存。
 */
public class WalletManager {

    private static volatile WalletInfo sWalletInfo;

    private static volatile boolean sBound;

    private static volatile boolean sAutoWithdraw;

    /**
     * @return 最近一次查询到的钱包，未查询过时为 null
     */
    public static WalletInfo getWalletInfo() {
        return sWalletInfo;
    }

    /**
     * @return 最近一次查询时用户是否绑定了手机
     */
    public static boolean isBound() {
        return sBound;
    }

    public static boolean isAutoWithdraw() {
        return sAutoWithdraw;
    }

    public static void setAutoWithdraw(boolean autoWithdraw) {
        sAutoWithdraw = autoWithdraw;
    }

    /**
     * 保存查询到的钱包状态并通知 listener（在调用线程上）。
     */
    public void updateWallet(WalletInfo walletInfo, boolean bound, WalletUpdateListener listener) {
        // Both values are written before the listener runs, so reads of isBound and getWalletInfo
        // from the listener see the new state.
        sWalletInfo = walletInfo;
        sBound = bound;
        if (listener != null) {
            listener.onWalletUpdated(walletInfo);
        }
    }
}
