/*
 * Receives the wallet that WalletManager.updateWallet has just stored.
 */
package cn.ralvonex.light.util;

import cn.ralvonex.light.data.WalletInfo;

/**
 * 钱包状态更新后（在主线程）回调。
 */
public interface WalletUpdateListener {

    void onWalletUpdated(WalletInfo walletInfo);
}
